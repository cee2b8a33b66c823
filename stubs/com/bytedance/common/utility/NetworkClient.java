// Stands in for the base utility library's NetworkClient: the app-wide HTTP client that the app
// installs with setDefault.
package com.bytedance.common.utility;

public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public static NetworkClient getDefault() {
        return sDefault;
    }

    /** POSTs data with the given content type and answers the response body. */
    public abstract String post(String url, byte[] data, String contentType) throws Exception;
}
