package com.bytedance.ug.cloud;

import android.os.Bundle;

/** Sends an event with its parameters. */
public interface IEventUploader {
    void onEvent(String event, Bundle params);
}
