/*
 * Holds one local media file's data on top of the ZALLERIX_BasicFileModel fields and builds the
 * display strings for date, time and size from the raw timestamp and byte count when it is
 * constructed. It also derives the path of a converted MP4 file and loads GPS info lazily, at most
 * once.
 */
package com.zallerix.kostina.DataCenter;

import com.zallerix.kostina.Tools.ZALLERIX_DateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.util.Date;

public class ZALLERIX_LocalFileModel extends ZALLERIX_BasicFileModel{

    public ZALLERIX_GPSInfoModel gpsModel; //GPS info of video

    //some calculated info
    public String convertMP4Path = null;
    /**************** parsing info************************/

    private boolean bDidLoadGPS = false;

    public ZALLERIX_LocalFileModel(String fileID, String fileName, String filePath
            , String previewPath, long timecode, String duration
            , long fileSize, int filetype) {
        this.fileID = fileID;
        this.fileName = fileName;
        this.filePath = filePath;
        this.previewPath = previewPath;
        // Date reads timecode as epoch milliseconds. fileTime is formatted as "yyyy-MM-dd
        // HH:mm:ss", and fileDate keeps its first 10 characters, the yyyy-MM-dd part.
        Date date = new Date(timecode);

        this.timestamp = date.getTime();
        this.fileTime = ZALLERIX_DateUtil.parseDateToStr(date,"yyyy-MM-dd HH:mm:ss");
        this.fileDate = fileTime.substring(0,10);
        this.duration = duration;
        this.fileSize = fileSize;
        this.filetype = filetype;
        this.fileSizeStr = ZALLERIX_Utils.stringFromBytes(fileSize);

        checkConvertPath();
    }

    public void parseGPSInfo(){
        // The flag is set even for photos, so later calls do nothing; for a photo, gpsModel stays
        // null.
        if(!bDidLoadGPS){
            if (filetype != ZALLERIX_FileType_photos) {
                gpsModel = ZALLERIX_GPSInfoModel.gpsModelWithFilePath(filePath);
            }
        }
        bDidLoadGPS = true;
    }

    public long getHeaderID(){
        // Removing the dashes turns a fileDate of yyyy-MM-dd into the number yyyyMMdd.
        return Long.parseLong(fileDate.replace("-",""));
    }

    public void checkConvertPath() {
        // convertMP4Path defaults to filePath. For a .TS, .ts, .MOV or .mov ending, String.replace
        // swaps every occurrence of that extension for ".MP4", so "/v/clip.mov" becomes
        // "/v/clip.MP4".
        convertMP4Path = filePath;
        if (filePath.endsWith(".TS")
                || filePath.endsWith(".ts")
                || filePath.endsWith(".MOV")
                || filePath.endsWith(".mov")) {
            if (filePath.endsWith(".TS")) {
                convertMP4Path = filePath.replace(".TS", ".MP4");
            } else if (filePath.endsWith(".ts")) {
                convertMP4Path = filePath.replace(".ts", ".MP4");
            } else if (filePath.endsWith(".MOV")) {
                convertMP4Path = filePath.replace(".MOV", ".MP4");
            } else if (filePath.endsWith(".mov")) {
                convertMP4Path = filePath.replace(".mov", ".MP4");
            }
        }
    }

}
