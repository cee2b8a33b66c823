/*
 * Singleton microphone recorder. The Opus flag and save path are fixed when startRecord runs.
 * startRecord opens AudioRecord plus an Opus encoder or WAV file and hands them to a worker
 * thread. The callback and silence flag are read again each frame. The worker loops over full
 * frames until mRecording clears, then releases the recorder and patches the WAV sizes. stopRecord
 * clears the flag and joins the worker, and init must come before startRecord.
 */
package com.android.et.english.utils.ETAudioRecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import com.ss.android.agilelogger.ALog;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone in 20 ms frames. Each frame goes to the
 * registered callback, as PCM or as one Opus packet; with a save path (and no Opus) the PCM is also
 * written to a WAV file.
 */
public class AudioRecorderManager {

  private static final String TAG = "AudioRecorderManager";
  /** Appended to the external files folder: the file of the current recording. */
  public static final String CURRENT_AUDIO_SUFFIX = File.separator + "current_audio";

  private static final int SAMPLE_RATE = 16000;
  private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
  private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
  /**
   * One 20 ms frame: 16000 / 50 = 320 samples of 2 bytes each, 640 bytes.
   */
  private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;

  public interface IRecorderCallback {
    void onFrameRecorded(byte[] data, boolean useOpus);

    void onSilence();
  }

  private static final AudioRecorderManager sInstance = new AudioRecorderManager();

  private Context mContext;
  private boolean mUseOpus;
  private String mSavePath;
  /**
   * Volatile because the worker thread reads these each frame while other threads may change them
   * at any time.
   */
  private volatile boolean mSilenceDetectEnable;
  private volatile IRecorderCallback mCallback;
  /**
   * Cleared by stopRecord to end the worker loop, and by the worker itself when it exits on an
   * error; startRecord checks it to refuse a second recording.
   */
  private volatile boolean mRecording;
  private Thread mThread;

  public static AudioRecorderManager getInstance() {
    return sInstance;
  }

  /**
   * Keeps only the application context, so the activity is not held; startRecord returns -1 until
   * this is called.
   */
  public void init(Activity activity) {
    mContext = activity.getApplicationContext();
  }

  public void setUseOpus(boolean useOpus) {
    mUseOpus = useOpus;
  }

  public void setSavePath(String savePath) {
    mSavePath = savePath;
  }

  public void setSilenceDetectEnable(boolean enable) {
    mSilenceDetectEnable = enable;
  }

  public void registerRecorderCallback(IRecorderCallback callback) {
    mCallback = callback;
  }

  /** 1 when recording started; 0 when already recording; negative on failure. */
  public synchronized int startRecord() {
    if (mRecording) {
      return 0;
    }
    if (mContext == null || ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED) {
      return -1;
    }
    // At least four frames (2560 bytes) of buffer, so short delays in the worker do not drop
    // audio; a larger system minimum wins.
    int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, FORMAT), FRAME_BYTES * 4);
    AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, FORMAT, bufferSize);
    FileOutputStream out = null;
    OpusEncoder encoder = null;
    try {
      if (record.getState() != AudioRecord.STATE_INITIALIZED) {
        throw new IOException("audio record not initialized");
      }
      // The encoder runs at 16 kHz mono in VOIP mode, and 20 ms (320 samples) is a frame size Opus
      // accepts.
      if (mUseOpus) {
        encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
      } else if (mSavePath != null) {
        File file = new File(mSavePath);
        // A save path with no parent folder makes getParentFile null; the resulting exception is
        // caught below and startRecord returns -2.
        file.getParentFile().mkdirs();
        out = new FileOutputStream(file);
        // PCM data follows the 44-byte header directly; close patches its sizes after the worker
        // stops.
        writeWavHeader(out, CHANNEL, SAMPLE_RATE, FORMAT);
      }
      record.startRecording();
      // startRecording can leave the recorder stopped without throwing, so the recording state is
      // checked.
      if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
        throw new IOException("audio record not started");
      }
    } catch (Exception e) {
      ALog.e(TAG, "start record failed", e);
      // Everything opened so far is released before returning -2; savePath is passed as null
      // because there is no header to patch.
      record.release();
      close(out, null);
      return -2;
    }
    // Set before the thread starts, so the worker's loop condition holds on its first check.
    mRecording = true;
    // Copied into finals so the lambda keeps this recording's values; a later setSavePath does not
    // affect the running worker.
    final FileOutputStream output = out;
    final OpusEncoder opus = encoder;
    final String savePath = mSavePath;
    mThread = new Thread(() -> record(record, output, savePath, opus), TAG);
    mThread.start();
    return 1;
  }

  public synchronized void stopRecord() {
    mRecording = false;
    if (mThread != null) {
      try {
        // Waits for the worker's finally block, so when this returns the recorder is released and
        // the header patched. It must not be called from the callback, which runs on the worker
        // thread and would wait on itself.
        mThread.join();
      } catch (InterruptedException e) {
        // Restores the interrupt flag; the worker still stops on its own because mRecording is
        // already false.
        Thread.currentThread().interrupt();
      }
      mThread = null;
    }
  }

  private void record(AudioRecord record, FileOutputStream out, String savePath, OpusEncoder encoder) {
    // A fresh detector for each recording, so silence state never carries over from a previous
    // one.
    SilenceDetector detector = new SilenceDetector();
    byte[] frame = new byte[FRAME_BYTES];
    byte[] packet = new byte[FRAME_BYTES];
    try {
      while (mRecording) {
        // Blocks until data arrives; a negative value is an AudioRecord error code.
        int read = record.read(frame, 0, FRAME_BYTES);
        if (read < 0) {
          ALog.e(TAG, "read error " + read);
          break;
        }
        // A short read is thrown away rather than padded, so each file write and callback covers a
        // full 640-byte frame.
        if (read < FRAME_BYTES) {
          continue;
        }
        if (out != null) {
          out.write(frame);
        }
        // Read once into a local, so one callback receives both the frame and any silence report
        // even if it is replaced mid-frame.
        IRecorderCallback callback = mCallback;
        if (callback == null) {
          continue;
        }
        short[] samples = AudioUtil.byteToShort(frame);
        if (encoder != null) {
          // The 640-byte packet buffer holds the encoded 20 ms packet; length is its encoded size,
          // and the copy trims the rest.
          int length = encoder.encode(samples, 0, samples.length, packet, 0, packet.length);
          callback.onFrameRecorded(Arrays.copyOf(packet, length), true);
        } else {
          // The frame buffer is reused by the next read, so the callback gets its own copy.
          callback.onFrameRecorded(frame.clone(), false);
        }
        // Volume is truncated to whole dB; e.g. a frame of constant amplitude 1000 has mean power
        // 1e6 and gives 60.
        if (mSilenceDetectEnable
            && detector.detectSilence((int) AudioUtil.calculateVolume(samples))) {
          callback.onSilence();
        }
      }
    } catch (Exception e) {
      ALog.e(TAG, "record failed", e);
    } finally {
      // Also cleared here so a worker that ends on an error lets the next startRecord proceed.
      mRecording = false;
      record.stop();
      record.release();
      // out is null with Opus or without a save path, and close then does nothing.
      close(out, savePath);
    }
  }

  private static void close(FileOutputStream out, String savePath) {
    if (out == null) {
      return;
    }
    try {
      out.close();
      if (savePath != null) {
        updateWavHeader(new File(savePath));
      }
    } catch (IOException e) {
      ALog.e(TAG, "close audio file failed", e);
    }
  }

  /**
   * Writes a 44-byte WAV header for AudioRecord's channel config and encoding; the two sizes stay 0
   * until updateWavHeader.
   */
  public static void writeWavHeader(FileOutputStream out, int channelConfig, int sampleRate, int audioFormat)
      throws IOException {
    // Any config other than mono counts as stereo, and any encoding other than 8-bit counts as
    // 16-bit.
    int channels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
    int bits = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    // E.g. mono 16-bit: 1 * 16 / 8 = 2 bytes per sample, so the byte rate at 16 kHz is 32000.
    int blockAlign = channels * bits / 8;
    byte[] header = new byte[44];
    putAscii(header, 0, "RIFF");
    putAscii(header, 8, "WAVEfmt ");
    // fmt chunk length 16 and audio format 1, linear PCM.
    putInt(header, 16, 16);
    putShort(header, 20, 1);
    putShort(header, 22, channels);
    putInt(header, 24, sampleRate);
    putInt(header, 28, sampleRate * blockAlign);
    putShort(header, 32, blockAlign);
    putShort(header, 34, bits);
    putAscii(header, 36, "data");
    out.write(header);
  }

  /** Sets the RIFF and data sizes of a WAV file from its length. */
  public static void updateWavHeader(File file) throws IOException {
    try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
      // E.g. 3 s of mono 16-bit audio is 44 + 96000 bytes: data size 96000 and RIFF size 96036,
      // which counts everything after the first 8 bytes.
      long dataSize = wav.length() - 44;
      byte[] size = new byte[4];
      putInt(size, 0, (int) (dataSize + 36));
      wav.seek(4);
      wav.write(size);
      putInt(size, 0, (int) dataSize);
      wav.seek(40);
      wav.write(size);
    }
  }

  private static void putAscii(byte[] buffer, int offset, String text) {
    for (int i = 0; i < text.length(); i++) {
      buffer[offset + i] = (byte) text.charAt(i);
    }
  }

  private static void putInt(byte[] buffer, int offset, int value) {
    // Little-endian: the low 16 bits first, then the high 16.
    putShort(buffer, offset, value);
    putShort(buffer, offset + 2, value >> 16);
  }

  private static void putShort(byte[] buffer, int offset, int value) {
    // Low byte first, as WAV requires; each cast keeps only the lowest 8 bits.
    buffer[offset] = (byte) value;
    buffer[offset + 1] = (byte) (value >> 8);
  }
}
