package com.bytedance.mediachooser.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

public class FileUtils {
    /**
     * True for a path naming an existing regular file.
     */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * True for a path naming an existing file or folder.
     */
    public static boolean doesExisted(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean hasSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // nothing more to release
            }
        }
    }
}
