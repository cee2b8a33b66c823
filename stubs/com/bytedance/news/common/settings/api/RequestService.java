// Stands in for the settings framework's RequestService: fetches settings from a server.
package com.bytedance.news.common.settings.api;

public interface RequestService {
    Response request();
}
