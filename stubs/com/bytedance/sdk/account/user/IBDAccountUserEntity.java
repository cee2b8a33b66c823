// Stands in for the account SDK's IBDAccountUserEntity: a signed-in user.
package com.bytedance.sdk.account.user;

import org.json.JSONObject;

public interface IBDAccountUserEntity {
    JSONObject getUserData();
}
