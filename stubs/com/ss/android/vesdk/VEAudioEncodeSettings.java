// Stands in for the VE SDK's VEAudioEncodeSettings: the default audio encoding.
package com.ss.android.vesdk;

public class VEAudioEncodeSettings {
}
