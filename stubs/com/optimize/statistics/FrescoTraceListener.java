// Stands in for the performance SDK's FrescoTraceListener, which reports image request timings to
// the performance service (not rebuilt): a request listener that reports nothing.
package com.optimize.statistics;

import com.facebook.imagepipeline.listener.BaseRequestListener;

public class FrescoTraceListener extends BaseRequestListener {
}
