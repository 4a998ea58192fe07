/*
 * Keeps metadata for local media files in one SQLite table, LocalFileModel, keyed by fileID,
 * through a shared instance from getInstance that opens LocalFilesInfo.db at version 1.
 * insertModel writes a model's fields into columns, and the query methods turn rows back into
 * models through getFileModel, which yields null for a row whose file is no longer on disk. The
 * delete methods remove a row and then the files on disk tied to it. The table is created in
 * onCreate, and any version change drops and recreates it, discarding all rows.
 */
package com.zallerix.kostina.DataCenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZALLERIX_LocalFileDB extends SQLiteOpenHelper {
    /**
     * Shared instance set by the first getInstance call and returned on every later call, so the
     * context passed later is not used.
     */
    private static ZALLERIX_LocalFileDB g_localFileDB = null;
    /**
     * Holds the full class name until the constructors call initDatabase, which cuts it to the
     * simple name used in log lines.
     */
    public String TAG = this.getClass().getName();

    private Context mContext = null;
    /****************** Data base info ************************/
    public String sqliteDBName = null;
    public int mVersion = 0;
    public ZALLERIX_LocalFileDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        // A null or empty name leaves sqliteDBName null.
        if (name != null && !name.equals("") ) {
            sqliteDBName = name;
        }
        mVersion = version;
        mContext = context;
        initDatabase();
    }

    public ZALLERIX_LocalFileDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        if (name != null && !name.equals("") ) {
            sqliteDBName = name;
        }
        mVersion = version;
        mContext = context;
        initDatabase();
    }
    public static ZALLERIX_LocalFileDB getInstance(Context context){
        if(g_localFileDB == null){
            g_localFileDB = new ZALLERIX_LocalFileDB(context,"LocalFilesInfo.db",null,1);
        }
        return g_localFileDB;
    }

    /**
     * Shortens TAG to the simple class name, so "a.b.ZALLERIX_LocalFileDB" becomes
     * "ZALLERIX_LocalFileDB"; a name with no dot keeps the full name.
     */
    public void initDatabase(){
        String name = this.getClass().getName();
        int idx = name.lastIndexOf(".");
        if(idx > 0){
            TAG = name.substring(idx + 1);
        }
    }

    public void insertModel(ZALLERIX_LocalFileModel localFileModel){

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // The model's timestamp goes into column timecode and its duration into videoDuration;
        // these names must match onCreate and getFileModel.
        values.put("fileID",localFileModel.fileID);
        values.put("fileName",localFileModel.fileName);
        values.put("filePath",localFileModel.filePath);
        values.put("previewPath",localFileModel.previewPath);
        values.put("timecode",localFileModel.timestamp);
        values.put("videoDuration",localFileModel.duration);
        values.put("fileSize",localFileModel.fileSize);
        values.put("filetype",localFileModel.filetype);
        // fileID is the primary key, and SQLiteDatabase.insert returns -1 rather than throwing on
        // a conflict, so a duplicate fileID leaves the stored row unchanged.
        db.insert("LocalFileModel",null,values);
    }

    public void deleteFile(ZALLERIX_LocalFileModel localFileModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ZALLERIX_LogUtil.d(TAG,"will delete fileID " + localFileModel.fileID);
        // The row goes first, then each file on disk: the preview, the main file, the converted
        // MP4 path and the GPS text file.
        db.delete("LocalFileModel","fileID=?",new String[]{localFileModel.fileID});

        //delete cache file
        ZALLERIX_FileManager.deleteFile(localFileModel.previewPath);
        //delete file
        ZALLERIX_FileManager.deleteFile(localFileModel.filePath);
        //delete convert file
        ZALLERIX_FileManager.deleteFile(localFileModel.convertMP4Path);
        //delete gps file
        ZALLERIX_FileManager.deleteFile(ZALLERIX_FileManager.GPS_FILE_PATH + localFileModel.fileName + ".txt");
    }

    public void deleteFiles(List<ZALLERIX_LocalFileModel> localFileModelList){
        SQLiteDatabase db = this.getWritableDatabase();
        // The row deletes share one transaction, committed by setTransactionSuccessful followed by
        // endTransaction. The file deletions on disk run inside the loop and take effect at once.
        db.beginTransaction();
        for (int i = 0;i < localFileModelList.size() ;i++){
            ZALLERIX_LocalFileModel localFileModel = localFileModelList.get(i);

            ZALLERIX_LogUtil.d(TAG,"will delete fileID " + localFileModel.fileID);
            db.delete("LocalFileModel", "fileID=?",new String[]{localFileModel.fileID});
            //delete cache file
            ZALLERIX_FileManager.deleteFile(localFileModel.previewPath);
            //delete file
            ZALLERIX_FileManager.deleteFile(localFileModel.filePath);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public List<ZALLERIX_LocalFileModel> queryAll(boolean bExceptPhoto){
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        List<ZALLERIX_LocalFileModel> localFileModelList = new ArrayList<>();
        // With true, every row that is not a photo is returned; with false, only photo rows are
        // returned. Both are sorted newest first by timecode.
        if(bExceptPhoto){
            cursor = db.query("LocalFileModel",null,"filetype!=?"
                    ,new String[]{String.valueOf(ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos)}
                    ,null,null,"timecode desc");
        }else {
            cursor = db.query("LocalFileModel",null,"filetype=?"
                    ,new String[]{String.valueOf(ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos)}
                    ,null,null,"timecode desc");
        }

        while(cursor.moveToNext()){
            ZALLERIX_LocalFileModel localFileModel = getFileModel(cursor);
            // Rows whose file is missing come back null from getFileModel and are left out of the
            // list, though they stay in the table.
            if(localFileModel != null){
                localFileModelList.add(localFileModel);
            }
        }
        cursor.close();

        return localFileModelList;
    }

    public ZALLERIX_LocalFileModel queryFileByFileID(String fileID){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("LocalFileModel",null,"fileID=?",new String[]{fileID},null,null,null);
        try {
            // fileID is the primary key, so at most one row matches; the first row is returned,
            // and finally closes the cursor before the method returns.
            while(cursor.moveToNext()){
                return getFileModel(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public boolean isDataExistsForFileID(String fileID){
        // This is false also when a row exists but its file is missing on disk, because the lookup
        // goes through getFileModel.
        ZALLERIX_LocalFileModel localFileModel = queryFileByFileID(fileID);
        if(localFileModel != null){
            return true;
        }
        return false;
    }

    /*****************internal methods*****************/
    public ZALLERIX_LocalFileModel getFileModel(Cursor cursor){
        // Columns are found by name, so the cursor must carry all the columns read here; the
        // queries pass a null projection, which selects every column.
        String fileID = cursor.getString(cursor.getColumnIndex("fileID"));
        String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
        String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        File file = new File(filePath);
        // The existence check runs before the remaining columns are read, so a row for a deleted
        // file ends with null right away.
        if(!file.exists()){
            return null;
        }
        String previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
        long timecode = cursor.getLong(cursor.getColumnIndex("timecode"));
        String duration = cursor.getString(cursor.getColumnIndex("videoDuration"));
        long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
        int filetype = cursor.getInt(cursor.getColumnIndex("filetype"));
        return new ZALLERIX_LocalFileModel(fileID,fileName,filePath,previewPath,timecode,duration,fileSize,filetype);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS LocalFileModel ("
                        + "fileID TEXT PRIMARY KEY,"
                        + "fileName TEXT,"
                        + "filePath TEXT,"
                        + "previewPath TEXT,"
                        + "timecode INTEGER,"
                        + "videoDuration TEXT,"
                        + "fileSize INTEGER,"
                        + "filetype INTEGER)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored row and rebuilds the empty table through onCreate.
        db.execSQL("DROP TABLE IF EXISTS LocalFileModel");
        onCreate(db);
    }
}
