// Stands in for the base library's AbsApiThread: a named worker thread for one API call; the
// subclass overrides run().
package com.ss.android.common;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;

public abstract class AbsApiThread extends Thread {
    /** The priority is accepted as callers pass it. */
    public AbsApiThread(String name, IRequest.Priority priority) {
        super(name);
    }
}
