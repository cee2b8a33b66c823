// Stands in for the video engine SDK's com.ss.ttvideoengine.Resolution.
package com.ss.ttvideoengine;

/** Video definitions from the lowest up; callers index values(). */
public enum Resolution {
    Standard, High, SuperHigh, ExtremelyHigh, FourK
}
