// Stands in for the settings framework's ITypeConverter: between a stored string and a value.
package com.bytedance.news.common.settings.api.annotation;

public interface ITypeConverter<T> {
    T to(String value);

    String from(T value);
}
