/*
 * Binds a native library, loaded when the class is initialised, whose instance method takes input
 * and output file paths as byte arrays plus a container code.
 */
package com.rensabex.gps;

public class GPSAnalysis {

    static {
        System.loadLibrary("lugps");
    }

    /**
     * Container codes for iVideoType: 0 is MOV, 1 is MP4, 2 is TS.
     */
    public static final int g_lu_gps_video_type_mov = 0;
    public static final int g_lu_gps_video_type_mp4 = 1;
    public static final int g_lu_gps_video_type_ts = 2;

    /**
     * @param pPathFile       路径
     * @param pPathOutputFile 输出路径
     * @param iVideoType      视频类型
     */
    public native int StartVideoAnalysis(byte[] pPathFile, byte[] pPathOutputFile, int iVideoType);
}
