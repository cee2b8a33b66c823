// Stands in for the A/B experiments SDK's ISerializationService: JSON for the SDK.
package com.bytedance.dataplatform;

import java.lang.reflect.Type;

public interface ISerializationService {
    String object2Json(Object object);

    <T> T parseObject(String json, Type type);
}
