// Stands in for the A/B experiments SDK's IExposureService: told the vids of the exposed groups.
package com.bytedance.dataplatform;

public interface IExposureService {
    void expose(String version);
}
