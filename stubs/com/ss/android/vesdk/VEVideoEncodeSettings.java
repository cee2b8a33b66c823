// Stands in for the VE SDK's VEVideoEncodeSettings: the encoder options of a recording or a
// compile, which the stand-in recorder and editor (copying their inputs) do not use.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    public enum ENCODE_BITRATE_MODE { ENCODE_BITRATE_VBR }

    public enum COMPILE_TYPE { COMPILE_TYPE_MP4 }

    public enum ENCODE_PROFILE { ENCODE_PROFILE_HIGH }

    public enum ENCODE_STANDARD { ENCODE_STANDARD_H264 }

    /**
     * The usage and every setter's argument are dropped, and build gives empty settings, unlike
     * the SDK builder, which keeps the chosen encoder options.
     */
    public static class Builder {
        public Builder(int usage) {
        }

        public Builder setHwEnc(boolean hw) {
            return this;
        }

        public Builder setVideoBitrateMode(ENCODE_BITRATE_MODE mode) {
            return this;
        }

        public Builder setBps(int bps) {
            return this;
        }

        public Builder setQP(int qp) {
            return this;
        }

        public Builder setCompileType(COMPILE_TYPE type) {
            return this;
        }

        public Builder setEncodeProfile(ENCODE_PROFILE profile) {
            return this;
        }

        public Builder setEncodeStandard(ENCODE_STANDARD standard) {
            return this;
        }

        public Builder setGopSize(int gop) {
            return this;
        }

        public Builder setVideoRes(int width, int height) {
            return this;
        }

        public Builder setSwMaxrate(long maxrate) {
            return this;
        }

        public Builder setSpeed(float speed) {
            return this;
        }

        public Builder setEnableRemuxVideo(boolean remux) {
            return this;
        }

        public VEVideoEncodeSettings build() {
            return new VEVideoEncodeSettings();
        }
    }
}
