package com.bytedance.im.core.metric;

import java.util.Map;

/**
 * Receives the SDK's monitor events (IMClient.setLogReporter), for the host to upload.
 */
public interface IIMLogReporter {

    void monitor(String service, String name, Map<String, Object> params);
}
