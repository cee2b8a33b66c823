// Stands in for the APM SDK's IDynamicParams: the values that the app hands to each upload of the
// monitor, an analytics upload service that is not rebuilt.
package com.bytedance.apm.core;

import java.util.Map;

public interface IDynamicParams {
    Map<String, String> getCommonParams();

    long getUid();

    String getSessionId();
}
