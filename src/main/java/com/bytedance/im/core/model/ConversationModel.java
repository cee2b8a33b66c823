/*
 * Wraps one conversation id and routes per-conversation actions to shared singletons: lookups go
 * to ConversationListModel, server requests go to IMHandlerCenter, and local reads and writes go
 * to the conversation and member DAOs through Task. Most request methods come in pairs. The
 * RequestCallback form passes the handler's return value to addSeq from LifeModel, while the
 * IRequestListener form does not. The instance is also an IConversationObserver: register stores
 * one delegate and subscribes this object with ObserverUtils, and each observer callback is
 * forwarded to that delegate while it is set. Static helpers build and parse single-chat ids and
 * save drafts or local extension data.
 */
package com.bytedance.im.core.model;

import android.text.TextUtils;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMConversationMemberDao;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ObserverUtils;

import java.util.List;
import java.util.Map;

public final class ConversationModel extends LifeModel implements IConversationObserver {

    /**
     * Set at construction. Every instance method works on the conversation with this id, except
     * queryGroupManagerList and queryMember, which take their own id.
     */
    private String mConversationId;
    /**
     * The single delegate for forwarded observer callbacks. It is null before register and after
     * unregister, and callbacks are dropped while it is null.
     */
    private IConversationObserver mObserver;

    public ConversationModel(String id) {
        mConversationId = id;
    }

    public String getConversationId() {
        return mConversationId;
    }

    /**
     * Reads the current in-memory entry on each call, so it returns null when the conversation
     * list does not hold this id.
     */
    public Conversation getConversation() {
        return ConversationListModel.inst().getConversation(mConversationId);
    }

    public static String findConversationIdByUid(long otherUid) {
        return findConversationIdByUid(0, otherUid);
    }

    /**
     * Builds "inbox:type:lowUid:highUid" with the two uids in ascending order, so both sides of a
     * chat derive the same id. Negative inbox values are clamped to 0. Example: inbox -2, current
     * uid 9 and otherUid 5 give "0:" + SINGLE_CHAT + ":5:9".
     */
    public static String findConversationIdByUid(int inbox, long otherUid) {
        StringBuilder builder = new StringBuilder();
        builder.append(Math.max(0, inbox));
        builder.append(":");
        builder.append(IMEnum.ConversationType.SINGLE_CHAT);
        builder.append(":");
        long uid = IMClient.inst().getBridge().getUid();
        // Equal uids fall to the else branch, which writes the same uid twice.
        if (uid < otherUid) {
            builder.append(uid);
            builder.append(":");
            builder.append(otherUid);
        }
        else {
            builder.append(otherUid);
            builder.append(":");
            builder.append(uid);
        }
        return builder.toString();
    }

    /**
     * Reverses findConversationIdByUid by returning whichever uid in part 2 or 3 is not the
     * current user. It returns -1 for an empty id, for a part count other than four, or when
     * neither part matches the current uid. Non-numeric uid parts make Long.valueOf throw
     * NumberFormatException. Example: current uid 5 and "0:t:5:9" give 9.
     */
    public static long getUidFromConversationId(String convId) {
        if (TextUtils.isEmpty(convId)) {
            return -1;
        }
        String[] items = convId.split(":");
        if (items.length != 4) {
            return -1;
        }
        long uid1 = Long.valueOf(items[2]);
        long uid2 = Long.valueOf(items[3]);
        long uid = IMClient.inst().getBridge().getUid();
        // When both parts equal the current uid, the first branch wins and that same uid is
        // returned.
        if (uid == uid1) {
            return uid2;
        }
        else if (uid == uid2) {
            return uid1;
        }
        return -1;
    }

    /**
     * Replaces any earlier delegate, because only one is held. Callbacks reach it only once this
     * object is subscribed with ObserverUtils.
     */
    public void register(IConversationObserver observer) {
        mObserver = observer;
        ObserverUtils.inst().register(this);
    }

    @Override
    public void unregister() {
        mObserver = null;
        ObserverUtils.inst().unregister(this);
        super.unregister();
    }

    /**
     * Does nothing when the list holds no conversation for convId or when the draft is unchanged.
     * TextUtils.equals treats two nulls as equal.
     */
    public static void saveDraft(String draft, String convId) {
        final Conversation conversation = ConversationListModel.inst().getConversation(convId);
        if (conversation == null) {
            return;
        }
        // 草稿和旧草稿相同，不需要再保存。
        if (TextUtils.equals(draft, conversation.getDraftContent())) {
            return;
        }
        // The in-memory conversation changes before the database write, so it keeps the new draft
        // even if the write returns false.
        conversation.setDraftContent(draft);
        // An empty or null draft resets the draft time to 0. Any other draft is stamped with the
        // current wall-clock time in milliseconds.
        if (TextUtils.isEmpty(draft)) {
            conversation.setDraftTime(0);
        }
        else {
            conversation.setDraftTime(System.currentTimeMillis());
        }
        // The write runs on the send-message executor. The list is told of the change only when
        // the DAO reports success.
        Task.execute(new ITaskRunnable<Boolean>() {
            @Override
            public Boolean onRun() {
                return IMConversationDao.inst().updateConversation(conversation);
            }
        }, new ITaskCallback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                if (!result) {
                    return;
                }
                // 会话列表更新
                ConversationListModel.inst().onUpdateConversation(conversation);
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    //region =================== 本地扩展属性 ===================

    public static void updateLocal(final String convId, final Map<String, String> map,
                                   final Runnable runnable) {
        // Both the lookup and the DAO write run inside the task on Task's default executor. A null
        // result means no conversation was found, and then neither the list update nor runnable
        // happens. Unlike saveDraft, the list is notified whatever the DAO write returns.
        Task.execute(new ITaskRunnable<Conversation>() {
            @Override
            public Conversation onRun() {
                Conversation conversation = ConversationListModel.inst().getConversation(convId);
                if (conversation == null) {
                    return null;
                }
                conversation.setLocalExt(map);
                IMConversationDao.inst().updateConversation(conversation);
                return conversation;
            }
        }, new ITaskCallback<Conversation>() {
            @Override
            public void onCallback(Conversation conversation) {
                if (conversation == null) {
                    return;
                }
                // 会话列表更新
                ConversationListModel.inst().onUpdateConversation(conversation);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Writes straight to the DAO on the calling thread and returns its result. It does not touch
     * the in-memory conversation or notify the list.
     */
    public static boolean updateLocalSync(final String convId, final Map<String, String> map) {
        return IMConversationDao.inst().updateLocalExt(convId, map);
    }

    public void updateLocal(Map<String, String> map, Runnable runnable) {
        updateLocal(mConversationId, map, runnable);
    }

    //endregion

    //region =================== 会话操作 ===================

    public void stickTop(boolean stickTop, RequestCallback callback) {
        // Each operation from here to changeMemberAlias first checks the in-memory list. When the
        // conversation is absent, it returns without calling the handler and without invoking the
        // callback or listener.
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        // The handler's return value is handed to addSeq. The listener variants do not record it.
        addSeq(IMHandlerCenter.inst().changeStickTop(mConversationId, stickTop, callback));
    }

    public void stickTop(boolean stickTop, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().changeStickTop(mConversationId, stickTop, listener);
    }

    public void mute(boolean mute, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().changeMute(mConversationId, mute, callback));
    }

    public void mute(boolean mute, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().changeMute(mConversationId, mute, listener);
    }

    public void favorite(boolean favorite, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().changeFavorite(mConversationId, favorite, listener);
    }

    public void updateName(String name, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().updateName(mConversationId, name, callback));
    }

    public void updateName(String name, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().updateName(mConversationId, name, listener);
    }

    public void updateIcon(String icon, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().updateIcon(mConversationId, icon, callback));
    }

    public void updateIcon(String icon, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().updateIcon(mConversationId, icon, listener);
    }

    public void updateDesc(String desc, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().updateDesc(mConversationId, desc, callback));
    }

    public void updateDesc(String desc, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().updateDesc(mConversationId, desc, listener);
    }

    public void updateNotice(String notice, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().updateNotice(mConversationId, notice, callback));
    }

    public void updateNotice(String notice, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().updateNotice(mConversationId, notice, listener);
    }

    public void upsertCoreExt(Map<String, String> map, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().upsertCoreExt(mConversationId, map, callback));
    }

    public void upsertCoreExt(Map<String, String> map, IRequestListener<Conversation> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().upsertCoreExt(mConversationId, map, listener);
    }

    public void upsertSettingExt(Map<String, String> map, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().upsertSettingExt(mConversationId, map, callback));
    }

    /**
     * Takes a raw IRequestListener, unlike the typed listener used by the other update methods.
     */
    public void upsertSettingExt(Map<String, String> map, IRequestListener listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().upsertSettingExt(mConversationId, map, listener);
    }

    //endregion

    //region =================== 群成员操作 ===================

    public void setMemberRole(long uid, int role, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().setMemberRole(mConversationId, uid, role, callback));
    }

    public void setMemberRole(long uid, int role, Map<String, String> memberExt,
                              IRequestListener<Member> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().setMemberRole(mConversationId, uid, role, memberExt, listener);
    }

    public void changeMemberAlias(long uid, String alias, RequestCallback callback) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        addSeq(IMHandlerCenter.inst().changeMemberAlias(mConversationId, uid, alias, callback));
    }

    public void changeMemberAlias(long uid, String alias, Map<String, String> memberExt,
                                  IRequestListener<Member> listener) {
        if (ConversationListModel.inst().getConversation(mConversationId) == null) {
            return;
        }
        IMHandlerCenter.inst().changeMemberAlias(mConversationId, uid, alias, memberExt, listener);
    }

    /**
     * Reads the local member table only. With no listener, the result still reaches the delegate
     * through onLoadMember.
     */
    public void queryMemberList() {
        queryMemberList(null);
    }

    public void queryMemberList(final IRequestListener<List<Member>> listener) {
        // The DAO read runs in the task. The callback first passes the members to onLoadMember,
        // and so to the registered delegate, and then to the listener if one was given.
        Task.execute(new ITaskRunnable<List<Member>>() {
            @Override
            public List<Member> onRun() {
                return IMConversationMemberDao.inst().getMemberList(mConversationId);
            }
        }, new ITaskCallback<List<Member>>() {
            @Override
            public void onCallback(List<Member> members) {
                onLoadMember(mConversationId, members);
                if (listener == null) {
                    return;
                }
                listener.onSuccess(members);
            }
        });
    }

    /**
     * Queries the id passed in, not this model's id, and does not notify onLoadMember. It returns
     * silently when that id is empty or listener is null, because the callback calls the listener
     * unconditionally.
     */
    public void queryGroupManagerList(final String convId, final IRequestListener<List<Member>> listener) {
        if (TextUtils.isEmpty(convId) || listener == null) {
            return;
        }
        Task.execute(new ITaskRunnable<List<Member>>() {
            @Override
            public List<Member> onRun() {
                return IMConversationMemberDao.inst().getGroupManagerList(convId);
            }
        }, new ITaskCallback<List<Member>>() {
            @Override
            public void onCallback(List<Member> result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Follows the same pattern as queryGroupManagerList, with the member uid given as a string.
     */
    public void queryMember(final String convId, final String uid, final IRequestListener<Member> listener) {
        if (TextUtils.isEmpty(convId) || TextUtils.isEmpty(uid) || listener == null) {
            return;
        }
        Task.execute(new ITaskRunnable<Member>() {
            @Override
            public Member onRun() {
                return IMConversationMemberDao.inst().queryMember(convId, uid);
            }
        }, new ITaskCallback<Member>() {
            @Override
            public void onCallback(Member result) {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Leave, dissolve, add, remove and reload skip the in-memory existence check made by the other
     * operations and pass straight to the handler.
     */
    public void leave(RequestCallback callback) {
        addSeq(IMHandlerCenter.inst().leaveConversation(mConversationId, callback));
    }

    public void leave(RequestCallback callback, boolean translateMemberName) {
        addSeq(IMHandlerCenter.inst().leaveConversation(mConversationId, callback, translateMemberName));
    }

    public void leave(IRequestListener<String> listener) {
        IMHandlerCenter.inst().leaveConversation(mConversationId, listener);
    }

    public void leave(IRequestListener<String> listener, boolean translateMemberName) {
        IMHandlerCenter.inst().leaveConversation(mConversationId, listener, translateMemberName);
    }

    public void dissolve(IRequestListener<String> listener) {
        // Defaults dissolveMember to true.
        dissolve(true, listener);
    }

    public void dissolve(boolean dissolveMember, IRequestListener<String> listener) {
        IMHandlerCenter.inst().dissolveConversation(mConversationId, dissolveMember, listener);
    }

    public void addMember(List<Long> uidList, RequestCallback callback) {
        addSeq(IMHandlerCenter.inst().addMember(mConversationId, uidList, callback));
    }

    public void addMember(List<Long> uidList, IRequestListener<List<Member>> listener) {
        // Delegates with a null member extension map.
        addMember(uidList, null, listener);
    }

    public void addMember(List<Long> uidList, Map<String, String> memberExt,
                          IRequestListener<List<Member>> listener) {
        IMHandlerCenter.inst().addMember(mConversationId, uidList, memberExt, listener);
    }

    public void addMember(long inviterUid, List<Long> uidList, Map<String, String> memberExt,
                          IRequestListener<List<Member>> listener) {
        IMHandlerCenter.inst().addMember(mConversationId, inviterUid, uidList, memberExt, listener);
    }

    public void addMember(long inviterUid, List<Long> uidList, int role, int roleChangeFlag,
                          Map<String, String> memberExt, IRequestListener<List<Member>> listener) {
        IMHandlerCenter.inst().addMember(mConversationId, inviterUid, uidList, role, roleChangeFlag, memberExt, listener);
    }

    public void removeMember(List<Long> uidList, RequestCallback callback) {
        addSeq(IMHandlerCenter.inst().removeMember(mConversationId, uidList, callback));
    }

    public void removeMember(List<Long> uidList, Map<String, String> memberExt,
                             IRequestListener<List<Member>> listener) {
        IMHandlerCenter.inst().removeMember(mConversationId, uidList, memberExt, listener);
    }

    /**
     * Goes through IMHandlerCenter.loadMember rather than the local DAO read used by
     * queryMemberList.
     */
    public void reloadMemberList(RequestCallback callback) {
        addSeq(IMHandlerCenter.inst().loadMember(mConversationId, callback));
    }

    public void reloadMemberList(IRequestListener<List<Member>> listener) {
        IMHandlerCenter.inst().loadMember(mConversationId, listener);
    }

    //endregion

    //region =================== Observer ===================

    @Override
    public void onDeleteConversation(Conversation conversation) {
        // Each observer callback below passes the event unchanged to the delegate when one is set,
        // and drops it otherwise.
        if (mObserver != null) {
            mObserver.onDeleteConversation(conversation);
        }
    }

    @Override
    public void onUpdateConversation(Conversation conversation) {
        if (mObserver != null) {
            mObserver.onUpdateConversation(conversation);
        }
    }

    @Override
    public void onCreateConversation(Conversation conversation) {
        if (mObserver != null) {
            mObserver.onCreateConversation(conversation);
        }
    }

    @Override
    public void onDissolveConversation(Conversation conversation) {
        if (mObserver != null) {
            mObserver.onDissolveConversation(conversation);
        }
    }

    @Override
    public void onLeaveConversation(Conversation conversation) {
        if (mObserver != null) {
            mObserver.onLeaveConversation(conversation);
        }
    }

    @Override
    public void onLoadMember(String conversationId, List<Member> members) {
        // Also reached directly from queryMemberList, not only through ObserverUtils.
        if (mObserver != null) {
            mObserver.onLoadMember(conversationId, members);
        }
    }

    @Override
    public void onUpdateMembers(List<Member> members) {
        if (mObserver != null) {
            mObserver.onUpdateMembers(members);
        }
    }

    @Override
    public void onAddMembers(List<Member> members) {
        if (mObserver != null) {
            mObserver.onAddMembers(members);
        }
    }

    @Override
    public void onRemoveMembers(List<Member> members) {
        if (mObserver != null) {
            mObserver.onRemoveMembers(members);
        }
    }

    //endregion
}
