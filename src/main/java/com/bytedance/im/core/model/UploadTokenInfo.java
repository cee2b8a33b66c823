/*
 * Holds upload credentials (access key, host list and token), copied from a
 * GetUploadTokenResponseBody or set through the setters.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.proto.GetUploadTokenResponseBody;

import java.util.List;

public class UploadTokenInfo {

    private String access_key;
    private List<String> hosts;
    private String token;

    public UploadTokenInfo() {
    }

    /**
     * A null body leaves all three fields null, the same as the no-argument constructor.
     */
    public UploadTokenInfo(GetUploadTokenResponseBody body) {
        if (body != null) {
            setAccessKey(body.access_key);
            // Stores the body's list reference as given, with no copy made here.
            setHosts(body.hosts);
            setToken(body.token);
        }
    }


    public String getAccessKey() {
        return access_key;
    }

    public void setAccessKey(String access_key) {
        this.access_key = access_key;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
