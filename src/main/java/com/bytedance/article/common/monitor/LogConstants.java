package com.bytedance.article.common.monitor;

import android.content.Context;

import java.io.File;

public class LogConstants {

    /**
     * The folder of the monitor's log files (traces, dumps) that upload callbacks name.
     */
    public static String getFilePath(Context context) {
        return new File(context.getFilesDir(), "logs").getAbsolutePath();
    }
}
