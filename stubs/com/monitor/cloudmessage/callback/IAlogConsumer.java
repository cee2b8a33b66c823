// Stands in for the cloud-message SDK's IAlogConsumer: the app's answer to the monitor server's
// "upload the ALog files of a time range" command (an upload service that is not rebuilt).
package com.monitor.cloudmessage.callback;

import com.monitor.cloudmessage.entity.ConsumerResult;

import java.util.List;

import org.json.JSONObject;

public interface IAlogConsumer {
    List<String> handleAlogData(long startTime, long endTime, JSONObject extraInfo);

    ConsumerResult getConsumerResult();
}
