package com.bytedance.mira;

/**
 * Options of Mira.init; none are set by the app.
 */
public class MiraParam {
}
