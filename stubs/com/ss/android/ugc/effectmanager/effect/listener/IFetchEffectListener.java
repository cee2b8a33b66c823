// Stands in for the effect manager's IFetchEffectListener: the progress of one effect's download.
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface IFetchEffectListener {
    void onStart(Effect effect);

    void onSuccess(Effect effect);

    void onFail(Effect effect, ExceptionResult result);
}
