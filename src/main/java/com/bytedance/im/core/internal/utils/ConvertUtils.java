package com.bytedance.im.core.internal.utils;

import android.text.TextUtils;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationSettingInfo;
import com.bytedance.im.core.model.Member;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.Participant;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Turns the server's protocol objects into the local models, and string maps into the JSON text
 * the store keeps.
 */
public final class ConvertUtils {

    private static final Gson GSON = new Gson();

    private ConvertUtils() {
    }

    /**
     * "" for a null or empty map.
     */
    public static String convertMap(Map<String, String> map) {
        return map == null || map.isEmpty() ? "" : GSON.toJson(map);
    }

    /**
     * Never null: text that is empty or not a JSON object gives an empty map.
     */
    public static Map<String, String> convertMap(String json) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                map = GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (JsonParseException e) {
                IMLog.e("convertMap " + json, e);
            }
        }
        return map == null ? new HashMap<String, String>() : map;
    }

    public static List<Member> convert(String conversationId, List<Participant> participants) {
        List<Member> members = new ArrayList<>();
        if (participants == null) {
            return members;
        }
        for (Participant p : participants) {
            Member member = new Member();
            member.setConversationId(conversationId);
            member.setUid(value(p.user_id));
            member.setSecUid(p.sec_uid);
            member.setRole(p.role == null ? 0 : p.role);
            member.setAlias(p.alias);
            member.setSortOrder(value(p.sort_order));
            members.add(member);
        }
        return members;
    }

    /**
     * New plain members, ordered after largestOrder in the order given; secUids may be null.
     */
    public static List<Member> convert(String conversationId, List<Long> uids, Map<Long, String> secUids,
                                       long largestOrder) {
        List<Member> members = new ArrayList<>();
        for (Long uid : uids) {
            Member member = new Member();
            member.setConversationId(conversationId);
            member.setUid(uid);
            member.setSecUid(secUids == null ? null : secUids.get(uid));
            member.setSortOrder(++largestOrder);
            members.add(member);
        }
        return members;
    }

    /**
     * The server's view of a conversation, written over the stored one when there is one, so that
     * what only this device keeps (unread count, read index, last message, draft, local ext)
     * stays; a new one is stamped with updateTime.
     */
    public static Conversation convert(int inboxType, Conversation local, ConversationInfoV2 info, long updateTime) {
        Conversation conversation = local;
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setUpdatedTime(updateTime);
        }
        conversation.setConversationId(info.conversation_id);
        conversation.setConversationShortId(value(info.conversation_short_id));
        conversation.setConversationType(info.conversation_type == null ? 0 : info.conversation_type);
        conversation.setInboxType(inboxType);
        if (info.participants_count != null) {
            conversation.setMemberCount(info.participants_count);
        }
        if (info.is_participant != null) {
            conversation.setIsMember(info.is_participant);
        }
        if (info.status != null) {
            conversation.setStatus(info.status);
        }
        if (info.settings_info != null) {
            ConversationSettingInfo setting = new ConversationSettingInfo();
            setting.setConversationId(info.conversation_id);
            setting.setVersion(value(info.settings_info.setting_version));
            setting.setStickTop(info.settings_info.stick_on_top == null ? 0 : info.settings_info.stick_on_top);
            setting.setMute(info.settings_info.mute == null ? 0 : info.settings_info.mute);
            setting.setFavor(info.settings_info.favorite == null ? 0 : info.settings_info.favorite);
            setting.setExt(new HashMap<>(info.settings_info.ext));
            conversation.setSettingInfo(setting);
        }
        return conversation;
    }

    /**
     * A message from the server, written over the stored one when there is one. Its uuid is the
     * sender's client id when known, else the stored one's, else a new one. Stranger and pulled
     * messages are marked so in the local ext.
     */
    public static Message convert(String clientMsgId, Message local, MessageBody body, boolean isStranger,
                                  boolean byPull) {
        Message message = local == null ? new Message() : local;
        if (!TextUtils.isEmpty(clientMsgId)) {
            message.setUuid(clientMsgId);
        } else if (TextUtils.isEmpty(message.getUuid())) {
            message.setUuid(UUID.randomUUID().toString());
        }
        message.setMsgId(value(body.server_message_id));
        message.setConversationId(body.conversation_id);
        message.setConversationShortId(value(body.conversation_short_id));
        message.setConversationType(body.conversation_type == null ? 0 : body.conversation_type);
        message.setMsgType(body.message_type == null ? 0 : body.message_type);
        message.setContent(body.content);
        message.setExt(new HashMap<>(body.ext));
        message.setSender(value(body.sender));
        message.setCreatedAt(value(body.create_time));
        message.setIndex(value(body.index_in_conversation));
        message.setMsgStatus(IMEnum.SendMsgStatus.NORMAL);
        if (isStranger) {
            message.addLocalExt(IMInfoKeys.IS_STRANGER_MESSAGE, "true");
        }
        if (byPull) {
            message.addLocalExt(IMInfoKeys.SDK_MSG_GET_BY_PULL, "true");
        }
        return message;
    }

    private static long value(Long l) {
        return l == null ? 0 : l;
    }
}
