/*
 * Stand-in for the native decoder in libLuMediaDecoder behind mykj.ppcstool.com.LuMediaDecoder
 * (a Robolectric shadow; the library is served by no registry). The camera stand-in sends raw
 * I420 pictures, so "decoding" hands a frame through with the size the stream gave it;
 * convertYUV2RGB converts for real; convertTSFile rewrites a camera video file (SampleMedia's
 * layout) as the MP4 copy the app plays and shares.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mykj.ppcstool.com.LuMediaDecoder;

@Implements(value = LuMediaDecoder.class, isInAndroidSdk = false)
public class ShadowLuMediaDecoder {

    /** One decoder per media id: the last decoded picture. */
    private static final class Decoder {
        byte[] yuv = null;
        int width = 0;
        int height = 0;
    }

    private static final Map<String, Decoder> sDecoders = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int initDecoder(String strMedia, int nMediaCode) {
        sDecoders.put(strMedia, new Decoder());
        return 0;
    }

    @Implementation
    protected static void deinitDecoder(String strMedia) {
        sDecoders.remove(strMedia);
    }

    /**
     * data is one I420 picture of width x height (the values getMediaData gave the frame).
     * Returns the picture size, or -1 when there is no decoder or the data is not a picture of
     * that size.
     */
    @Implementation
    protected static int decodeVideo(String strMedia, byte[] data, int width, int height) {
        Decoder decoder = sDecoders.get(strMedia);
        int size = width * height * 3 / 2;
        if (decoder == null || width <= 0 || height <= 0 || data.length != size) {
            return -1;
        }
        synchronized (decoder) {
            decoder.yuv = data.clone();
            decoder.width = width;
            decoder.height = height;
        }
        return size;
    }

    @Implementation
    protected static int getYUBBufferSize(String strMedia) {
        Decoder decoder = sDecoders.get(strMedia);
        if (decoder == null) {
            return 0;
        }
        synchronized (decoder) {
            return decoder.yuv == null ? 0 : decoder.yuv.length;
        }
    }

    @Implementation
    protected static int getYUVBuffer(String strMedia, int[] arrayWidth, int[] arrayHeight, byte[] YuvData) {
        Decoder decoder = sDecoders.get(strMedia);
        if (decoder == null) {
            return -1;
        }
        synchronized (decoder) {
            if (decoder.yuv == null || YuvData.length < decoder.yuv.length) {
                return -1;
            }
            System.arraycopy(decoder.yuv, 0, YuvData, 0, decoder.yuv.length);
            arrayWidth[0] = decoder.width;
            arrayHeight[0] = decoder.height;
            return decoder.yuv.length;
        }
    }

    /**
     * I420 (BT.601, video range) to RGB: rgb_buffer gets image_width * image_height * 3 bytes,
     * R, G, B per pixel, rows top to bottom. Returns 0, or -1 when a buffer is too small.
     */
    @Implementation
    protected static int convertYUV2RGB(byte[] yuv_buffer, int image_width, int image_height, byte[] rgb_buffer) {
        int count = image_width * image_height;
        if (yuv_buffer.length < count * 3 / 2 || rgb_buffer.length < count * 3) {
            return -1;
        }
        int uOffset = count;
        int vOffset = count + count / 4;
        for (int y = 0; y < image_height; y++) {
            for (int x = 0; x < image_width; x++) {
                int ci = (y / 2) * (image_width / 2) + x / 2;
                int c = (yuv_buffer[y * image_width + x] & 0xFF) - 16;
                int d = (yuv_buffer[uOffset + ci] & 0xFF) - 128;
                int e = (yuv_buffer[vOffset + ci] & 0xFF) - 128;
                int o = (y * image_width + x) * 3;
                rgb_buffer[o] = clip((298 * c + 409 * e + 128) >> 8);
                rgb_buffer[o + 1] = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
                rgb_buffer[o + 2] = clip((298 * c + 516 * d + 128) >> 8);
            }
        }
        return 0;
    }

    private static byte clip(int v) {
        return (byte) Math.max(0, Math.min(255, v));
    }

    /**
     * Rewrites a camera video file as an MP4 (brand mp42) with the same header, GPS records and
     * pictures. outputVideo is the source kind (0 TS, 1 MOV); the camera stand-in's files share
     * one layout, so it changes nothing here. Returns 0, or -1 when the source is not such a file.
     */
    @Implementation
    protected static int convertTSFile(String pPathFile, String pNewPathFile, int outputVideo) {
        File out = new File(pNewPathFile);
        try {
            LinkedHashMap<String, byte[]> boxes = SampleMedia.readBoxes(Files.readAllBytes(new File(pPathFile).toPath()));
            byte[] luvh = boxes.get("luvh");
            byte[] mdat = boxes.get("mdat");
            if (boxes.get("moov") == null || luvh == null || mdat == null) {
                return -1;
            }
            ByteBuffer header = ByteBuffer.wrap(luvh);
            int width = header.getInt();
            int height = header.getInt();
            header.getInt();
            int frames = header.getInt();
            if ((long) frames * width * height * 3 / 2 != mdat.length) {
                return -1;
            }
            boxes.remove("ftyp");
            Files.write(out.toPath(), SampleMedia.file("mp42", boxes));
            return 0;
        } catch (IOException | RuntimeException e) {
            out.delete();
            return -1;
        }
    }

    @Resetter
    public static void reset() {
        sDecoders.clear();
    }
}
