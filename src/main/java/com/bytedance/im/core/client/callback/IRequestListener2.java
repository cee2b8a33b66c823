package com.bytedance.im.core.client.callback;

import com.bytedance.im.core.model.IMError;

/**
 * A listener that, on success, also gets the response's details (status, check code, log id).
 */
public interface IRequestListener2<T> extends IRequestListener<T> {

    void onSuccessWithInfo(T result, IMError info);
}
