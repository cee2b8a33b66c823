/*
 * Parameter object for monitoring calls, filled through a fluent Builder. newMonitorParam returns
 * an empty builder, each setter stores one value and returns the same builder for chaining, and
 * build copies every builder field into a new MonitorParam. No field is required or validated at
 * any step.
 */
package com.valneren.flutter.monitorprotocol;

import com.valneren.flutter.commonprotocol.ExecutionResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fields are public and not final, so code holding a built instance can still change any value
 * after build.
 */
public class MonitorParam {
    public String logType;
    public JSONObject extJson;
    public String serviceName;
    public String metricSwitchName;
    /**
     * Stays 0 when the builder's status setter is never called, so 0 cannot be told apart from
     * "not set".
     */
    public int status;
    public JSONObject category;
    public JSONObject metric;
    public JSONObject extraLog;
    public String scene;
    /**
     * beginTime and endTime default to 0 when unset; the class neither checks their order nor
     * derives a duration from them, and duration is a separate JSON field.
     */
    public long beginTime;
    public long endTime;
    /**
     * Raw Map type, so its keys and values are unchecked and the caller decides what goes in;
     * extValues is the same.
     */
    public Map dartErrorDetails;
    public JSONObject extraValue;
    public JSONObject extraStatus;
    public JSONObject duration;
    public Map extValues;
    public ExecutionResult result;

    /**
     * Copies references only, so the JSON objects, maps and result object are shared with the
     * builder and with any other instance built from it.
     */
    private MonitorParam(Builder builder) {
        logType = builder.logType;
        extJson = builder.extJson;
        serviceName = builder.serviceName;
        metricSwitchName = builder.metricSwitchName;
        status = builder.status;
        category = builder.category;
        metric = builder.metric;
        extraLog = builder.extraLog;
        scene = builder.scene;
        beginTime = builder.beginTime;
        endTime = builder.endTime;
        dartErrorDetails = builder.dartErrorDetails;
        extraValue = builder.extraValue;
        extraStatus = builder.extraStatus;
        duration = builder.duration;
        extValues = builder.extValues;
        result = builder.result;
    }

    public static Builder newMonitorParam() {
        return new Builder();
    }

    /**
     * One builder can produce several instances; setter calls after a build affect only later
     * builds, though objects passed in stay shared.
     */
    public static final class Builder {
        private String logType;
        private JSONObject extJson;
        private String serviceName;
        private String metricSwitchName;
        private int status;
        private JSONObject category;
        private JSONObject metric;
        private JSONObject extraLog;
        private String scene;
        private long beginTime;
        private long endTime;
        private Map dartErrorDetails;
        private JSONObject extraValue;
        private JSONObject extraStatus;
        private JSONObject duration;
        private Map extValues;
        private ExecutionResult result;

        private Builder() {
        }

        /**
         * Builds from whatever has been set so far; unset reference fields stay null, and numeric
         * ones stay 0.
         */
        public MonitorParam build() {
            return new MonitorParam(this);
        }

        /**
         * Each setter overwrites the previous value, so the last call wins, and passing null
         * clears a reference field.
         */
        public Builder logType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder extJson(JSONObject extJson) {
            this.extJson = extJson;
            return this;
        }

        public Builder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder metricSwitchName(String metricSwitchName) {
            this.metricSwitchName = metricSwitchName;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder category(JSONObject category) {
            this.category = category;
            return this;
        }

        public Builder metric(JSONObject metric) {
            this.metric = metric;
            return this;
        }

        public Builder extraLog(JSONObject extraLog) {
            this.extraLog = extraLog;
            return this;
        }

        public Builder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder beginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder dartErrorDetails(Map dartErrorDetails) {
            this.dartErrorDetails = dartErrorDetails;
            return this;
        }

        public Builder extraValue(JSONObject extraValue) {
            this.extraValue = extraValue;
            return this;
        }

        public Builder extraStatus(JSONObject extraStatus) {
            this.extraStatus = extraStatus;
            return this;
        }

        public Builder duration(JSONObject duration) {
            this.duration = duration;
            return this;
        }

        public Builder extValues(Map extValues) {
            this.extValues = extValues;
            return this;
        }

        public Builder result(ExecutionResult result) {
            this.result = result;
            return this;
        }
    }
}
