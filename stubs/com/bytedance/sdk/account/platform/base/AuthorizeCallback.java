// Stands in for the account SDK's AuthorizeCallback.
package com.bytedance.sdk.account.platform.base;

import android.os.Bundle;

public interface AuthorizeCallback {
    void onSuccess(Bundle bundle);

    void onError(AuthorizeErrorResponse response);
}
