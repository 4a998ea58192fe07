package com.zallerix.kostina.DisplayManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One media frame on its way from the RTSP reader to the decode thread.
 */
public class LuMediaObject {

    // Frame numbers increase across all objects, so a gap shows that frames were dropped.
    private static final AtomicLong sFrameCounter = new AtomicLong(0);

    public byte[] mediadata = null;
    public int length = 0;
    public int width = 0;
    public int height = 0;
    public String codec = null;
    public boolean isVideo = true;
    public long timestamp = 0;   // milliseconds
    public long framenum = 0;
    private boolean bKeyFrame = false;

    public LuMediaObject(byte[] data, int length, int width, int height, String codec, boolean isVideo, boolean isKeyFrame) {
        // The reader reuses one buffer for every frame, so the payload is copied here.
        this.mediadata = new byte[length];
        System.arraycopy(data, 0, this.mediadata, 0, length);
        this.length = length;
        this.width = width;
        this.height = height;
        this.codec = codec;
        this.isVideo = isVideo;
        this.bKeyFrame = isKeyFrame;
        // This is the arrival time on this device, not a stream time.
        this.timestamp = System.currentTimeMillis();
        // Counting starts at 0 for the first object in the process.
        this.framenum = sFrameCounter.getAndIncrement();
    }

    public boolean isKeyFrame() {
        return bKeyFrame;
    }
}
