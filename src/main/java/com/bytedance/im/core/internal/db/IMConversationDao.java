/*
 * Reads and writes rows of the conversation table through the shared IMDBProxy database. Every
 * read goes through query, which maps rows with the most recently updated first. It then fills in
 * each conversation's last message from IMMsgDao and its unread self-mention messages from
 * IMMentionDao, making two extra lookups per row. Writes flatten a Conversation and its setting
 * info into one row. deleteConversation also clears the msg, mention and participant rows of that
 * id inside one transaction.
 */
package com.bytedance.im.core.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.db.base.IMDBProxy;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationSettingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.bytedance.im.core.internal.db.base.IMDBProxy.getLong;
import static com.bytedance.im.core.internal.db.base.IMDBProxy.getString;

/**
 * Conversations in the local store. A conversation read back carries its newest message and its
 * unread messages that mention the user.
 */
public class IMConversationDao {

    /**
     * Setting info lives in the same row as the conversation (stick_top through setting_ext), so
     * read always attaches a ConversationSettingInfo built from these columns.
     */
    public static final String CREATE_TABLE = "CREATE TABLE conversation ("
            + "conversation_id TEXT PRIMARY KEY, short_id INTEGER, type INTEGER, inbox_type INTEGER,"
            + " updated_time INTEGER, unread_count INTEGER, read_index INTEGER,"
            + " last_message_index INTEGER, member_count INTEGER, is_member INTEGER, status INTEGER,"
            + " draft_content TEXT, draft_time INTEGER, stick_top INTEGER, mute INTEGER, favor INTEGER,"
            + " setting_version INTEGER, setting_ext TEXT, local_ext TEXT)";

    private static IMConversationDao sInstance;

    /**
     * Creates the one shared instance on first use, locking only while none exists yet.
     */
    public static IMConversationDao inst() {
        if (sInstance == null) {
            synchronized (IMConversationDao.class) {
                if (sInstance == null) {
                    sInstance = new IMConversationDao();
                }
            }
        }
        return sInstance;
    }

    public Conversation getConversation(String conversationId) {
        List<Conversation> list = query("conversation_id = ?", new String[]{conversationId}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The newest conversations first; limit 0 or less reads them all.
     */
    public List<Conversation> getAllConversation(int limit) {
        // The limit is passed to SQLite as text; for example, 20 yields at most 20 rows, while 0
        // or -1 passes null, which means no LIMIT.
        return query(null, null, limit > 0 ? String.valueOf(limit) : null);
    }

    /**
     * Also lists conversations whose count is 0 but whose read index is behind.
     */
    public List<Conversation> getUnReadConversationList() {
        // For example, a row with unread_count 0, read_index 5 and last_message_index 8 is still
        // listed.
        return query("unread_count > 0 OR read_index < last_message_index", null, null);
    }

    /**
     * Replaces a conversation with this id that is stored already (one that a pull stored meanwhile).
     */
    public boolean insertConversation(Conversation conversation) {
        return store(conversation);
    }

    /**
     * Stores the conversation whole, inserting it when it is not stored yet.
     */
    public boolean updateConversation(Conversation conversation) {
        return store(conversation);
    }

    private static boolean store(Conversation conversation) {
        ContentValues values = toValues(conversation);
        // With no setting info, an update is tried first so the setting columns, absent from
        // values, keep their stored contents. When no row matched, or when setting info is
        // present, the row is replaced instead. For example, a stored conversation without
        // settings keeps its stick_top and mute, while one not stored yet is inserted with those
        // columns empty.
        if (conversation.getSettingInfo() == null && db().update("conversation", values,
                "conversation_id = ?", new String[]{conversation.getConversationId()}) > 0) {
            return true;
        }
        return IMDBProxy.replace("conversation", values);
    }

    /**
     * useTransaction false leaves the grouping to a caller that has started a transaction.
     */
    public boolean updateConversation(List<Conversation> conversations, boolean useTransaction) {
        if (useTransaction) {
            IMDBProxy.getInstance().startTransaction("IMConversationDao.updateConversation");
        }
        boolean ok = true;
        for (Conversation conversation : conversations) {
            // &= still runs every update after a failure, so later rows are written and ok ends
            // false if any row failed.
            ok &= updateConversation(conversation);
        }
        if (useTransaction) {
            IMDBProxy.getInstance().endTransaction("IMConversationDao.updateConversation");
        }
        return ok;
    }

    /**
     * Removes the conversation with its messages, mentions and members; false when no
     * conversation was stored.
     */
    public boolean deleteConversation(String conversationId) {
        String[] args = {conversationId};
        IMDBProxy.getInstance().startTransaction("IMConversationDao.deleteConversation");
        // Only this count decides the return value, so an id with no conversation row still has
        // its messages, mentions and members removed.
        int removed = db().delete("conversation", "conversation_id = ?", args);
        db().delete("msg", "conversation_id = ?", args);
        IMMentionDao.inst().deleteAll(conversationId);
        db().delete("participant", "conversation_id = ?", args);
        IMDBProxy.getInstance().endTransaction("IMConversationDao.deleteConversation");
        return removed > 0;
    }

    public boolean dissolveConversation(String conversationId) {
        ContentValues values = new ContentValues();
        // Only the status column changes; the result is false when no row has this id.
        values.put("status", IMEnum.ConversationStatus.DISSOLVED);
        return db().update("conversation", values, "conversation_id = ?",
                new String[]{conversationId}) > 0;
    }

    public boolean updateLocalExt(String conversationId, Map<String, String> localExt) {
        ContentValues values = new ContentValues();
        // The map is stored as text and read back through the same ConvertUtils helper in read.
        values.put("local_ext", ConvertUtils.convertMap(localExt));
        return db().update("conversation", values, "conversation_id = ?",
                new String[]{conversationId}) > 0;
    }

    private static SQLiteDatabase db() {
        return IMDBProxy.getInstance().getDb();
    }

    private List<Conversation> query(String selection, String[] args, String limit) {
        List<Conversation> list = new ArrayList<>();
        // Every caller gets rows ordered by updated_time, newest first.
        Cursor cursor = db().query("conversation", null, selection, args, null, null,
                "updated_time DESC", limit);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even when a row fails to map.
            cursor.close();
        }
        // Filling in runs after the cursor is closed. Each conversation costs one last-message
        // query and one mention query, and the mention query uses the conversation's read index so
        // that only mentions after it count.
        for (Conversation conversation : list) {
            conversation.setLastMessage(IMMsgDao.inst().getLastMessage(conversation.getConversationId()));
            conversation.setUnreadSelfMentionedMessages(IMMentionDao.inst().getUnreadSelfMentionedMsg(
                    conversation.getConversationId(), conversation.getReadIndex()));
        }
        return list;
    }

    private static Conversation read(Cursor c) {
        Conversation conversation = new Conversation();
        conversation.setConversationId(getString(c, "conversation_id"));
        conversation.setConversationShortId(getLong(c, "short_id"));
        conversation.setConversationType((int) getLong(c, "type"));
        conversation.setInboxType((int) getLong(c, "inbox_type"));
        conversation.setUpdatedTime(getLong(c, "updated_time"));
        conversation.setUnreadCount(getLong(c, "unread_count"));
        conversation.setReadIndex(getLong(c, "read_index"));
        conversation.setLastMessageIndex(getLong(c, "last_message_index"));
        conversation.setMemberCount((int) getLong(c, "member_count"));
        // Only a stored 1 reads as a member; any other value reads as false.
        conversation.setIsMember(getLong(c, "is_member") == 1);
        conversation.setStatus((int) getLong(c, "status"));
        conversation.setDraftContent(getString(c, "draft_content"));
        conversation.setDraftTime(getLong(c, "draft_time"));
        ConversationSettingInfo setting = new ConversationSettingInfo();
        setting.setConversationId(conversation.getConversationId());
        setting.setStickTop((int) getLong(c, "stick_top"));
        setting.setMute((int) getLong(c, "mute"));
        setting.setFavor((int) getLong(c, "favor"));
        setting.setVersion(getLong(c, "setting_version"));
        setting.setExtStr(getString(c, "setting_ext"));
        // Because a read conversation always carries setting info, storing it again goes straight
        // to the replace path in store and writes the setting columns as read.
        conversation.setSettingInfo(setting);
        conversation.setLocalExt(ConvertUtils.convertMap(getString(c, "local_ext")));
        return conversation;
    }

    private static ContentValues toValues(Conversation conversation) {
        ContentValues v = new ContentValues();
        v.put("conversation_id", conversation.getConversationId());
        v.put("short_id", conversation.getConversationShortId());
        v.put("type", conversation.getConversationType());
        v.put("inbox_type", conversation.getInboxType());
        v.put("updated_time", conversation.getUpdatedTime());
        v.put("unread_count", conversation.getUnreadCount());
        v.put("read_index", conversation.getReadIndex());
        v.put("last_message_index", conversation.getLastMessageIndex());
        v.put("member_count", conversation.getMemberCount());
        v.put("is_member", conversation.isMember() ? 1 : 0);
        v.put("status", conversation.getStatus());
        v.put("draft_content", conversation.getDraftContent());
        v.put("draft_time", conversation.getDraftTime());
        ConversationSettingInfo setting = conversation.getSettingInfo();
        // Leaving the setting columns out of values when there is no setting info is what lets the
        // update in store keep the stored settings.
        if (setting != null) {
            v.put("stick_top", setting.getStickTop());
            v.put("mute", setting.getMute());
            v.put("favor", setting.getFavor());
            v.put("setting_version", setting.getVersion());
            v.put("setting_ext", setting.getExtStr());
        }
        v.put("local_ext", ConvertUtils.convertMap(conversation.getLocalExt()));
        return v;
    }
}
