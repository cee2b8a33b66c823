// Stands in for the settings framework's @AppSettingGetter: a server-sent setting, with its key and
// the default read when nothing holds it.
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AppSettingGetter {
    String key();

    int defaultInt() default 0;

    boolean defaultBoolean() default false;

    String desc() default "";

    String owner() default "";
}
