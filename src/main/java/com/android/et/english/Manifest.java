/*
 * Holds the full names of six custom permissions as string constants in a nested permission class.
 * Each name is built from the app package name, so code can refer to the permissions by field
 * instead of repeating the strings.
 */
package com.android.et.english;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.android.et.english.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.android.et.english.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.android.et.english.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.android.et.english.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.android.et.english.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.android.et.english.permission.PUSH_WRITE_PROVIDER";
  }
}
