/*
 * Builds one analytics event. A static factory fixes the event name, and chained with* calls add
 * string parameters to a JSONObject. log then sends the name and the object through
 * AppLogNewUtils.onEventV3. Each setter returns the same logger so calls can be chained. log can
 * be called again to send the current parameters once more.
 */
package com.ss.android.article.base.feature.ugc;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherEventLogger {
    private String event;
    private JSONObject json;

    public static PublisherEventLogger newPublishEvent(String event) {
        return new PublisherEventLogger(event);
    }

    private PublisherEventLogger(String event) {
        this.event = event;
        json = new JSONObject();
    }

    /**
     * With org.json, putting a null value removes the key, so a null argument leaves the parameter
     * out.
     */
    public PublisherEventLogger withEntrance(String entrance) {
        try {
            json.put("entrance", entrance);
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    public PublisherEventLogger withConcernId(String concernId) {
        try {
            json.put("concern_id", concernId);
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    public PublisherEventLogger withTabName(String tabName) {
        try {
            json.put("tab_name", tabName);
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    public PublisherEventLogger withCategoryName(String categoryName) {
        try {
            json.put("category_name", categoryName);
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    public PublisherEventLogger withHashTagName(String hashTag){
        try {
            json.put("hashtag_name",hashTag);
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    public PublisherEventLogger withAtUserId(String atUserId) {
        try {
            json.put("at_user_id", atUserId);
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    /**
     * Replaces the whole parameter object. Parameters added earlier are discarded, and later with*
     * calls write into the object passed here.
     */
    public PublisherEventLogger withJson(JSONObject json) {
        try {
            this.json = json;
        } catch (Exception e) {
            // leave it
        }
        return this;
    }

    public PublisherEventLogger withTopicActivityName(String topicName) {
        try {
            json.put("topic_activity_name", topicName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PublisherEventLogger withActivityPosition(String position) {
        try {
            json.put("activity_position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void log() {
        AppLogNewUtils.onEventV3(event, json);
    }
}
