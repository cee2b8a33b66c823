/*
 * Keeps one shared in-memory list of stranger conversations, keyed by conversation id in arrival
 * order, and pages it in through IMHandlerCenter using a server cursor. initConversationList sets
 * the inbox type and page size that every later request reuses, so it should run before the other
 * calls. Each page response fills the map and is then passed to every bound IStrangerHandler.
 * Delete, mark-read and message loading look up the cached conversation's short id, so they fail
 * locally for ids that have not been loaded. Successful delete and mark-read calls then request
 * the first page again. Apart from singleton creation, access to the fields is not synchronized.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IStrangerHandler;
import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.IMLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 陌生人会话数据中心
 */
public final class StrangerModel {
    /**
     * volatile is needed for the double-checked locking in inst(), so another thread never sees a
     * reference to a partly built instance.
     */
    private static volatile StrangerModel sInstance;
    private static final int MIN_REQUEST_INTERVAL = 2 * 1000;
    /**
     * Written by markRead on each call that passes the membership check, before the request is
     * sent and whatever its outcome.
     */
    private long lastRequestTimestamp = 0L; // 最近一次 markRead 请求的时间

    /**
     * Cursor sent with the next page request, where 0 means the first page. The page callback
     * reads it before overwriting it, to choose between refreshing and appending.
     */
    private long mNextCursor;
    /**
     * Starts true and is reset to true by initConversationList and clean. While it is false,
     * loadMoreConversation sends nothing.
     */
    private boolean mHasMore = true;
    /**
     * Page size passed to every list request, including refreshFirstPageConversationList. It is 0
     * when the no-argument initConversationList is used.
     */
    private long mLoadCount;//加载会话列表成功后缓存会话每页个数
    /**
     * Changed only through notifyUnreadCountRefresh and clean.
     */
    private int mTotalUnreadCount;
    /**
     * A LinkedHashMap keeps conversations in the order they first arrived. A later put for the
     * same id replaces the value but keeps its original position.
     */
    private Map<String, Conversation> mConversationList = new LinkedHashMap<>();
    /**
     * Passed to every IMHandlerCenter call. It defaults to 0 until initConversationList(inboxType,
     * pageSize) sets it.
     */
    private int mInboxType = 0;
    /**
     * Copy of the latest non-empty loadMessage result, whichever conversation it came from.
     * deleteMessage takes its last element as the new last message.
     */
    private List<Message> mLastLoadedMsgList;
    //会话 UI 相关 Handler 集合
    private Set<IStrangerHandler> mHandlerSet = new HashSet<>();

    private StrangerModel() {
    }

    /**
     * 单例获取
     *
     * @return instance
     */
    public static StrangerModel inst() {
        // The first check skips the lock once the instance exists. The second, made inside the
        // lock, stops two racing threads from each creating an instance.
        if (sInstance == null) {
            synchronized (StrangerModel.class) {
                if (sInstance == null) {
                    sInstance = new StrangerModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * 绑定相关会话页面Handler。用于在陌生人会话列表页面加载后接收新消息了已读等事件
     */
    public void bindHandler(IStrangerHandler handler) {
        if (handler == null) {
            return;
        }
        // The set ignores a repeated bind, so a handler gets one callback per event and a single
        // unbind removes it.
        mHandlerSet.add(handler);
    }

    /**
     * 解绑相关会话页面Handler。在陌生人会话列表页面关闭时接触UI相关接口绑定
     */
    public void unbindHandler(IStrangerHandler handler) {
        if (handler == null) {
            return;
        }
        mHandlerSet.remove(handler);
    }

    /**
     * 获取所有会话的列表(内存数据)
     */
    public List<Conversation> getAllConversationSync() {
        // A new list is returned each time, so later map changes don't affect it. The Conversation
        // objects in it are the same ones the map holds.
        return new ArrayList<>(mConversationList.values());
    }

    /**
     * 根据ConversationId获取会话(内存数据)
     */
    public Conversation getConversation(String conversationId) {
        // Returns null for an id that is unknown or whose page has not been loaded yet.
        return mConversationList.get(conversationId);
    }

    public int getTotalUnreadCount() {
        return mTotalUnreadCount;
    }

    /**
     * 是否还有更多会话
     */
    public boolean hasMoreConversation() {
        return mHasMore;
    }

    /**
     * 请求刷新会话列表数据
     */
    public void initConversationList() {
        initConversationList(0);
    }

    public void initConversationList(int pageSize) {
        initConversationList(0, pageSize);
    }

    /**
     * The map is not cleared here. Old entries stay until the response arrives, and the reset
     * cursor then makes the callback clear the map and send onInitConversation.
     */
    public void initConversationList(int inboxType, int pageSize) {
        mNextCursor = 0;
        mHasMore = true;
        mLoadCount = pageSize;
        mInboxType = inboxType;
        loadMoreConversation();
    }

    /**
     * 加载更多会话数据
     */
    public void loadMoreConversation() {
        if (mHasMore) {
            IMHandlerCenter.inst().getStrangerConversationList(mInboxType, mNextCursor, mLoadCount,
                    new IPageRequestListener<List<Conversation>>() {
                        @Override
                        public void onResult(final List<Conversation> value, final long nextCursor, final boolean hasMore) {
                            // Example: after initConversationList the cursor is 0, so update is
                            // true, the map is cleared and handlers get onInitConversation. If the
                            // server returns cursor 20, the next call sends 20 and its callback
                            // appends instead.
                            final boolean update = (mNextCursor == 0);//是否刷新会话列表数据
                            if (update) {
                                mConversationList.clear();
                            }
                            mNextCursor = nextCursor;
                            mHasMore = hasMore;
                            // A null or empty page adds nothing, but handlers are still called
                            // with that same value, which may be null.
                            if (value != null && !value.isEmpty()) {
                                for (Conversation conversation : value) {
                                    mConversationList.put(conversation.getConversationId(), conversation);
                                }
                            }

                            if (update) {
                                for (IStrangerHandler handler : mHandlerSet) {
                                    handler.onInitConversation(value);
                                }
                            } else {
                                for (IStrangerHandler handler : mHandlerSet) {
                                    handler.onAppendConversation(value);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final IMError e) {
                            for (IStrangerHandler handler : mHandlerSet) {
                                // The flag is true when the cursor is still 0, meaning the failed
                                // load was a first page rather than a further page.
                                handler.onLoadConversationFail((mNextCursor == 0));
                            }
                        }
                    });
        }
    }

    /**
     * 删除某一个会话
     */
    public void deleteConversation(final String conversationId,
                                   final IRequestListener<String> listener) {
        // The short id for the request comes from the cached conversation, so an unknown id fails
        // at once with IM_LOCAL_CONVERSATION_NOT_EXIST and no network request is made.
        if (!mConversationList.containsKey(conversationId)) {
            if (listener != null) {
                //会话列表里没有会话，抛出错误
                listener.onFailure(IMError.from(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST)));
            }
            return;
        }
        IMHandlerCenter.inst().deleteStrangerConversation(mInboxType,
                mConversationList.get(conversationId).getConversationShortId(),
                new IRequestListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        // The entry is removed only after the server succeeds. Then come, in
                        // order, the caller's listener, the handlers and a first-page request.
                        mConversationList.remove(conversationId);
                        if (listener != null) {
                            listener.onSuccess(conversationId);
                        }
                        for (IStrangerHandler handler : mHandlerSet) {
                            handler.onDeleteConversation(conversationId);
                        }
                        refreshFirstPageConversationList();
                    }

                    @Override
                    public void onFailure(IMError error) {
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });
    }

    /**
     * 删除所有会话
     */
    public void deleteAllConversation(final IRequestListener<Boolean> listener) {
        IMHandlerCenter.inst().deleteAllStrangerConversations(mInboxType, new IRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                mConversationList.clear();
                // Reports a total of 0, but handlers are told only if the stored total was not
                // already 0. The cleared map is not announced through onInitConversation.
                notifyUnreadCountRefresh(0);
                if (listener != null) {
                    listener.onSuccess(value);
                }
            }

            @Override
            public void onFailure(IMError error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * 将某一个会话标记已读
     */
    public void markRead(final String conversationId,
                         final IRequestListener<String> listener) {
        if (!mConversationList.containsKey(conversationId)) {
            if (listener != null) {
                //会话列表里没有会话，抛出错误
                listener.onFailure(IMError.from(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST)));
            }
            return;
        }
        // The timestamp is recorded before the request, so a failed request still updates it.
        long timestamp = System.currentTimeMillis();
        IMLog.d("StrangerModel markRead net");
        lastRequestTimestamp = timestamp;

        IMHandlerCenter.inst().markStrangerConversationRead(mInboxType,
                mConversationList.get(conversationId).getConversationShortId(), new IRequestListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        if (listener != null) {
                            listener.onSuccess(conversationId);
                        }
                        // No unread count is changed locally. The first-page request is the only
                        // follow-up.
                        refreshFirstPageConversationList();
                    }

                    @Override
                    public void onFailure(IMError error) {
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });
    }

    /**
     * 将Conversation列表中所有未读消息标记已读
     */
    public void markAllRead(final IRequestListener<Boolean> listener) {
        IMHandlerCenter.inst().markAllStrangerConversationsRead(mInboxType, new IRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                if (listener != null) {
                    listener.onSuccess(value);
                }
                refreshFirstPageConversationList();
            }

            @Override
            public void onFailure(IMError error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * 获取陌生人消息
     */
    public void loadMessage(String conversationId, final IRequestListener<List<Message>> listener) {
        if (!mConversationList.containsKey(conversationId)) {
            if (listener != null) {
                //会话列表里没有会话，抛出错误
                listener.onFailure(IMError.from(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST)));
            }
            return;
        }
        IMHandlerCenter.inst().getStrangerMsgList(mInboxType,
                mConversationList.get(conversationId).getConversationShortId(),
                new IRequestListener<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> value) {
                        if (listener != null) {
                            listener.onSuccess(value);
                        }
                        if (value != null && !value.isEmpty()) {
                            // An empty or null result is passed to the listener but leaves the
                            // earlier stored list in place.
                            mLastLoadedMsgList = new ArrayList<>(value);
                        }
                    }

                    @Override
                    public void onFailure(IMError error) {
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                });
    }

    /**
     * 删除Message，并按{@link #loadMessage(String, IRequestListener)}获取的消息更新会话最后一条消息
     */
    public void deleteMessage(final Message msg, final IRequestListener<Message> listener) {
        // Unlike the other per-conversation calls, no membership check is made before sending.
        IMHandlerCenter.inst().deleteStrangerMsg(mInboxType, msg, new IRequestListener<Message>() {
            @Override
            public void onSuccess(Message value) {
                if (listener != null) {
                    listener.onSuccess(value);
                }
                // When nothing has been stored since the last clean, only the caller's listener is
                // told.
                if (mLastLoadedMsgList != null) {
                    mLastLoadedMsgList.remove(msg);
                    String convId = msg.getConversationId();
                    if (mConversationList.containsKey(convId)) {
                        Conversation conv = mConversationList.get(convId);
                        if (mLastLoadedMsgList.isEmpty()) {
                            conv.setLastMessage(null);
                        } else {
                            // Example: the stored list is [a, b, c] and c is deleted, so b becomes
                            // the last message. Deleting all three sets it to null. The result
                            // depends on the order getStrangerMsgList returned.
                            conv.setLastMessage(mLastLoadedMsgList.get(mLastLoadedMsgList.size() - 1));
                        }
                        for (IStrangerHandler handler : mHandlerSet) {
                            handler.onDeleteMessage(conv, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(IMError error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * 刷新所有Conversation未读消息总数
     */
    public void notifyUnreadCountRefresh(final int totalUnreadCount) {
        // Example: with a stored total of 5, a call with 5 or with -1 does nothing. A call with 3
        // stores 3 and notifies every handler.
        if ((totalUnreadCount != mTotalUnreadCount) && (totalUnreadCount >= 0)) {
            mTotalUnreadCount = totalUnreadCount;
            for (IStrangerHandler handler : mHandlerSet) {
                handler.onTotalUnreadRefresh(totalUnreadCount);
            }
        }
    }

    /**
     * 处理新消息-更新会话列表
     */
    public void notifyNewMsg(final Message message) {
        // Neither the map nor the unread total is touched here. Only the handlers receive the
        // message.
        for (IStrangerHandler handler : mHandlerSet) {
            handler.onNewMessage(message);
        }
    }

    /**
     * 刷新陌生人会话列表第一页数据，markRead和删除成功后调用
     */
    public void refreshFirstPageConversationList() {
        // Always asks for cursor 0 with a null listener, so this class does not store the response
        // and leaves mNextCursor and mHasMore unchanged.
        IMHandlerCenter.inst().getStrangerConversationList(mInboxType, 0, mLoadCount, null);
    }

    /**
     * Leaves the conversation map, handlers, inbox type and page size as they are. The unread
     * total drops to 0 without notifying handlers.
     */
    public void clean() {
        mTotalUnreadCount = 0;
        mNextCursor = 0;
        mHasMore = true;
        mLastLoadedMsgList = null;
    }

}
