// Stands in for the account SDK's INetWork: the app's network as the account config gives it.
package com.bytedance.sdk.account;

import android.content.Context;

import com.ss.android.TTHeader;
import com.ss.android.TTResponse;

import java.util.List;
import java.util.Map;

public interface INetWork {
    TTResponse executeGet(int timeout, String url, List<TTHeader> headers) throws Exception;

    TTResponse executePost(int timeout, String url, Map<String, String> param, List<TTHeader> headers)
            throws Exception;

    int checkResponseException(Context context, Throwable throwable);

    TTResponse postFile(int timeout, String url, Map<String, String> param, String fileName,
            String fileContent, List<TTHeader> headers) throws Exception;
}
