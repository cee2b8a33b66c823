/*
 * Writes audio bytes to a WAV file on its own Looper thread. run creates the file, writes a header
 * through AudioRecorderManager and then loops on messages. appendByteData posts byte arrays, which
 * handleMessage writes in order. quit posts a message that closes the stream and has the header
 * rewritten from the finished file.
 */
package com.android.et.english.plugins.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.et.english.utils.ETAudioRecorder.AudioRecorderManager;
import com.ss.android.agilelogger.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @description writing audio data into the file in background thread
 */
public class SaveAudioThread extends Thread implements Handler.Callback {

    static final String TAG = "SaveAudioThread";
    static final int MSG_QUIT = 1;
    static final int MSG_APPEND = 2;
    private String savePath;
    private FileOutputStream mOutput;

    /**
     * Created inside run, so appendByteData drops calls made before the thread has prepared its
     * looper. A quit made before then is remembered and sent once the handler exists.
     */
    private Handler mHandler;
    private final Object mHandlerLock = new Object();
    /**
     * Guarded by mHandlerLock; set when quit is called before run has created the handler.
     */
    private boolean mQuitRequested;

    public SaveAudioThread(String path) {
        this.savePath = path;
        ALog.i(TAG, "save to :" + path);
    }

    @Override
    public void run() {
        Looper.prepare();
        // Creating the handler and checking for a pending quit share one lock with quit, so an
        // early quit is either seen here or sent by quit itself. The queued quit is handled only
        // once Looper.loop runs, after the file is opened.
        synchronized (mHandlerLock) {
            mHandler = new Handler(Looper.myLooper(), this);
            if (mQuitRequested) {
                mHandler.obtainMessage(MSG_QUIT).sendToTarget();
            }
        }
        try {
            File file = new File(savePath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Either branch leaves the file empty before the stream is opened: an existing file is
            // deleted and recreated by FileOutputStream, and a missing one is created.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            mOutput = new FileOutputStream(file);
            AudioRecorderManager.writeWavHeader(mOutput, 16, 16000, 2);
        } catch (Exception e) {
            // If setup fails, mOutput stays null and every append is skipped.
            ALog.e(TAG, "init audio file error:", e);
        }
        Looper.loop();
    }

    void quit() {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                mQuitRequested = true;
                return;
            }
        }
        Message message = mHandler.obtainMessage(MSG_QUIT);
        message.sendToTarget();
    }

    void appendByteData(byte[] data) {
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_APPEND);
        message.obj = data;
        // Messages run in the order they are sent, so bytes reach the file in arrival order.
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_APPEND) {
            byte[] data = (byte[]) msg.obj;
            if (mOutput != null && data != null && data.length > 0) {
                try {
                    mOutput.write(data, 0, data.length);
                } catch (IOException e) {
                    ALog.e(TAG, "save file error", e);
                }
            }
        } else if (msg.what == MSG_QUIT) {
            // Appends still queued behind the quit are dropped, and the looper stops once this
            // message returns.
            mHandler.removeCallbacksAndMessages(null);
            Looper.myLooper().quit();
            File file = new File(savePath);
            try {
                // The stream is flushed and closed before the header update, so the header is
                // rewritten from the finished file.
                mOutput.flush();
                mOutput.close();
                mOutput = null;
                if (file.exists()) {
                    // Update WAV file header
                    AudioRecorderManager.updateWavHeader(file);
                } else {
                    ALog.e(TAG, "file not found!!!");
                }
            } catch (Exception e) {
                ALog.e(TAG, "update wav header error:", e);
            }
            ALog.i(TAG, "save done :" + savePath);
            interrupt();
        }
        return true;
    }
}
