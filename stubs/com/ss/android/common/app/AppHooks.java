// Stands in for the base SDK's app.AppHooks: the hooks that pages ask for (the app sets none), and the
// count of pages started and not finished.
package com.ss.android.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class AppHooks {
    public static int mAvailableActivityNum;
    private static InitHook sInitHook;
    private static ActivityResultHook sActivityResultHook;

    private AppHooks() {
    }

    public interface InitHook {
        void tryInit(Context context, boolean force);
    }

    public interface ActivityResultHook {
        /** True when the hook consumed the result. */
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    public static InitHook getInitHook() {
        return sInitHook;
    }

    public static ActivityResultHook getActivityResultHook() {
        return sActivityResultHook;
    }
}
