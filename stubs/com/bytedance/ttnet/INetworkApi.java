// Stands in for TTNet's INetworkApi: the generic service behind the app's URL-based helpers
// (maxLength, the encryption flag and the request context are not used by the stand-in).
package com.bytedance.ttnet;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.http.RequestContext;

import java.util.List;
import java.util.Map;

public interface INetworkApi {
    @HTTP(method = "GET")
    Call<String> doGet(boolean needEncryption, int maxLength, @Url String url,
            @QueryMap Map<String, String> query, @HeaderList List<Header> headers, RequestContext context);

    @POST
    Call<String> doPost(int maxLength, @Url String url, @QueryMap Map<String, String> query,
            @FieldMap Map<String, String> fields, @HeaderList List<Header> headers, RequestContext context);

    @Multipart
    @POST
    Call<String> postMultiPart(int maxLength, @Url String url, @QueryMap Map<String, String> query,
            @PartMap Map<String, TypedOutput> parts, @HeaderList List<Header> headers);

    @POST
    Call<String> postBody(int maxLength, @Url String url, @QueryMap Map<String, String> query,
            @Body TypedOutput body, @HeaderList List<Header> headers);
}
