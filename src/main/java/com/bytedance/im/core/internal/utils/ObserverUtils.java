/*
 * Keeps one process-wide set of message observers and one of conversation observers. Each on*
 * method loops over its set on the calling thread and calls the same method on every observer, in
 * the order they were added. A page model and a global observer share the same sets.
 */
package com.bytedance.im.core.internal.utils;

import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.IConversationObserver;
import com.bytedance.im.core.model.IMessageObserver;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.ModifyMsgPropertyMsg;
import com.bytedance.im.core.model.PropertyMsg;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands message and conversation events to every registered observer: the models a page holds
 * (each keeps to its own conversation) and the global ones that the host registers for good.
 */
public final class ObserverUtils {

    private static final ObserverUtils sInstance = new ObserverUtils();

    /**
     * Copy-on-write, so an observer may register or unregister during a dispatch without a
     * ConcurrentModificationException; that loop keeps going over the set as it was when it began.
     */
    private final Set<IMessageObserver> mMessageObservers = new CopyOnWriteArraySet<>();
    /**
     * A set, so registering the same observer twice still gets it called once per event.
     */
    private final Set<IConversationObserver> mConversationObservers = new CopyOnWriteArraySet<>();

    private ObserverUtils() {
    }

    public static ObserverUtils inst() {
        return sInstance;
    }

    public void register(IMessageObserver observer) {
        // Adding an observer already in the set changes nothing.
        mMessageObservers.add(observer);
    }

    public void unregister(IMessageObserver observer) {
        // Removing an observer that is not in the set has no effect.
        mMessageObservers.remove(observer);
    }

    public void register(IConversationObserver observer) {
        mConversationObservers.add(observer);
    }

    public void unregister(IConversationObserver observer) {
        mConversationObservers.remove(observer);
    }

    /**
     * A global observer is never unregistered.
     */
    public void registerGlobal(IMessageObserver observer) {
        // Adds to the same set as register, so the observer gets exactly the same events as a page
        // model.
        mMessageObservers.add(observer);
    }

    public void registerGlobal(IConversationObserver observer) {
        // Goes into mConversationObservers alongside the observers added by register.
        mConversationObservers.add(observer);
    }

    public void onAddMessage(int code, Message message) {
        for (IMessageObserver observer : mMessageObservers) {
            // Runs synchronously; if an observer throws, the ones after it in the set are not
            // called for this event.
            observer.onAddMessage(code, message);
        }
    }

    public void onGetMessage(List<Message> messages) {
        for (IMessageObserver observer : mMessageObservers) {
            // Every observer gets the same list object, so a change one observer makes to it is
            // seen by the ones after it.
            observer.onGetMessage(messages);
        }
    }

    public void onLoadMore(List<Message> messages) {
        for (IMessageObserver observer : mMessageObservers) {
            observer.onLoadMore(messages);
        }
    }

    public void onSendMessage(int code, Message message) {
        for (IMessageObserver observer : mMessageObservers) {
            // Called with the send's status code, so observers handle success and failure here
            // alike.
            observer.onSendMessage(code, message);
        }
    }

    public void onSendPropertyMsg(int code, PropertyMsg msg) {
        for (IMessageObserver observer : mMessageObservers) {
            observer.onSendPropertyMsg(code, msg);
        }
    }

    public void onSendModifyPropertyMsg(int code, ModifyMsgPropertyMsg msg) {
        for (IMessageObserver observer : mMessageObservers) {
            observer.onSendModifyPropertyMsg(code, msg);
        }
    }

    public void onDelMessage(Message message) {
        for (IMessageObserver observer : mMessageObservers) {
            // Each observer receives the Message itself, so all of them share one instance.
            observer.onDelMessage(message);
        }
    }

    public void onRecallMessage(Message message) {
        for (IMessageObserver observer : mMessageObservers) {
            observer.onRecallMessage(message);
        }
    }

    public void onCreateConversation(Conversation conversation) {
        for (IConversationObserver observer : mConversationObservers) {
            // Conversation events go only to mConversationObservers; message observers never see
            // them.
            observer.onCreateConversation(conversation);
        }
    }

    public void onUpdateConversation(Conversation conversation) {
        for (IConversationObserver observer : mConversationObservers) {
            observer.onUpdateConversation(conversation);
        }
    }

    public void onDeleteConversation(Conversation conversation) {
        for (IConversationObserver observer : mConversationObservers) {
            observer.onDeleteConversation(conversation);
        }
    }

    public void onDissolveConversation(Conversation conversation) {
        for (IConversationObserver observer : mConversationObservers) {
            observer.onDissolveConversation(conversation);
        }
    }

    public void onLeaveConversation(Conversation conversation) {
        for (IConversationObserver observer : mConversationObservers) {
            observer.onLeaveConversation(conversation);
        }
    }

    public void onLoadMember(String conversationId, List<Member> members) {
        for (IConversationObserver observer : mConversationObservers) {
            // The conversation id is passed separately so each page model can skip members loaded
            // for other conversations.
            observer.onLoadMember(conversationId, members);
        }
    }

    public void onUpdateMembers(List<Member> members) {
        for (IConversationObserver observer : mConversationObservers) {
            // Dispatch works as for the message events: in order, on the caller's thread.
            observer.onUpdateMembers(members);
        }
    }

    public void onRemoveMembers(List<Member> members) {
        for (IConversationObserver observer : mConversationObservers) {
            observer.onRemoveMembers(members);
        }
    }

    public void onAddMembers(List<Member> members) {
        for (IConversationObserver observer : mConversationObservers) {
            // Added members go out to every conversation observer as one list per call.
            observer.onAddMembers(members);
        }
    }
}
