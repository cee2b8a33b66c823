// Stands in for the settings framework's IDefaultValueProvider: makes a setting's default value.
package com.bytedance.news.common.settings.api.annotation;

public interface IDefaultValueProvider<T> {
    T create();
}
