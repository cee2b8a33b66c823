/*
 * Wraps a MediaCodec "video/avc" encoder that accepts frames in two ways: textures drawn with a
 * watermark into its input Surface, or raw byte buffers. initAVCEncoderMark picks an encoder that
 * lists the surface color format, then configures and starts it and returns its input Surface. The
 * texture encode draws with GL, has the caller swap buffers, then drains output; the byte encode
 * queues a buffer, then drains output. Encoded frames, codec config and timestamps go to the
 * static AVCEncoderMarkInterface callback. Codec state, status and the PTS queue are guarded by
 * the instance lock, and uninitAVCEncoderMark stops and releases the codec and surface.
 */
package com.ss.android.medialib;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Pair;
import android.view.Surface;

import com.ss.android.vesdk.VELogUtil;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * API 18 is needed for MediaCodec.createInputSurface, and init also returns null below that level.
 */
@TargetApi(18)
public class AVCEncoderMark {
    private static final boolean DEBUG = true;
    private static final String TAG = "AVCEncoderMark";
    private WaterMarkTextureDrawer mWaterMarkTextureDrawer;
    private Surface mSurface;
    /**
     * These arrays are filled only below API 21, where output buffers are reached by index into
     * the array rather than through getOutputBuffer.
     */
    ByteBuffer[] inputBuffers, outputBuffers;
    /**
     * Created by init and reused by every dequeueOutputBuffer call, which overwrites its fields.
     */
    MediaCodec.BufferInfo mBufferInfo = null;
    private MediaCodec mMediaCodec = null;
    private String mCodecName = "video/avc";
    private MediaCodecInfo mMediaCodecInfo = null;
    private int mWidth, mHeight;
    private boolean mFlag = false;
    /**
     * FIFO of (pts, dts) pairs. The texture encode offers one pair per drawn frame and polls one
     * per encoded non-config frame, so timestamps are matched to output in order.
     */
    private Queue<Pair<Integer, Integer>> mPTSQueue = new LinkedList<Pair<Integer, Integer>>();

    private interface Status {
        int UNSET = 0;
        int INITED = 1;
        int STATED = 2;
        int STOPPED = 3;
    }
    static {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在后台线程中预加载编解码器列表
                MediaCodecList.getCodecCount();
            }
        }).start();
    }

    /**
     * Starts at 0, which is Status.UNSET.
     */
    int status = 0;
    private byte[] codec_config;
    int mFrameRate = 30;
    /**
     * Static, so setDrainWaitTimeout changes the wait for every instance. The value is in
     * microseconds, as dequeueOutputBuffer expects: 2000 means 2 ms.
     */
    private static int TIMEOUT_USEC = 2000;

    public static void setDrainWaitTimeout(int timeout_usec) {
        TIMEOUT_USEC = timeout_usec;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * Static, so setEncoderCaller on any instance replaces the callback for all instances.
     */
    static AVCEncoderMarkInterface mEncoderMarkCaller;

    public void setEncoderCaller(AVCEncoderMarkInterface caller) {
        mEncoderMarkCaller = caller;
    }

    /**
     * Lookup used before API 21. It walks codecs by index and returns the first encoder whose
     * supported types match mCodecName, ignoring case, or null if none does.
     */
    private MediaCodecInfo getMediaCodecInfo() {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs; i++) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mCodecName)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }


    /**
     * The same first-match search over MediaCodecList.ALL_CODECS, skipping null entries.
     */
    @TargetApi(21)
    private MediaCodecInfo getMediaCodecInfo21() {
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        if (codecInfos == null || codecInfos.length == 0) {
            return null;
        }
        for (MediaCodecInfo mediacodecInfo : codecInfos) {
            if (mediacodecInfo == null)
                continue;
            if (!mediacodecInfo.isEncoder()) {
                continue;
            }

            String[] types = mediacodecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mCodecName)) {
                    return mediacodecInfo;
                }
            }
        }
        return null;
    }
    /**
     * Stores the chosen codec info in mMediaCodecInfo as a side effect. Returns null when no
     * encoder is found or its name is excluded below; otherwise returns the color formats it lists
     * for mCodecName.
     */
    public int[] getColorFormats() {
        if (Build.VERSION.SDK_INT >= 21){
            mMediaCodecInfo = getMediaCodecInfo21();
        }else{
            mMediaCodecInfo = getMediaCodecInfo();
        }
        if (mMediaCodecInfo == null)
            return null;
        /*
         * These encoders are not used
         */
        String codecName = mMediaCodecInfo.getName();
        if (codecName.startsWith("OMX.google.") || codecName.startsWith("OMX.Nvidia.")
                || codecName.equals("OMX.TI.DUCATI1.VIDEO.H264E"))
            return null;

        MediaCodecInfo.CodecCapabilities capabilities;
        capabilities = mMediaCodecInfo.getCapabilitiesForType(mCodecName);

        // Copied element by element, so the caller gets an array separate from the capabilities
        // object.
        int cnt = capabilities.colorFormats.length;
        int[] ret = new int[cnt];
        for (int i = 0; i < cnt; i++)
            ret[i] = capabilities.colorFormats[i];
        return ret;
    }

    /**
     * Sets constant-quality bitrate mode on the given format and returns the same object.
     */
    @TargetApi(21)
    public MediaFormat setBitrateMode(MediaFormat mediaFormat){
    	mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
    	return mediaFormat;
    }
    /**
     * Returns COLOR_FormatSurface if the encoder lists it, else -1. Init treats any negative value
     * as no usable encoder, because frames arrive through the input Surface.
     */
    private int getOneColorFormat() {
        int[] colorFormats = getColorFormats();
        if (colorFormats == null) {
            return -1;
        }

        for (int i = 0; i < colorFormats.length; i++) {
            if (colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                return colorFormats[i];
            }
        }
        return -1;
    }

    public Surface initAVCEncoderMark(int width, int height, int bitrate, int frame_rate) {
        return initAVCEncoderMark(width, height, bitrate, frame_rate, true);
    }

    /**
     * Alpha and margins are applied at once to an existing drawer, and otherwise by initEGLCtx
     * when it creates one. sxScale and syScale are read only when a drawer is created, so a change
     * takes effect with the next drawer.
     */
    public void setMarkParam(float alpha, int color, float marginLeft, float marginTop, float bottomLeft,
                             float bottomTop, float sxScale, float syScale) {
        mAlpha = alpha;
        mColor = color;
        mMarginLeft = marginLeft;
        mMarginTop = marginTop;
        mBottomLeft = bottomLeft;
        mBottomTop = bottomTop;
        mXAdjust = sxScale;
        mYAdjust = syScale;

        if (mWaterMarkTextureDrawer != null) {
            mWaterMarkTextureDrawer.setAlpha(mAlpha);
            mWaterMarkTextureDrawer.setMargin(mMarginLeft, mMarginTop, mBottomLeft, mBottomTop);
        }
    }

    /**
     * Defaults used when setMarkParam is never called.
     */
    float mAlpha = 1.0f;
    int mColor = 1;
    float mMarginLeft = 1.0f, mMarginTop = 1.0f, mBottomLeft = 1.0f, mBottomTop = 1.0f;
    float mXAdjust = 1.0f, mYAdjust = 1.0f;

    BufferedOutputStream fileWriter = null;

    /**
     * Returns null when EGL is disabled, the API is below 18, width or height is not positive, no
     * surface color format exists, or any codec call throws. Counters and the PTS queue are
     * cleared before the size check, so a new session never pairs frames with stale timestamps.
     */
    public Surface initAVCEncoderMark(int width, int height, int bitrate, int frame_rate, boolean isEnableEGL) {

        if (!isEnableEGL) {
            return null;
        }

        if (Build.VERSION.SDK_INT < 18) {
            return null;
        }
        mDrawCount = 0;
        mEncodeCount = 0;
        mPTSQueue.clear();

        if (width <= 0 || height <= 0) {
            return null;
        }
        this.mWidth = width;
        this.mHeight = height;
        // Building the codec under the instance lock keeps encode and uninit, which take the same
        // lock, from seeing it half set up.
        synchronized (this) {
            try {
                int colorFormat = getOneColorFormat();
                if (colorFormat < 0) {
                    return null;
                }
                if (mEncoderMarkCaller != null) {
                    mEncoderMarkCaller.setColorFormatMark(colorFormat);
                }

                mMediaCodec = MediaCodec.createEncoderByType(mCodecName);
                // INITED marks a codec that was created but not started. If configure or start
                // then throws, uninit releases it without calling stop.
                status = Status.INITED;
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mCodecName, width, height);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                // bitrate is multiplied by 1024 * 1024, so 4 gives 4194304 bits per second. Values
                // of 2048 or more overflow int.
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1024 * 1024);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
                // A key-frame interval of 1 asks for roughly one key frame per second.
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                VELogUtil.i(TAG, "initAVCEncoder: format = " + mediaFormat);
                mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // MediaCodec requires the input surface to be created after configure and before
                // start.
                mSurface = mMediaCodec.createInputSurface();
                mMediaCodec.start();
                status = Status.STATED;
                // Below API 21 the buffer arrays are fetched once here, and the drain loops
                // refresh outputBuffers on INFO_OUTPUT_BUFFERS_CHANGED.
                if (Build.VERSION.SDK_INT < 21) {
                    inputBuffers = mMediaCodec.getInputBuffers();
                    outputBuffers = mMediaCodec.getOutputBuffers();
                }
                mBufferInfo = new MediaCodec.BufferInfo();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if (mSurface == null) {
                return null;
            }
        }
        return mSurface;
    }

    private int mDrawCount = 0;

    private int mEncodeCount = 0;

    /**
     * Needs mSurface from a successful init. Creates the watermark drawer with the stored scale
     * values, rotation 0 and flip scale (1, -1), then applies the stored alpha and margins. The
     * texture encode calls it lazily.
     */
    public boolean initEGLCtx() {
        if(mSurface == null){
            VELogUtil.e(TAG, "initEGLCtx: MediaCodec should initialized ahead.");
            return false;
        }
        mWaterMarkTextureDrawer = WaterMarkTextureDrawer.create(mXAdjust, mYAdjust);
        mWaterMarkTextureDrawer.setRotation(0);
        mWaterMarkTextureDrawer.setFlipScale(1, -1);

        mWaterMarkTextureDrawer.setAlpha(mAlpha);
        mWaterMarkTextureDrawer.setMargin(mMarginLeft, mMarginTop, mBottomLeft, mBottomTop);
        return true;
    }

    /**
     * Does nothing when there is no drawer. Clearing the field makes the next texture encode
     * create a new one.
     */
    public void releaseEGLCtx() {
        if (mWaterMarkTextureDrawer != null) {
            mWaterMarkTextureDrawer.release();
            mWaterMarkTextureDrawer = null;
        }
    }

    /**
     * Calls stop only when the codec was started, then releases the codec and the input surface.
     * mMediaCodec becomes null, so both encode methods reject later calls.
     */
    public void uninitAVCEncoderMark() {

        synchronized (this) {
            if (status == Status.UNSET || mMediaCodec == null) {
                return;
            }
            if (status == Status.STATED) {
                try {
                    // A failing stop is logged and swallowed so that release still runs.
                    mMediaCodec.stop();
                } catch (Exception e) {
                    VELogUtil.e(TAG, "MediaCodec Exception");
                }
            }

            try {
                mMediaCodec.release();
            } catch (Exception e) {
                // Empty
            }
            mMediaCodec = null;
            if(mSurface != null){
                mSurface.release();
            }
        }
    }

    /**
     * Returns -1 when the codec is not started or the arguments are invalid, -2 when signalling
     * end of stream or dequeuing output throws, and 0 otherwise. Each call draws one frame into
     * the encoder surface, queues its (pts, dts), then drains whatever output is ready.
     */
    public int encode(int texObjectId, int color_format, int pts, int dts, boolean endOfStream) {
        synchronized (this) {
            if (status != Status.STATED || mMediaCodec == null) {
                VELogUtil.w(TAG, "encode: codec is not reayd.");
                return -1;
            }

            if (texObjectId <= 0 || pts < 0) {
                VELogUtil.e(TAG, "encode: invalidate params: texID = " + texObjectId + ", pts = " + pts);
                return -1;
            }

            // The drawer is created on first use here, so its GL work runs on the thread that
            // calls encode.
            if (mWaterMarkTextureDrawer == null) {
                if (!initEGLCtx()) {
                    return -1;
                }
            }

            // The pair is queued before drawing, so the timestamp is already waiting when the
            // frame's encoded output appears.
            mPTSQueue.offer(Pair.create(pts, dts));

            GLES20.glViewport(0, 0, mWidth, mHeight);
            mWaterMarkTextureDrawer.drawTexture(texObjectId, color_format);

            // glFinish blocks until drawing completes, before the buffer swap hands the frame on.
            GLES20.glFinish();

            // Compared with mEncodeCount at end of stream to tell when every drawn frame has come
            // out.
            mDrawCount++;

            // 通过调用方交换 GL 缓冲区
            mEncoderMarkCaller.onMarkSwapGlBuffers();

            if (mFlag) {
                mFlag = false;
            }

            // With surface input, end of stream is signalled through signalEndOfInputStream rather
            // than a flagged input buffer.
            if (endOfStream) {
                try {
                    mMediaCodec.signalEndOfInputStream();
                } catch (Throwable e) {
                    return -2;
                }
            }

            // retry counts consecutive INFO_TRY_AGAIN_LATER results and is reset after each output
            // buffer.
            int retry = 0;
            while (true) {
                int outputBufferIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
                retry++;
                try {
                    if (Build.VERSION.SDK_INT < 21) {
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    }
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

                } catch (Throwable e) {
                    return -2;
                }

                VELogUtil.d(TAG, "outputBufferIndex = " + outputBufferIndex);
                VELogUtil.d(TAG, "mBufferInfo.flags = " + mBufferInfo.flags);
                // Without end of stream, one empty dequeue ends the drain so the caller is not
                // held up. At end of stream, polling goes on until every drawn frame has been
                // written or 10 empty dequeues occur in a row. Each waits up to TIMEOUT_USEC, so
                // the default allows about 20 ms.
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        break; // out of while
                    } else if (mDrawCount == mEncodeCount || retry >= 10) {

                        break; // out of while

                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    VELogUtil.w(TAG, "encode: output format change!");
                } else if (outputBufferIndex < 0) {
                    VELogUtil.w(TAG, "encode: error.");
                    break; // out of while

                } else {
                    ByteBuffer outputBuffer;
                    if (Build.VERSION.SDK_INT >= 21) {
                        outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                    } else {
                        outputBuffer = outputBuffers[outputBufferIndex];
                    }
                    final int bufferSize = mBufferInfo.size;
                    // offset and size mark the valid bytes. They are copied out because the buffer
                    // is handed back to the codec below.
                    outputBuffer.position(mBufferInfo.offset);

                    final byte[] outData = new byte[bufferSize];
                    outputBuffer.get(outData, 0, bufferSize);
                    // Codec config data, such as the AVC SPS/PPS, goes to the caller separately
                    // rather than as a frame.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (mEncoderMarkCaller != null) {
                            mEncoderMarkCaller.onMarkSetCodecConfig(outData);
                        }
                        mBufferInfo.size = 0;
                    } else {
                        int isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0;
                        if (mEncoderMarkCaller != null) {
                            VELogUtil.d(TAG, "encode: pts queue size = " + mPTSQueue.size());
                            // Each frame takes the oldest queued (pts, dts), and mEncodeCount
                            // rises only then. With an empty queue the frame is not written but is
                            // still released.
                            if (mPTSQueue.size() > 0) {
                                mEncodeCount++;
                                Pair<Integer, Integer> info = mPTSQueue.poll();

                                mEncoderMarkCaller.onMarkWriteFile(outData, info.first,info.second,
                                        isKeyFrame);

                            } else {
                                VELogUtil.d(TAG, "encode: no available pts!!!");
                            }

                        } else {
                            VELogUtil.d(TAG, "encode: no output.");
                        }
                    }
                    // Released without rendering, since output goes to the callback. Resetting
                    // retry restarts the budget of empty dequeues.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    retry = 0;
                }
            }
            // The drawer is dropped after end of stream, so the next session builds a fresh one.
            if (endOfStream) {
                releaseEGLCtx();
            }
            return 0;
        }
    }

    /**
     * Feeds one raw frame and drains ready output. Returns -1 when not started and 0 otherwise;
     * exceptions from the codec calls are not caught here. pts comes from presentationTimeUs cast
     * to int, which wraps past Integer.MAX_VALUE microseconds (about 35.8 minutes), and dts is
     * passed as 0.
     */
    public int encode(byte[] buffer, int pts_us, boolean endOfStream) {

        synchronized (this) {
            if (status != Status.STATED || mMediaCodec == null) {
                return -1;
            }

            if (Build.VERSION.SDK_INT >= 21) {
                // A timeout of -1 waits indefinitely for a free input buffer.
                int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                if (inputBufferIndex >= 0) {
                    // fill the input buffer with valid data
                    ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                    inputBuffer.clear();
                    // buffer must fit the input buffer's capacity, or put throws
                    // BufferOverflowException.
                    inputBuffer.put(buffer, 0, buffer.length);
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, pts_us, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }

                // Encoder Output Buffer
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                // On API 21 and above only real indices are handled. Any status code, such as
                // try-again or a format change, ends the loop.
                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);

                    final int bufferSize = mBufferInfo.size;
                    outputBuffer.position(mBufferInfo.offset);

                    final byte[] outData = new byte[bufferSize];
                    outputBuffer.get(outData, 0, bufferSize);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (mEncoderMarkCaller != null) {
                            mEncoderMarkCaller.onMarkSetCodecConfig(outData);
                        }
                        mBufferInfo.size = 0;
                    } else {
                        int pts = (int) mBufferInfo.presentationTimeUs;
                        boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        if (mEncoderMarkCaller != null) {
                            mEncoderMarkCaller.onMarkWriteFile(outData, pts, 0,
                                    isKeyFrame ? 1 : 0);
                        }
                    }
                    // 将输出buffer放回编码器
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    // Get next buffer
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
                }
            } else {
                // Uses the input array fetched at init.
                int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                if (inputBufferIndex >= 0) {
                    // fill inputBuffers[inputBufferIndex] with valid data
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(buffer, 0, buffer.length);

                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, pts_us, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }

                // Encoder Output Buffer
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                // Loops until a try-again result. A buffer change refreshes the array, a format
                // change is passed over, and each later poll uses a zero wait.
                while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // nothing to do on a format change
                    } else {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        final int bufferSize = mBufferInfo.size;
                        outputBuffer.position(mBufferInfo.offset);
                        final byte[] outData = new byte[bufferSize];
                        outputBuffer.get(outData, 0, bufferSize);
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            if (mEncoderMarkCaller != null) {
                                mEncoderMarkCaller.onMarkSetCodecConfig(outData);
                            }
                            mBufferInfo.size = 0;
                        } else {
                            int pts = (int) mBufferInfo.presentationTimeUs;
                            boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            if (mEncoderMarkCaller != null) {
                                mEncoderMarkCaller.onMarkWriteFile(outData, pts, 0,
                                        isKeyFrame ? 1 : 0);
                            }

                        }
                        // 将输出buffer放回编码器
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                    // Get next buffer
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
                }
            }
        }
        return 0;

    }

}
