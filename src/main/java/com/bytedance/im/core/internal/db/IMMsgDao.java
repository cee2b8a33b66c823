/*
 * Reads and writes the msg table of the shared IMDBProxy database, one row per message uuid.
 * Messages become rows through toValues and come back through read, with the ext and local ext
 * maps stored as text by ConvertUtils and attachments as Gson JSON. Conversation queries page by
 * created_time and count read state by index_in_conversation. readAll also maps the joined rows
 * that IMMentionDao selects.
 */
package com.bytedance.im.core.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.db.base.IMDBProxy;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.model.Attachment;
import com.bytedance.im.core.model.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.bytedance.im.core.internal.db.base.IMDBProxy.getLong;
import static com.bytedance.im.core.internal.db.base.IMDBProxy.getString;

/**
 * Messages in the local store, ordered by their creation time.
 */
public class IMMsgDao {

    public static final String CREATE_TABLE = "CREATE TABLE msg ("
            + "msg_uuid TEXT PRIMARY KEY NOT NULL, msg_server_id INTEGER, conversation_id TEXT,"
            + " conversation_short_id INTEGER, conversation_type INTEGER, type INTEGER, content TEXT,"
            + " ext TEXT, local_ext TEXT, created_time INTEGER, index_in_conversation INTEGER,"
            + " sender INTEGER, status INTEGER, read_status INTEGER, attachments TEXT)";

    /**
     * Serves the per-conversation, time-ordered lookups of getMessageList and getLastMessage.
     */
    public static final String CREATE_INDEX =
            "CREATE INDEX msg_conversation ON msg (conversation_id, created_time)";

    /**
     * One Gson instance shared by read and toValues for the attachments column.
     */
    private static final Gson GSON = new Gson();

    private static IMMsgDao sInstance;

    public static IMMsgDao inst() {
        if (sInstance == null) {
            synchronized (IMMsgDao.class) {
                if (sInstance == null) {
                    sInstance = new IMMsgDao();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the message whole, replacing one with the same uuid. A message that mentions the
     * user, from someone else, is also kept in the mention table.
     */
    public boolean insertMessage(Message message) {
        boolean ok = IMDBProxy.replace("msg", toValues(message));
        // The mention row is written only after the message row stored, and the sender's own
        // messages are never recorded as mentions even when flagged.
        if (ok && message.isMention() && !message.isSelf()) {
            IMMentionDao.inst().insert(message);
        }
        return ok;
    }

    /**
     * False when no message with this uuid is stored.
     */
    public boolean updateMessage(Message message) {
        // Unlike insertMessage, this never touches the mention table.
        return db().update("msg", toValues(message), "msg_uuid = ?",
                new String[]{message.getUuid()}) > 0;
    }

    public Message getMessage(String uuid) {
        List<Message> list = readAll(db().query("msg", null, "msg_uuid = ?", new String[]{uuid}, null,
                null, null));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The smallest server index among the conversation's stored messages; 0 when none has one.
     */
    public long getMinIndex(String conversationId) {
        // Rows with index 0 or below are left out of the minimum; for example, indexes 0, 5 and 9
        // give 5.
        return DatabaseUtils.longForQuery(db(), "SELECT IFNULL(MIN(index_in_conversation), 0) FROM msg"
                + " WHERE conversation_id = ? AND index_in_conversation > 0", new String[]{conversationId});
    }

    public boolean deleteMsg(String uuid) {
        return db().delete("msg", "msg_uuid = ?", new String[]{uuid}) > 0;
    }

    public Message getLastMessage(String conversationId) {
        // Long.MAX_VALUE as the time bound lets every message through, and a limit of 1 keeps only
        // the newest.
        List<Message> list = getMessageList(conversationId, Long.MAX_VALUE, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to limit messages created before the given time, the newest of them, oldest first.
     */
    public List<Message> getMessageList(String conversationId, long before, int limit) {
        // Selects newest first so LIMIT keeps the newest rows, then the reverse returns them
        // oldest first; for example, times 1 to 10 with before 8 and limit 3 return 5, 6, 7.
        List<Message> list = readAll(db().query("msg", null, "conversation_id = ? AND created_time < ?",
                new String[]{conversationId, String.valueOf(before)}, null, null, "created_time DESC",
                String.valueOf(limit)));
        Collections.reverse(list);
        return list;
    }

    public boolean markLocalMsgRead(String conversationId) {
        ContentValues values = new ContentValues();
        values.put("read_status", IMEnum.ReadStatus.READ);
        // Only rows still marked unread change, so the result is false when all were already read.
        return db().update("msg", values, "conversation_id = ? AND read_status = ?",
                new String[]{conversationId, String.valueOf(IMEnum.ReadStatus.UNREAD)}) > 0;
    }

    public void markLocalMsgRead(List<String> conversationIds) {
        for (String conversationId : conversationIds) {
            markLocalMsgRead(conversationId);
        }
    }

    /**
     * Messages from others after fromIndex, up to and including toIndex.
     */
    public long computeUnreadMsgCount(String conversationId, long fromIndex, long toIndex, long uid) {
        // The range is (fromIndex, toIndex]; for example, from 10 to 15 counts indexes 11 through
        // 15 not sent by uid. Only stored messages are counted, so gaps in local history lower the
        // result.
        return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM msg WHERE conversation_id = ?"
                        + " AND index_in_conversation > ? AND index_in_conversation <= ? AND sender != ?",
                new String[]{conversationId, String.valueOf(fromIndex), String.valueOf(toIndex),
                        String.valueOf(uid)});
    }

    /**
     * Takes over the cursor and closes it in finally, even when a row fails to map.
     */
    static List<Message> readAll(Cursor cursor) {
        List<Message> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static SQLiteDatabase db() {
        return IMDBProxy.getInstance().getDb();
    }

    private static Message read(Cursor c) {
        Message message = new Message();
        message.setUuid(getString(c, "msg_uuid"));
        message.setMsgId(getLong(c, "msg_server_id"));
        message.setConversationId(getString(c, "conversation_id"));
        message.setConversationShortId(getLong(c, "conversation_short_id"));
        message.setConversationType((int) getLong(c, "conversation_type"));
        message.setMsgType((int) getLong(c, "type"));
        message.setContent(getString(c, "content"));
        message.setExt(ConvertUtils.convertMap(getString(c, "ext")));
        message.setLocalExt(ConvertUtils.convertMap(getString(c, "local_ext")));
        message.setCreatedAt(getLong(c, "created_time"));
        message.setIndex(getLong(c, "index_in_conversation"));
        message.setSender(getLong(c, "sender"));
        message.setMsgStatus((int) getLong(c, "status"));
        message.setReadStatus((int) getLong(c, "read_status"));
        // A stored JSON null comes back from Gson as a null list.
        message.setAttachments(GSON.<List<Attachment>>fromJson(getString(c, "attachments"),
                new TypeToken<List<Attachment>>() { }.getType()));
        return message;
    }

    /**
     * Every column is written, so both insertMessage and updateMessage overwrite the whole row.
     */
    private static ContentValues toValues(Message message) {
        ContentValues v = new ContentValues();
        v.put("msg_uuid", message.getUuid());
        v.put("msg_server_id", message.getMsgId());
        v.put("conversation_id", message.getConversationId());
        v.put("conversation_short_id", message.getConversationShortId());
        v.put("conversation_type", message.getConversationType());
        v.put("type", message.getMsgType());
        v.put("content", message.getContent());
        v.put("ext", ConvertUtils.convertMap(message.getExt()));
        v.put("local_ext", ConvertUtils.convertMap(message.getLocalExt()));
        v.put("created_time", message.getCreatedAt());
        v.put("index_in_conversation", message.getIndex());
        v.put("sender", message.getSender());
        v.put("status", message.getMsgStatus());
        v.put("read_status", message.getReadStatus());
        v.put("attachments", GSON.toJson(message.getAttachments()));
        return v;
    }
}
