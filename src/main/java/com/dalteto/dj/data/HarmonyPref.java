/*
 * A string key-value store kept in the zedPref table of harmonyPref.db. Reads return the value
 * from the first row whose key matches. updateValue changes the rows of an existing key, or
 * inserts a new row when the key is missing. Each helper opens and closes its own database handle,
 * so one updateValue call opens the database twice: once to check that the key exists and once to
 * write.
 */
package com.dalteto.dj.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HarmonyPref extends SQLiteOpenHelper{
    private static final String DB_NAME = "harmonyPref.db";
    private static final int DB_VERSION = 1;

    public HarmonyPref(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public String getValue(String key,String defaultValue){
        String value = getValue(key);
        // Unlike QueueFactory.getValue, this does not store the default when the key is missing.
        return value == null ? defaultValue : value;
    }

    public void updateValue(String key, String value) {
        // Existence means the value is non-null, so a key whose stored value is null counts as
        // missing and gets another row.
        if(!isExists(key)){
            System.out.println("HarmonyPref: key not exists");
            insert(key,value);
            return;
        }
        System.out.println("HarmonyPref: "+key+" : "+value);
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("valueStr",value);
        final String[] whereArgs = {key};
        // Updates every row with this key; i is how many there were.
        int i = writableDatabase.update("zedPref", values, "keyStr = ?", whereArgs);
        System.out.println("Rows affected : "+i);
        writableDatabase.close();
    }

    private boolean isExists(String key){
        return getValue(key) != null;
    }

    private void insert(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("keyStr",key);
        values.put("valueStr",value);
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.insert("zedPref",null,values);
        writableDatabase.close();
    }

    private String getValue(String key){
        String[] whereVals = {key};
        String value = null;
        SQLiteDatabase dbRead = getReadableDatabase();
        Cursor cursor = dbRead.rawQuery("select valueStr from zedPref where keyStr = ?", whereVals);
        // value stays null when no row has the key.
        if(cursor.moveToFirst()){
            value = cursor.getString(cursor.getColumnIndex("valueStr"));
        }
        cursor.close();
        dbRead.close();
        return value;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "create table if not exists zedPref(" +
                "id integer primary key autoincrement," +
                "keyStr text," +
                "valueStr, text" +
                ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
