/*
 * Bridges audio recording between Dart and native code. A method channel starts and stops
 * recording and toggles silence detection. An event channel sends maps whose "method" key is
 * audioDataGenerated or endRecordingAfterSilence. All state is static, so the last registrar and
 * the current event sink are shared by every path. Audio comes from the recorder manager's
 * callback or, in RTC mode, from onRtcAudioFrame. Both paths feed dispatchAudioData, which also
 * forwards a copy to a running SaveAudioThread.
 */
package com.android.et.english.plugins.audio;

import android.text.TextUtils;

import com.android.et.english.utils.ETAudioRecorder.AudioRecorderManager;
import com.android.et.english.utils.ETAudioRecorder.AudioUtil;
import com.android.et.english.utils.ETAudioRecorder.SilenceDetector;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class AudioRecordPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String AUDIO_METHOD_CHANNEL = "com.et.tangyuan/recorder_method";
    private static final String AUDIO_EVENT_CHANNEL = "com.et.tangyuan/recorder_event";

    private static boolean mIsRecording;
    private static PluginRegistry.Registrar mRegistry;
    private static EventChannel.EventSink mAudioEventSink;
    public static volatile boolean sSave2File;
    /**
     * When true, startRecording leaves the native recorder off and audio is expected through
     * onRtcAudioFrame. It is never assigned in this class.
     */
    public static volatile boolean sRtcMode;
    static SilenceDetector sSilenceDetector;
    static SaveAudioThread saveThread;

    public static String PLUGIN_KEY = "com.android.et.english.plugins.audio.AudioRecordPlugin";

    private AudioRecordPlugin(PluginRegistry.Registrar registrar) {
        mRegistry = registrar;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        AudioRecordPlugin instance = new AudioRecordPlugin(registrar);
        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), AUDIO_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(instance);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), AUDIO_EVENT_CHANNEL);
        eventChannel.setStreamHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "startRecording": { // 开始录制
                // The save2File argument must be present, because unboxing a missing value into
                // boolean throws.
                sSave2File = (boolean) call.argument("save2File");
                String savePath = call.argument("savePath");
                // A null or empty savePath selects Opus with no save path. Any other path turns
                // Opus off and records to that path, for example "/x/a.wav".
                if (TextUtils.isEmpty(savePath)) {
                    AudioRecorderManager.getInstance().setUseOpus(true);
                    AudioRecorderManager.getInstance().setSavePath(null);
                } else {
                    AudioRecorderManager.getInstance().setUseOpus(false);
                    AudioRecorderManager.getInstance().setSavePath(savePath);
                    // Only in RTC mode is a save thread created here. Any previous thread is quit
                    // first so two threads never write the same file.
                    if (sRtcMode) {
                        if (saveThread != null) {
                            saveThread.quit();
                        }
                        saveThread = new SaveAudioThread(savePath);
                        saveThread.start();
                    }
                }
                // startRecord answers the result itself. A fresh SilenceDetector is made for each
                // start, and mIsRecording is what lets onRtcAudioFrame pass frames on.
                startRecord(result);
                sSilenceDetector = new SilenceDetector();
                mIsRecording = true;
                break;
            }
            case "endRecording": { // 结束录制
                // Quitting the save thread is what closes the file and has its WAV header updated.
                AudioRecorderManager.getInstance().stopRecord();
                sSilenceDetector = null;
                mIsRecording = false;
                if (saveThread != null) {
                    saveThread.quit();
                    saveThread = null;
                }
                result.success(null);
                break;
            }
            case "setSilenceDetectionEnable": { // 是否需要静音检测
                Boolean enable;
                // A missing or non-Boolean enable argument is treated as false.
                if (call.argument("enable") instanceof Boolean) {
                    enable = call.argument("enable");
                } else {
                    enable = false;
                }
                AudioRecorderManager.getInstance().setSilenceDetectEnable(enable);
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        mAudioEventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        mAudioEventSink = null;
    }

    private void startRecord(MethodChannel.Result result) {
        // In RTC mode the native recorder is not started and success is answered at once, because
        // frames arrive through onRtcAudioFrame.
        if (sRtcMode) {
            result.success(null);
            return;
        }
        AudioRecorderManager instance = AudioRecorderManager.getInstance();
        int startRet = instance.startRecord();
        // Only a return value of 1 counts as started; the callback is registered only after that.
        if (startRet != 1) {
            result.error("start recording failed", null, null);
            return;
        }
        instance.registerRecorderCallback(new AudioRecorderManager.IRecorderCallback() {
            @Override
            public void onFrameRecorded(byte[] data, boolean useOpus) {
                dispatchAudioData(data, useOpus);
            }

            @Override
            public void onSilence() {
                dispatchSilence();
            }
        });
        result.success(null);
    }

    static void dispatchAudioData(final byte[] data, boolean useOpus) {
        // One copy is shared by the event map and the save thread, so later changes to the
        // caller's array reach neither.
        byte[] copyData = new byte[data.length];
        System.arraycopy(data, 0, copyData, 0, data.length);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("method", "audioDataGenerated");
        map.put("data", copyData);
        map.put("useOpus", useOpus);
        // The sink is read into a local so that onCancel clearing the field cannot affect the
        // posted lambda. The event is delivered on the UI thread and is dropped when there is no
        // listener.
        final EventChannel.EventSink sink = mAudioEventSink;
        if (null != sink && null != mRegistry) {
            mRegistry.activity().runOnUiThread(() -> sink.success(map));
        }
        final SaveAudioThread thread = saveThread;
        if (thread != null) {
            thread.appendByteData(copyData);
        }
    }

    static void dispatchSilence() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("method", "endRecordingAfterSilence");
        // The data is null, so Dart receives only the method name.
        map.put("data", null);
        final EventChannel.EventSink sink = mAudioEventSink;
        if (null != sink) {
            mRegistry.activity().runOnUiThread(() -> sink.success(map));
        }
    }

    /**
     * Frames arriving while recording is off are ignored. For each other frame, its volume is
     * checked by the silence detector, and a frame judged silent produces a silence event instead
     * of audio data.
     */
    public static void onRtcAudioFrame(byte[] rawData) {
        if (mIsRecording) {
            double volume = AudioUtil.calculateVolume(AudioUtil.byteToShort(rawData));
            if (sSilenceDetector != null && sSilenceDetector.detectRtcSilence((int) volume)) {
                // 需要结束
                dispatchSilence();
            } else {
                // 不需要结束
                dispatchAudioData(rawData, false);
            }
        }
    }
}
