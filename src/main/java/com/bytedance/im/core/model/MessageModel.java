/*
 * Keeps an in-memory page of one conversation's messages and keeps it current from the local store
 * and from message events. initMessageList and loadOlderMessageList read the store on a background
 * task and, in their callbacks, replace or prepend to mMessages. Events arrive through the
 * IMessageObserver methods. Each one is filtered to this conversation by merge or isMine, applied
 * to mMessages and then forwarded to mObserver. register sets the observer and registers the model
 * with ObserverUtils, and unregister undoes both. The static sendMessage stores a message, updates
 * its conversation, broadcasts it and then hands it to IMHandlerCenter.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ObserverUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message list of one conversation, oldest first, as a page shows it. It loads pages from the
 * local store, keeps up with the message events of its conversation and passes them on to its
 * single observer.
 */
public class MessageModel extends LifeModel implements IMessageObserver {

    /**
     * The number of rows asked of the store for the first page and again for each older page.
     */
    private static final int PAGE_SIZE = 20;

    private final String mConversationId;
    /**
     * Each write copies the backing array, so a caller iterating getInnerList sees a snapshot and
     * never gets a ConcurrentModificationException. Each insert or replace costs a full copy.
     */
    private final List<Message> mMessages = new CopyOnWriteArrayList<>();
    /**
     * Null before register and after unregister, so every forward below checks it first.
     */
    private IMessageObserver mObserver;

    public MessageModel(String conversationId) {
        mConversationId = conversationId;
    }

    public Conversation getConversation() {
        // Looked up again on each call, so it is null whenever ConversationListModel does not know
        // the conversation.
        return ConversationListModel.inst().getConversation(mConversationId);
    }

    /**
     * The live list itself, so callers see every later merge, clear and removal.
     */
    public List<Message> getInnerList() {
        return mMessages;
    }

    /**
     * A second observer replaces the first.
     */
    public void register(IMessageObserver observer) {
        mObserver = observer;
        // The model itself is registered, so store events reach the observer methods below, which
        // filter and forward them.
        ObserverUtils.inst().register(this);
    }

    @Override
    public void unregister() {
        mObserver = null;
        ObserverUtils.inst().unregister(this);
        // Runs after this model's own observer and registration are dropped.
        super.unregister();
    }

    /**
     * Loads the newest page; onQueryMessage gets it with the conversation's unread count.
     */
    public void initMessageList() {
        Task.execute(new ITaskRunnable<List<Message>>() {
            @Override
            public List<Message> onRun() {
                // Long.MAX_VALUE as the time cursor excludes nothing, so the DAO returns the
                // newest PAGE_SIZE messages.
                return IMMsgDao.inst().getMessageList(mConversationId, Long.MAX_VALUE, PAGE_SIZE);
            }
        }, new ITaskCallback<List<Message>>() {
            @Override
            public void onCallback(List<Message> list) {
                // Clearing first discards anything merged earlier, so the list holds exactly this
                // page. The unread count is cast to int and is 0 when the conversation is unknown.
                mMessages.clear();
                mMessages.addAll(list);
                Conversation conversation = getConversation();
                if (mObserver != null) {
                    mObserver.onQueryMessage(list, conversation == null ? 0 : (int) conversation.getUnreadCount());
                }
            }
        });
    }

    /**
     * Loads the page before the oldest loaded message. When the store holds none, the server is
     * asked for the history, which comes back through onLoadMore.
     */
    public void loadOlderMessageList() {
        // The cursor is the creation time of index 0, the oldest loaded message. It is read on the
        // calling thread before the task starts. With an empty list it falls back to
        // Long.MAX_VALUE, which fetches the newest page.
        final long before = mMessages.isEmpty() ? Long.MAX_VALUE : mMessages.get(0).getCreatedAt();
        Task.execute(new ITaskRunnable<List<Message>>() {
            @Override
            public List<Message> onRun() {
                return IMMsgDao.inst().getMessageList(mConversationId, before, PAGE_SIZE);
            }
        }, new ITaskCallback<List<Message>>() {
            @Override
            public void onCallback(List<Message> list) {
                // An empty page asks the server for history and still reaches onLoadMore below, so
                // the observer hears that the store had nothing older.
                if (list.isEmpty()) {
                    IMHandlerCenter.inst().loadHistoryMessage(mConversationId);
                }
                // Merged with older set, so the page goes to the front of mMessages.
                onLoadMore(list);
            }
        });
    }

    /**
     * Stores the message as the conversation's newest, tells the observers, then sends it. A
     * message stored before (a resend) is replaced.
     */
    public static void sendMessage(final Message message, final IRequestListener<Message> listener) {
        // Runs on the dedicated send executor passed as the last argument.
        Task.execute(new ITaskRunnable<Boolean>() {
            @Override
            public Boolean onRun() {
                // A failed insert stops before the conversation is touched. The callback then
                // reports DB_INSERT_FAIL and sends nothing.
                if (!IMMsgDao.inst().insertMessage(message)) {
                    return false;
                }
                Conversation conversation = ConversationListModel.inst().getConversation(message.getConversationId());
                if (conversation != null) {
                    // The conversation's last message and updated time take this message and its
                    // creation time, and are then written back.
                    conversation.setLastMessage(message);
                    conversation.setUpdatedTime(message.getCreatedAt());
                    IMConversationDao.inst().updateConversation(conversation);
                }
                return true;
            }
        }, new ITaskCallback<Boolean>() {
            @Override
            public void onCallback(Boolean stored) {
                if (!stored) {
                    if (listener != null) {
                        listener.onFailure(IMError.from(RequestItem.buildError(IMEnum.StatusCode.DB_INSERT_FAIL)));
                    }
                    return;
                }
                // Broadcast before sending, so a model for this conversation appends the message,
                // or replaces it by uuid on a resend, through onAddMessage.
                ObserverUtils.inst().onAddMessage(IMEnum.StatusCode.OK, message);
                ConversationListModel.inst().onUpdateConversation(
                        ConversationListModel.inst().getConversation(message.getConversationId()));
                // The listener goes on to IMHandlerCenter with the message.
                IMHandlerCenter.inst().sendMessage(message, listener);
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    public static void deleteMessage(Message message) {
        // Only asks IMHandlerCenter. This model's list changes when onDelMessage arrives.
        IMHandlerCenter.inst().deleteMsg(message);
    }

    private boolean isMine(Message message) {
        // Rejects null and other conversations' messages. mConversationId must be non-null because
        // equals is called on it.
        return message != null && mConversationId.equals(message.getConversationId());
    }

    /**
     * The messages of this conversation in the list, after they replaced or joined the loaded
     * ones, at the end or, for older ones, at the front.
     */
    private List<Message> merge(List<Message> list, boolean older) {
        // Holds this conversation's messages in input order. A null list gives an empty result and
        // leaves mMessages unchanged.
        List<Message> mine = new ArrayList<>();
        if (list == null) {
            return mine;
        }
        // Counts the messages prepended in this call, so an older batch keeps its own order at the
        // head. For example, [a, b] merged older onto [c] gives [a, b, c], not [b, a, c].
        int front = 0;
        for (Message message : list) {
            if (isMine(message)) {
                mine.add(message);
                // A known uuid is replaced in place, keeping its position, so repeated events
                // never duplicate a message.
                int i = indexOf(message.getUuid());
                if (i >= 0) {
                    mMessages.set(i, message);
                } else if (older) {
                    mMessages.add(front++, message);
                } else {
                    // Newer or unknown messages go to the end, keeping the list oldest first.
                    mMessages.add(message);
                }
            }
        }
        return mine;
    }

    private int indexOf(String uuid) {
        // A linear scan for each merged message. Every loaded message needs a non-null uuid, since
        // equals is called on it.
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onGetMessage(List<Message> list) {
        List<Message> mine = merge(list, false);
        // Empty results are not forwarded. onLoadMore is the only list event here that forwards
        // even an empty result.
        if (mObserver != null && !mine.isEmpty()) {
            mObserver.onGetMessage(mine);
        }
    }

    @Override
    public void onLoadMore(List<Message> list) {
        List<Message> mine = merge(list, true);
        if (mObserver != null) {
            // Forwarded even when empty, so the observer learns that an older page came back with
            // nothing.
            mObserver.onLoadMore(mine);
        }
    }

    @Override
    public void onSendMessage(int code, Message message) {
        // The single message is applied by uuid and forwarded only if it belongs to this
        // conversation.
        if (!merge(Collections.singletonList(message), false).isEmpty() && mObserver != null) {
            mObserver.onSendMessage(code, message);
        }
    }

    @Override
    public void onAddMessage(int code, Message message) {
        if (!merge(Collections.singletonList(message), false).isEmpty() && mObserver != null) {
            mObserver.onAddMessage(code, message);
        }
    }

    @Override
    public void onUpdateMessage(List<Message> list) {
        List<Message> mine = merge(list, false);
        if (mObserver != null && !mine.isEmpty()) {
            mObserver.onUpdateMessage(mine);
        }
    }

    @Override
    public void onRecallMessage(Message message) {
        // A recall is applied like an update. It replaces the loaded copy by uuid, or is appended
        // if that message was not loaded.
        if (!merge(Collections.singletonList(message), false).isEmpty() && mObserver != null) {
            mObserver.onRecallMessage(message);
        }
    }

    @Override
    public void onDelMessage(Message message) {
        if (!isMine(message)) {
            return;
        }
        // A message that is not loaded is still forwarded, as long as it belongs to this
        // conversation.
        int i = indexOf(message.getUuid());
        if (i >= 0) {
            mMessages.remove(i);
        }
        if (mObserver != null) {
            mObserver.onDelMessage(message);
        }
    }

    @Override
    public void onClearMessage(String conversationId, boolean deleteConversation) {
        // Filtered by the conversation id argument, since there is no message to check.
        if (!mConversationId.equals(conversationId)) {
            return;
        }
        mMessages.clear();
        if (mObserver != null) {
            mObserver.onClearMessage(conversationId, deleteConversation);
        }
    }

    @Override
    public void onQueryMessage(List<Message> list, int unreadCount) {
        // Merged as newer messages and appended. Unlike initMessageList, the existing list is not
        // cleared.
        List<Message> mine = merge(list, false);
        if (mObserver != null && !mine.isEmpty()) {
            mObserver.onQueryMessage(mine, unreadCount);
        }
    }

    @Override
    public void onGetPropertyMsg(List<PropertyMsg> list) {
        // Property messages are forwarded without a conversation filter.
        if (mObserver != null) {
            mObserver.onGetPropertyMsg(list);
        }
    }

    @Override
    public void onSendPropertyMsg(int code, PropertyMsg propertyMsg) {
        if (mObserver != null) {
            mObserver.onSendPropertyMsg(code, propertyMsg);
        }
    }

    @Override
    public void onGetModifyPropertyMsg(Message message, Map<String, List<LocalPropertyItem>> oldProperties,
                                       Map<String, List<LocalPropertyItem>> newProperties) {
        // Only filtered and forwarded. mMessages is not changed by a property modification.
        if (mObserver != null && isMine(message)) {
            mObserver.onGetModifyPropertyMsg(message, oldProperties, newProperties);
        }
    }

    @Override
    public void onSendModifyPropertyMsg(int code, ModifyMsgPropertyMsg modifyMsg) {
        if (mObserver != null) {
            mObserver.onSendModifyPropertyMsg(code, modifyMsg);
        }
    }
}
