// Stands in for the settings framework's Response: the answer of a RequestService. The app's only
// RequestService answers null, so nothing reads it.
package com.bytedance.news.common.settings.api;

public class Response {
}
