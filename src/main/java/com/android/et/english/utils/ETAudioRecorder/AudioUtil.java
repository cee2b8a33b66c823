package com.android.et.english.utils.ETAudioRecorder;

public class AudioUtil {

  /** Little-endian 16-bit samples; an odd last byte is dropped. */
  public static short[] byteToShort(byte[] data) {
    short[] samples = new short[data.length / 2];
    for (int i = 0; i < samples.length; i++) {
      samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
    }
    return samples;
  }

  /** Volume in dB of the mean power of the samples: 0 for silence, about 90 at full scale. */
  public static double calculateVolume(short[] samples) {
    if (samples.length == 0) {
      return 0;
    }
    double sum = 0;
    for (short s : samples) {
      sum += s * s;
    }
    double mean = sum / samples.length;
    return mean < 1 ? 0 : 10 * Math.log10(mean);
  }
}
