// Stands in for the push SDK's message body: the id of a push and the URL that it opens.
package com.bytedance.push;

public class PushBody {
    public long id;
    public String open_url;

    public PushBody(long id, String openUrl) {
        this.id = id;
        this.open_url = openUrl;
    }
}
