// Stands in for the VE SDK's VEAppField: the app's identity handed to the SDK.
package com.ss.android.vesdk;

public class VEAppField {
    public String version;
    public String userId;
    public String deviceId;
}
