/*
 * Contract for a monitoring backend: each operation takes one MonitorParam and returns nothing.
 */
package com.valneren.flutter.monitorprotocol;

public interface MonitorProtocol {

    void monitorEvent(MonitorParam params);

    void monitorCommonLog(MonitorParam params);

    /**
     * Deprecated, but implementations must still provide it.
     */
    @Deprecated
    void monitorDuration(MonitorParam params);

    @Deprecated
    void monitorStatusAndDuration(MonitorParam params);

    void monitorStatusRate(MonitorParam params);

    void monitorPerformance(MonitorParam params);

    void reportDartError(MonitorParam params);

    void uploadAlog(MonitorParam params);

}
