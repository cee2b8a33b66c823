// Stands in for the security SDK's ISdk.
package com.ss.sys.ces.out;

public interface ISdk {
    void SetRegionType(int type);

    void setSession(String session);

    void setParams(String deviceId, String installId);

    void reportNow(String scene);
}
