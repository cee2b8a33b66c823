package com.bytedance.crash.alog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the ALog files that go with a crash report: every file in the log folder written in the
 * half hour before the crash or later (the flush just before collecting touches the newest one).
 */
public class DefaultAlogUploadStrategy {
    private static final long WINDOW_MS = 30 * 60 * 1000L;

    public List<String> getUploadAlogFiles(String alogDir, long crashTime) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(alogDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() >= crashTime - WINDOW_MS) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(paths);
        return paths;
    }
}
