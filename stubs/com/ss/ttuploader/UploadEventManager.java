// Stands in for the video uploader's UploadEventManager: the upload log events kept until read.
package com.ss.ttuploader;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();

    private JSONArray mEvents = new JSONArray();

    synchronized void add(JSONObject event) {
        mEvents.put(event);
    }

    public synchronized JSONArray popAllEvents() {
        JSONArray events = mEvents;
        mEvents = new JSONArray();
        return events;
    }
}
