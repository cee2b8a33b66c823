/*
 * Static, process-wide bookkeeping for the IM link layer. Sets mark inboxes, conversations and
 * members whose pull, fetch, init or member load is in progress, each through add/has/remove
 * calls. A per-inbox map of conversation bodies and a set of conversation ids buffer work that
 * checkWait later hands to IMHandlerCenter before emptying both. A separate global-pulling flag
 * reports its start and end to the client bridge. clearWaitingAfterLogout empties every
 * collection, and the copy-on-write sets and concurrent maps allow calls from several threads.
 */
package com.bytedance.im.core.internal.link;

import android.text.TextUtils;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.MessageBody;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps track of pending pulls and of conversations and members waiting to be loaded
 */
public class WaitChecker {

    private static final Set<Integer> sGlobalPullingFlagSet = new CopyOnWriteArraySet<>();     // pull mode == 2, inboxes being pulled
    private static final Set<String> sGettingConversationQueue = new CopyOnWriteArraySet<>();   // conversations being fetched
    private static final Set<Integer> sPullingMsgQueue = new CopyOnWriteArraySet<>();           // inboxes pulling messages
    private static final Set<Integer> sInitingBoxQueue = new CopyOnWriteArraySet<>();           // init the inbox
    private static final Set<String> sGettingMemberQueue = new CopyOnWriteArraySet<>();         // get the member
    /**
     * Keyed by inbox type, then by conversation_id, so a second body for the same conversation in
     * the same inbox replaces the first; checkWait sends and empties the whole map.
     */
    private static final Map<Integer, Map<String, MessageBody>> sWaitConversationInfoMap = new ConcurrentHashMap<>();                 // waiting conversation info
    /**
     * Conversation ids whose members checkWait will load; because this is a set, an id added twice
     * still triggers only one load.
     */
    private static final Set<String> sWaitMemberSet = new CopyOnWriteArraySet<>();

    /**
     * flag the inbox as globally pulling when the pull conversation mode is 2
     */
    public static void flagGlobalPulling(int inboxType) {
        // The inbox is flagged and the bridge is told, with code 0, only when pullConversationMode
        // equals 2; in any other mode unflagGlobalPulling later finds no flag and stays silent.
        if (IMClient.inst().getOptions().pullConversationMode == 2) {
            sGlobalPullingFlagSet.add(inboxType);
            IMClient.inst().getBridge().onGlobalPulling(inboxType, 0);
        }
    }

    /**
     * unflag the inbox of global pulling
     * @param errCode : code passed to the bridge
     */
    public static void unflagGlobalPulling(int inboxType, int errCode) {
        // The bridge hears of the end only for a flagged inbox, so a repeated unflag without a new
        // flag sends nothing.
        if (sGlobalPullingFlagSet.contains(inboxType)) {
            sGlobalPullingFlagSet.remove(inboxType);
            IMClient.inst().getBridge().onGlobalPulling(inboxType, errCode);
        }
    }

    /**
     * reset the class variables for re-login
     */
    public static void clearWaitingAfterLogout() {
        // Covers every static collection, including the buffered waits, so nothing queued before
        // logout is requested by a later checkWait.
        sGlobalPullingFlagSet.clear();
        sGettingConversationQueue.clear();
        sPullingMsgQueue.clear();
        sInitingBoxQueue.clear();
        sWaitConversationInfoMap.clear();
        sGettingMemberQueue.clear();
        sWaitMemberSet.clear();
    }

    /**
     * request all the waiting conversation infos and members, then clear them
     */
    public static void checkWait() {
        if (!sWaitConversationInfoMap.isEmpty()) {
            // Each inbox's whole conversation map goes out in one getConversationInfoList call;
            // for example, two inboxes with three and one pending conversations give two calls.
            for (Integer boxType : sWaitConversationInfoMap.keySet()) {
                IMHandlerCenter.inst().getConversationInfoList(boxType,
                        sWaitConversationInfoMap.get(boxType));
            }
            // Cleared after the loop, so a buffered conversation is requested by one checkWait and
            // not again by the next.
            sWaitConversationInfoMap.clear();
        }
        if (!sWaitMemberSet.isEmpty()) {
            // One loadMember call for each buffered conversation id.
            for (String convId : sWaitMemberSet) {
                IMHandlerCenter.inst().loadMember(convId);
            }
            sWaitMemberSet.clear();
        }
    }

    /* functions related to waiting conversations */
    public static boolean hasWaitConversationInfo(int inboxType) {
        // Also requires a non-empty inner map, because removeWaitConversation can empty an inbox's
        // map while leaving its key in place.
        return sWaitConversationInfoMap.containsKey(inboxType)
                && !sWaitConversationInfoMap.get(inboxType).isEmpty();
    }

    public static boolean containsConversation(int inboxType, String convId) {
        return sWaitConversationInfoMap.containsKey(inboxType)
                && sWaitConversationInfoMap.get(inboxType).containsKey(convId);
    }

    public static void addWaitConversation(int inboxType, MessageBody body) {
        // A body lacking id, short id or type is dropped without any error; both overloads below
        // reach this check as well.
        if (body.conversation_id == null
                || body.conversation_short_id == null
                || body.conversation_type == null) {
            // missing conversation fields
            return;
        }

        // The first pending conversation for an inbox creates that inbox's inner map; later ones
        // go into the existing map.
        if (sWaitConversationInfoMap.get(inboxType) == null) {
            Map<String, MessageBody> bodyMap = new ConcurrentHashMap<>();
            bodyMap.put(body.conversation_id, body);
            sWaitConversationInfoMap.put(inboxType, bodyMap);
        } else {
            sWaitConversationInfoMap.get(inboxType).put(body.conversation_id, body);
        }
    }

    public static void addWaitConversation(int inboxType, Message msg) {
        // A null message is ignored; otherwise its conversation fields and creation time form a
        // minimal body.
        if (msg == null) {
            return;
        }
        addWaitConversation(inboxType, new MessageBody.Builder()
                .conversation_id(msg.getConversationId())
                .conversation_short_id(msg.getConversationShortId())
                .conversation_type(msg.getConversationType())
                .create_time(msg.getCreatedAt())
                .build());
    }

    public static void addWaitConversation(int inboxType, String convId, long convShortId,
                                           int convType, long createTime) {
        addWaitConversation(inboxType, new MessageBody.Builder()
                .conversation_id(convId)
                .conversation_short_id(convShortId)
                .conversation_type(convType)
                .create_time(createTime)
                .build());
    }

    /**
     * No-op when the inbox has no map; the inbox key remains even after its last conversation is
     * removed.
     */
    public static void removeWaitConversation(int inboxType, String convId) {
        if (sWaitConversationInfoMap.containsKey(inboxType)) {
            sWaitConversationInfoMap.get(inboxType).remove(convId);
        }
    }
    /* functions related to waiting conversations */

    /**
     * @param convId : conversation to load members for in checkWait()
     */
    public static void addWaitMember(String convId) {
        // Null and empty ids are skipped, so checkWait never calls loadMember with them.
        if (!TextUtils.isEmpty(convId)) {
            sWaitMemberSet.add(convId);
        }
    }

    /**
     * These markers are set entries, not counters: adding an id twice still leaves one entry, and
     * a single remove clears it.
     */
    public static boolean hasGettingConversation(String clientId) {
        return sGettingConversationQueue.contains(clientId);
    }

    /**
     * flag there is a conversation being fetched
     * @param clientId : id of the conversation being fetched
     */
    public static void addGettingConversation(String clientId) {
        sGettingConversationQueue.add(clientId);
    }

    public static void removeGettingConversation(String clientId) {
        sGettingConversationQueue.remove(clientId);
    }

    /**
     * Same marker pattern keyed by inbox type; the entry stays until removePullingMsg or logout
     * clears it.
     */
    public static boolean hasPullingMsg(int inboxType) {
        return sPullingMsgQueue.contains(inboxType);
    }

    /**
     * flag the inbox is pulling messages
     */
    public static void addPullingMsg(int inboxType) {
        sPullingMsgQueue.add(inboxType);
    }

    public static void removePullingMsg(int inboxType) {
        sPullingMsgQueue.remove(inboxType);
    }

    /**
     * Same marker pattern for inbox initialisation; the entry is cleared by removeInitingBox or at
     * logout.
     */
    public static boolean hasInitingBox(int inboxType) {
        return sInitingBoxQueue.contains(inboxType);
    }

    /**
     * flag the inbox is being initialized
     */
    public static void addInitingBoxMsg(int inboxType) {
        sInitingBoxQueue.add(inboxType);
    }

    public static void removeInitingBox(int inboxType) {
        sInitingBoxQueue.remove(inboxType);
    }

    public static boolean hasGettingMember(String convId) {
        return sGettingMemberQueue.contains(convId);
    }

    public static void addGettingMember(String convId) {
        sGettingMemberQueue.add(convId);
    }

    public static void removeGettingMember(String convId) {
        sGettingMemberQueue.remove(convId);
    }

}
