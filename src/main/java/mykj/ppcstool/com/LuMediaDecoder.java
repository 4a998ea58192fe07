/*
 * Static bindings to a native media library for TS file conversion, recording video and audio into
 * a file, decoding video and audio, encoding audio and converting YUV frames to RGB. Recording
 * calls each take a file string, starting with initVideoRecord and ending with closeVideoRecorder.
 * Decoding calls each take a media string, starting with initDecoder and ending with
 * deinitDecoder.
 */
package mykj.ppcstool.com;

public class LuMediaDecoder {

    static {
        try {
            System.loadLibrary("LuMediaDecoder");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio codec codes run from 0 to 5; G711A is 0 and G711U is 1.
     */
    public final static int LuAudioType_G711U = 1;
    public final static int LuAudioType_G711A = 0;
    public final static int LuAudioType_G726 = 2;
    public final static int LuAudioType_G729 = 3;
    public final static int LuAudioType_AAC = 4;
    public final static int LuAudioType_PCM = 5;

    /**
     * Video codec codes start at 10, so they never clash with the audio codes 0 to 5.
     */
    public final static int LuMediaType_H264 = 10;
    public final static int LuMediaType_MJPEG = 11;
    public final static int LuMediaType_MPEG4 = 12;
    public final static int LuMediaType_H265 = 13;

    public static native int convertTSFile(String pPathFile, String pNewPathFile, int outputVideo);

    public static native String getVersion();

    // 录像
    public static native int initVideoRecord(String strFile, String pathJpgFile, int vwidth, int vheight, int vframerate,
                                             int vbps,
                                             byte[] naludata, int naludatalen, int audioType, int audiosamspersecond);

    public static native int writeAudioData(String strFile, byte[] data, int length, long pts);

    public static native int writeVideoData(String strFile, byte[] data, int length, long pts, int isKeyFrame);

    public static native int getRecordingSecond(String strFile);

    public static native int closeVideoRecorder(String strFile);

    // Decode Video Audio
    public static native int initDecoder(String strMedia, int nMediaCode);

    public static native void deinitDecoder(String strMedia);

    public static native int decodeVideo(String strMedia, byte[] data, int width, int height);

    /**
     * Width and height are passed as arrays because a Java int argument cannot be written back,
     * while array elements set by native code can be read after the call.
     */
    public static native int getYUVBuffer(String strMedia, int[] arrayWidth, int[] arrayHeight, byte[] YuvData);

    public static native int getYUBBufferSize(String strMedia);

    public static native int decodeAudio(String strMedia, byte[] pInput, int pInputSize, int nCodeType, byte[] pOutput, int size);

    public static native int encodeAudio(String strMedia, byte[] pInput, int pInputSize, byte[] pOutput);

    public static native int convertYUV2RGB(byte[] yuv_buffer, int image_width, int image_height, byte[] rgb_buffer);

}
