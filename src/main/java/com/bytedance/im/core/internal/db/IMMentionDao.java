/*
 * Keeps an index of mentioning messages by uuid and conversation in the mention table, and reads
 * them back by joining with the msg table, so a mention counts only while its message row is also
 * stored. IMMsgDao.insertMessage adds entries, and IMConversationDao reads them for each
 * conversation and clears them when it deletes one.
 */
package com.bytedance.im.core.internal.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.im.core.internal.db.base.IMDBProxy;
import com.bytedance.im.core.model.Message;

import java.util.List;

/**
 * The messages that mention the current user, by uuid; their content stays in the message table.
 */
public class IMMentionDao {

    public static final String CREATE_TABLE =
            "CREATE TABLE mention (msg_uuid TEXT PRIMARY KEY, conversation_id TEXT)";

    private static IMMentionDao sInstance;

    public static IMMentionDao inst() {
        if (sInstance == null) {
            synchronized (IMMentionDao.class) {
                if (sInstance == null) {
                    sInstance = new IMMentionDao();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keyed by msg_uuid and written with replace, so storing the same message twice leaves one
     * row.
     */
    boolean insert(Message message) {
        ContentValues values = new ContentValues();
        values.put("msg_uuid", message.getUuid());
        values.put("conversation_id", message.getConversationId());
        return IMDBProxy.replace("mention", values);
    }

    /**
     * The stored mentioning messages after readIndex, oldest first.
     */
    public List<Message> getUnreadSelfMentionedMsg(String conversationId, long readIndex) {
        // The index must be strictly after readIndex; for example, readIndex 10 returns mentions
        // at index 11 and above, not 10.
        return IMMsgDao.readAll(db().rawQuery("SELECT msg.* FROM msg JOIN mention"
                        + " ON msg.msg_uuid = mention.msg_uuid WHERE mention.conversation_id = ?"
                        + " AND msg.index_in_conversation > ? ORDER BY msg.created_time",
                new String[]{conversationId, String.valueOf(readIndex)}));
    }

    public boolean delete(String uuid) {
        return db().delete("mention", "msg_uuid = ?", new String[]{uuid}) > 0;
    }

    public boolean deleteAll(String conversationId) {
        return db().delete("mention", "conversation_id = ?", new String[]{conversationId}) > 0;
    }

    public void deleteAll(List<String> conversationIds) {
        for (String conversationId : conversationIds) {
            deleteAll(conversationId);
        }
    }

    private static SQLiteDatabase db() {
        return IMDBProxy.getInstance().getDb();
    }
}
