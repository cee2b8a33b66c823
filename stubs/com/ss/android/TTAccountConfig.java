// Stands in for the account SDK's TTAccountConfig: what the app hands the account SDK at start.
package com.ss.android;

import android.content.Context;

import com.bytedance.sdk.account.INetWork;
import com.bytedance.sdk.account.utils.IMonitor;
import com.ss.android.account.dbtring.IBdTruing;
import com.ss.android.account.sec.IAccountSec;

public interface TTAccountConfig {
    Context getApplicationContext();

    String host();

    INetWork getNetwork();

    IMonitor getMonitor();

    IBdTruing getIBdTruing();

    IAccountSec getISec();

    boolean isSecureCaptchaEnabled();

    boolean isSaveLoginInfo();

    boolean isSupportMultiLogin();
}
