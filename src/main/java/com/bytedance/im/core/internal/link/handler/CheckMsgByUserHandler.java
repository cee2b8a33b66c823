/*
 * Sends one check request that lists the given inbox types, each with the cursor SPUtils has
 * stored for it. On a good response, handleResponse copies the inbox types the server returns into
 * an int array in the same order and hands it to the listener. A failed request, or a response
 * without the check body, goes to callbackError instead. doneCall runs after the listener in both
 * cases.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.SPUtils;
import com.bytedance.im.core.proto.CheckMessagesByUserRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 按用户校验消息: asks which of the inboxes have messages after their stored cursors; the listener
 * gets those inboxes.
 */
final class CheckMsgByUserHandler extends IMBaseHandler<int[]> {

    CheckMsgByUserHandler(IRequestListener<int[]> listener) {
        super(IMCMD.CHECK_MESSAGES_BY_USER.getValue(), listener);
    }

    void check(int[] inboxes) {
        List<Integer> types = new ArrayList<>();
        List<Long> cursors = new ArrayList<>();
        // types and cursors are parallel lists, so position i in each describes the same inbox;
        // inboxes {0, 1} send types [0, 1] with cursors [c0, c1]. An empty array sends two empty
        // lists.
        for (int inbox : inboxes) {
            types.add(inbox);
            cursors.add(SPUtils.get().getCursor(inbox));
        }
        CheckMessagesByUserRequestBody body = new CheckMessagesByUserRequestBody.Builder()
                .inbox_types(types)
                .cursors(cursors)
                .build();
        // The request itself is sent for inbox 0, whichever inboxes it checks.
        sendRequest(0, new RequestBody.Builder().check_messages_by_user_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        if (item.isSuccess() && isSuccess(item)) {
            List<Integer> types = item.getResponse().body.check_messages_by_user_body.inbox_types;
            // The result keeps the server's order and length; an empty list from the server gives
            // an empty array, not an error.
            int[] result = new int[types.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = types.get(i);
            }
            callbackResult(result, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.check_messages_by_user_body != null;
    }
}
