/*
 * Static bindings for reading media from an RTSP URL, loading the same native library as
 * LuMediaDecoder; a second load of an already loaded library does nothing.
 */
package mykj.ppcstool.com;

public class LuRtspPlayer {

    static {
        try {
            System.loadLibrary("LuMediaDecoder");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 10 to 12 separate key video frames, other video frames and audio.
     */
    public final static int LuRtspMediaType_video_keyframe = 10;
    public final static int LuRtspMediaType_video_pframe = 11;
    public final static int LuRtspMediaType_audio = 12;


    //  从rtsp协议url获取数据
    public static native int openRtspUrl(String url, int modeId);
    public static native int getMediaData(int width[],int height[],int type[],byte []data);
    public static native int doCloseRtsp();
    public static native int closeRtsp();
    public static native String getVersion();


}
