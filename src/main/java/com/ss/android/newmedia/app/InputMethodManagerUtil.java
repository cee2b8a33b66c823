/*
 * Clears references that the process-wide InputMethodManager keeps to views of a finishing
 * activity, so the activity can be garbage collected. tryFixMemoryLeak reaches private
 * InputMethodManager fields and methods by reflection. It acts only when the activity's manager is
 * the shared sInstance, then detaches the window and nulls the served-view fields through
 * removeRef. getActivity walks a view's context wrappers to find the activity that owns it, which
 * is how a field is matched to the activity. Any reflective failure is caught and logged, so a
 * field missing on some platform version skips the remaining steps.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InputMethodManagerUtil {
    static final String TAG = "InputMethodManagerUtil";

    /**
     * On by default; setFixMemoryLeak switches every later call on or off for the whole process.
     */
    private static boolean sFixMemoryLeak = true;

    public static void setFixMemoryLeak(boolean fixMemoryLeak) {
        sFixMemoryLeak = fixMemoryLeak;
    }

    /**
     * Always checks ownership, so a served view is cleared only when it resolves to this activity.
     */
    public static void tryFixMemoryLeakOnDestroy(Activity activity) {
        tryFixMemoryLeak(activity, true);
    }

    public static void tryFixMemoryLeak(Activity activity, boolean checkActivty) {
        if (!sFixMemoryLeak) {
            return;
        }

        // Runs only for an activity that is finishing; calls made while it is still active do
        // nothing.
        if (activity == null || !activity.isFinishing()) {
            return;
        }

        try {
            Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            Field f = InputMethodManager.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            Object sInstace = f.get(null);

            // Stops when the activity's service object is not the shared singleton, because only
            // that singleton holds the references cleared below.
            if (imm != sInstace) {
                return;
            }

            boolean newImeApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            // Below API 23 (M), mCurRootView must hold this activity's root view; otherwise the
            // method returns before changing anything.
            if (!newImeApi) {
                f = InputMethodManager.class.getDeclaredField("mCurRootView");
                f.setAccessible(true);
                Object rootView = f.get(imm);
                if (!(rootView instanceof View) || getActivity((View) rootView) != activity) {
                    return;
                }
                f.set(imm, null);
            }

            // windowDismissed needs the decor view's window token, so it is skipped once the
            // window is detached and the token is null.
            IBinder binder = activity.getWindow().getDecorView().getWindowToken();
            if (binder != null) {
                Method method = InputMethodManager.class.getDeclaredMethod("windowDismissed", IBinder.class);
                method.setAccessible(true);
                method.invoke(imm, binder);
            }

            // Reset the pending window focus so no view of this activity is kept.
            if (!newImeApi) {
                Method method = InputMethodManager.class.getDeclaredMethod("startGettingWindowFocus", View.class);
                method.setAccessible(true);
                method.invoke(imm, new Object[] {null});
            }

            f = InputMethodManager.class.getDeclaredField("mServedView");
            f.setAccessible(true);
            removeRef(f, imm, activity, checkActivty);

            f = InputMethodManager.class.getDeclaredField("mNextServedView");
            f.setAccessible(true);
            removeRef(f, imm, activity, checkActivty);

            // Some vendor builds add mLastSrvView. Its NoSuchFieldException is caught here, so
            // devices without the field still reach the success log.
            if (DeviceUtils.isHuawei()) {
                // Huawei ROMs may hold an extra view reference in this field.
                try {
                    f = InputMethodManager.class.getDeclaredField("mLastSrvView");
                    f.setAccessible(true);
                    removeRef(f, imm, activity, checkActivty);
                } catch (NoSuchFieldException ex) {
                    // ignore, no need to fix
                }
            }
            Logger.d(TAG, "fix memeory leak done " + activity);
        } catch (Throwable t) {
            Logger.d(TAG, "fix memory leak exception: " + t);
        }
    }

    /**
     * When checkActivty is true, the field is nulled only if its value is a view owned by this
     * activity; when false, it is nulled unconditionally.
     */
    private static void removeRef(Field f, Object imm, Activity activity, boolean checkActivty) throws Throwable {
        if (checkActivty) {
            boolean remove = shouldRemoveActivityRef(f.get(imm), activity);
            if (remove) {
                f.set(imm, null);
            }
        } else {
            f.set(imm, null);
        }
    }

    /**
     * Returns false for null or non-View values and for a null activity, so such fields are left
     * untouched.
     */
    private static boolean shouldRemoveActivityRef(Object object, Activity activity) {
        if (!(object instanceof View) || activity == null) {
            return false;
        }
        return getActivity((View) object) == activity;
    }

    /**
     * Unwraps base contexts until an Activity appears. For example, a ContextThemeWrapper around
     * an activity is unwrapped once and yields that activity. Returns null for a null view, or
     * when the chain ends at a context that is not a wrapper, which is logged.
     */
    private static Activity getActivity(View view) {
        Context context = null;
        if (view != null) {
            context = view.getContext();
        }
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                Logger.w(TAG, "find non-ContextWrapper in view: " + context);
                return null;
            }
        }
        return null;
    }


}
