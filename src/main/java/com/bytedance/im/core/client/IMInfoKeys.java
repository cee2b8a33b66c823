/*
 * Holds string keys, each starting with "s:", for entries in message and conversation extension
 * data. Keys cover send errors and send-response check and extra results, client and server
 * message ids, conversation display and state fields, message index and pull flags, the log id,
 * stranger flags, recall markers and mentioned users.
 */
package com.bytedance.im.core.client;

/**
 * 该类用于存放IM SDK与上层共同约定的一些字段
 */
public class IMInfoKeys {

    //------------------ 消息相关 ------------------
    /**
     * 发送错误码
     */
    public static final String SDK_MSG_SEND_ERROR_CODE = "s:err_code";
    /**
     * 发送错误信息
     */
    public static final String SDK_MSG_SEND_ERROR_MSG = "s:err_msg";

    /**
     * 用户发送的原始的uuid
     */
    public static final String SDK_MSG_UUID = "s:client_message_id";

    /**
     * Server-side counterpart to SDK_MSG_UUID, which holds the uuid the client sent with.
     */
    public static final String SDK_MSG_ORIGINAL_SVR_ID = "s:server_message_id";

    //-----------------  会话状态 ------------------
    /**
     * 发送消息时，在消息扩展字段中设置该key的值为true（Boolean.TRUE），会话不弹出
     */
    public static final String SDK_NOT_POP_CONVERSATION = "s:do_not_pop_conversation";

    /**
     * 是否不增加未读数
     */
    public static final String SDK_NOT_UP_UNREAD = "s:do_not_increase_unread";


    /**
     * 会话设置的自定义key值
     */
    public static final String SDK_CONVERSATION_NAME = "s:name";
    public static final String SDK_CONVERSATION_ICON = "s:icon";
    public static final String SDK_CONVERSATION_DESC = "s:desc";
    public static final String SDK_CONVERSATION_NOTICE = "s:notice";
    /**
     * The conversation keys share the "s:" prefix but use no common sub-prefix: some start with
     * "conv_", and others are bare words such as "mute" or "favorite".
     */
    public static final String SDK_CONVERSATION_WAIT_INFO = "s:conv_wait_info";
    public static final String SDK_CONVERSATION_MUTE = "s:mute";
    public static final String SDK_CONVERSATION_STICK_TOP = "s:stick_on_top";
    public static final String SDK_CONVERSATION_FAVORITE = "s:favorite";
    public static final String SDK_CONVERSATION_IS_STRANGER = "s:conv_is_stranger";

    /**
     * 发送消息Response中用于做check的Code和Msg
     */
    public static final String SDK_SEND_RESPONSE_CHECK_CODE = "s:send_response_check_code";
    /**
     * CHECK_CODE pairs with CHECK_MSG, and EXTRA_CODE with EXTRA_MSG; each pair is a code plus its
     * message text.
     */
    public static final String SDK_SEND_RESPONSE_CHECK_MSG = "s:send_response_check_msg";
    public static final String SDK_SEND_RESPONSE_EXTRA_CODE = "s:send_response_extra_code";
    public static final String SDK_SEND_RESPONSE_EXTRA_MSG = "s:send_response_extra_msg";


    /**
     * 消息相关的字段
     */
    public static final String SDK_MESSAGE_INDEX_IS_LOCAL = "s:message_index_is_local";
    // 消息是否是拉取得来
    public static final String SDK_MSG_GET_BY_PULL = "s:msg_get_by_pull";
    /**
     * Stored under its own key, apart from the is-local index flag and the pull flag above.
     */
    public static final String SDK_MSG_ORIGINAL_INDEX = "s:original_index";


    /**
     * 请求接口时服务器分配的
     */
    public static final String LOG_ID = "s:log_id";


    /**
     * 消息是否属于陌生人消息
     */
    public static final String IS_STRANGER_MESSAGE = "s:is_stranger_message";

    public static final String SDK_MSG_RECALLED_OLD = "s:recalled"; // 旧的撤回标识key
    /**
     * Differs from the old "s:recalled" key, so a map holding only one of the two won't match a
     * lookup on the other.
     */
    public static final String SDK_MSG_RECALLED = "s:is_recalled";


    // 被@的用户
    public static final String SDK_MENTION_USER = "s:mentioned_users";
}
