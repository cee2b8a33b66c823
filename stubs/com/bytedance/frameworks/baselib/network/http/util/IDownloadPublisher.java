// Stands in for the network lib's http.util.IDownloadPublisher (download progress listener); the
// project only passes it along.
package com.bytedance.frameworks.baselib.network.http.util;

public interface IDownloadPublisher<T> {
}
