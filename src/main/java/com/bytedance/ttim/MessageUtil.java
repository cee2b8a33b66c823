/*
 * Bridges Flutter method-channel calls to the IM SDK's per-conversation message models. Each
 * handler reads the conversation id from the call and takes a MessageModel from a shared cache of
 * at most 30 entries, kept in insertion order. Handlers answer the Flutter result with a JSON
 * message list or a boolean. An initial load replaces the cached model for its conversation.
 * Loading older messages registers an observer and races it against a three-second timer. Send,
 * resend and delete report both outcomes as true or false, never as a channel error.
 */
package com.bytedance.ttim;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.model.IMError;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.MessageModel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

class MessageUtil extends CommonUtil {

    /**
     * 最多保存30个会话的MessageModel，超出时移除最早加入的
     */
    private static LinkedHashMap<String, MessageModel> lru =
            new LinkedHashMap<String, MessageModel>() {

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, MessageModel> entry) {
                    // Without an access-order constructor argument the eldest entry is the
                    // earliest inserted, so re-putting an existing id does not refresh it; putting
                    // a 31st distinct id evicts the first one.
                    return this.size() > 30;
                }
            };

    /**
     * Creates a bare model on first use without registering observers or loading messages; returns
     * null only when the call has no conversation id.
     */
    private static MessageModel getMessageModel(MethodCall call) {
        String conversationId = getConversationId(call);
        if (conversationId == null) {
            return null;
        }
        if (!lru.containsKey(conversationId)) {
            lru.put(conversationId, new MessageModel(conversationId));
        }
        return lru.get(conversationId);
    }

    /**
     * 获取会话的初始消息列表
     */
    static void getInitMessages(MethodCall call, MethodChannel.Result result) {
        String conversationId = getConversationId(call);
        if (conversationId == null) {
            onArgumentsError(call, result);
            return;
        }
        // 注销该会话之前的MessageModel
        MessageModel messageModel = lru.get(conversationId);
        if (messageModel != null) {
            try {
                // Any exception from unregistering is ignored, so a failing old model never stops
                // the new one from being created.
                messageModel.unregister();
            } catch (Exception e) {
            }
        }
        // 初始化当前会话
        messageModel = new MessageModel(conversationId);
        lru.put(conversationId, messageModel);
        // Registering before initMessageList means a callback fired during that call still reaches
        // this observer.
        messageModel.register(new MessageObserver() {
            @Override
            public void onQueryMessage(List<Message> initialMessages, int initalUnreadCount) {
                resultSuccess(result, GSON.toJson(initialMessages));
            }
        });
        messageModel.initMessageList();
    }

    /**
     * 获取更早的消息
     * 添加了一个3秒钟的定时器，超时仍未加载到消息则返回空列表
     */
    static void getOlderMessages(final MethodCall call, final MethodChannel.Result result) {
        MessageModel messageModel = MessageUtil.getMessageModel(call);
        if (messageModel == null) {
            onArgumentsError(call, result);
            return;
        }
        // 设置定时器
        final Timer timer = new Timer();
        // The timer and the observer both try to reply, and the flag lets only the first of them
        // answer the result.
        final AtomicBoolean answered = new AtomicBoolean(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer owns a background thread, so it is cancelled once it has fired.
                timer.cancel();
                if (answered.compareAndSet(false, true)) {
                    resultSuccess(result, "[]");
                }
            }
        }, 3000);
        // 加载历史消息
        messageModel.register(new MessageObserver() {
            @Override
            public void onLoadMore(List<Message> loadedMessages) {
                // Empty batches are left to the timer, so having no older messages is reported as
                // [] after three seconds.
                if (loadedMessages == null || loadedMessages.isEmpty()) {
                    return;
                }
                timer.cancel();
                if (answered.compareAndSet(false, true)) {
                    resultSuccess(result, GSON.toJson(loadedMessages));
                }
            }
        });
        // Observers from earlier calls stay attached to this cached model, and any whose flag is
        // still false will also answer with the next non-empty batch.
        messageModel.loadOlderMessageList();
    }

    static void sendMessage(MethodCall call, MethodChannel.Result result) {
        // 获取MessageModel
        MessageModel messageModel = getMessageModel(call);
        if (messageModel == null) {
            onArgumentsError(call, result);
            return;
        }
        // 获取文字内容
        String text = call.argument("text");
        // The content becomes the JSON object {"text": ...}; a missing text argument is stored as
        // null.
        Map<String,String> contentMap = new HashMap<>();
        contentMap.put("text", text);
        // 构造消息
        // type可选, 缺省值为10001
        Integer type = call.argument("type");
        // The message type is 10001 when the call gives none.
        Message message = new Message.Builder()
                .conversation(messageModel.getConversation())
                .msgType(type != null ? type : 10001)
                .content(GSON.toJson(contentMap))
                .build();
        // 可选的扩展信息
        Map<String ,String> extInfo = call.argument("ext");
        if (extInfo != null) {
            message.setExt(extInfo);
        }
        // 调用发送
        sendMessage(message, result);
    }

    static void resendMessage(MethodCall call, MethodChannel.Result result) {
        // 获取MessageModel
        MessageModel messageModel = getMessageModel(call);
        String uuid = getUuid(call);
        if (messageModel == null || uuid == null) {
            onArgumentsError(call, result);
            return;
        }
        // 重新发送
        for (Message message : messageModel.getInnerList()) {
            // Only messages currently held in the model's inner list are searched, so a uuid that
            // is not loaded there yields false.
            if (uuid.equals(message.getUuid())) {
                sendMessage(message, result);
                return;
            }
        }
        resultSuccess(result, false);
    }

    /**
     * 根据UUID删除消息
     */
    static void deleteMessage(MethodCall call, MethodChannel.Result result){
        // 获取MessageModel
        MessageModel messageModel = getMessageModel(call);
        String uuid = getUuid(call);
        if (messageModel == null || uuid == null) {
            onArgumentsError(call, result);
            return;
        }
        // 删除消息
        for (Message message : messageModel.getInnerList()) {
            if (uuid.equals(message.getUuid())) {
                // Success is reported right after the static delete call, without waiting for any
                // callback.
                MessageModel.deleteMessage(message);
                resultSuccess(result, true);
                return;
            }
        }
        resultSuccess(result, false);
    }

    /**
     * Both callbacks use resultSuccess, so a failed send reaches Dart as false rather than as an
     * error.
     */
    private static void sendMessage(Message message, final MethodChannel.Result result) {
        MessageModel.sendMessage(message, new IRequestListener<Message>() {
            @Override
            public void onSuccess(Message message) {
                resultSuccess(result, true);
            }

            @Override
            public void onFailure(IMError error) {
                resultSuccess(result, false);
            }
        });
    }
}
