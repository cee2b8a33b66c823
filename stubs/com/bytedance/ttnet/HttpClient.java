// Stands in for TTNet's HttpClient. Cronet is never loaded here (requests go through okhttp), so
// there is no Cronet start-up error to report.
package com.bytedance.ttnet;

public final class HttpClient {
    private HttpClient() {
    }

    public static String getCronetExceptionMessage() {
        return null;
    }
}
