// Stands in for the retrofit fork's http.HTTP annotation: the request method; "{NAME}" takes
// it from the @Method("NAME") parameter.
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HTTP {
    String method();
}
