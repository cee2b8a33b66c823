/*
 * Implements the conversation methods of the Flutter IM channel on top of ConversationListModel
 * and ConversationModel. Each handler checks its arguments, calling onArgumentsError when a
 * required one is missing. Otherwise it replies once through resultSuccess, usually from an IM
 * callback or a Timer thread. IM failures come back as plain values such as "", false or the
 * opposite of the requested flag, not as channel errors. Lists are sent to Dart as JSON text made
 * by the shared Gson.
 */
package com.bytedance.ttim;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.ConversationModel;
import com.bytedance.im.core.model.IMError;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class ConversationUtil extends CommonUtil {
    /**
     * Replies at once from the synchronous cache when it holds conversations. An empty cache
     * starts an async getAllConversation() and replies from the first onQueryConversation; the
     * observer removes itself before replying, so later queries don't reply again.
     */
    static void getAllConversations(final MethodChannel.Result result) {
        final List<Conversation> conversations = ConversationListModel.inst().getAllConversationSync();
        if (conversations.isEmpty()) {
            ConversationListModel.inst().addObserver(new ConversationListObserver() {
                @Override
                public void onQueryConversation(Map<String, Conversation> originCodeConversationMap) {
                    ConversationListModel.inst().removeObserver(this);
                    final List<Conversation> conversations = ConversationListModel.inst().getAllConversationSync();
                    resultSuccess(result, GSON.toJson(conversations));
                }
            });
            ConversationListModel.inst().getAllConversation();
        } else {
            resultSuccess(result, GSON.toJson(conversations));
        }

    }

    /**
     * conversationIds must be a list of ids. Resolved ids are removed from that same list, and the
     * reply holds only the conversations found, in the order they resolved.
     */
    static void getConversations(final MethodCall call, final MethodChannel.Result result) {
        final List<String> conversationIds = call.argument("conversationIds");
        if (conversationIds == null) {
            onArgumentsError(call, result);
            return;
        }
        final List<Conversation> conversations = new ArrayList<>();
        // Polls every 200 ms, starting at once, until every requested id resolves or 3 s have
        // passed. Only then is the timer cancelled and a single reply sent.
        final Timer timer = new Timer();
        final int[] polls = {0};
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Removing index i shifts the rest left, so i-- re-checks the element that moved
                // into place. Example: ids [a, b, c] with a and b cached leave [c] after one pass.
                for (int i = 0; i < conversationIds.size(); i++) {
                    String conversationId = conversationIds.get(i);
                    Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
                    if (conversation != null) {
                        conversations.add(conversation);
                        conversationIds.remove(i);
                        i--;
                    }
                }
                // The poll counter sits in a one-element array so the anonymous task can change
                // it. If ids are still unresolved at the 15th pass, polling ends and the partial
                // list is sent.
                if (conversationIds.isEmpty() || ++polls[0] >= 15) {
                    timer.cancel();
                    resultSuccess(result, GSON.toJson(conversations));
                }
            }
        }, 0, 200);
    }

    /**
     * singleId may be a number or a numeric string, since it goes through toString(). The reply is
     * the new conversation's id, or "" when the request fails.
     */
    static void createSingleConversation(MethodCall call, final MethodChannel.Result result) {
        Object singleIdObj = call.argument("singleId");
        if (singleIdObj == null) {
            onArgumentsError(call, result);
            return;
        }
        long singleId = Long.parseLong(singleIdObj.toString());
        ConversationListModel.inst().createSingleConversation(singleId, new IRequestListener<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                resultSuccess(result, conversation.getConversationId());
            }

            @Override
            public void onFailure(IMError imError) {
                resultSuccess(result, "");
            }
        });
    }


    /**
     * Replies true or false from the delete callback instead of raising a channel error.
     */
    static void deleteConversation(MethodCall call, final MethodChannel.Result result) {
        String conversationId = getConversationId(call);
        if (conversationId == null) {
            onArgumentsError(call, result);
            return;
        }
        ConversationListModel.inst().deleteConversation(conversationId, new IRequestListener<String>() {
            @Override
            public void onSuccess(String s) {
                resultSuccess(result, true);
            }

            @Override
            public void onFailure(IMError imError) {
                resultSuccess(result, false);
            }
        });
    }

    /**
     * Replies true as soon as markConversationRead returns, without waiting for any server result.
     */
    static void markConversationAsRead(MethodCall call, MethodChannel.Result result) {
        String conversationId = getConversationId(call);
        if (conversationId == null) {
            onArgumentsError(call, result);
            return;
        }
        ConversationListModel.inst().markConversationRead(conversationId);
        resultSuccess(result, true);
    }

    /**
     * The reply is the requested state on success. It is the negation when the conversation is not
     * loaded locally or the request fails. Example: top=true for an unknown id replies false and
     * sends no request.
     */
    static void topConversation(MethodCall call, final MethodChannel.Result result) {
        final Boolean top = call.argument("top");
        final String conversationId = getConversationId(call);
        if (top == null || conversationId == null) {
            onArgumentsError(call, result);
            return;
        } else {
            ConversationModel conversationModel = new ConversationModel(conversationId);
            if (conversationModel.getConversation() == null) {
                resultSuccess(result, !top);
                return;
            }
            conversationModel.stickTop(top, new IRequestListener<Conversation>() {
                @Override
                public void onSuccess(Conversation data) {
                    resultSuccess(result, top);
                }

                @Override
                public void onFailure(IMError error) {
                    resultSuccess(result, !top);
                }
            });
            return;
        }
    }

    /**
     * Uses the same reply rule as topConversation, applied to the mute flag.
     */
    static void muteConversation(MethodCall call, final MethodChannel.Result result) {
        final Boolean mute = call.argument("mute");
        final String conversationId = getConversationId(call);
        if (mute == null || conversationId == null) {
            onArgumentsError(call, result);
            return;
        } else {
            ConversationModel conversationModel = new ConversationModel(conversationId);
            if (conversationModel.getConversation() == null) {
                resultSuccess(result, !mute);
                return;
            }
            conversationModel.mute(mute, new IRequestListener<Conversation>() {
                @Override
                public void onSuccess(Conversation data) {
                    resultSuccess(result, mute);
                }

                @Override
                public void onFailure(IMError error) {
                    resultSuccess(result, !mute);
                }
            });
        }
    }
}
