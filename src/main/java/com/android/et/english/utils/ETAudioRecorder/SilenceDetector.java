/*
 * Decides from one volume value per call whether talking has started or stopped. detectSpeaking
 * and detectSilence share mLastVolume, so calls to one change the reference the other compares
 * against. detectRtcSilence keeps its own counters.
 */
package com.android.et.english.utils.ETAudioRecorder;

import android.os.Build;

import com.ss.android.agilelogger.ALog;

public class SilenceDetector {

  private static final int SPEAKING_TO_SILENCE = 4;
  private static final int SILENCE_TO_SPEAKING = 3;
  private static final int SILENCE = 1;
  private static final int SPEAKING = 2;

  //算法1
  private int mLastVolume;             // 上一次音量
  private int mSilenceStatus = SPEAKING;   // 开始默认是处于人在说话的状态,语音状态检测
  private int mSpeakingStatus = SILENCE;    // 开始默认是 声音处于停止状态，语音开始检测
  private boolean mIsFirstSlice = true;     // 如果第一片，不参与计算，
  private int mThreshold = 13;              // 默认阀值
  private int mOppoThreshold = 5;           // 适用Oppo阀值检测算法
  private int mSpeakingThreshold = 40;      // 开始检测是否说话的时候，  音量的阀值。
  /**
   * Volume just before the drop that began SPEAKING_TO_SILENCE; later slices are compared with it,
   * not with mLastVolume.
   */
  private int mBasisVolume;
  private int mCount;
  private int mTime;

  private boolean mIsOppo = "oppo".equals(Build.MANUFACTURER.toLowerCase());

  //ead算法
  private int mRtcLowVolumeCount = 0;
  private int mRtcLowVolumeThreshold = 8;
  private int mRtcHighVolumeCount = 0;
  private boolean mRtcHasSpeak = false;


  /**
   * 静音检测算法：相连的音频片之间的音量下降不小于阀值后，
   * 后续的音频片音量都保持在比下降前的音量低至少阀值
   * @param volume  音量
   * @return  true  无语音
   */
  public boolean detectSilence(int volume) {
    // Zero means no reference yet, so the slice is only stored; a zero volume keeps it zero, and
    // the next call is treated the same way.
    if (mLastVolume == 0){
      mLastVolume = volume;
      return false;
    }
    ALog.i("silence detector","detect silence, last volume:"+mLastVolume+" cur volume:"+volume);
    switch (mSilenceStatus) {
      case SPEAKING:
        int tempThreshold = mIsOppo? mOppoThreshold : mThreshold ;
        if (mLastVolume-volume>= tempThreshold){
          mSilenceStatus = SPEAKING_TO_SILENCE;
          mBasisVolume = mLastVolume;
        }
        break;
      case SPEAKING_TO_SILENCE:
        // The third call after the drop returns true whatever its volume, resets mCount and stays
        // in SPEAKING_TO_SILENCE. Example without mIsOppo: 50, then 35 (drop 15, basis 50), then
        // 36 (gap 14, count 1), then 30 (count 2), and the next call returns true.
        if (mCount>=2){
          mCount=0;
          return true;
        }
        // With mIsOppo the held gap is 10, twice the drop threshold; otherwise both are 13.
        int threshold = (mIsOppo)?mOppoThreshold*2 : mThreshold;
        if (mBasisVolume-volume >= threshold) {
          mCount++;
        } else{
          mSilenceStatus = SPEAKING;
          mCount = 0;
        }
        break;
    }

    mLastVolume = volume;

    return false;
  }

  public boolean detectRtcSilence(int volume){
    ALog.i("silence detector","detect rtc silence, volume:"+volume);
    // Speech counts as started after four straight volumes above 8; a volume of 8 or less resets
    // the run, and this phase always returns false.
    if (!mRtcHasSpeak){
      if (volume > mRtcLowVolumeThreshold){
        mRtcHighVolumeCount++;
      }else{
        mRtcHighVolumeCount = 0;
      }
      if (mRtcHighVolumeCount > 3){
        mRtcHasSpeak = true;
      }
      return false;
    }
    // Afterwards four straight volumes below 8 return true, and true repeats while they stay
    // below, since mRtcHasSpeak is never cleared.
    if (volume < mRtcLowVolumeThreshold){
      mRtcLowVolumeCount++;
    }else{
      mRtcLowVolumeCount = 0;
    }
    if (mRtcLowVolumeCount > 3) {
      return true;
    }
    return false;
  }

  /**
   * 音量阀值检测是否开始讲话
   *
   * @param volume  音量
   * @return  true  开始讲话
   */
  public boolean detectSpeaking(int volume) {
    ALog.i("silence detector", "last volume:" + mLastVolume + " cur volume:" + volume);
    if (mIsFirstSlice){
      mIsFirstSlice = false;
      return false;
    }else if (mLastVolume == 0){
      mLastVolume = volume;
      // With no reference yet, an absolute test decides: for example 45 gives true and 30 gives
      // false.
      return volume > mSpeakingThreshold;
    }
    switch (mSpeakingStatus) {
      case SILENCE:
        // A rise of 13 or more returns true without storing the volume; no case handles
        // SILENCE_TO_SPEAKING, so later calls just store the volume and return false.
        if (volume - mLastVolume >= mThreshold) {
          mSpeakingStatus = SILENCE_TO_SPEAKING;
          return true;
        }
        break;
    }
    mLastVolume = volume;
    return false;
  }
}
