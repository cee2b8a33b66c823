// Stands in for the push SDK's keep-alive interface IAlive (keep-alive is not rebuilt).
package com.bytedance.push.alive;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

public interface IAlive {
    void doKeepAlive(Context context, Handler handler);

    boolean isSsWoFinished();

    boolean checkConfig(Context context, String sdkName) throws PackageManager.NameNotFoundException;
}
