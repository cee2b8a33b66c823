// Stands in for the router SDK's annotation.RouteUri: the routes that open an activity; the
// stand-in SmartRouter keeps the table they make.
package com.bytedance.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RouteUri {
    String[] value();
}
