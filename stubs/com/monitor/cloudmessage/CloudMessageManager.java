// Stands in for the cloud-message SDK's CloudMessageManager: it hands the monitor server's "upload
// the ALog files" command to the app's consumer. That server is an upload service that is not
// rebuilt, so no command arrives and the consumer is only kept.
package com.monitor.cloudmessage;

import com.monitor.cloudmessage.callback.IAlogConsumer;

public final class CloudMessageManager {
    private static volatile IAlogConsumer sAlogConsumer;

    private CloudMessageManager() {
    }

    public static void setAlogConsumerSafely(IAlogConsumer consumer) {
        sAlogConsumer = consumer;
    }
}
