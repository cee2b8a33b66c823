package com.bytedance.crash;

import java.util.Map;

/**
 * Asked for extra key / values when a crash of the type it was registered for is reported.
 */
public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType type);
}
