// Stands in for the settings framework's InstanceCreator: builds an instance of a class that
// InstanceCache does not hold yet.
package com.bytedance.news.common.settings.internal;

public interface InstanceCreator {
    <T> T create(Class<T> clazz);
}
