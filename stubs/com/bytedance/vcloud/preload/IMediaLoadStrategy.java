// Stands in for the video preload SDK's com.bytedance.vcloud.preload.IMediaLoadStrategy.
package com.bytedance.vcloud.preload;

import java.util.List;

/** Decides which preload tasks to start (action 0) or stop (action 1). */
public interface IMediaLoadStrategy {
    List<MediaLoadAction> probeLoadAction(IMediaLoadStateSupplier stateSupplier, List<MediaLoadTask> tasks,
                                          List<IMediaLoadMedia> medias);
}
