/*
 * Carries the inputs of one image request (a url, a drawable name or a native image key, a target
 * width, height and scale) together with the ExecutionResult the answer goes to. Values are set on
 * a Builder and copied into the public fields when build() runs. Fields never set keep Java
 * defaults: null for the strings and result, 0 for the sizes and the scale.
 */
package com.bytedance.flutter.imageprotocol;

import com.valneren.flutter.commonprotocol.ExecutionResult;

/**
 * Arguments of an ImageProtocol call, made through Builder.
 */
public class ImageParam {
    public String url;
    public String drawableName;
    public String nativeImageKey;
    public double width;
    public double height;
    public float scale;
    public ExecutionResult result;

    /**
     * Private, so instances come only from Builder.build(). Each builder field is read once here,
     * so changing the builder later does not reach a param that is already built.
     */
    private ImageParam(Builder builder) {
        url = builder.url;
        drawableName = builder.drawableName;
        nativeImageKey = builder.nativeImageKey;
        width = builder.width;
        height = builder.height;
        scale = builder.scale;
        result = builder.result;
    }

    public static final class Builder {
        private String url;
        private String drawableName;
        private String nativeImageKey;
        private double width;
        private double height;
        private float scale;
        private ExecutionResult result;

        public ImageParam build() {
            return new ImageParam(this);
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder drawableName(String drawableName) {
            this.drawableName = drawableName;
            return this;
        }

        public Builder nativeImageKey(String nativeImageKey) {
            this.nativeImageKey = nativeImageKey;
            return this;
        }

        public Builder width(double width) {
            this.width = width;
            return this;
        }

        public Builder height(double height) {
            this.height = height;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder result(ExecutionResult result) {
            this.result = result;
            return this;
        }
    }
}
