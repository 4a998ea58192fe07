/*
 * Holds what a file list needs to know about one recorded video or photo: paths, date and time
 * strings, display size and duration, a type constant, and selection and lock flags. Static
 * helpers sort a path into image or video by its extension and turn a byte count into a size
 * label. The natural order puts the largest timestamp first, so sorting a list starts it with the
 * newest file.
 */
package com.zallerix.kostina.DataCenter;

public class ZALLERIX_BasicFileModel implements Comparable<ZALLERIX_BasicFileModel>{

	public final static int ZALLERIX_FileType_main_camera = 0;
	public final static int ZALLERIX_FileType_external_camera = 1;
	public final static int ZALLERIX_FileType_block_video = 2;
	public final static int ZALLERIX_FileType_parking = 3;
	public final static int ZALLERIX_FileType_photos = 4;
	
	public String fileID;
	public String fileName;
	public String filePath;
	public String fileDate;
	public String fileTime;
	public String previewPath;
	public String duration = "00:00";
	public String fileSizeStr = "0KB";
	public int filetype;
	public long fileSize = 0;
	public long timestamp = 0;
	public boolean checked = false; //是否被选中
	public boolean locked = false;// 是否为加锁文件
	public int positionInAdapter = -1;
	
	/**
	 * Matching is case-sensitive and only all-lower or all-upper suffixes count, so "a.Jpg" is
	 * neither an image here nor a video in isVideoFile.
	 */
	public static boolean isImageFile(String path) {
		return (path.endsWith(".jpg") || path.endsWith(".png")
				|| path.endsWith(".JPEG") || path.endsWith(".JPG")
				|| path.endsWith(".PNG") || path.endsWith(".jpeg"));
	}

	public static boolean isVideoFile(String path) {
		return ((path.endsWith(".mov") || path.endsWith(".mp4") || path
				.endsWith(".MOV")  || path.endsWith(".MP4") || path
				.endsWith(".TS") || path.endsWith(".ts") || path.endsWith(".AVI") || path.endsWith(".avi")));
	}
	
	/**
	 * Uses 1024-based steps rounded to whole units: 1536 gives "2 KB" and 5242880 gives "5 MB".
	 * The GB label has no space before its unit.
	 */
	public static String stringFromBytes(long byte_size) {
		if (byte_size < 1024)
			return byte_size + " B";
		if (byte_size >= 1024 && byte_size < 1024 * 1024)
			return String.format("%.0f KB", byte_size / 1024.0);
		if (byte_size >= 1024 * 1024 && byte_size < 1024 * 1024 * 1024)
			return String.format("%.0f MB", byte_size / (1024.0 * 1024));
		return String.format("%.0fGB", byte_size / (1024.0 * 1024 * 1024));
	}
	
	@Override
	public int compareTo(ZALLERIX_BasicFileModel another) {
		// Long.compare: casting the millisecond difference to int wrapped for gaps over ~25 days.
		return Long.compare(another.timestamp, timestamp);
	}
	
}
