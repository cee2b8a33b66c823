// Stands in for the base SDK's AbsApplication: an Application that is the AppContext, and the
// running instance for code without a Context of its own.
package com.ss.android.common.app;

import android.app.Application;
import android.content.Context;

import com.ss.android.common.AppContext;

public abstract class AbsApplication extends Application implements AppContext {
    private static AbsApplication sInst;

    @Override
    public void onCreate() {
        super.onCreate();
        sInst = this;
    }

    public abstract String getSdkAppId();

    public static AbsApplication getInst() {
        return sInst;
    }

    public static Context getAppContext() {
        return sInst;
    }
}
