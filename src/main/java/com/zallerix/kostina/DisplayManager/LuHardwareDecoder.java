/*
 * Creates an H.264 MediaCodec decoder lazily from the first frame's size, puts each frame into one
 * input buffer and releases every ready output buffer to the surface. Each call is synchronous: it
 * may wait up to 10 ms for an input buffer, then drains the output without waiting. After
 * release() the next frame builds a new codec.
 */
package com.zallerix.kostina.DisplayManager;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.nio.ByteBuffer;

/**
 * H.264 decoding through Android's MediaCodec, rendering to the given surface.
 */
public class LuHardwareDecoder {

    public String TAG = "LuHardwareDecoder";
    private final Surface mSurface;
    private MediaCodec mCodec = null;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public LuHardwareDecoder(Surface surface) {
        this.mSurface = surface;
    }

    /**
     * Feeds one H.264 access unit; the codec is created on the first frame.
     */
    public void onFrameDecod(byte[] frame, int width, int height) {
        try {
            if (mCodec == null) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                mCodec.configure(format, mSurface, null, 0);
                mCodec.start();
            }

            // If no input buffer frees within 10 ms, the frame is dropped.
            int inIndex = mCodec.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer input = mCodec.getInputBuffer(inIndex);
                input.clear();
                input.put(frame);
                // The presentation time is the arrival time in microseconds, the unit MediaCodec
                // uses.
                mCodec.queueInputBuffer(inIndex, 0, frame.length, System.nanoTime() / 1000, 0);
            }

            int outIndex;
            // Negative results, such as try-again-later or output-format-changed, end the drain.
            while ((outIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 0)) >= 0) {
                // Output is rendered only when a surface was given; with a null surface it is
                // discarded.
                mCodec.releaseOutputBuffer(outIndex, mSurface != null);
            }
        } catch (Exception e) {
            ZALLERIX_LogUtil.d(TAG, "decode failed: " + e.toString());
        }
    }

    public void release() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                ZALLERIX_LogUtil.d(TAG, "stop failed: " + e.toString());
            }
            mCodec.release();
            mCodec = null;
        }
    }
}
