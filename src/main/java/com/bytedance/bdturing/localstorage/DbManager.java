/*
 * One shared SQLite helper over an "events" table whose autoincrement _id follows insertion order.
 * init must run before insertEvent or querySingleEvent, and only the first init creates the
 * helper; contexts passed to later calls are ignored. Every method synchronizes on the one
 * instance, so the read-then-delete in querySingleEvent cannot interleave with another thread's
 * insert or query.
 */
package com.bytedance.bdturing.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the event reports that could not reach the verification page, oldest first.
 */
public class DbManager {
    private static final DbManager sInstance = new DbManager();
    private static final String TABLE = "events";

    private SQLiteOpenHelper mHelper;

    public static DbManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mHelper == null) {
            // Schema version 1, with an empty onUpgrade, so the table is only ever created by
            // onCreate.
            mHelper = new SQLiteOpenHelper(context, "bdturing_events.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public synchronized void insertEvent(String event) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        mHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** Takes the oldest event out of the database; null when none is kept. */
    public synchronized String querySingleEvent() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Ordered by _id ascending with a limit of "1", this picks the oldest row only.
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "event"}, null, null, null, null, "_id", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The row is deleted before its text is returned, so each event is handed out once; if
            // the caller then fails to deliver it, it is gone.
            db.delete(TABLE, "_id = ?", new String[]{cursor.getString(0)});
            return cursor.getString(1);
        }
    }
}
