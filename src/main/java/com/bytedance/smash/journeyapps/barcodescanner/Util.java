/*
 * Holds static helpers for the scanner: a main-thread check, a touch tracker that reports a steady
 * press of over 300 ms for pre-decoding, and two image-file checks, one by name suffix and one by
 * first byte. The touch tracker keeps its anchor point, start time and lock in static fields, so
 * all callers share one gesture state.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bytedance.common.utility.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    private static volatile Point sPoint = new Point();
    private static volatile long sStartTime;
    private static volatile boolean sPreDecodeLock = true;

    public static void validateMainThread() {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }

    public static boolean needPreDecode(MotionEvent event) {
        if(event == null){
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        long currentTime = SystemClock.elapsedRealtime();

        // A fresh press, or any event more than 5000 ms after the last anchor, records a new
        // anchor point and time and unlocks tracking. For example, DOWN at (100,100) then MOVE at
        // (103,102) 350 ms later returns true once and locks again.
        if (event.getAction() == MotionEvent.ACTION_DOWN || currentTime - sStartTime > 5000 /*最长按时间*/) {
            sPoint.x = x;
            sPoint.y = y;
            sStartTime = SystemClock.elapsedRealtime();
            sPreDecodeLock = false;
            return false;
        }
        if (sPreDecodeLock) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            sPreDecodeLock = true;//如果用户中途松手,关闭预识别锁
            return false;
        }
        // Tracking is cancelled when either axis moved more than 5 px.
        if (Math.abs(sPoint.x - x) > 5.0f || Math.abs(sPoint.y - y) > 5.0f/*可容忍误差*/) {
            sPreDecodeLock = true;//如果用户手指的移动超过规定的move距离,关闭预识别锁
            return false;
        }
        if (SystemClock.elapsedRealtime() - sStartTime > 300/*长按超过300ms*/) {
            sPreDecodeLock = true;//如果用户长按超过300ms,关闭预识别锁,且此时可以拉起扫码面板
            return true;
        }

        return false;
    }

    /**
     * 根据图片后缀名判断文件类型
     */
    public static boolean judgeImageBySuffix(String path){
        if(StringUtils.isEmpty(path)){
            return false;
        }
        // Splitting on dots keeps the text after the last dot, and the comparison is
        // case-sensitive. "photo.jpg" passes, while "photo.JPG" fails, and so does "file." because
        // its trailing empty part is dropped and the suffix becomes "file". A bare "gif" with no
        // dot passes.
        String[] splits = path.split("\\.");
        if(splits == null || splits.length == 0){
            return false;
        }
        String suffix = splits[splits.length - 1];
        if(StringUtils.isEmpty(suffix)){
            return false;
        }
        if(suffix.equals("png") || suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("gif")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 读取图片文件首字节,用于判断图片类型;出错时返回-1
     */
    public static int getImageFormat(String path){
        if(StringUtils.isEmpty(path)){
            return -1;
        }
        int test = -1;
        try {
            InputStream is = new FileInputStream(path);
            byte[] b = new byte[1];
            is.read(b);
            is.close();
            // Masking turns the signed byte into 0..255, so byte -119 becomes 137. The result
            // stays -1 when the file cannot be opened or read.
            test = b[0] & 0xFF;//返回无符号值
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return test;
    }

}
