package com.ss.android.agilelogger;

import android.content.Context;
import android.util.Log;

import java.io.File;

/** Where and how much ALog writes: log files go to logDirPath, each up to perSize bytes, all up to maxDirSize. */
public class ALogConfig {
    String mLogDirPath;
    int mMaxDirSize = 20 * 1024 * 1024;
    int mPerSize = 2 * 1024 * 1024;
    int mLevel = Log.VERBOSE;

    public String getLogDirPath() {
        return mLogDirPath;
    }

    public int getLevel() {
        return mLevel;
    }

    public static class Builder {
        private final ALogConfig mConfig = new ALogConfig();

        public Builder(Context context) {
            mConfig.mLogDirPath = new File(context.getFilesDir(), "alog").getAbsolutePath();
        }

        public Builder setMaxDirSize(int maxDirSize) {
            mConfig.mMaxDirSize = maxDirSize;
            return this;
        }

        public Builder setPerSize(int perSize) {
            mConfig.mPerSize = perSize;
            return this;
        }

        public ALogConfig build() {
            return mConfig;
        }
    }
}
