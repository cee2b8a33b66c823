// Stands in for the account SDK's token interceptor. Sign-in is not rebuilt here, so no session
// token is ever held and requests pass on unchanged.
package com.ss.android.account.token;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.intercept.Interceptor;

public class TTTokenInterceptor implements Interceptor {
    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        return chain.proceed(chain.request());
    }
}
