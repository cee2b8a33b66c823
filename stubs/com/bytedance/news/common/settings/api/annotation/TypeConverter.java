// Stands in for the settings framework's @TypeConverter: the converter that turns a setting's
// stored string into its value.
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TypeConverter {
    Class<? extends ITypeConverter> value();
}
