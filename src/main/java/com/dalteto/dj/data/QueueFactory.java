/*
 * Persists playlists in playlist.db using three tables. The queue table holds each playlist's uid,
 * name, description, repeat mode and shuffle flag; harmonyMap links a playlist uid (quid) to
 * harmony uids (huid); keyValue holds string settings. getQueue rebuilds a Queue from its row,
 * then fills it with the Harmony objects listed in harmonyMap, resolved through HarmonyTerminal.
 * The setters update one column of an existing queue row by uid, so insertQueue must create that
 * row first or the update matches nothing.
 */
package com.dalteto.dj.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;

import java.util.ArrayList;
import java.util.List;

public class QueueFactory extends SQLiteOpenHelper {
    private static final String DB_NAME = "playlist.db";
    private static final int DB_VERSION = 1;


    public QueueFactory(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public String[] getQueueIdArray() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("select uid from queue",null);
        // The array is sized from the cursor count, so it is empty when no queues exist, and it is
        // filled in row order.
        String[] uidArray = new String[c.getCount()];
        if(c.moveToFirst()){
            int i = 0;
            do {
                String id = c.getString(c.getColumnIndex("uid"));
                uidArray[i] = id;
                i++;
            }while (c.moveToNext());
        }
        c.close();
        database.close();
        return uidArray;
    }

    public Queue getQueue(String uid) {
        SQLiteDatabase database = getReadableDatabase();
        String query = "select * from queue where uid = ?";
        String[] whereArgs = {uid};
        Cursor c = database.rawQuery(query, whereArgs);
        // hasData is kept because the cursor and database are closed before the harmony lookups
        // run.
        boolean hasData = c.moveToFirst();
        Queue queue = null;
        if(hasData){
            queue = getQueue(c);
        }
        c.close();
        database.close();
        if(hasData){
            // The list follows whatever row order SQLite returns for harmonyMap, since the query
            // has no ORDER BY.
            String[] huidArray = getHuidArray(uid);
            List<Harmony> harmonyList = new ArrayList<>();
            for(String huid : huidArray){
                // A huid with no stored harmony yields null from getHarmony, and that null is
                // added to the list as is.
                harmonyList.add(HarmonyTerminal.getInstance().getHarmony(huid));
            }
            // addAll skips the duplicate check and the relation insert that Queue.add performs, so
            // loading writes no harmonyMap rows.
            queue.addAll(harmonyList);
        }
        // Returns null when no queue row has this uid.
        return queue;
    }

    private Queue getQueue(Cursor c) {
        String uid = c.getString(c.getColumnIndex("uid"));
        Queue queue = new Queue(uid);
        // Queue's setters also write each value back through QueueTerminal's factory, so building
        // a Queue here issues one update per column for the row just read.
        queue.setName(c.getString(c.getColumnIndex("name")));
        queue.setDescription(c.getString(c.getColumnIndex("description")));

        String repeatMode = c.getString(c.getColumnIndex("rMode"));
        // An empty or null value keeps the default ALL; valueOf throws IllegalArgumentException
        // for a stored name that is not a RepeatMode.
        if(!TextUtils.isEmpty(repeatMode))
            queue.setRepeatMode(Queue.RepeatMode.valueOf(repeatMode));

        String shuffle = c.getString(c.getColumnIndex("shuffle"));
        // getString on the integer column gives "1" for true; any other text turns shuffle off,
        // and null keeps the default false.
        if(!TextUtils.isEmpty(shuffle))
            queue.setShuffle("1".equals(shuffle));
        return queue;
    }


    public void setQueueName(String queueUid, String name) {
        putQueueValue(queueUid,"name",name);
    }

    public void setQueueDescription(String queueUid, String description) {
        putQueueValue(queueUid,"description",description);
    }

    public void setQueueRepeatMode(String queueUid, Queue.RepeatMode repeatMode) {
        putQueueValue(queueUid,"rMode",repeatMode.name());
    }

    public void setShuffleMode(String queueUid, boolean mode) {
        // Encoded as "1" or "0" to match the "1" check in getQueue(Cursor).
        putQueueValue(queueUid,"shuffle",mode ? "1" : "0");
    }

    private void putQueueValue(String queueUid,String key,String value) {
        ContentValues values = new ContentValues();
        values.put(key,value);
        SQLiteDatabase database = getWritableDatabase();
        // Rows are matched by uid; with no row for queueUid, nothing is written and no error is
        // raised.
        database.update("queue",values,"uid = ?",new String[]{queueUid});
        database.close();
    }


    /**
     * Only uid is written; the other columns start as null, which getQueue(Cursor) reads as the
     * default repeat mode and shuffle.
     */
    public void insertQueue(String uid){
        ContentValues values = new ContentValues();
        values.put("uid",uid);
        SQLiteDatabase database = getWritableDatabase();
        database.insert("queue",null,values);
        database.close();
    }

    public void removeQueue(String uid){
        String whereArgs[] = {uid};
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from queue where uid = ?",whereArgs);
        database.close();
    }


    /**
     * This method does no duplicate check; Queue.add does that in memory before calling it.
     */
    public void addHarmonyRelation(String quid, String huid) {
        ContentValues values = new ContentValues();
        values.put("quid",quid);
        values.put("huid",huid);
        SQLiteDatabase database  = getWritableDatabase();
        database.insert("harmonyMap",null,values);
        database.close();
    }

    public void removeRelation(String quid, String huid) {
        String[] whereArgs = {quid, huid};
        SQLiteDatabase database = getWritableDatabase();
        // Deletes every link row for this quid and huid pair.
        database.delete("harmonyMap","((quid = ?) and (huid = ?))",whereArgs);
        database.close();
    }

    public String[] getHuidArray(String quid){
        SQLiteDatabase database = getReadableDatabase();
        String whereArgs[] = {quid};
        Cursor c = database.rawQuery("select huid from harmonyMap where quid = ?",whereArgs);
        String[] huidArray = new String[c.getCount()];
        if(c.moveToFirst()){
            int i = 0;
            do {
                String huid = c.getString(c.getColumnIndex("huid"));
                huidArray[i] = huid;
                i++;
            }while (c.moveToNext());
        }
        c.close();
        database.close();
        return huidArray;
    }

    /**
     * A missing key is stored with defaultValue before returning, so later reads and updateValue
     * calls find the row.
     */
    public String getValue(String key,String defaultValue){
        if(isKeyExist(key)){
            return getValue(key);
        }
        insertKeyValue(key,defaultValue);
        return defaultValue;
    }

    public void updateValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("valueStr",value);
        SQLiteDatabase database = getWritableDatabase();
        // Changes existing rows only; for a key that was never stored, this writes nothing.
        database.update("keyValue",values,"keyStr = ?",new String[]{key});
        database.close();
    }

    private String getValue(String key){
        String query = "select valueStr from keyValue where keyStr = ?";
        String[] whereArgs = {key};
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery(query, whereArgs);
        String value = null;
        if(c.moveToFirst()){
            value = c.getString(c.getColumnIndex("valueStr"));
        }
        c.close();
        database.close();
        return value;
    }

    private void insertKeyValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("keyStr",key);
        values.put("valueStr",value);
        SQLiteDatabase database = getWritableDatabase();
        database.insert("keyValue",null,values);
        database.close();
    }

    private boolean isKeyExist(String key) {
        // Checks that a row exists, not its value, so a stored null still counts as existing.
        String query = "select id from keyValue where keyStr = ? limit 1";
        String[] whereArgs = {key};
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery(query, whereArgs);
        boolean recordExist = c.moveToFirst();
        c.close();
        database.close();
        return recordExist;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rMode holds a RepeatMode name and shuffle holds 1 or 0; uid has no unique constraint.
        String sql = "" +
                "create table if not exists queue(" +
                "id integer primary key autoincrement," +
                "uid text," +
                "name text," +
                "description text," +
                "rMode varchar(10)," +
                "shuffle integer" +
                ")";
        db.execSQL(sql);

        // Link table between playlists and harmonies; this class writes only quid and huid.
        sql = "" +
                "create table if not exists harmonyMap(" +
                "id integer primary key autoincrement," +
                "uid text," +
                "huid text," +
                "quid text" +
                ")";
        db.execSQL(sql);

        sql = "" +
                "create table if not exists keyValue(" +
                "id integer primary key autoincrement," +
                "keyStr text," +
                "valueStr text" +
                ")";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }
}
