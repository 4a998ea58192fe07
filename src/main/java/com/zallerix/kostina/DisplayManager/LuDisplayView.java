package com.zallerix.kostina.DisplayManager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import mykj.ppcstool.com.LuMediaDecoder;

/**
 * One display slot of a DisplayManagerView: keeps the latest decoded frame as a Bitmap and draws
 * it into the rectangle its owner gives it.
 */
public class LuDisplayView {

    private final View mOwner;
    private final Object mFrameLock = new Object();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap = null;
    private byte[] mRGBBuf = null;
    private int[] mPixels = null;
    private boolean bHasFrame = false;

    public LuDisplayView(View owner) {
        this.mOwner = owner;
    }

    /**
     * Called on the decode thread with one I420 frame. The app always passes orientation 0
     * (upright), which is the only one drawn.
     */
    public void displayVideo(byte[] yuv, int width, int height, int orientation) {
        // Buffers are reused and reallocated only when the pixel count changes. Example: 1280x720
        // needs 921600 ints and 2764800 RGB bytes.
        int count = width * height;
        if (mRGBBuf == null || mRGBBuf.length != count * 3) {
            mRGBBuf = new byte[count * 3];
            mPixels = new int[count];
        }
        // On a negative result the previous frame stays on show.
        if (LuMediaDecoder.convertYUV2RGB(yuv, width, height, mRGBBuf) < 0) {
            return;
        }
        // R,G,B bytes per pixel -> ARGB ints
        for (int i = 0, j = 0; i < count; i++, j += 3) {
            mPixels[i] = 0xFF000000 | ((mRGBBuf[j] & 0xFF) << 16) | ((mRGBBuf[j + 1] & 0xFF) << 8) | (mRGBBuf[j + 2] & 0xFF);
        }

        // The lock keeps the UI thread's draw from using a bitmap that is being replaced or
        // filled.
        synchronized (mFrameLock) {
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
            bHasFrame = true;
        }
        // postInvalidate because this runs off the UI thread.
        mOwner.postInvalidate();
    }

    /**
     * Stops drawing the last frame; the slot shows the owner's background.
     */
    public void clear() {
        synchronized (mFrameLock) {
            bHasFrame = false;
        }
        mOwner.postInvalidate();
    }

    void draw(Canvas canvas, Rect dst) {
        synchronized (mFrameLock) {
            // A cleared slot draws nothing.
            if (bHasFrame) {
                canvas.drawBitmap(mBitmap, null, dst, mPaint);
            }
        }
    }
}
