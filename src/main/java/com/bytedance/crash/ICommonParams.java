package com.bytedance.crash;

import java.util.List;
import java.util.Map;

/**
 * What the app hands Npth for the header of each crash report.
 */
public interface ICommonParams {
    Map<String, Object> getCommonParams();

    String getDeviceId();

    long getUserId();

    List<String> getPatchInfo();

    Map<String, Integer> getPluginInfo();

    String getSessionId();
}
