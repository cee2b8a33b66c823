// Stands in for the settings framework's @DefaultValueProvider: the provider of a setting's value
// when nothing is stored.
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefaultValueProvider {
    Class<? extends IDefaultValueProvider> value();
}
