// Stands in for the media SDK's FileUtil: file checks.
package com.tt.util;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
