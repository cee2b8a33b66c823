// Stands in for the VE SDK's VECameraSettings: camera options; there is no camera here.
package com.ss.android.vesdk;

public class VECameraSettings {
    public enum CAMERA_TYPE { TYPE1 }

    public enum CAMERA_HW_LEVEL { CAMERA_HW_LEVEL_FULL }

    public enum CAMERA_OUTPUT_MODE { SURFACE }

    /**
     * Each setter drops its argument and build gives empty settings, unlike the SDK builder, which
     * keeps the chosen camera options.
     */
    public static class Builder {
        public Builder setCameraAntiShake(boolean antiShake) {
            return this;
        }

        public Builder setCameraType(CAMERA_TYPE type) {
            return this;
        }

        public Builder setHwLevel(CAMERA_HW_LEVEL level) {
            return this;
        }

        public Builder setPreviewSize(int width, int height) {
            return this;
        }

        public Builder setOutPutMode(CAMERA_OUTPUT_MODE mode) {
            return this;
        }

        public VECameraSettings build() {
            return new VECameraSettings();
        }
    }
}
