// Stands in for the account SDK's TTResponse: what the app's network answers an account request.
package com.ss.android;

import java.util.List;

public class TTResponse {
    public final String url;
    public final int statusCode;
    public final List<TTHeader> headers;
    public final String body;

    public TTResponse(String url, int statusCode, List<TTHeader> headers, String body) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
