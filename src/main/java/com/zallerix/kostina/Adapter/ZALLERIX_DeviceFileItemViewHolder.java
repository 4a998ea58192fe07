/*
 * Binds one device-file list row to a ZALLERIX_RTSPDeviceFileModel and keeps its download controls
 * in step with that file's download progress. The constructor finds the row's views and hides the
 * progress bar and label. setDevFileModel must run first: it stores the model, fills name, time,
 * size, check and lock state, and picks the preview source. updateDownloadState then forwards
 * state and progress to setDownloadState and setProgress, but only for events whose file ID
 * matches the bound model. Because the model is replaced when the row is reused, events for the
 * row's earlier file are dropped.
 */
package com.zallerix.kostina.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_NVTGlobalHeader;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDeviceFileModel;
import com.zallerix.kostina.R;

import java.util.Locale;

public class ZALLERIX_DeviceFileItemViewHolder {
    public ImageView iv_preview;
    public ImageView btn_download;
    public ImageView btn_share;
    public ImageView btn_delete;
    public ImageView btn_lock;
    public TextView tv_time;
    public TextView tv_name;
    public TextView tv_size;
    ImageView iv_check;
    public ImageView iv_video_flag;
    public TextView tv_progress;

    private boolean isEdit = false;
    private ProgressBar progress_bar;

    private ZALLERIX_RTSPDeviceFileModel devFileModel;

    // Constructor
    public ZALLERIX_DeviceFileItemViewHolder(View view){

        progress_bar = view.findViewById(R.id.progress_bar);
        progress_bar.setProgress(0);
        progress_bar.setVisibility(View.GONE);


        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        tv_progress.setVisibility(View.GONE);

        iv_preview = (ImageView) view.findViewById(R.id.iv_preview);
        btn_download = (ImageView) view.findViewById(R.id.btn_download);
        btn_share = (ImageView) view.findViewById(R.id.btn_share);
        btn_delete = (ImageView) view.findViewById(R.id.btn_delete);
        btn_lock = (ImageView) view.findViewById(R.id.btn_lock);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_size = (TextView) view.findViewById(R.id.tv_size);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);
        iv_video_flag = (ImageView) view.findViewById(R.id.iv_video_flag);

    }

    /**
     * The same tag goes on all four action buttons, so one shared click handler can tell which row
     * was tapped whichever button fired.
     */
    public void setTag(Object tag){
        btn_download.setTag(tag);
        btn_share.setTag(tag);
        btn_delete.setTag(tag);
        btn_lock.setTag(tag);
    }

    /**
     * Expects a non-null model; later calls to setDownloadState read its fileTime for every state
     * except waiting.
     */
    public void setDevFileModel(Context context, ZALLERIX_RTSPDeviceFileModel devFileModel){
        this.devFileModel = devFileModel;

        tv_name.setText(this.devFileModel.fileName);
        tv_time.setText(this.devFileModel.fileTime);
        tv_size.setText(this.devFileModel.fileSizeStr);

        iv_check.setSelected(this.devFileModel.checked);
        btn_lock.setSelected(this.devFileModel.locked);

        // The lock button is shown for every file type except photos and parking files.
        boolean bShowLock = (this.devFileModel.filetype == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos) ? false : ((this.devFileModel.filetype == ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking) ? false : true);
        btn_lock.setVisibility(bShowLock ? View.VISIBLE : View.GONE);

        // Only photos hide the video flag; every other file type, parking included, shows it.
        boolean bShowVideoFlag = (this.devFileModel.filetype == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos) ? false : true;
        iv_video_flag.setVisibility(bShowVideoFlag ? View.VISIBLE : View.GONE);

        // download state 4: the file is already stored locally
        if (this.devFileModel.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_succeed){
            // Once the download has succeeded, the preview loads from the local previewPath;
            // otherwise it loads from the device thumbnail URL. The same placeholder shows while
            // loading in both cases.
            Glide.with(context)
                    .load(this.devFileModel.previewPath)
                    .placeholder(R.mipmap.zallerix_file_preview)
                    .into(iv_preview);
        }
        else{
            Glide.with(context)
                    .load(this.devFileModel.thumbURL)
                    .placeholder(R.mipmap.zallerix_file_preview)
                    .into(iv_preview);
        }

    }

    public void setEdit(boolean bEdit){
        isEdit = bEdit;
        iv_check.setVisibility(bEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores the call when no model has been bound yet. fileID must be non-null because equals is
     * called on it.
     */
    public void updateDownloadState(Context context, int downloadState, float progress, String fileID) {
        if (this.devFileModel == null){
            return;
        }

        if (!fileID.equals(this.devFileModel.fileID)){
            return;
        }

        setDownloadState(context, downloadState);
        // progress arrives as a fraction and is scaled to a percentage, for example 0.456 becomes
        // 45.6.
        setProgress(progress * 100.f);
    }

    public void setDownloadState(Context context, int downloadState){

        // states 2 and 3 are the in-progress and waiting states, 4 is finished
        boolean bShowProgress = ((downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_wait) || (downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_downloading));
        progress_bar.setVisibility(bShowProgress ? View.VISIBLE : View.GONE);
        tv_progress.setVisibility(bShowProgress ? View.VISIBLE : View.GONE);
        // The download button's selected look matches exactly the waiting and downloading states
        // that show the progress views.
        btn_download.setSelected((downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_wait) || (downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_downloading));

        // The download and share buttons are mutually exclusive: only a succeeded download hides
        // download and shows share.
        boolean bShowDownload = (downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_succeed) ? false : true;
        btn_download.setVisibility(bShowDownload ? View.VISIBLE : View.GONE);

        int shareView = (downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_succeed) ? View.VISIBLE : View.GONE;
        btn_share.setVisibility(shareView);

        // While waiting, the time label is borrowed for the wait text; every other state writes
        // the file time back.
        if (downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_wait){
            tv_time.setText(R.string.zallerix_wait_download);
        }
        else{
            tv_time.setText(devFileModel.fileTime);
        }

    }

    public void setProgress(float progress){

        // The bar takes the percentage truncated to an int, so 45.6 shows as 45 on the bar.
        // Locale.ENGLISH keeps the label as "45.6%" with a dot on every device locale.
        progress_bar.setProgress((int) progress);
        tv_progress.setText(String.format(Locale.ENGLISH, "%.1f%%", progress));

    }

}
