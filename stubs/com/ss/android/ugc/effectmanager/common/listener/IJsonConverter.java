// Stands in for the effect manager's IJsonConverter: the app's JSON mapping of the server's
// answers.
package com.ss.android.ugc.effectmanager.common.listener;

import java.io.InputStream;

public interface IJsonConverter {
    <T> T convertJsonToObj(InputStream stream, Class<T> clz);

    <T> String convertObjToJson(T object);
}
