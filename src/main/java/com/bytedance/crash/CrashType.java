/*
 * Crash kinds that Npth tags reports with and keys attach data by.
 */
package com.bytedance.crash;

public enum CrashType {
    ALL, LAUNCH, JAVA, CUSTOM_JAVA, NATIVE, ANR, DART
}
