// Stands in for the settings framework's @Settings: names the SharedPreferences store of a settings
// interface and the migrations its generated class reads missing keys from.
package com.bytedance.news.common.settings.api.annotation;

import com.bytedance.news.common.settings.api.Migration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Settings {
    String storageKey();

    Class<? extends Migration>[] migrations() default {};
}
