/*
 * Lazily fixes the architecture type to ARCHITECTURE_TYPE_FOLLOW on first read and lets callers
 * force that initialisation to run again.
 */
package com.ss.android.article.common;

public class ConcernTypeConfig {

    public static final int ARCHITECTURE_TYPE_FORUM = 0;
    public static final int ARCHITECTURE_TYPE_CONCERN = 1;
    public static final int ARCHITECTURE_TYPE_FOLLOW = 2;

    private static boolean sHasInited;
    private static int sArchitectureType;

    private static void initIfNeeded() {
        if (!sHasInited) {
            sArchitectureType = ARCHITECTURE_TYPE_FOLLOW;
            sHasInited = true;
        }
    }

    public static int getArchitecture() {
        initIfNeeded();
        return sArchitectureType;
    }

    /**
     * Only clears the flag; the next getArchitecture sets the type to FOLLOW again.
     */
    public static void resetInit() {
        sHasInited = false;
    }

}
