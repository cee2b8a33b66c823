// Stands in for TTNet's http.IRequestHolder: a handle to abort a request in progress.
package com.bytedance.ttnet.http;

public interface IRequestHolder {
    void abort();
}
