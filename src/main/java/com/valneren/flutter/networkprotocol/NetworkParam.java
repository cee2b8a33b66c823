/*
 * Parameter object for network calls, built the same way as the monitoring parameters.
 * newNetworkParam returns an empty builder, chained setters fill it, and build copies every value
 * into a new NetworkParam. Nothing is required, validated or defaulted.
 */
package com.valneren.flutter.networkprotocol;

import com.valneren.flutter.commonprotocol.ExecutionResult;

import java.util.List;
import java.util.Map;

public class NetworkParam {
    public String url;
    public Map<String, String> header;
    public String method;
    /**
     * Stored as given, so changes the caller makes to the array after build show up in the param.
     */
    public byte[] body;
    public String dataType;
    public String responseType;
    public String fileName;
    public String path;
    public Map<String, String> queryMap;
    /**
     * Parts are lists of maps whose keys are chosen by the caller; binary parts allow Object
     * values, while string and file parts hold only strings.
     */
    public List<Map<String, String>> stringParts;
    public List<Map<String, Object>> binaryParts;
    public List<Map<String, String>> fileParts;
    /**
     * Boxed Double, so an unset timeout is null rather than 0.
     */
    public Double timeout;
    /**
     * Raw Map, so its contents are unchecked.
     */
    public Map extParams;
    public ExecutionResult result;

    /**
     * Copies references only; the maps, lists, body array and result are shared with the builder.
     */
    private NetworkParam(Builder builder) {
        url = builder.url;
        header = builder.header;
        method = builder.method;
        body = builder.body;
        dataType = builder.dataType;
        responseType = builder.responseType;
        fileName = builder.fileName;
        path = builder.path;
        queryMap = builder.queryMap;
        stringParts = builder.stringParts;
        binaryParts = builder.binaryParts;
        fileParts = builder.fileParts;
        timeout = builder.timeout;
        extParams = builder.extParams;
        result = builder.result;
    }

    public static Builder newNetworkParam() {
        return new Builder();
    }

    /**
     * Setters overwrite earlier values, so the last call wins, and one builder can be reused for
     * several builds that share the objects passed in.
     */
    public static final class Builder {
        private String url;
        private Map<String, String> header;
        private String method;
        private byte[] body;
        private String dataType;
        private String responseType;
        private String fileName;
        private String path;
        private Map<String, String> queryMap;
        private List<Map<String, String>> stringParts;
        private List<Map<String, Object>> binaryParts;
        private List<Map<String, String>> fileParts;
        private Double timeout;
        private Map extParams;
        private ExecutionResult result;

        private Builder() {
        }

        /**
         * Fields never set stay null in the built param.
         */
        public NetworkParam build() {
            return new NetworkParam(this);
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(Map<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder responseType(String responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder queryMap(Map<String, String> queryMap) {
            this.queryMap = queryMap;
            return this;
        }

        public Builder stringParts(List<Map<String, String>> stringParts) {
            this.stringParts = stringParts;
            return this;
        }

        public Builder binaryParts(List<Map<String, Object>> binaryParts) {
            this.binaryParts = binaryParts;
            return this;
        }

        public Builder fileParts(List<Map<String, String>> fileParts) {
            this.fileParts = fileParts;
            return this;
        }

        public Builder timeout(Double timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder extParams(Map extParams) {
            this.extParams = extParams;
            return this;
        }

        public Builder result(ExecutionResult result) {
            this.result = result;
            return this;
        }
    }
}
