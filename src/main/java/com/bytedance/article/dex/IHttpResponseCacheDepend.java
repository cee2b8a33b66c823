package com.bytedance.article.dex;

import java.io.File;
import java.io.IOException;

public interface IHttpResponseCacheDepend {
    /**
     * Installs an HTTP response cache of at most maxSize bytes in directory.
     */
    void install(File directory, long maxSize) throws IOException;
}
