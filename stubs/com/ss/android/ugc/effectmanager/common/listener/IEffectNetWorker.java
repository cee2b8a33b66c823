// Stands in for the effect manager's IEffectNetWorker: the app's network for its requests; null
// means the request failed.
package com.ss.android.ugc.effectmanager.common.listener;

import com.ss.android.ugc.effectmanager.common.EffectRequest;

import java.io.InputStream;

public interface IEffectNetWorker {
    InputStream execute(EffectRequest request);
}
