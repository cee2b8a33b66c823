package com.bytedance.im.core.internal.db.fts;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.internal.db.base.IMDBProxy;
import com.bytedance.im.core.model.Message;

/**
 * The full-text index of message contents. Writes run in order on IMOptions.ftsLooper, or on a
 * thread of their own when none is set.
 */
public class FTSManager {

    public static final String CREATE_TABLE =
            "CREATE VIRTUAL TABLE fts_entity USING fts4(entity_id, content, is_remote)";

    private static FTSManager sInstance;

    private Handler mHandler;

    public static FTSManager getInstance() {
        if (sInstance == null) {
            synchronized (FTSManager.class) {
                if (sInstance == null) {
                    sInstance = new FTSManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the writes not done yet; what is indexed stays.
     */
    public synchronized void clear() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Indexes a message's content under its uuid, replacing what was indexed for it before.
     * Anything but a Message is not indexed.
     */
    public void insertOrUpdateFTSEntity(final boolean isRemote, Object formatMsg) {
        if (!(formatMsg instanceof Message)) {
            return;
        }
        final Message message = (Message) formatMsg;
        handler().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = IMDBProxy.getInstance().getDb();
                db.delete("fts_entity", "entity_id = ?", new String[]{message.getUuid()});
                ContentValues values = new ContentValues();
                values.put("entity_id", message.getUuid());
                values.put("content", message.getContent());
                values.put("is_remote", isRemote ? 1 : 0);
                db.insert("fts_entity", null, values);
            }
        });
    }

    private synchronized Handler handler() {
        if (mHandler == null) {
            Looper looper = IMClient.inst().getOptions().ftsLooper;
            if (looper == null) {
                HandlerThread thread = new HandlerThread("im-fts");
                thread.start();
                looper = thread.getLooper();
            }
            mHandler = new Handler(looper);
        }
        return mHandler;
    }
}
