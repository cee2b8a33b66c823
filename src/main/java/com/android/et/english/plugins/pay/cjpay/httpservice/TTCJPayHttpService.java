/*
 * Starts request creation: newHttpRequest returns a fluent builder that collects url, form data
 * and callback. build copies these into a fresh TTCJPayHttpRequest, which the caller then sends
 * with execute. Two gateway base URLs are exposed as constants.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import java.util.Map;

/**
 * Http请求对外的服务类
 */

public class TTCJPayHttpService {

    public static final String ONLINE_API_SERVER = "https://pay.example/gateway-u";
    public static final String OFFLINE_API_SERVER = "https://pay-test.example/gateway-u";

    public static RequestBuilder newHttpRequest() {
        return new RequestBuilder();
    }

    /**
     * 单个请求的构建类
     */
    public static class RequestBuilder {
        private String mUrl;
        private boolean mIsBatchRun = false;
        private TTCJPayNetCallback mResponse;
        private Map<String, String> mData;

        public RequestBuilder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public RequestBuilder batchRun(boolean isBatchRun) {
            this.mIsBatchRun = isBatchRun;
            return this;
        }

        public RequestBuilder setResponse(TTCJPayNetCallback response) {
            this.mResponse = response;
            return this;
        }

        public RequestBuilder setData(Map<String, String> data) {
            this.mData = data;
            return this;
        }

        /**
         * Copies values without checking them, so a null url or data only fails later when
         * getRequest builds the okhttp call.
         */
        protected TTCJPayINetRequest buildRequest(String url, Map<String, String> data, TTCJPayNetCallback response) {
            TTCJPayINetRequest request = createRequest();
            request.setUrl(url);
            request.setData(data);
            request.setResponse(response);
            return request;
        }

        /**
         * Subclasses may override this to supply another TTCJPayINetRequest implementation.
         */
        protected TTCJPayINetRequest createRequest() {
            return new TTCJPayHttpRequest();
        }

        public TTCJPayINetRequest build() {
            return buildRequest(mUrl, mData, mResponse);
        }
    }
}
