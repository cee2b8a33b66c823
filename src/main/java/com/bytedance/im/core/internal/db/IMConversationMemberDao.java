/*
 * Stores and reads conversation members in the participant table of the shared IMDBProxy database.
 * Rows are keyed by conversation id and uid, so each uid appears once per conversation. Every read
 * goes through query, which orders rows by sort_order and maps them into Member objects; the
 * lookups by uid list, role or single uid filter on top of it. Writes replace whole rows, so a
 * member written again takes every field from the new Member.
 */
package com.bytedance.im.core.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.im.core.internal.db.base.IMDBProxy;
import com.bytedance.im.core.model.Member;

import java.util.ArrayList;
import java.util.List;

import static com.bytedance.im.core.internal.db.base.IMDBProxy.getLong;
import static com.bytedance.im.core.internal.db.base.IMDBProxy.getString;

/**
 * Members of conversations, one row per conversation and uid, listed in their sort order.
 */
public class IMConversationMemberDao {

    public static final String CREATE_TABLE = "CREATE TABLE participant (conversation_id TEXT,"
            + " uid INTEGER, sec_uid TEXT, role INTEGER, alias TEXT, sort_order INTEGER,"
            + " PRIMARY KEY (conversation_id, uid))";

    private static IMConversationMemberDao sInstance;

    public static IMConversationMemberDao inst() {
        if (sInstance == null) {
            synchronized (IMConversationMemberDao.class) {
                if (sInstance == null) {
                    sInstance = new IMConversationMemberDao();
                }
            }
        }
        return sInstance;
    }

    /**
     * 0 when the conversation has no stored members.
     */
    public long getLargestOrder(String conversationId) {
        // IFNULL turns the NULL that MAX returns for no rows into 0; for example, stored orders 3
        // and 7 give 7.
        return DatabaseUtils.longForQuery(db(),
                "SELECT IFNULL(MAX(sort_order), 0) FROM participant WHERE conversation_id = ?",
                new String[]{conversationId});
    }

    /**
     * Members are stored under conversationId whatever their own id says. The conversation type
     * does not change how they are stored.
     */
    public boolean insertOrUpdateMember(String conversationId, int conversationType, List<Member> members) {
        // A null list writes nothing and reports false; an empty list still opens and ends a
        // transaction and returns true.
        if (members == null) {
            return false;
        }
        IMDBProxy.getInstance().startTransaction("IMConversationMemberDao.insertOrUpdateMember");
        boolean ok = true;
        for (Member member : members) {
            ContentValues v = new ContentValues();
            v.put("conversation_id", conversationId);
            v.put("uid", member.getUid());
            v.put("sec_uid", member.getSecUid());
            v.put("role", member.getRole());
            v.put("alias", member.getAlias());
            v.put("sort_order", member.getSortOrder());
            // &= keeps writing after a failed row, so ok is false if any replace failed while the
            // other rows are still stored.
            ok &= IMDBProxy.replace("participant", v);
        }
        IMDBProxy.getInstance().endTransaction("IMConversationMemberDao.insertOrUpdateMember");
        return ok;
    }

    public void deleteMember(String conversationId, List<Long> uids) {
        // Each uid is a separate delete with no transaction around them; a uid that is not stored
        // is simply skipped by SQLite.
        for (Long uid : uids) {
            db().delete("participant", "conversation_id = ? AND uid = ?",
                    new String[]{conversationId, String.valueOf(uid)});
        }
    }

    public List<Member> getMemberList(String conversationId) {
        return query("conversation_id = ?", conversationId);
    }

    public List<Member> getMemberList(String conversationId, List<Long> uids) {
        List<Member> list = new ArrayList<>();
        // Filters in memory over the full list, so the result keeps sort order and leaves out
        // requested uids that are not members.
        for (Member member : getMemberList(conversationId)) {
            if (uids.contains(member.getUid())) {
                list.add(member);
            }
        }
        return list;
    }

    /**
     * The owner and the managers: members whose role is not 0.
     */
    public List<Member> getGroupManagerList(String conversationId) {
        return query("conversation_id = ? AND role != 0", conversationId);
    }

    public Member queryMember(String conversationId, String uid) {
        // The key is (conversation_id, uid), so at most one row can match.
        List<Member> list = query("conversation_id = ? AND uid = ?", conversationId, uid);
        return list.isEmpty() ? null : list.get(0);
    }

    private static SQLiteDatabase db() {
        return IMDBProxy.getInstance().getDb();
    }

    private static List<Member> query(String selection, String... args) {
        List<Member> list = new ArrayList<>();
        // Ascending sort_order with no limit, for every lookup here.
        Cursor c = db().query("participant", null, selection, args, null, null, "sort_order");
        try {
            while (c.moveToNext()) {
                Member member = new Member();
                member.setConversationId(getString(c, "conversation_id"));
                member.setUid(getLong(c, "uid"));
                member.setSecUid(getString(c, "sec_uid"));
                member.setRole((int) getLong(c, "role"));
                member.setAlias(getString(c, "alias"));
                member.setSortOrder(getLong(c, "sort_order"));
                list.add(member);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
