// Stands in for TTNet's http.HttpRequestInfo: timings and sizes of one request, handed to the
// monitor hook. The okhttp stand-in fills the start/end times and the received size.
package com.bytedance.ttnet.http;

import org.json.JSONObject;

public class HttpRequestInfo {
    public String remoteIp;
    public Object reqContext;
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public int httpClientType;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long ttfbMs;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long sentByteCount;
    public long receivedByteCount;
    public String requestLog;
    public JSONObject extraInfo;
    public boolean downloadFile;
}
