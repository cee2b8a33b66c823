// Stands in for the retrofit fork's Call: one HTTP request, run at once or in the background.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Request;

public interface Call<T> extends Cloneable {
    SsResponse<T> execute() throws Exception;

    void enqueue(Callback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Request request();

    Call<T> clone();
}
