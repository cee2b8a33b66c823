// Stands in for the VE SDK's VEException: an SDK call failed with a return code.
package com.ss.android.vesdk;

public class VEException extends Exception {
    public VEException(int ret, String msg) {
        super(msg + " (" + ret + ")");
    }
}
