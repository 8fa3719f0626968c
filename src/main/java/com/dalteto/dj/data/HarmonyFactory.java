/*
 * Stores Harmony records in the harmony table of harmony.db and rebuilds them from rows. Every
 * public method opens the database, runs one statement and closes it, so no connection is kept
 * between calls. Lookups by uri string or by uid run a parameterized query. They return the first
 * matching row as a new Harmony object, or null when nothing matches.
 */
package com.dalteto.dj.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dalteto.dj.core.Harmony;

public class HarmonyFactory extends SQLiteOpenHelper {
    private static final String DB_NAME = "harmony.db";
    private static final int DB_VERSION = 1;

    public HarmonyFactory(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void insert(Harmony harmony){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = getValues(harmony);
        // uid is written only here; update leaves the stored uid alone and uses it only to find
        // the row.
        values.put("uid",harmony.getUid());
        database.insert("harmony",null,values);
        database.close();
    }

    public void update(Harmony harmony){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = getValues(harmony);
        database.update("harmony",values,"uid = ?",new String[]{harmony.getUid()});
        database.close();
    }


    private ContentValues getValues(Harmony harmony) {
        ContentValues values = new ContentValues();
        values.put("name",harmony.getName());
        // mediaUri must be set before insert or update, because toString is called on it.
        values.put("uri",harmony.getMediaUri().toString());
        return values;
    }


    public Harmony getHarmony(Uri uri) {
        return getHarmony("select * from harmony where uri = ?",
                new String[]{uri.toString()});
    }

    public Harmony getHarmony(String uid) {
        return getHarmony("select * from harmony where uid = ?",
                new String[]{uid});
    }

    private Harmony getHarmony(String query,String[] args){
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery(query,args);
        Harmony h = null;
        // When several rows share the uri or uid, only the first is read.
        if(c.moveToFirst()){
            h = getHarmony(c);
        }
        c.close();
        database.close();
        return h;
    }

    private Harmony getHarmony(Cursor c) {
        String uid = c.getString(c.getColumnIndex("uid"));
        // Uses the stored uid rather than a new random one, so a reloaded Harmony keeps its
        // identity.
        Harmony h = new Harmony(uid);
        h.setName(c.getString(c.getColumnIndex("name")));
        h.setMediaUri(Uri.parse(c.getString(c.getColumnIndex("uri"))));
        return h;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither uid nor uri has a unique constraint; id is an internal row key that is never
        // read back.
        String sql = "create table if not exists harmony(" +
                "id integer primary key autoincrement," +
                "uid text," +
                "uri text," +
                "name text" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }


}
