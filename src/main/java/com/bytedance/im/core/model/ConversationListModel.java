/*
 * A concurrent map from conversationId to Conversation and a copy-on-write set of list observers,
 * both shared across threads. A load runs the DAO query inside a Task and merges the rows in its
 * callback. createSingleConversation, deleteConversation and markConversationRead only forward to
 * IMHandlerCenter and leave the cache alone.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMOptions;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ObserverUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The conversations of the signed-in user in memory, filled from the local store. Every change
 * of a conversation passes through its on* methods, which keep the cache and tell the list
 * observers and, through ObserverUtils, the conversation observers.
 */
public final class ConversationListModel {

    /**
     * Stuck-on-top conversations first, then the most recently updated.
     */
    private static final Comparator<Conversation> ORDER = new Comparator<Conversation>() {
        @Override
        public int compare(Conversation a, Conversation b) {
            // The arguments are swapped so true sorts before false. If a is stuck and b is not,
            // compare(false, true) gives -1 and a comes first. With both unstuck and a updated at
            // 200, b at 100, Long.compare(100, 200) gives -1, so the newer a leads.
            int top = Boolean.compare(isStickTop(b), isStickTop(a));
            return top != 0 ? top : Long.compare(b.getUpdatedTime(), a.getUpdatedTime());
        }
    };

    /**
     * Created on the first inst() call and kept for the life of the process.
     */
    private static ConversationListModel sInstance;

    /**
     * ConcurrentHashMap rejects null keys and values, so caching a conversation whose id is null
     * throws NullPointerException.
     */
    private final Map<String, Conversation> mConversations = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the loops below do not break if an observer adds or removes itself
     * mid-notification. Adding the same observer twice keeps one entry.
     */
    private final Set<IConversationListObserver> mObservers = new CopyOnWriteArraySet<>();

    public static ConversationListModel inst() {
        if (sInstance == null) {
            synchronized (ConversationListModel.class) {
                if (sInstance == null) {
                    sInstance = new ConversationListModel();
                }
            }
        }
        return sInstance;
    }

    private ConversationListModel() {
    }

    public Conversation getConversation(String conversationId) {
        // A null id returns null without reaching the map, whose get would throw on a null key.
        return conversationId == null ? null : mConversations.get(conversationId);
    }

    public List<Conversation> getAllConversationSync() {
        // Each call makes a new sorted list; the cache itself keeps no order.
        List<Conversation> list = new ArrayList<>(mConversations.values());
        Collections.sort(list, ORDER);
        return list;
    }

    public void addObserver(IConversationListObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(IConversationListObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Loads every stored conversation, then calls onQueryConversation.
     */
    public void getAllConversation() {
        load(0);
    }

    /**
     * The load at login: in fast mode only the newest fastLoadConversationLimit conversations.
     */
    public void fastLoad() {
        IMOptions options = IMClient.inst().getOptions();
        // Outside fast mode the limit is 0, the same load getAllConversation runs.
        load(options.fastMode ? options.fastLoadConversationLimit : 0);
    }

    private void load(final int limit) {
        Task.execute(new ITaskRunnable<List<Conversation>>() {
            @Override
            public List<Conversation> onRun() {
                // The DAO query runs in onRun, and its list is passed to onCallback.
                return IMConversationDao.inst().getAllConversation(limit);
            }
        }, new ITaskCallback<List<Conversation>>() {
            @Override
            public void onCallback(List<Conversation> list) {
                // Rows are keyed by id first, so a duplicate id keeps the last row, and observers
                // get exactly the map that was merged.
                Map<String, Conversation> map = new HashMap<>();
                // A null result is treated as empty: observers are still called, with an empty
                // map.
                if (list != null) {
                    for (Conversation conversation : list) {
                        map.put(conversation.getConversationId(), conversation);
                    }
                }
                // Merged, not replaced. Cached conversations missing from this load stay, so a
                // full load after a fast one only adds entries.
                mConversations.putAll(map);
                for (IConversationListObserver observer : mObservers) {
                    observer.onQueryConversation(map);
                }
            }
        });
    }

    /**
     * Empties only the cache; observers stay registered and none of them are told.
     */
    public void clear() {
        mConversations.clear();
    }

    public void createSingleConversation(long uid, IRequestListener<Conversation> listener) {
        // Always creates in the default inbox.
        IMHandlerCenter.inst().createSingleConversation(IMEnum.InBoxType.DEFAULT, uid, listener);
    }

    public void deleteConversation(String conversationId, IRequestListener<String> listener) {
        IMHandlerCenter.inst().deleteConversation(conversationId, listener);
    }

    public void markConversationRead(String conversationId) {
        IMHandlerCenter.inst().markConversationRead(conversationId);
    }

    public void onCreateConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        // Replaces any cached entry with the same id. The cache is updated before any observer
        // runs, so observers that call getConversation see the new object.
        mConversations.put(conversation.getConversationId(), conversation);
        for (IConversationListObserver observer : mObservers) {
            observer.onCreateConversation(conversation);
        }
        // List observers are called before the ObserverUtils observers, here and in each on*
        // method below.
        ObserverUtils.inst().onCreateConversation(conversation);
    }

    /**
     * Null entries are skipped.
     */
    public void onUpdateConversation(Conversation... conversations) {
        // Each conversation is cached and announced before the next is handled, so an observer of
        // the first cannot yet see later ones through getAllConversationSync.
        for (Conversation conversation : conversations) {
            if (conversation == null) {
                continue;
            }
            mConversations.put(conversation.getConversationId(), conversation);
            for (IConversationListObserver observer : mObservers) {
                observer.onUpdateConversation(conversation);
            }
            ObserverUtils.inst().onUpdateConversation(conversation);
        }
    }

    public void onDeleteConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        mConversations.remove(conversation.getConversationId());
        for (IConversationListObserver observer : mObservers) {
            observer.onDeleteConversation(conversation);
        }
        ObserverUtils.inst().onDeleteConversation(conversation);
    }

    /**
     * Unlike onDeleteConversation, this removes nothing from the cache and passes a null
     * conversation on unchecked.
     */
    public void onDissolveConversation(Conversation conversation) {
        for (IConversationListObserver observer : mObservers) {
            observer.onDissolveConversation(conversation);
        }
        ObserverUtils.inst().onDissolveConversation(conversation);
    }

    /**
     * Members go to observers only; neither the cache nor any conversation's memberCount is
     * changed here.
     */
    public void onAddMembers(List<Member> members) {
        for (IConversationListObserver observer : mObservers) {
            observer.onAddMembers(members);
        }
        ObserverUtils.inst().onAddMembers(members);
    }

    private static boolean isStickTop(Conversation conversation) {
        // A conversation with no settings counts as not stuck on top.
        return conversation.getSettingInfo() != null && conversation.getSettingInfo().isStickTop();
    }
}
