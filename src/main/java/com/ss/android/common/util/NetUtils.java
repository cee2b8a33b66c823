package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Error codes for failed requests, as the app's monitoring and count helpers record them. */
public final class NetUtils {
    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_TIMEOUT = 2;
    private static final int ERROR_CONNECT = 3;
    private static final int ERROR_NO_NETWORK = 4;

    private NetUtils() {
    }

    /**
     * The HTTP status of an HttpResponseException, else ERROR_TIMEOUT, ERROR_CONNECT (the host
     * could not be reached) or ERROR_UNKNOWN. outIp is left as it is.
     */
    public static int checkHttpRequestException(Throwable t, String[] outIp) {
        if (t instanceof HttpResponseException) {
            return ((HttpResponseException) t).getStatusCode();
        }
        if (t instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        }
        if (t instanceof ConnectException || t instanceof UnknownHostException) {
            return ERROR_CONNECT;
        }
        return ERROR_UNKNOWN;
    }

    /** As checkHttpRequestException, or ERROR_NO_NETWORK when the device is offline. */
    public static int checkApiException(Context context, Throwable t) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return ERROR_NO_NETWORK;
        }
        return checkHttpRequestException(t, null);
    }
}
