/*
 * Passes each IAlive call straight to another component: keep-alive goes to AliveKeeper, the
 * finish check to SswoActivity and the config check to ManifestChecker. Apart from a lazily
 * created singleton, the class keeps no state of its own.
 */
package com.a.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.bytedance.push.alive.AliveKeeper;
import com.bytedance.push.alive.IAlive;
import com.ss.android.message.sswo.SswoActivity;

public class AKeeperImpl implements IAlive {
    private static volatile AKeeperImpl sInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static IAlive inst() {
        if (sInstance == null) {
            synchronized (AKeeperImpl.class) {
                if (sInstance == null) {
                    sInstance = new AKeeperImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * The handler argument is not used, and the context only goes to AliveKeeper.inst.
     */
    @Override
    public void doKeepAlive(final Context context, Handler handler) {
        AliveKeeper.inst(context).doKeepAlive();
    }

    @Override
    public boolean isSsWoFinished() {
        return SswoActivity.isFinish();
    }

    @Override
    public boolean checkConfig(Context context, String sdkName) throws PackageManager.NameNotFoundException {
        return ManifestChecker.checkConfig(context, sdkName);
    }
}
