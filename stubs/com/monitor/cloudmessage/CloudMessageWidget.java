// Stands in for the cloud-message SDK's widget for APM: it receives the monitor server's commands
// (such as "upload the ALog files of a time range"). That server is an upload service that is not
// rebuilt, so no command arrives.
package com.monitor.cloudmessage;

public class CloudMessageWidget {
}
