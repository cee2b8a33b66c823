/*
 * Keeps one SQLiteOpenHelper for the database file of the uid that the bridge reports, and hands
 * out its writable database. getDb compares that uid with the one the helper was opened for on
 * each call; when they differ it closes the old helper and opens the file of the new uid.
 * Helper.onCreate builds the schema from the DAOs' table statements and the full-text table.
 * replace reaches the database through getInstance().getDb(), so it writes to the file of whoever
 * is signed in when it runs; the two cursor readers only read columns by name.
 */
package com.bytedance.im.core.internal.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.db.IMMentionDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.db.fts.FTSManager;
import com.bytedance.im.core.internal.utils.IMLog;

/**
 * The local store: one SQLite file per signed-in user, opened on first use and reopened when the
 * user changes. Every DAO works on the database it returns.
 */
public class IMDBProxy {

    /**
     * Passed to SQLiteOpenHelper as the schema version; onUpgrade is empty, so raising it runs
     * nothing on existing files.
     */
    private static final int VERSION = 1;

    private static IMDBProxy sInstance;

    /**
     * Belongs to the file of mUid; this field and mUid are only changed together inside the
     * synchronized getDb.
     */
    private SQLiteOpenHelper mHelper;
    private long mUid;

    public static IMDBProxy getInstance() {
        if (sInstance == null) {
            synchronized (IMDBProxy.class) {
                if (sInstance == null) {
                    sInstance = new IMDBProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so that two threads that see a new uid don't both build a helper. For example,
     * uid 42 opens "im_42.db", and a later call made while uid 7 is signed in closes that helper
     * and opens "im_7.db".
     */
    public synchronized SQLiteDatabase getDb() {
        long uid = IMClient.inst().getBridge().getUid();
        if (mHelper == null || uid != mUid) {
            if (mHelper != null) {
                // Closing the old helper also closes the database it opened, so a database a
                // caller got for the previous user can no longer be used.
                mHelper.close();
            }
            mUid = uid;
            mHelper = new Helper(IMClient.inst().getContext(), "im_" + uid + ".db");
        }
        // The first call on a new file creates it and runs Helper.onCreate before returning.
        return mHelper.getWritableDatabase();
    }

    /**
     * Writes between this and endTransaction on the same thread are kept together.
     */
    public void startTransaction(String tag) {
        IMLog.d("IMDBProxy startTransaction " + tag);
        // Android transactions belong to the calling thread, so endTransaction has to run on this
        // same thread.
        getDb().beginTransaction();
    }

    public void endTransaction(String tag) {
        IMLog.d("IMDBProxy endTransaction " + tag);
        SQLiteDatabase db = getDb();
        // Marking the transaction successful before ending it is what commits the writes; without
        // this step endTransaction rolls them back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts the row, replacing one with the same key; false when the store refuses it.
     */
    public static boolean replace(String table, ContentValues values) {
        try {
            // CONFLICT_REPLACE removes the row that clashes on a unique key and inserts the new
            // one; insertWithOnConflict returns -1 when no row went in.
            return getInstance().getDb().insertWithOnConflict(table, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (SQLException e) {
            // The SQLException is logged and turned into false, so callers see a refused row as a
            // return value and not as an exception.
            IMLog.d("IMDBProxy replace " + table + " " + e);
            return false;
        }
    }

    public static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, so a
        // misspelled name fails at once and no column is read by accident.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the file is first created; onUpgrade does nothing and VERSION stays
            // 1, so a statement added here never reaches files that already exist.
            db.execSQL(IMConversationDao.CREATE_TABLE);
            db.execSQL(IMMsgDao.CREATE_TABLE);
            db.execSQL(IMMsgDao.CREATE_INDEX);
            db.execSQL(IMConversationMemberDao.CREATE_TABLE);
            db.execSQL(IMMentionDao.CREATE_TABLE);
            db.execSQL(FTSManager.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
