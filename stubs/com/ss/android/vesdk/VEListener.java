// Stands in for the VE SDK's VEListener: recorder and editor callbacks.
package com.ss.android.vesdk;

public final class VEListener {
    private VEListener() {
    }

    public interface VERecorderStateListener {
        void onNativeInit(int ret, String msg);

        void onHardEncoderInit(boolean success);
    }

    public interface VEEditorCompileListener {
        void onCompileProgress(float progress);

        void onCompileError(int error, int ext, float f, String msg);

        void onCompileDone();
    }
}
