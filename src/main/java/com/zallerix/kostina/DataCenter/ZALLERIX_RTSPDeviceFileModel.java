/*
 * Describes one file on the camera and where it goes on the phone. The constructor reformats the
 * camera's time, formats the size and picks the image or video folder by file type. It also marks
 * the file as downloaded when the local file database knows its ID. checkDownloadState and
 * checkFileName adjust that state and the target name before a download. updateDownloadSize turns
 * received bytes into a progress share.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.Tools.ZALLERIX_DateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;

import java.util.Date;

public class ZALLERIX_RTSPDeviceFileModel extends ZALLERIX_BasicFileModel {

	public String targetPath;
	public String tempPath;
	public String devicePath;
	public String downloadURL;
	public String thumbURL;
	public String playPath;

	public long downloadedSize;
	public float downloadProgress;
	public int downloadState;

	public String targetFilename;

	public ZALLERIX_RTSPDeviceFileModel(Context context, String _fileName, long _fileSize, String fileTime, String _fileID, String duration, String fpath,
			String url, String thumb, String playPath, int filetype) {
		downloadedSize = 0;
		downloadProgress = 0;

		fileName = _fileName;

		// fileTime must be in yyyy/MM/dd HH:mm:ss form; it is written back with dashes, and
		// fileDate keeps its first ten characters, the date part.
		Date date = ZALLERIX_DateUtil.parseStrToDate(fileTime, "yyyy/MM/dd HH:mm:ss");
		this.timestamp = date.getTime();
		this.fileTime = ZALLERIX_DateUtil.parseDateToStr(date, "yyyy-MM-dd HH:mm:ss");
		this.fileDate = this.fileTime.substring(0, 10);

		fileSize = _fileSize;
		fileSizeStr = stringFromBytes(fileSize);

		fileID = _fileID;
		this.duration = duration;
		this.downloadURL = url;
		this.thumbURL = thumb;
		this.devicePath = fpath;
		this.playPath = playPath;

		this.filetype = filetype;
		if (ZALLERIX_LocalFileDB.getInstance(context).isDataExistsForFileID(fileID)) {
			downloadState = ZALLERIX_NVTGlobalHeader.LuDownloadState_succeed;
		}else {
			downloadState = ZALLERIX_NVTGlobalHeader.LuDownloadState_none;
		}

		targetFilename = baseName(fileName);
		if (this.filetype == ZALLERIX_FileType_photos) {
			targetPath = ZALLERIX_FileManager.IMAGE_FILE_PATH + targetFilename;
		}else {
			targetPath = ZALLERIX_FileManager.VIDEO_FILE_PATH + targetFilename;
		}
		
		tempPath = ZALLERIX_FileManager.TMP_FILE_PATH + targetFilename;
		previewPath = ZALLERIX_FileManager.THUMB_FILE_PATH + targetFilename;
	}
	
	/**
	 * A file marked as succeeded is checked again; if the database no longer knows its ID, it
	 * returns to not downloaded with its counters reset.
	 */
	public void checkDownloadState() {
		//由于有可能删除下载好的文件，所以如果标记为下载完成，要检测所标记的目标是否存在，如果不存在就需要重新下载
		if (downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_succeed) {
			if (!ZALLERIX_LocalFileDB.getInstance(null).isDataExistsForFileID(fileID)) {
				this.downloadState = ZALLERIX_NVTGlobalHeader.LuDownloadState_none;
				this.downloadedSize = 0;
				this.downloadProgress = 0;
			}
		}
	}
	
	/**
	 * Acts only on a file not yet downloaded whose target already exists. It tries name(1).ext up
	 * to name(9).ext in the same folder and takes the first free name, e.g. CLIP.MP4 becomes
	 * CLIP(1).MP4. If all nine names exist, the target stays unchanged.
	 */
	public void checkFileName() {
		if (downloadState != ZALLERIX_NVTGlobalHeader.LuDownloadState_none) {
			return;
		}
		if (!ZALLERIX_FileManager.isExist(targetPath)) {
			//不存在重名的文件，不用做任何改变
			return;
		}
		String name = baseName(this.fileName);
		int dotIndex = name.lastIndexOf(".");
		String preName = name.substring(0, dotIndex);
		String filetype = name.substring(dotIndex + 1, name.length());
		String newFileName = null;
		String newFilePath = null;
		
		//做一个安全保护，最多尝试9个后缀
		int index = 1;
		while (index < 10) {
			newFileName = String.format("%s(%d).%s", preName, index, filetype);
			if (this.filetype == ZALLERIX_FileType_photos) {
				newFilePath = ZALLERIX_FileManager.IMAGE_FILE_PATH + newFileName;
			}else {
				newFilePath = ZALLERIX_FileManager.VIDEO_FILE_PATH + newFileName;
			}
			if (!ZALLERIX_FileManager.isExist(newFilePath)) {
				//文件不存在，说明这个就是新的文件名和路径
				this.targetPath = newFilePath;
				this.targetFilename = newFileName;
				break;
			}
			index ++;
		}
	}
	
	/**
	 * Keeps what follows the last "/" and then the last "\", so both A\B/C.JPG and A/B\C.JPG give
	 * C.JPG.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		String base = name.substring(name.lastIndexOf('/') + 1);
		return base.substring(base.lastIndexOf('\\') + 1);
	}

	/**
	 * Adds a chunk and returns the new share, capped at 1 once more than fileSize bytes have
	 * arrived; e.g. chunks of 300 and 200 on a 1000-byte file give 0.3 and then 0.5.
	 */
	public float updateDownloadSize(long size) {
		downloadedSize += size;
		if (downloadedSize <= fileSize) {
			downloadProgress = (float)downloadedSize / (float)fileSize;
		}else {
			//这边主要是保护，文件大小
			downloadProgress = (float)1;
		}
		return downloadProgress;
	}
}
