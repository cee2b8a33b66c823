// Stands in for the A/B experiments SDK's @ABGroup: a group of a client experiment, its weight
// and vid; the method answers the group's value.
package com.bytedance.dataplatform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ABGroup {
    double percent();

    String vid();
}
