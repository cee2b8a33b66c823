// Stands in for the VE SDK's VEAB: the SDK's A/B switches.
package com.ss.android.vesdk;

public class VEAB {
    public boolean mUseV2Editor;
    public boolean mUseV2Recorder;
}
