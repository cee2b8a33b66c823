// Stands in for TTNet's http.RequestContext: per-request retry counters.
package com.bytedance.ttnet.http;

public class RequestContext {
    public int cdn_request_num;
    public int https_to_http;
}
