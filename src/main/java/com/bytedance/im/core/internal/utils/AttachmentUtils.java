package com.bytedance.im.core.internal.utils;

import com.bytedance.im.core.model.Attachment;
import com.bytedance.im.core.model.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AttachmentUtils {

    private AttachmentUtils() {
    }

    /**
     * Puts the message's uploaded attachments into its JSON content, under "attachments" (type,
     * uri, url, mime_type, length each), so that the receiver finds them; returns the message.
     * Content that is not a JSON object is left as it is.
     */
    public static Message mergeAttachmentIntoContent(Message message) {
        if (message.getAttachments() == null || message.getAttachments().isEmpty()) {
            return message;
        }
        try {
            String content = message.getContent();
            JSONObject json = content == null || content.isEmpty() ? new JSONObject() : new JSONObject(content);
            JSONArray files = new JSONArray();
            for (Attachment a : message.getAttachments()) {
                files.put(new JSONObject()
                        .put("type", a.getType())
                        .put("uri", a.getUri())
                        .put("url", a.getRemoteUrl())
                        .put("mime_type", a.getMimeType())
                        .put("length", a.getLength()));
            }
            json.put("attachments", files);
            message.setContent(json.toString());
        } catch (JSONException e) {
            IMLog.e("mergeAttachmentIntoContent " + message.getUuid(), e);
        }
        return message;
    }
}
