// Stands in for the video preload SDK's com.bytedance.vcloud.preload.IMediaLoadStateSupplier.
package com.bytedance.vcloud.preload;

public interface IMediaLoadStateSupplier {
}
