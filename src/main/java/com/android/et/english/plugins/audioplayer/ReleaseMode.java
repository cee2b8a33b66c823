/*
 * Three plain constants with no fields, constructor or behaviour of their own.
 */
package com.android.et.english.plugins.audioplayer;

public enum ReleaseMode {
  RELEASE,
  LOOP,
  STOP,
}
