// Stands in for the A/B experiments SDK's ISettings: the app's settings lookup.
package com.bytedance.dataplatform;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Type;

public interface ISettings {
    <T> T getValue(String key, @NonNull Type type, @Nullable T defaultValue);
}
