// Stands in for the account SDK's IAccountSec: the security hook of the account config.
package com.ss.android.account.sec;

import android.content.Context;

public interface IAccountSec {
    boolean init(Context context);
}
