// Stands in for the base SDK's callback.SSCallback: a callback of the CallbackCenter.
package com.ss.android.common.callback;

public interface SSCallback {
    Object onCallback(Object... params);
}
