// Stands in for the effect manager's IFetchEffectChannelListener: the answer to a panel's list.
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;

public interface IFetchEffectChannelListener {
    void onSuccess(EffectChannelResponse response);

    void onFail(ExceptionResult result);
}
