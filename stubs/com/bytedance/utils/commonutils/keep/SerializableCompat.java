// Stands in for the common utils' keep.SerializableCompat: marks a model as Serializable and kept
// as it is.
package com.bytedance.utils.commonutils.keep;

import java.io.Serializable;

public interface SerializableCompat extends Serializable {
}
