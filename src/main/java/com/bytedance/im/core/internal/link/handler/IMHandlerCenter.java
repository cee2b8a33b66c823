/*
 * Process-wide entry point for network operations. Most public methods build a fresh handler for a
 * single request, pass it the caller's listener or callback, and start the request, so one call's
 * listener is never shared with another. Construction creates a WeakHandler on the main looper and
 * gives it to IMRequestQueueManager; Messages whose obj is a RequestItem are routed through
 * handleMsg to the handler stored on that item, so response handling runs on the main thread, as
 * IMBaseHandler.handleMsg requires. Overloads taking a RequestCallback return the handler's long
 * result, and listener overloads that reuse a callback-taking method pass null for it. A
 * websocket-online flag is also kept here, and fitHandler attaches handlers to server push
 * notifications.
 */
package com.bytedance.im.core.internal.link.handler;

import android.os.Looper;
import android.os.Message;

import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.IMRequestQueueManager;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.WeakHandler;
import com.bytedance.im.core.model.Attachment;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.CreateConversationBean;
import com.bytedance.im.core.model.GetMediaUrlInfo;
import com.bytedance.im.core.model.InputStatusAction;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.model.MessagePageData;
import com.bytedance.im.core.model.ModifyMsgPropertyMsg;
import com.bytedance.im.core.model.PropertyMsg;
import com.bytedance.im.core.model.UploadTokenInfo;
import com.bytedance.im.core.model.UserAction;
import com.bytedance.im.core.model.UserAction2;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.ParticipantMinIndex;
import com.bytedance.im.core.proto.ParticipantReadIndex;

import java.util.List;
import java.util.Map;

public final class IMHandlerCenter implements WeakHandler.IHandler {

    /**
     * Bound to the main looper. postRunnable posts through it, and notifyOffline empties its
     * queue.
     */
    private WeakHandler mHandler;

    /**
     * Created lazily by inst() with double-checked locking.
     */
    private static IMHandlerCenter sInstance;

    public static IMHandlerCenter inst() {
        if (sInstance == null) {
            synchronized (IMHandlerCenter.class) {
                if (sInstance == null) {
                    sInstance = new IMHandlerCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set by notifyOnline and cleared by notifyOffline; within this class only isWsOnline reads
     * it.
     */
    private boolean mIsWsOnline;

    private IMHandlerCenter() {
        // The main looper is used, so every dispatched RequestItem and every posted Runnable
        // executes on the main thread.
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        // The queue manager is given this same handler, so queue setup happens on the first inst()
        // call.
        IMRequestQueueManager.inst().init(mHandler);
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages carrying any other obj, and items whose handler is null, are ignored without
        // error.
        if (msg.obj instanceof RequestItem) {
            RequestItem requestItem = (RequestItem) msg.obj;
            if (requestItem.getHandler() != null) {
                requestItem.getHandler().handleMsg(requestItem);
            }
        }
    }

    /**
     * The Runnable runs later on the main thread and is dropped if notifyOffline clears the
     * handler before it runs.
     */
    public void postRunnable(Runnable runnable) {
        mHandler.post(runnable);
    }

    //    发消息，handler每次都new
    public void sendMessage(com.bytedance.im.core.model.Message message) {
        // This overload attaches no listener; the overload below passes the caller's listener to
        // its own new handler.
        SendMsgHandler sendHandler = new SendMsgHandler();
        sendHandler.send(message);
    }

    public void sendMessage(com.bytedance.im.core.model.Message message, IRequestListener<com.bytedance.im.core.model.Message> listener) {
        SendMsgHandler sendHandler = new SendMsgHandler(listener);
        sendHandler.send(message);
    }

    public void sendActionMessage(com.bytedance.im.core.model.Message message, IRequestListener<com.bytedance.im.core.model.Message> listener) {
        // Action messages use their own handler type rather than SendMsgHandler, with a listener
        // typed to Message.
        SendActionMsgHandler handler = new SendActionMsgHandler(listener);
        handler.send(message);
    }

    public void sendSyncMsg(PropertyMsg propertyMsg, IRequestListener<PropertyMsg> listener) {
        // Property messages go through SendSyncMsgHandler, with a listener typed to PropertyMsg.
        SendSyncMsgHandler handler = new SendSyncMsgHandler(listener);
        handler.send(propertyMsg);
    }

    /**
     * 消息属性修改
     */
    public void modifyMsgProperty(ModifyMsgPropertyMsg modifyMsg, IRequestListener<ModifyMsgPropertyMsg> listener) {
        // The listener receives the same ModifyMsgPropertyMsg type that is sent.
        ModifyMsgPropertyHander handler = new ModifyMsgPropertyHander(listener);
        handler.send(modifyMsg);
    }

    public void triggerResendMsgProperty() {
        // Uses the constructor without a listener and calls triggerResend instead of send.
        ModifyMsgPropertyHander handler = new ModifyMsgPropertyHander();
        handler.triggerResend();
    }

    /**
     * 按用户拉取消息
     */
    public void getMessageByUser(int inboxType, int count) {
        // The inbox type is fixed in the handler's constructor, while count is passed to pull.
        GetMsgByUserHandler handler = new GetMsgByUserHandler(inboxType);
        handler.pull(count);
    }

    /**
     * 按用户校验消息
     */
    public void checkMessageByUser(int[] checkIds, IRequestListener<int[]> listener) {
        // checkIds is handed over as is, and the listener is typed to int[].
        CheckMsgByUserHandler handler = new CheckMsgByUserHandler(listener);
        handler.check(checkIds);
    }

    /**
     * 发起历史消息拉取请求
     *
     * @param conversationId 会话id
     */
    public void loadHistoryMessage(String conversationId) {
        // No listener; the conversation id is the only input.
        LoadHistoryHandler pullHistoryMsgHandler = new LoadHistoryHandler();
        pullHistoryMsgHandler.pull(conversationId);
    }

    /**
     * 发起IM初始化请求
     */
    public void initIM(int inboxType) {
        IMInitHandler handler = new IMInitHandler(inboxType);
        handler.init();
    }

    public void retryInitIM(int inboxType) {
        // initIM and retryInitIM differ only in calling init() versus init(true) on an identically
        // built handler.
        IMInitHandler handler = new IMInitHandler(inboxType);
        handler.init(true);
    }

    public void reportCursor(int inboxType) {
        // The inbox type goes to the constructor, and report takes no arguments.
        ReportCursorHandler cursorHandler = new ReportCursorHandler(inboxType);
        cursorHandler.report();
    }

    public void sendOnline() {
        // sendOnline and sendOffline each build a new handler with no listener and call send with
        // no arguments.
        SendOnlineHandler onlineHandler = new SendOnlineHandler();
        onlineHandler.send();
    }

    public void sendOffline() {
        SendOfflineHandler offlineHandler = new SendOfflineHandler();
        offlineHandler.send();
    }

    /**
     * desc 从网络同步会话信息
     *
     * @param conversationUUID 会话的唯一标识id
     */
    public void getConversationInfo(String conversationUUID) {
        // The variant without a listener, which IMBaseHandler.handleMsg calls after an
        // invalid-ticket failure on a send-message request.
        GetConversationInfoHandler handler = new GetConversationInfoHandler();
        handler.get(conversationUUID);
    }

    public void getConversationInfo(String conversationUUID, IRequestListener<Conversation> listener) {
        GetConversationInfoHandler handler = new GetConversationInfoHandler(listener);
        handler.get(conversationUUID);
    }

    public void getConversationInfo(int shortId, String ticket, long index, int count, IRequestListener<Conversation> listener) {
        GetConversationInfoHandler handler = new GetConversationInfoHandler(listener);
        // Stamps the call with the current wall-clock time in milliseconds and passes true as the
        // last flag; the two overloads above use the single-argument get instead.
        handler.get(shortId, ticket, index, count, System.currentTimeMillis(), true);
    }

    public void getConversationTicket(int shortId, long minIndex, long maxIndex, IRequestListener<String> listener) {
        // The ticket is delivered to a listener typed to String; minIndex and maxIndex are
        // forwarded unchanged.
        GetConversationTicketHandler handler = new GetConversationTicketHandler(listener);
        handler.getTicket(shortId, minIndex, maxIndex);
    }

    public void getConversationInfoList(int shortId, Map<String, MessageBody> ticketMap) {
        // A static call, with no handler instance and no listener.
        GetConversationInfoListHandler.get(shortId, ticketMap);
    }

    /**
     * 获取收藏会话列表
     */
    public void getFavoriteConversationInfoList(int shortId, long minIndex, IPageRequestListener<List<Conversation>> listener) {
        // Takes an IPageRequestListener, the listener type to which IMBaseHandler can deliver
        // cursor and hasMore.
        GetFavoriteConversationInfoListHandler handler = new GetFavoriteConversationInfoListHandler(listener);
        handler.getFavorite(shortId, minIndex);
    }

    public void getTopConversationInfoList(int shortId, long minIndex, IPageRequestListener<List<Conversation>> listener) {
        // Same shape as the favorite list: shortId and minIndex go to getTop on a new handler.
        GetTopConversationInfoListHandler handler = new GetTopConversationInfoListHandler(listener);
        handler.getTop(shortId, minIndex);
    }

    public void getGroupConversationInfoList(int shortId, int conversationType, long minIndex, IPageRequestListener<List<Conversation>> listener) {
        // conversationType goes to the constructor, not to the request method.
        GetGroupConversationListHandler handler = new GetGroupConversationListHandler(listener, conversationType);
        handler.getGroupConversationList(shortId, minIndex);
    }

    public long createSingleConversation(int shortId, long otherId, RequestCallback callback) {
        CreateConversationHandler handler = new CreateConversationHandler();
        // Returns whatever long the handler's method returns; the outcome arrives through the
        // callback instead of a listener.
        return handler.createSingleConversation(shortId, otherId, callback);
    }

    public long createGroupConversation(int shortId, List<Long> members, RequestCallback callback) {
        // The member list is passed as is, together with the callback.
        CreateConversationHandler handler = new CreateConversationHandler();
        return handler.createGroupConversation(shortId, members, callback);
    }

    /**
     * desc 创建单聊会话
     */
    public void createSingleConversation(int shortId, long otherId, IRequestListener<Conversation> listener) {
        CreateConversationHandler handler = new CreateConversationHandler(listener);
        // Listener variant, so the callback slot is null.
        handler.createSingleConversation(shortId, otherId, null);
    }

    /**
     * desc 创建群聊会话
     */
    public void createGroupConversation(int shortId, List<Long> members, IRequestListener<Conversation> listener) {
        CreateConversationHandler handler = new CreateConversationHandler(listener);
        // Listener variant of group creation, again with a null callback.
        handler.createGroupConversation(shortId, members, null);
    }

    public void createGroupConversation(int shortId, List<Long> members, String name, Map<String, String> extra, IRequestListener<Conversation> listener) {
        CreateConversationHandler handler = new CreateConversationHandler(listener);
        // name and extra are forwarded, and the callback is null.
        handler.createGroupConversation(shortId, members, name, extra, null);
    }

    /**
     * 创建自定义会话
     */
    public void createConversation(CreateConversationBean createBean, IRequestListener<Conversation> listener) {
        CreateConversationHandler handler = new CreateConversationHandler(listener);
        // Every creation option comes from the bean, and createConversation takes no callback.
        handler.createConversation(createBean);
    }

    /**
     * desc 删除会话
     *
     * @param conversationId 需要删除的会话id
     */
    public void deleteConversation(String conversationId) {
        // Neither a listener nor a check flag is given; the other two overloads add a listener and
        // then the check flag.
        DeleteConversationHandler handler = new DeleteConversationHandler();
        handler.delete(conversationId);
    }

    public void deleteConversation(String conversationId, IRequestListener<String> listener) {
        DeleteConversationHandler handler = new DeleteConversationHandler(listener);
        handler.delete(conversationId);
    }

    public void deleteConversation(String conversationId, boolean check, IRequestListener<String> listener) {
        DeleteConversationHandler handler = new DeleteConversationHandler(listener);
        // check is forwarded to delete alongside the listener.
        handler.delete(conversationId, check);
    }

    /**
     * desc 标记单个会话已读
     *
     * @param conversationId 会话id
     */
    public void markConversationRead(String conversationId) {
        MarkConversationReadHandler handler = new MarkConversationReadHandler();
        handler.mark(conversationId);
    }

    /**
     * desc 标记单个会话已读到指定点位
     *
     * @param conversationId 会话id
     * @param index          已读点位
     */
    public void markConversationRead(String conversationId, long index) {
        MarkConversationReadHandler handler = new MarkConversationReadHandler();
        // This overload passes an explicit read index, while the one above lets the handler
        // choose.
        handler.mark(conversationId, index);
    }

    /**
     * desc 标记所有会话已读
     */
    public void markAllConversationRead() {
        MarkAllConversationReadHandler handler = new MarkAllConversationReadHandler();
        // Takes no arguments and attaches no listener.
        handler.markAll();
    }

    /**
     * desc 解散群聊
     *
     * @param conversationId 会话id
     */
    public void dissolveConversation(String conversationId, boolean check, IRequestListener<String> listener) {
        DissolveConversationHandler handler = new DissolveConversationHandler(listener);
        // check is forwarded, and the listener is typed to String.
        handler.dissolve(conversationId, check);
    }

    /**
     * desc 删除消息
     *
     * @param msg 需要删除的消息
     */
    public void deleteMsg(com.bytedance.im.core.model.Message msg) {
        DeleteMsgHandler handler = new DeleteMsgHandler();
        // No listener; the overload below adds a check flag and a listener.
        handler.delete(msg);
    }

    public void deleteMsg(com.bytedance.im.core.model.Message msg, boolean check, IRequestListener<com.bytedance.im.core.model.Message> listener) {
        DeleteMsgHandler handler = new DeleteMsgHandler(listener);
        handler.delete(msg, check);
    }

    /**
     * 添加群成员
     */
    public long addMember(String conversationUUID, List<Long> members, RequestCallback callback) {
        AddMemberHandler handler = new AddMemberHandler();
        // userInfo is null in this callback variant.
        return handler.add(conversationUUID, members, null, callback);
    }

    public void addMember(String conversationUUID, List<Long> members, Map<String, String> userInfo, IRequestListener<List<Member>> listener) {
        AddMemberHandler handler = new AddMemberHandler(listener);
        // Listener variant with a null callback; the operatorId overloads below call other add
        // methods that have no callback slot.
        handler.add(conversationUUID, members, userInfo, null);
    }

    public void addMember(String conversationUUID, long operatorId, List<Long> members, Map<String, String> userInfo, IRequestListener<List<Member>> listener) {
        AddMemberHandler handler = new AddMemberHandler(listener);
        handler.add(conversationUUID, operatorId, members, userInfo);
    }

    public void addMember(String conversationUUID, long operatorId, List<Long> members, int addSource, int subscribeType, Map<String, String> userInfo, IRequestListener<List<Member>> listener) {
        AddMemberHandler handler = new AddMemberHandler(listener);
        // addSource and subscribeType are forwarded exactly as given.
        handler.add(conversationUUID, operatorId, members, addSource, subscribeType, userInfo);
    }

    /**
     * 移除群成员
     */
    public long removeMember(String conversationUUID, List<Long> members, RequestCallback callback) {
        RemoveMemberHandler handler = new RemoveMemberHandler();
        // As with addMember, userInfo is null in the callback variant.
        return handler.remove(conversationUUID, members, null, callback);
    }

    public void removeMember(String conversationUUID, List<Long> members, Map<String, String> userInfo, IRequestListener<List<Member>> listener) {
        RemoveMemberHandler handler = new RemoveMemberHandler(listener);
        // Listener variant with a null callback.
        handler.remove(conversationUUID, members, userInfo, null);
    }

    /**
     * 加载群成员
     */
    public long loadMember(String conversationUUID, RequestCallback callback) {
        LoadMemberHandler handler = new LoadMemberHandler();
        // Returns the handler's long result, with the callback attached.
        return handler.load(conversationUUID, callback);
    }

    public void loadMember(String conversationUUID) {
        LoadMemberHandler handler = new LoadMemberHandler();
        // Neither a callback nor a listener is attached.
        handler.load(conversationUUID, null);
    }

    public void loadMember(String conversationUUID, IRequestListener<List<Member>> listener) {
        LoadMemberHandler handler = new LoadMemberHandler(listener);
        handler.load(conversationUUID, null);
    }

    /**
     * 设置群成员角色
     */
    public long setMemberRole(String conversationUUID, long memberId, int role, RequestCallback callback) {
        UpdateMemberHandler handler = new UpdateMemberHandler();
        // userInfo is null in this callback variant.
        return handler.changeRole(conversationUUID, memberId, role, null, callback);
    }

    public void setMemberRole(String conversationUUID, long memberId, int role, Map<String, String> userInfo, IRequestListener<Member> listener) {
        UpdateMemberHandler handler = new UpdateMemberHandler(listener);
        // Listener variant: userInfo is forwarded and the callback is null.
        handler.changeRole(conversationUUID, memberId, role, userInfo, null);
    }

    /**
     * 设置群成员别名
     */
    public long changeMemberAlias(String conversationUUID, long memberId, String alias, RequestCallback callback) {
        UpdateMemberHandler handler = new UpdateMemberHandler();
        // Same handler type as setMemberRole, calling changeAlias instead.
        return handler.changeAlias(conversationUUID, memberId, alias, null, callback);
    }

    public void changeMemberAlias(String conversationUUID, long memberId, String alias, Map<String, String> userInfo, IRequestListener<Member> listener) {
        UpdateMemberHandler handler = new UpdateMemberHandler(listener);
        handler.changeAlias(conversationUUID, memberId, alias, userInfo, null);
    }

    /**
     * 离开群聊
     */
    public long leaveConversation(String conversationUUID, RequestCallback callback) {
        LeaveConversationHandler handler = new LeaveConversationHandler();
        return handler.leave(conversationUUID, callback);
    }

    public long leaveConversation(String conversationUUID, RequestCallback callback, boolean needleave) {
        LeaveConversationHandler handler = new LeaveConversationHandler();
        // needleave is forwarded unchanged; the two-argument overload above calls the shorter
        // leave.
        return handler.leave(conversationUUID, callback, needleave);
    }

    public long leaveConversation(String conversationUUID, IRequestListener<String> listener) {
        LeaveConversationHandler handler = new LeaveConversationHandler(listener);
        // This listener variant still returns the handler's long result, with a null callback.
        return handler.leave(conversationUUID, null);
    }

    public long leaveConversation(String conversationUUID, IRequestListener<String> listener, boolean needleave) {
        LeaveConversationHandler handler = new LeaveConversationHandler(listener);
        return handler.leave(conversationUUID, null, needleave);
    }

    public long changeStickTop(String conversationId, boolean top, RequestCallback callback) {
        SetConversationSettingHandler handler = new SetConversationSettingHandler();
        // changeStickTop and changeMute each come in a callback form that returns a long and a
        // listener form that does not.
        return handler.changeStickTop(conversationId, top, callback);
    }

    /**
     * desc 将会话设置置顶
     */
    public void changeStickTop(String conversationId, boolean top, IRequestListener<Conversation> listener) {
        SetConversationSettingHandler handler = new SetConversationSettingHandler(listener);
        handler.changeStickTop(conversationId, top, null);
    }

    public long changeMute(String conversationId, boolean mute, RequestCallback callback) {
        SetConversationSettingHandler handler = new SetConversationSettingHandler();
        return handler.changeMute(conversationId, mute, callback);
    }

    /**
     * desc 将会话设置免打扰
     */
    public void changeMute(String conversationId, boolean mute, IRequestListener<Conversation> listener) {
        SetConversationSettingHandler handler = new SetConversationSettingHandler(listener);
        handler.changeMute(conversationId, mute, null);
    }


    /**
     * desc 将会话设置收藏
     */
    public void changeFavorite(String conversationId, boolean favorite, IRequestListener<Conversation> listener) {
        SetConversationSettingHandler handler = new SetConversationSettingHandler(listener);
        // changeFavorite has only a listener form, and its handler method takes no callback slot.
        handler.changeFavorite(conversationId, favorite);
    }

    public long updateName(String conversationId, String name, RequestCallback callback) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler();
        return handler.updateName(conversationId, name, callback);
    }

    public long updateName(String conversationId, String name, IRequestListener<Conversation> listener) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler(listener);
        // Unlike the listener forms of updateIcon, updateDesc and updateNotice, this one also
        // returns the long result.
        return handler.updateName(conversationId, name, null);
    }

    public long updateIcon(String conversationId, String icon, RequestCallback callback) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler();
        // Callback form of the icon update, returning the handler's long result.
        return handler.updateIcon(conversationId, icon, callback);
    }

    public void updateIcon(String conversationId, String icon, IRequestListener<Conversation> listener) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler(listener);
        handler.updateIcon(conversationId, icon, null);
    }

    /**
     * desc 修改会话介绍
     */
    public long updateDesc(String conversationId, String desc, RequestCallback callback) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler();
        // Same handler type as updateName, calling updateDesc.
        return handler.updateDesc(conversationId, desc, callback);
    }

    public void updateDesc(String conversationId, String desc, IRequestListener<Conversation> listener) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler(listener);
        handler.updateDesc(conversationId, desc, null);
    }

    /**
     * desc 修改会话公告
     */
    public long updateNotice(String conversationId, String notice, RequestCallback callback) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler();
        // Same handler type as updateName, calling updateNotice.
        return handler.updateNotice(conversationId, notice, callback);
    }

    public void updateNotice(String conversationId, String notice, IRequestListener<Conversation> listener) {
        SetConversationCoreHandler handler = new SetConversationCoreHandler(listener);
        handler.updateNotice(conversationId, notice, null);
    }

    public long upsertCoreExt(String conversationId, Map<String, String> coreExt, RequestCallback callback) {
        UpsertConversationCoreExtHandler handler = new UpsertConversationCoreExtHandler();
        // The coreExt map is forwarded as is.
        return handler.upsertCoreExt(conversationId, coreExt, callback);
    }

    public void upsertCoreExt(String conversationId, Map<String, String> coreExt, IRequestListener<Conversation> listener) {
        UpsertConversationCoreExtHandler handler = new UpsertConversationCoreExtHandler(listener);
        handler.upsertCoreExt(conversationId, coreExt, null);
    }

    /**
     * desc 修改会话设置扩展
     */
    public long upsertSettingExt(String conversationId, Map<String, String> setExt, RequestCallback callback) {
        UpsertConversationSettingExtHandler handler = new UpsertConversationSettingExtHandler();
        // The settings-extension map goes through a different handler type from upsertCoreExt.
        return handler.upsertSettingExt(conversationId, setExt, callback);
    }

    public void upsertSettingExt(String conversationId, Map<String, String> setExt, IRequestListener<Conversation> listener) {
        UpsertConversationSettingExtHandler handler = new UpsertConversationSettingExtHandler(listener);
        handler.upsertSettingExt(conversationId, setExt, null);
    }

    /**
     * 请求撤回消息
     */
    public void recallMsg(com.bytedance.im.core.model.Message msg) {
        RecallMsgHandler recallHandler = new RecallMsgHandler();
        // No listener; the overload below adds one.
        recallHandler.recall(msg);
    }

    public void recallMsg(com.bytedance.im.core.model.Message msg, IRequestListener<com.bytedance.im.core.model.Message> listener) {
        RecallMsgHandler handler = new RecallMsgHandler(listener);
        handler.recall(msg);
    }

    public void getStrangerConversationList(int shortId, long minOrder, long minUpdateTime, IPageRequestListener<List<Conversation>> listener) {
        GetStrangerConversationListHandler handler = new GetStrangerConversationListHandler(listener);
        // Paging listener; minOrder and minUpdateTime are forwarded.
        handler.get(shortId, minOrder, minUpdateTime);
    }

    public void getStrangerConversationList(int shortId, long minOrder, IPageRequestListener<List<Conversation>> listener) {
        GetStrangerConversationListHandler handler = new GetStrangerConversationListHandler(listener);
        // minUpdateTime is 0 in this overload.
        handler.get(shortId, minOrder, 0);
    }

    public void getStrangerMsgList(int shortId, long conversationOrder, IRequestListener<List<com.bytedance.im.core.model.Message>> listener) {
        GetStrangerMsgListHandler handler = new GetStrangerMsgListHandler(listener);
        // The conversation is selected by shortId and conversationOrder, not by conversation id.
        handler.get(shortId, conversationOrder);
    }

    public void deleteStrangerConversation(int shortId, long conversationOrder, IRequestListener<Boolean> listener) {
        DeleteStrangerConversationHandler handler = new DeleteStrangerConversationHandler(listener);
        // The result is reported as a Boolean.
        handler.delete(shortId, conversationOrder);
    }

    public void deleteStrangerMsg(int shortId, com.bytedance.im.core.model.Message msg, IRequestListener<com.bytedance.im.core.model.Message> listener) {
        DeleteStrangerMessageHandler handler = new DeleteStrangerMessageHandler(listener);
        // Takes the whole Message together with shortId.
        handler.delete(shortId, msg);
    }

    public void deleteAllStrangerConversations(int shortId, IRequestListener<Boolean> listener) {
        DeleteAllStrangerConversationsHandler handler = new DeleteAllStrangerConversationsHandler(listener);
        // Only shortId is needed.
        handler.delete(shortId);
    }

    public void markStrangerConversationRead(int shortId, long conversationOrder, IRequestListener<Boolean> listener) {
        MarkStrangerConversationReadHandler handler = new MarkStrangerConversationReadHandler(listener);
        // Marks the conversation read by shortId and conversationOrder, reporting a Boolean.
        handler.markRead(shortId, conversationOrder);
    }

    public void markAllStrangerConversationsRead(int shortId, IRequestListener<Boolean> listener) {
        MarkAllStrangerConversationsReadHandler handler = new MarkAllStrangerConversationsReadHandler(listener);
        // Marks all stranger conversations read under shortId, again reporting a Boolean.
        handler.mark(shortId);
    }

    @Deprecated
    public void sendUserAction(UserAction userAction, IRequestListener<Boolean> listener) {
        // The deprecated path, using SendActionHandler with a UserAction; sendUserAction2 uses
        // SendUserActionHandler with a UserAction2.
        SendActionHandler handler = new SendActionHandler(listener);
        handler.send(userAction);
    }

    public void sendUserAction2(UserAction2 userAction, IRequestListener<Boolean> listener) {
        SendUserActionHandler handler = new SendUserActionHandler(listener);
        handler.send(userAction);
    }

    public void sendInputStatusAction(InputStatusAction action, IRequestListener<Boolean> listener) {
        // Input-status actions have their own handler, and the result is reported as a Boolean.
        SendInputStatusHandler handler = new SendInputStatusHandler(listener);
        handler.send(action);
    }

    public void notifyOnline() {
        mIsWsOnline = true;
    }

    public void notifyOffline() {
        mIsWsOnline = false;
        // A null token removes every pending callback and message, so RequestItems still waiting
        // for delivery and Runnables from postRunnable are discarded and never run.
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isWsOnline() {
        return mIsWsOnline;
    }

    public static RequestItem fitHandler(IMCMD imcmd, RequestItem requestItem) {
        // Only these three push commands get a handler. The same RequestItem is returned with its
        // handler set, so handleMsg can later route it.
        if (imcmd == IMCMD.NEW_MSG_NOTIFY) {
            requestItem.setHandler(new NewMsgNotifyHandler());
            return requestItem;
        } else if (imcmd == IMCMD.MARK_READ_NOTIFY) {
            requestItem.setHandler(new MarkReadNotifyHandler());
            return requestItem;
        } else if (imcmd == IMCMD.STRANGER_NEW_MSG_NOTIFY) {
            requestItem.setHandler(new StrangerNewMsgNotifyHandler());
            return requestItem;
        }
        // Any other command yields null and leaves the item's handler unchanged, so callers must
        // check for null.
        return null;
    }

    public void getConversationMinIndex(String conversationId, IRequestListener<List<ParticipantMinIndex>> listener) {
        // Per-participant minimum indexes for one conversation, returned as a list.
        GetConversationParticipantsMinIndexHandler handler = new GetConversationParticipantsMinIndexHandler(listener);
        handler.get(conversationId);
    }

    public void getConversationReadIndex(String conversationId, IRequestListener<List<ParticipantReadIndex>> listener) {
        // Per-participant read indexes, which use the same handler pattern as the minimum indexes.
        GetConversationParticipantsReadIndexHandler handler = new GetConversationParticipantsReadIndexHandler(listener);
        handler.get(conversationId);
    }

    public void getUploadToken(int type, IRequestListener<UploadTokenInfo> listener) {
        GetUploadTokenHandler handler = new GetUploadTokenHandler(listener);
        // type is passed to getToken as is.
        handler.getToken(type);
    }

    public void getMediaUrl(int type, Attachment attachment, IRequestListener<GetMediaUrlInfo> listener) {
        GetMediaUrlHandler handler = new GetMediaUrlHandler(listener);
        // type and the attachment are forwarded together to get.
        handler.get(type, attachment);
    }

    public void broadcastSendMessage(int shortId, com.bytedance.im.core.model.Message message, IRequestListener<com.bytedance.im.core.model.Message> listener) {
        BroadcastSendMsgHandler handler = new BroadcastSendMsgHandler(listener);
        // shortId and the message go to send on a broadcast-specific handler.
        handler.send(shortId, message);
    }

    public void broadcastRecvNewMessage(int shortId, long isReport, long minCursor, long maxCursor, IRequestListener<MessagePageData> listener) {
        BroadcastRecvMsgHandler handler = new BroadcastRecvMsgHandler(listener);
        // New and old receives differ only in the final flag: false here and true in
        // broadcastRecvOldMessage.
        handler.pull(shortId, isReport, minCursor, maxCursor, false);
    }

    public void broadcastRecvNewMessage(int shortId, long isReport, long minCursor, IRequestListener<MessagePageData> listener) {
        BroadcastRecvMsgHandler handler = new BroadcastRecvMsgHandler(listener);
        // Overloads without maxCursor call the four-argument pull.
        handler.pull(shortId, isReport, minCursor, false);
    }

    public void broadcastRecvOldMessage(int shortId, long isReport, long minCursor, long maxCursor, IRequestListener<MessagePageData> listener) {
        BroadcastRecvMsgHandler handler = new BroadcastRecvMsgHandler(listener);
        // The same call as the new-message receive, except that the flag is true.
        handler.pull(shortId, isReport, minCursor, maxCursor, true);
    }

    public void broadcastRecvOldMessage(int shortId, long isReport, long minCursor, IRequestListener<MessagePageData> listener) {
        BroadcastRecvMsgHandler handler = new BroadcastRecvMsgHandler(listener);
        // Old-message receive without maxCursor, with the flag set to true.
        handler.pull(shortId, isReport, minCursor, true);
    }

    public void getUserCount(int shortId, List<Conversation> conversations, IRequestListener<List<Conversation>> listener) {
        GetUserCountHandler handler = new GetUserCountHandler(listener);
        // The conversations list is passed in, and the listener receives a list of Conversation.
        handler.get(shortId, conversations);
    }
}
