/*
 * Static file helpers for the app's local storage. The static path fields start null and must be
 * assigned before initLocalDir creates those directories or getIdentifyPath builds a path from
 * TMP_FILE_PATH. Deletion goes from deletePath to deleteFile or to the recursive deleteDirectory.
 * The thumbnail makers decode an image or grab a video frame and pass it to saveBitmap, which
 * writes a JPEG beside the source with a .thumb suffix. saveFileToDCIMCamera publishes a file to
 * the public DCIM gallery, and upZipFile extracts an archive with each entry checked by
 * isWithinDir and placed by getRealFileName. Most methods report failure by returning false, null
 * or 0 and logging through ZALLERIX_LogUtil rather than throwing.
 */
package com.zallerix.kostina.Tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZALLERIX_FileManager {

    public static final String TAG = "ZALLERIX_FileManager";

    /**
     * Directory roots shared by every caller of this class; new File with a null path throws
     * NullPointerException, so these must be set before initLocalDir runs.
     */
    public static String IMAGE_FILE_PATH;
    public static String VIDEO_FILE_PATH;
    public static String GPS_FILE_PATH;
    public static String TMP_FILE_PATH;
    public static String FIRMWARE_FILE_PATH;
    public static String APP_LOG_PATH;
    public static String THUMB_FILE_PATH;

    /**
     * Creates each of the seven directories that is missing and logs the mkdirs result, then asks
     * the media scanner to scan the video directory; failing to create one directory does not stop
     * the others.
     */
    public static void initLocalDir(Context context) {
        ///图片目录
        File imageLocalDir = new File(IMAGE_FILE_PATH);
        if (false == imageLocalDir.exists()) {
            boolean isSuccess = imageLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, IMAGE_FILE_PATH + " mkdirs result:" + isSuccess);
        }
        ///视频目录
        File videoLocalDir = new File(VIDEO_FILE_PATH);
        if (false == videoLocalDir.exists()) {
            boolean isSuccess = videoLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, VIDEO_FILE_PATH + " mkdirs result:" + isSuccess);
        }
        ///GPS目录
        File gpsLocalDir = new File(GPS_FILE_PATH);
        if (false == gpsLocalDir.exists()) {
            boolean isSuccess = gpsLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, GPS_FILE_PATH + " mkdirs result:" + isSuccess);
        }
        ///tmp目录
        File tmpLocalDir = new File(TMP_FILE_PATH);
        if (false == tmpLocalDir.exists()) {
            boolean isSuccess = tmpLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, TMP_FILE_PATH + " mkdirs result:" + isSuccess);
        }
        ///固件目录
        File firmwareLocalDir = new File(FIRMWARE_FILE_PATH);
        if (false == firmwareLocalDir.exists()) {
            boolean isSuccess = firmwareLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, FIRMWARE_FILE_PATH + " mkdirs result:" + isSuccess);
        }
        ///应用日志目录
        File logLocalDir = new File(APP_LOG_PATH);
        if (false == logLocalDir.exists()) {
            boolean isSuccess = logLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, APP_LOG_PATH + " mkdirs result:" + isSuccess);
        }
        ///缩略图目录
        File thumbLocalDir = new File(THUMB_FILE_PATH);
        if (false == thumbLocalDir.exists()) {
            boolean isSuccess = thumbLocalDir.mkdirs();
            ZALLERIX_LogUtil.i(TAG, THUMB_FILE_PATH + " mkdirs result:" + isSuccess);
        }

        // Exceptions from building the Uri or sending the broadcast are swallowed, so this step
        // never makes initLocalDir fail.
        try {
            
            //通知系统相册刷新
            Uri uri = Uri.fromFile(videoLocalDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
        }
    }

    /**
     * Refuses null, one-character paths and the root "/" before touching the filesystem, then
     * picks file or directory deletion; for example "a" or "/" returns false at once, and a path
     * that does not exist also returns false.
     */
    public static boolean deletePath(String path) {
        if (path == null || path.length() < 2 || path.equals("/")) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * Deletes children depth first and then the directory itself, returning true only if every
     * delete succeeded; the loop stops at the first failure and leaves the remaining entries in
     * place.
     */
    public static boolean deleteDirectory(String dirPath) {

        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();

        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                ZALLERIX_LogUtil.i("删除目录", files[i].getAbsolutePath() + " 成功");
                if (flag == false) {
                    break;
                }
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (flag == false) {
                    break;
                }
            }
        }

        // The directory can only be removed once it is empty, which is why it is deleted after the
        // loop.
        if (flag == true) {
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true only for an existing regular file that delete() removed; empty input or a
     * directory path gives false.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file;
        try {
            file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return file.isFile() && file.exists() && file.delete();
    }

    /**
     * Creates an empty file, making any missing parent directories first; returns false if
     * something already exists at that path or creation fails.
     */
    public static boolean createFile(String destFileName) {
        File file = new File(destFileName);
        if (file.exists()) {
            ZALLERIX_LogUtil.i(TAG, "目标文件已存在" + destFileName);
            return false;
        }

        if (file.isDirectory()) {
            ZALLERIX_LogUtil.i(TAG, "目标文件不能为目录！");
            return false;
        }
        // 创建目标文件所在目录
        if (!file.getParentFile().exists()) {
            // 目标文件所在目录不存在
            ZALLERIX_LogUtil.i(TAG, "目标文件所在目录不存在，准备创建它！");
            if (!file.getParentFile().mkdirs()) {
                // 创建目标文件所在目录失败
                ZALLERIX_LogUtil.i(TAG, "创建目标文件所在的目录失败！");
                return false;
            }
        }

        // 创建目标文件
        try {
            // createNewFile returns false if a file appeared at the path in the meantime, and that
            // case is reported as a failure.
            if (file.createNewFile()) {
                ZALLERIX_LogUtil.i(TAG, "创建文件成功:" + destFileName);
                return true;
            }
            else {
                ZALLERIX_LogUtil.i(TAG, "创建文件失败！");
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            ZALLERIX_LogUtil.i(TAG, "创建文件失败！" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false both when the directory already exists and when mkdirs fails, so callers
     * cannot tell these cases apart; createTempFile calls it only after finding that the directory
     * is missing.
     */
    public static boolean createDirectory(String path) {
        String dirPath = path;
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File dirFile = new File(dirPath);
        if (dirFile.exists()) {
            return false;
        }
        boolean isSuccess = dirFile.mkdirs();
        ZALLERIX_LogUtil.d(TAG, "createDir: " + (isSuccess ? "成功" : "失败") + " " + dirPath);
        return isSuccess;
    }

    /**
     * Returns the canonical path of a new empty temp file, or null on failure; a null dirPath uses
     * the JVM default temp directory, and otherwise the directory is created if missing.
     */
    public static String createTempFile(String prefix, String suffix, String dirPath) {
        File result = null;
        if (dirPath == null) {
            try {
                result = File.createTempFile(prefix, suffix);
                // 默认临时文件目录
                return result.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                ZALLERIX_LogUtil.i(TAG, "创建临时文件失败：" + e.getMessage());
                return null;
            }
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            boolean isSuccess = createDirectory(dirPath);
            if (!isSuccess) {
                ZALLERIX_LogUtil.i(TAG, "创建临时文件失败，不能创建临时文件所在的目录！");
                return null;
            }
        }
        try {
            result = File.createTempFile(prefix, suffix, dir);
            return result.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            ZALLERIX_LogUtil.i(TAG, "创建临时文件失败!" + e.getMessage());
            return null;
        }
    }

    /**
     * True only for a non-empty path that exists, whether a file or a directory; exceptions are
     * logged and yield false.
     */
    public static boolean isExist(String path) {
        try {
            if (path != null && !path.equals("")) {
                File file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            ZALLERIX_LogUtil.e(TAG, "isExist() : " + e);
        }
        return false;
    }

    /**
     * Returns the byte length of a regular file and 0 for a directory, a missing path or any
     * exception, so a result of 0 does not tell an empty file from an error.
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // 目录不计算大小
                if (file.isFile()) {
                    size = file.length();
                }
            }
        }
        catch (Exception e) {
        }
        return size;
    }

    /**
     * Joins two path parts with one "/" at the seam, as long as newPathComponent has no leading
     * slash: ("/a", "b") and ("/a/", "b") both give "/a/b". A null or empty basePath returns null.
     */
    public static String appendingPathComponent(String basePath, String newPathComponent) {
        if (basePath == null || basePath.length() < 1) {
            return null;
        }
        
        String pathSeparator = basePath.substring(basePath.length() - 1, basePath.length());
        String res = basePath + "/" + newPathComponent;
        if (pathSeparator.equals("/")) {
            res = basePath + newPathComponent;
        }
        
        return res; 
    }
    
    /**
     * Strips trailing slashes and returns the last segment, so "/sd/dcim/" gives "dcim". A path
     * made only of slashes becomes empty, and split on an empty string yields one empty element,
     * so the result is "".
     */
    public static String lastPathComponent(String filePath) {
        if (filePath == null) {
            return null;
        }
        while (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        String[] paths = filePath.split("/");
        if (paths.length > 0) {
            return paths[paths.length - 1];
        }
        return null;
    }


    /**
     * Matches by suffix only, in all-lower or all-upper case, so a mixed-case ending such as
     * ".Mp4" is not recognised.
     */
    public static boolean isVideo(String filename) {
        return filename.endsWith(".mp4") || filename.endsWith(".MP4") || filename.endsWith(".mov") ||
               filename.endsWith(".MOV") || filename.endsWith(".avi") || filename.endsWith(".AVI") ||
               filename.endsWith(".ts") || filename.endsWith(".TS");
    }

    /**
     * Uses the same suffix rule as isVideo, here for JPEG and PNG names.
     */
    public static boolean isImage(String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".JPG") || filename.endsWith(".jpeg") ||
               filename.endsWith(".JPEG") || filename.endsWith(".png") || filename.endsWith(".PNG");
    }


    /**
     * Writes a JPEG thumbnail next to the image as path + ".thumb", scaled down by an integer
     * divisor so that its height ends near 120 pixels.
     */
    public static boolean createPicThumb(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        // 获取原始图片
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        // One integer divisor for both sides keeps the aspect ratio roughly: a 4000x3000 image
        // gives h = 25 and a 160x120 thumbnail, while an image under 240 pixels tall gets divisor
        // 1 and keeps its size.
        int h = Math.max(bitmap.getHeight() / 120, 1);
        // 生成新的图片
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / h, bitmap.getHeight() / h, true);
        return ZALLERIX_FileManager.saveBitmap(newBitmap, path + ".thumb");
    }


    /**
     * Grabs a MINI_KIND frame from the video and saves it as path + ".thumb"; if
     * createVideoThumbnail returns null, saveBitmap returns false.
     */
    public static boolean createRecThumb(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        //获取视频文件截图 path：视频文件的路径
        //MINI_KIND: 512 * 384，MICRO_KIND: 96 * 96
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return ZALLERIX_FileManager.saveBitmap(bitmap, path + ".thumb");
    }

    /**
     * Writes a JPEG at full quality whatever the extension of path.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 100);
    }

    /**
     * Replaces any existing file at path and writes the bitmap as JPEG at the given quality, from
     * 0 to 100; returns false for null input or any exception.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns the duration in whole seconds, truncated from the millisecond metadata (61999 ms
     * gives 61). It returns 0 if the file cannot be opened or has no duration tag, since
     * parseInt(null) throws. The finally block releases the retriever even when parsing fails.
     */
    public static int getLocalVideoDuration(String videoPath) {

        int duration = 0;
        try {
            /*====================================
                 * 获取视频时长  MediaMetadataRetriever
                 * =====================================*/
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            ZALLERIX_LogUtil.d(TAG, "videoPath: " + videoPath);
            try (FileInputStream in = new FileInputStream(new File(videoPath).getAbsolutePath())) {
                retr.setDataSource(in.getFD());
                String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(毫秒)
                duration = Integer.parseInt(time) / 1000;
            } finally {
                retr.release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Returns the frame that getFrameAtTime picks when given no time, or null if the source cannot
     * be read.
     */
    public static Bitmap getMp4Bitmap(String path) {
        Bitmap bitmap = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
            retriever.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Builds the path of a marker file inside TMP_FILE_PATH; the file is not created here and
     * context is not used.
     */
    public static File getIdentifyPath(Context context) {
        String path = TMP_FILE_PATH + "/.donotdelete.mykj";
        return new File(path);
    }

    /**
     * Looks up the MIME type from the file name's extension in the JDK file name map, which
     * returns null for unknown extensions.
     */
    public static String getMimeType(File f) {
        ZALLERIX_LogUtil.d(TAG, "filename: " + f.getName() + " type = " + URLConnection.getFileNameMap().getContentTypeFor(f.getName()));
        return URLConnection.getFileNameMap().getContentTypeFor(f.getName());
    }

    /**
     * Copies a file into public DCIM so the gallery shows it. On API 29 and later it inserts a
     * MediaStore row under DCIM, in the video or image collection as chosen by isVideo, and
     * streams the bytes into that row. Below 29 it copies the file into DCIM/Camera if that folder
     * exists, otherwise into DCIM, and then runs a media scan on the copy.
     */
    public static void saveFileToDCIMCamera(Context context,File file)
    {
        String type = getMimeType(file);
        if(Build.VERSION.SDK_INT >= 29)
        {
            String filename = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, type);
            ContentResolver resolver = context.getContentResolver();
            Uri uri;
            if(isVideo(file.getName()))
            {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }



            // insert returns null when the provider rejects the row, and nothing is copied in that
            // case.
            if (uri == null) {
                ZALLERIX_LogUtil.d(TAG, "图片保存失败");
                return;
            }

            try (OutputStream os = resolver.openOutputStream(uri);
                 FileInputStream in = new FileInputStream(file)) {
                // android.os.FileUtils.copy exists only from API 29, which this branch ensures.
                FileUtils.copy(in, os);
                ZALLERIX_LogUtil.d(TAG, "图片保存成功");
            } catch (IOException e) {
                e.printStackTrace();
                // the entry inserted above would stay empty in the gallery
                resolver.delete(uri, null, null);
            }
        }else {
            String dcim1Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            // 检查各系统下面camera名目是否存在
            ZALLERIX_LogUtil.d("FileUtil", dcim1Path);
            // The result is ignored, since false also means that DCIM already exists.
            ZALLERIX_FileManager.createDirectory(dcim1Path);
            String cameraPath = dcim1Path + "/Camera";
            ZALLERIX_LogUtil.d("FileUtil", cameraPath);
            if (new File(cameraPath).exists())
                dcim1Path = cameraPath;
            copyFile(file, new File(dcim1Path + "/" + file.getName()));
            MediaScannerConnection.scanFile(context, new String[]{new File(dcim1Path + "/" + file.getName()).getPath()}, null, null);
        }
    }


    // 复制文件
    public static void copyFile(File sourceFile, File targetFile) {
        // Copying a file onto itself is skipped, because opening the output stream would truncate
        // the source before it is read.
        if(sourceFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {return;}
        // IO errors are printed and swallowed, so callers get no signal that the copy failed or is
        // partial.
        try (// 新建文件输入流
             FileInputStream input = new FileInputStream(sourceFile);
             // 新建文件输出流
             FileOutputStream output = new FileOutputStream(targetFile)) {
            // 缓冲数组
            byte[] b = new byte[1024];
            int len;
            while ((len = input.read(b)) >= 0) {
                output.write(b, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Extracts every entry of the zip at zipPath under dirPath and returns false at the first
     * entry that resolves outside dirPath or cannot be written; entries extracted before that
     * point stay on disk.
     */
    public static boolean upZipFile(String zipPath, String dirPath){
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false ;
        }

        for(Enumeration<?> entries = zf.entries(); entries.hasMoreElements();){
            ZipEntry entry = ((ZipEntry)entries.nextElement());
            // The canonical-path check rejects names such as "../x" that would land outside
            // dirPath; backslashes are converted first so that the checked path matches the one
            // getRealFileName builds.
            if (!isWithinDir(dirPath, new File(dirPath, entry.getName().replace("\\", "/")))) {
                return false;
            }
            if(entry.isDirectory()){ //创建文件夹
                // Plain concatenation, so dirPath needs a trailing separator for directory entries
                // to land inside it; mkdir makes only one level.
                String dirstr = dirPath+ entry.getName();
                dirstr.trim();
                File file = new File(dirstr);
                file.mkdir();
                continue;
            }

            // getRealFileName creates any missing parent directories of the entry before its
            // output stream is opened.
            File des = getRealFileName(dirPath, entry.getName());

            //有些文件压缩时，会给出明确的文件夹名称。如这里的bar目录 zip://bar目录
            //解压时应获取到正确的文件路径。dirPath+File.separator+bar目录+File.separator+bar目录下的文件。
            //这里getRealFileName(dirPath, entry.getName())可以自行创建路径（目录）。

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(des);
            } catch (FileNotFoundException e) {
                return false;
            }
            OutputStream out = new BufferedOutputStream(fos);
            // try-with-resources closes both streams for each entry, so every file is flushed
            // before the next entry starts.
            try (out; InputStream in = new BufferedInputStream(zf.getInputStream(entry))) {
                int count;
                byte data[] = new byte[1024] ;
                while ((count=in.read(data,0,1024))!=-1) {
                    out.write(data,0,count); //输出文件
                }
            } catch (IOException e) {
                return false;
            }
        }
        try {
            zf.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Canonical paths resolve ".." and symlinks, so the prefix test compares real locations;
     * appending the separator keeps "/data/out2" from passing as inside "/data/out". An
     * IOException counts as outside.
     */
    private static boolean isWithinDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Converts backslashes, splits the name on "/", creates every directory segment under baseDir
     * and returns the File for the last segment. For example, ("/out", "a/b/c.txt") makes /out/a/b
     * and returns /out/a/b/c.txt, while a name without a slash goes directly into baseDir.
     */
    public static File getRealFileName(String baseDir, String absFileName){
        absFileName = absFileName.replace("\\", "/") ;
        String[] dirs = absFileName.split("/") ;
        File ret = new File(baseDir) ;
        if( dirs.length>1 ){
            for (int i = 0; i < dirs.length-1; i++) {
                ret = new File(ret, dirs[i]) ;
            }
            if(false == ret.exists() ){
                ret.mkdirs();
            }
            ret = new File(ret, dirs[dirs.length-1]);
            return ret ;
        }
        ret = new File(ret, absFileName) ;
        return ret ;
    }


}
