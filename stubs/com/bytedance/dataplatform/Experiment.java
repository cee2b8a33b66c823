// Stands in for the A/B experiments SDK's @Experiment: marks a client experiment class.
package com.bytedance.dataplatform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Experiment {
    String desc();

    String key();

    String owner();

    String layer();
}
