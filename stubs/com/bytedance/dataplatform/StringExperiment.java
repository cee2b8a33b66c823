// Stands in for the A/B experiments SDK's StringExperiment: a client experiment with String values.
package com.bytedance.dataplatform;

public abstract class StringExperiment {
    /** The value outside every group. */
    public abstract String getDefault();
}
