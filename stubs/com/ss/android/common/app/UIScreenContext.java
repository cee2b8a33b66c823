// Stands in for the base SDK's app.UIScreenContext: extra values for a screen's enter event.
package com.ss.android.common.app;

import java.util.Map;

public interface UIScreenContext {
    void setEnterContext(Map<String, String> map);
}
