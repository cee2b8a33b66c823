// Stands in for the A/B experiments SDK's INetService: a GET for the SDK.
package com.bytedance.dataplatform;

public interface INetService {
    String request(String url);
}
