/*
 * One network request: its url, form data and callback are set, getRequest turns them into an
 * okhttp Request, and execute sends it.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import java.util.Map;

import okhttp3.Request;

public interface TTCJPayINetRequest {
    Request getRequest();

    Map<String, String> getData();

    void setData(Map<String, String> data);

    String getUrl();

    void setUrl(String url);

    TTCJPayNetCallback getResponse();

    void setResponse(TTCJPayNetCallback response);

    void execute(boolean forceSync);
}
