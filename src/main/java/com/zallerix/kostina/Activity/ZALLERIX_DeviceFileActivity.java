/*
 * Lists the files stored on a connected camera device for one category, taken from the "fileType"
 * intent extra, and lets the user play, view, download, share, delete, lock or unlock them, either
 * from per-row buttons or in bulk through an edit mode with a tool bar. Loading runs on a worker
 * thread that pauses the heartbeat, stops an active recording and may switch the device to
 * playback mode, then fetches the list and refills mVideoDataList on the UI thread. reloadData
 * mirrors that list into mDataList, one row per file, with matching indexes. Download progress
 * arrives through the download manager callback, is posted to mUIHandler and is drawn only on
 * visible rows. Leaving the screen undoes the mode and recording changes before finishing.
 */
package com.zallerix.kostina.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerix.kostina.Adapter.ZALLERIX_DeviceFileItemViewHolder;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingAdapter;
import com.zallerix.kostina.Adapter.ZALLERIX_SettingItem;
import com.zallerix.kostina.DataCenter.ZALLERIX_DownloadManager;
import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileDB;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_NVTGlobalHeader;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDeviceFileModel;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlbumToolView;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mykj.ppcstool.com.LuMediaDecoder;

/*
* When deleting or locking a file, it needs to interrupt the current file transfer task. 
*
*/
public class ZALLERIX_DeviceFileActivity extends ZALLERIX_BasicActivity implements ZALLERIX_SettingAdapter.ZALLERIX_SettingAdapterCallback, ZALLERIX_DownloadManager.ZALLERIX_DownloadManagerCallback, ZALLERIX_AlbumToolView.ZALLERIX_AlbumToolViewCallback {
    /**
     * Tags the download-state messages that updateDownloadState posts and handleMessage picks out;
     * both must use the same value.
     */
    private static final int g_message_what_downloadstate = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_device_file);

        //获取传递过来的信息
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0; when the value matches no case below, the preset
            // main-camera title stays.
            fileType = intent.getIntExtra("fileType", 0);
        }

        String title = getString(R.string.zallerix_file_main_camera);
        switch (fileType) {
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera:
                title = getString(R.string.zallerix_file_main_camera);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_external_camera:
                title = getString(R.string.zallerix_file_external_camera);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video:
                title = getString(R.string.zallerix_file_block_video);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking:
                title = getString(R.string.zallerix_file_parking);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos:
                title = getString(R.string.zallerix_file_photos);
                break;
        }

        // The title picked by the switch is passed to the custom action bar.
        applayCustomActionBar(title);

        ((ZALLERIX_ActionBar) mActionBar).showRightImageBtn(true, R.mipmap.zallerix_file_edit);
        translucentStatusBar();
        // Must run before loadDeviceFiles and before any setEdit call, since it creates
        // layout_tool, tv_tip and mListAdapter, which reloadData and setEdit use.
        setupSubviews();

        // Registers this activity as the listener for the shared download manager's callbacks,
        // such as updateDownloadState.
        ZALLERIX_DownloadManager.getInstance(m_context).setInterface(this);

        // The receiver is unregistered in onDestroy or in willReturnBack, whichever comes first;
        // both null the field so it is never unregistered twice.
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("g_disconnect_broadcast_intent");

        // From Android O the overload with a flags argument is used and the receiver is registered
        // as not exported, so only this app can deliver the disconnect. Older versions only have
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(mGlobalReceiver, filter);
        }


        // Starts the first asynchronous fetch; the list stays empty until it finishes.
        loadDeviceFiles();
    }

    /**
     * On a disconnect broadcast, clears bRestarRecord and sets isCanceled so that a later
     * willReturnBack sends no commands to the device, then calls deviceDisconnectNotification.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "g_disconnect_broadcast_intent":
                    bRestarRecord = false;
                    isCanceled = true;
                    deviceDisconnectNotification();
                    break;
            }
        }
    }

    LuGlobalIntentReceiver mGlobalReceiver;
    TextView tv_tip;

    @Override
    protected void onStart() {
        super.onStart();

        // When the image preview screen's static g_didDeleteFile flag is set, the whole list is
        // fetched again from the device.
        if (ZALLERIX_ImagePreviewActivity.g_didDeleteFile) {
            loadDeviceFiles();
        }
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        layout_tool = (ZALLERIX_AlbumToolView) findViewById(R.id.layout_tool);
        layout_tool.setInterface(this);
        // The tool bar stays hidden until edit mode is entered.
        layout_tool.setVisibility(View.GONE);

        tv_tip = findViewById(R.id.tv_tip);
        // Each category picks its hint text and tool bar variant; block video uses the unlock
        // variant, which matches lockBtnAction and willLockFile unlocking in that category, while
        // parking and photos use the plain device variant.
        switch (fileType) {
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera:
                tv_tip.setText(R.string.zallerix_file_main_camera_tip);
                layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_device_lock);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_external_camera:
                tv_tip.setText(R.string.zallerix_file_external_camera_tip);
                layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_device_lock);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video:
                tv_tip.setText(R.string.zallerix_file_block_video_tip);
                layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_device_unlock);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking:
                tv_tip.setText(R.string.zallerix_file_parking_tip);
                layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_device);
                break;
            case ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos:
                tv_tip.setText(R.string.zallerix_file_photos_tip);
                layout_tool.setToolViewType(ZALLERIX_AlbumToolView.ZALLERIX_ToolViewType_device);
                break;
        }

        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new ZALLERIX_SettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // The empty view is shown whenever the adapter has no rows.
        mListView.setEmptyView(findViewById(R.id.emptyview));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position is a row index that also indexes mVideoDataList.
                itemClickedAction(position);
            }
        });

        // Also calls reloadData, so the adapter starts with an empty row list before the fetch
        // completes.
        setEdit(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // didUpdateData is set by onActivityResult when playback returns result 1; the rows are
        // redrawn once from local data, without a new device fetch.
        if (didUpdateData == true) {
            didUpdateData = false;
            reloadData();
        }
    }

    @Override
    protected void onDestroy() {
        // Checked because willReturnBack may already have unregistered and cleared the receiver.
        if (mGlobalReceiver != null) {
            m_context.unregisterReceiver(mGlobalReceiver);
            mGlobalReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Unregistering first means no disconnect broadcast reaches this receiver while the back
        // sequence runs.
        if (mGlobalReceiver != null) {
            m_context.unregisterReceiver(mGlobalReceiver);
            mGlobalReceiver = null;
        }

        // After a disconnect, no device commands or download cancel are issued; the base class
        // handles the exit.
        if (isCanceled == true) {
            super.willReturnBack();
            return;
        }

        // Nothing was changed on the device, so downloads are cancelled and the screen closes at
        // once.
        if (bRestarRecord == false && mDataCenter.needEnterPlayback == false) {
            doBackAction();
            return;
        }

        // The device commands block, so they run on a worker thread behind a loading dialog; the
        // mode goes back to video before recording restarts, and the UI closes only after both
        // return.
        mDialog.showLoading(m_context, 0, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //--After viewing the local video, switch to video recording mode
                if (mDataCenter.needEnterPlayback == true) {
                    mDataCenter.setWorkmode(ZALLERIX_NVTGlobalHeader.LuWorkMode_video);
                }
                //--After checking the file, need to resume recording
                if (bRestarRecord == true) {
                    //-- Resume video recording after browsing through documentation
                    mDataCenter.startRecord(true);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        doBackAction();
                    }
                });
            }
        }).start();
    }

    /**
     * Cancels every download the shared manager holds, then closes the screen.
     */
    void doBackAction() {
        ZALLERIX_DownloadManager.getInstance(m_context).cancelAllDownload();
        finish();
    }

    private ZALLERIX_AlbumToolView layout_tool;

    /**
     * Adapter that asks this activity, through createHolder and updateHolder, to build and bind
     * each row.
     */
    private ZALLERIX_SettingAdapter mListAdapter = null;
    private ListView mListView = null;
    /**
     * One row item per file; its title is the file's index as a string. Index i here and index i
     * in mVideoDataList always describe the same file, and every row handler depends on that.
     */
    private List<ZALLERIX_SettingItem> mDataList = new ArrayList<>();
    /**
     * File models in sorted order, read and changed on the UI thread by the row handlers.
     */
    private List<ZALLERIX_RTSPDeviceFileModel> mVideoDataList = new ArrayList<>();

    private ZALLERIX_RTSPDataCenter mDataCenter = ZALLERIX_RTSPDataCenter.shareInstance();

    /**
     * Set only when loadDeviceFiles stopped an active recording, so willReturnBack restarts
     * recording only in that case; cleared by a disconnect.
     */
    private boolean bRestarRecord = false;
    boolean didUpdateData = false;//Refresh the list when returning from playback

    /**
     * Category of files shown; it selects what the device is asked for, the title, the tool bar
     * variant and whether lock actions lock or unlock.
     */
    private int fileType = 0;
    /**
     * In edit mode a row tap toggles its checked flag and holders draw their edit appearance.
     */
    boolean isEdit = false;

    private void loadDeviceFiles() {
        // The heartbeat is suppressed for the whole device exchange and re-enabled on the worker
        // thread right after the fetch returns.
        ZALLERIX_RTSPDataCenter.shareInstance().ignoreHeartBeat = true;//Do not send heartbeat packets temporarily

        mDialog.showLoading(m_context, 0, null, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                //--if it is recording
                if (mDataCenter.getRecordState() > 0) {
                    bRestarRecord = true;
                    //-- Stop recording, view files well
                    // because there will be conflicts between viewing files and recording videos
                    mDataCenter.startRecord(false);
                }
                if (mDataCenter.needEnterPlayback == true) {
                    //--switch to playback mode
                    mDataCenter.setWorkmode(ZALLERIX_NVTGlobalHeader.LuWorkMode_playback);
                }


                // Blocking fetch of the files in this category.
                List<ZALLERIX_RTSPDeviceFileModel> arr = mDataCenter.loadDeviceFiles(fileType);
                ZALLERIX_RTSPDataCenter.shareInstance().ignoreHeartBeat = false;//Resume heartbeat packet sending

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is refilled on the UI thread, which binds the rows from it.
                        // A null result keeps the previous list. An empty result clears it.
                        if (arr != null) {
                            // A null result keeps the previous list. An empty result clears it.
                            mVideoDataList.clear();
                            if (arr.size() > 0) {
                                mVideoDataList.addAll(arr);
                            }
                            // Sorts by the models' natural ordering, which needs
                            // ZALLERIX_RTSPDeviceFileModel to be Comparable.
                            Collections.sort(mVideoDataList);
                        }
                        reloadData();
                        mDialog.close();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the checked models in list order, or an empty list when none are checked; the bulk
     * actions return early on empty.
     */
    List<ZALLERIX_RTSPDeviceFileModel> selectedDataList() {
        List<ZALLERIX_RTSPDeviceFileModel> arr = new ArrayList<>();
        for (ZALLERIX_RTSPDeviceFileModel obj : mVideoDataList) {
            if (obj.checked == true) {
                arr.add(obj);
            }
        }
        return arr;
    }

    //refresh data
    private void reloadData() {
        // Rebuilt under a lock on mDataList; each file also refreshes its download state first so
        // the rows bound next show it. With three files, rows titled "0", "1" and "2" are created.
        synchronized (mDataList) {
            mDataList.clear();
            for (int i = 0; i < mVideoDataList.size(); i++) {
                ZALLERIX_RTSPDeviceFileModel d = mVideoDataList.get(i);
                d.checkDownloadState();//download status change
                mDataList.add(new ZALLERIX_SettingItem(ZALLERIX_SettingItem.ZALLERIX_SettingItemType_files, "" + i, true));
            }
            mListAdapter.setDataList(mDataList);
        }
    }


    /**
     * Builds one holder per file row. Each button listener reads the row position from the clicked
     * view's tag, which updateHolder refreshes on every bind, so a recycled view acts on the file
     * it currently shows. Other cell types get null, and updateHolder ignores null.
     */
    @Override
    public Object createHolder(int position, View v) {
        ZALLERIX_SettingItem obj = mDataList.get(position);
        if (obj.celltype == ZALLERIX_SettingItem.ZALLERIX_SettingItemType_files) {
            ZALLERIX_DeviceFileItemViewHolder holder = new ZALLERIX_DeviceFileItemViewHolder(v);
            holder.btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadBtnAction((int) view.getTag());
                }
            });
            holder.btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareBtnAction((int) view.getTag());
                }
            });
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteBtnAction((int) view.getTag());
                }
            });
            holder.btn_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockBtnAction((int) view.getTag());
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(final int positionInAdapter, Object holderObject) {
        if (holderObject == null) {
            return;
        }

        //Check whether the data exists.
        ZALLERIX_SettingItem obj = mDataList.get(positionInAdapter);
        if (obj == null) {
            return;
        }

        ZALLERIX_DeviceFileItemViewHolder holder = (ZALLERIX_DeviceFileItemViewHolder) holderObject;
        // This tag is the position the button listeners cast back to int.
        holder.setTag(positionInAdapter);
        holder.setEdit(isEdit);

        ZALLERIX_RTSPDeviceFileModel d = mVideoDataList.get(positionInAdapter);
        // Stores the current row index on the model before the holder draws its fields and
        // download state.
        d.positionInAdapter = positionInAdapter;
        holder.setDevFileModel(m_context, d);
        holder.updateDownloadState(m_context, d.downloadState, d.downloadProgress, d.fileID);
    }

    /**
     * Packs the state, progress, file id and position into a Message and sends it to mUIHandler;
     * views are touched only in handleMessage.
     */
    @Override
    public void updateDownloadState(int state, float progress, String fileid, int position) {
        Message msg = new Message();
        msg.what = g_message_what_downloadstate;

        Bundle b = new Bundle();
        b.putInt("state", state);
        b.putFloat("progress", progress);
        b.putInt("position", position);
        b.putString("fileid", fileid);
        msg.setData(b);
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == g_message_what_downloadstate) {
            Bundle b = msg.getData();
            if (b == null) {
                return;
            }

            int state = b.getInt("state");
            float progress = b.getFloat("progress");
            int position = b.getInt("position");
            String fileid = b.getString("fileid");

            //If outside the visible range, no longer refresh the interface
            if (position < mListView.getFirstVisiblePosition() || position > mListView.getLastVisiblePosition()) {
                return;
            }

            // getChildAt counts visible children from 0: with the first visible row at 5, position
            // 7 maps to child 2.
            int pos = position - mListView.getFirstVisiblePosition();
            View itemView = mListView.getChildAt(pos);
            // Only a view whose tag is a file holder is updated; any other tag or a missing child
            // is skipped.
            if (itemView != null && itemView.getTag() instanceof ZALLERIX_DeviceFileItemViewHolder) {
                ZALLERIX_DeviceFileItemViewHolder holder = (ZALLERIX_DeviceFileItemViewHolder) itemView.getTag();
                holder.updateDownloadState(m_context, state, progress, fileid);
            }
        }
    }

    public void itemClickedAction(int position) {
        final ZALLERIX_SettingItem obj = mDataList.get(position);
        if (obj == null) {
            return;
        }

        ZALLERIX_RTSPDeviceFileModel d = mVideoDataList.get(position);
        // In edit mode a tap only toggles selection and redraws the rows.
        if (isEdit == true) {
            d.checked = !d.checked;
            mListAdapter.notifyDataSetChanged();
            return;
        }


        //check download status
        d.checkDownloadState();

        if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos) {
            //View pictures
            ArrayList<String> urlArray = new ArrayList<>();
            ArrayList<String> patharray = new ArrayList<>();
            int index = 0;

            for (ZALLERIX_RTSPDeviceFileModel rt : mVideoDataList) {
                urlArray.add(rt.downloadURL);
                patharray.add(rt.devicePath);
                if (rt == d) {
                    index = mVideoDataList.indexOf(rt);
                }
            }

            Bundle b = new Bundle();
            b.putString("title", d.fileName);
            b.putInt("index", index);//clicked the picture index
            b.putStringArrayList("dataArray", urlArray);
            b.putStringArrayList("fileidArray", patharray);
            b.putInt("type", ZALLERIX_ImagePreviewActivity.g_imagePreviewType_device);

            //jump interface
            ZALLERIX_Utils.gotoActivity(m_context, ZALLERIX_ImagePreviewActivity.class, b);
            return;
        }

        // A video plays only when the local file database has a record for its fileID; otherwise
        // the user is asked to download it first.
        ZALLERIX_LocalFileModel model = ZALLERIX_LocalFileDB.getInstance(m_context).queryFileByFileID(d.fileID);
        if (model != null) {
            playLocalVideo(model);
        } else {
            showMessage(m_context, R.string.zallerix_need_download);
        }
    }

    /**
     * With a convertMP4Path whose file exists, plays at once; with a path that does not exist yet,
     * converts on a worker thread and then plays; with a null path, plays directly.
     */
    void playLocalVideo(final ZALLERIX_LocalFileModel model) {
        if (model.convertMP4Path != null) {
            File f = new File(model.convertMP4Path);
            if (f.exists() == true) {
                doPlayLocalVideo(model);
            } else {
                mDialog.showLoading(m_context, 0, null, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //TS files need to be converted into MP4
                        int type = 0;
                        // Type 0 for names ending in ".TS" or ".ts", 1 otherwise; a name ending in
                        // ".Ts" gets 1.
                        if (model.filePath.endsWith(".TS") == true || model.filePath.endsWith(".ts") == true) {
                            type = 0;
                        } else {
                            type = 1;
                        }

                        int ret = LuMediaDecoder.convertTSFile(
                                model.filePath,
                                model.convertMP4Path,
                                type
                        );

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                // The conversion result is only logged; playback starts in both
                                // branches.
                                if (ret == 0) {
                                    ZALLERIX_LogUtil.d(TAG, "转换成功...");
                                    doPlayLocalVideo(model);
                                } else {
                                    ZALLERIX_LogUtil.d(TAG, "转换失败...");
                                    doPlayLocalVideo(model);
                                }
                            }
                        });
                    }
                }).start();
            }
        } else {
            doPlayLocalVideo(model);
        }
    }

    void doPlayLocalVideo(final ZALLERIX_LocalFileModel localModel) {
        // The model reaches the playback screen through its static localModel field, and request
        // code 120 is the one onActivityResult checks.
        ZALLERIX_BasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        ZALLERIX_PlayBackActivity.localModel = localModel;
        ZALLERIX_Utils.gotoActivityForResult(this, ZALLERIX_PlayBackActivity.class, null, 120);
    }

    /**
     * Cancels transfers for the files, then asks the device to delete each one; a return of 0
     * counts as deleted.
     */
    void doDeleteFiles(final List<ZALLERIX_RTSPDeviceFileModel> dataArr) {
        mDialog.showLoading(m_context, 0, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, before any delete command is sent.
                ZALLERIX_DownloadManager.getInstance(m_context).cancelDownloadFiles(dataArr);

                // The list is updated if at least one device call returns 0.
                boolean anySucceed = false;
                final List<ZALLERIX_RTSPDeviceFileModel> deleted = new ArrayList<>();
                for (ZALLERIX_RTSPDeviceFileModel d : dataArr) {
                    int ret = ZALLERIX_RTSPDataCenter.shareInstance().deleteOneFile(d);
                    if (ret == 0) {
                        anySucceed = true;
                        deleted.add(d);
                    }
                }
                if (anySucceed == true) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the entries the device deleted leave the list, on the UI
                            // thread that binds the rows from it.
                            mVideoDataList.removeAll(deleted);
                            mDialog.close();
                            // An empty list leaves edit mode; setEdit calls reloadData as well, so
                            // both branches refresh the rows.
                            if (mVideoDataList.size() == 0) {
                                setEdit(false);
                            } else {
                                reloadData();
                            }
                            // With 3 files selected and 2 deleted, those 2 leave the list and the
                            // failure text is shown; the success text appears only when every file
                            // was deleted.
                            showMessage(m_context, deleted.size() == dataArr.size() ? R.string.zallerix_delete_succeed : R.string.zallerix_delete_failed);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.zallerix_delete_failed);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The download button toggles: a waiting or running transfer is cancelled, a failed or
     * never-started one is queued, and any other state is ignored.
     */
    public void downloadBtnAction(int position) {
        ZALLERIX_RTSPDeviceFileModel model = mVideoDataList.get(position);
        if (model.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_wait
                || model.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_downloading) {
            ZALLERIX_DownloadManager.getInstance(m_context).cancel(model);
        } else if (model.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_failed
                || model.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_none) {
            ZALLERIX_DownloadManager.getInstance(m_context).download(model);
        }
    }

    /**
     * Shares a single path, as an image for the photos category and as a video otherwise.
     */
    void doShareFilePath(final String path) {
        if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos) {
            ZALLERIX_Utils.shareImages(m_context, Arrays.asList(path), "Share");
        } else {
            ZALLERIX_Utils.shareVideos(m_context, Arrays.asList(path), "Share");
        }
    }

    /**
     * Mirrors playLocalVideo: uses the MP4 when it exists, converts when it does not, and shares
     * the original filePath when conversion fails or no MP4 path is set.
     */
    void shareBtnAction(int position) {
        ZALLERIX_RTSPDeviceFileModel d = mVideoDataList.get(position);
        ZALLERIX_LocalFileModel model = ZALLERIX_LocalFileDB.getInstance(m_context).queryFileByFileID(d.fileID);
        //Only downloaded files can be shared
        if (model == null) {
            showMessage(m_context, R.string.zallerix_need_download);
            return;
        }
        if (model.convertMP4Path != null) {
            File f = new File(model.convertMP4Path);
            if (f.exists() == true) {
                doShareFilePath(model.convertMP4Path);
            } else {
                mDialog.showLoading(m_context, 0, null, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //TS files need to be converted into MP4
                        int type = 0;
                        // Type 0 for names ending in ".TS" or ".ts", 1 otherwise, as in
                        // playLocalVideo.
                        if (model.filePath.endsWith(".TS") == true || model.filePath.endsWith(".ts") == true) {
                            type = 0;
                        } else {
                            type = 1;
                        }

                        int ret = LuMediaDecoder.convertTSFile(
                                model.filePath,
                                model.convertMP4Path,
                                type
                        );

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                if (ret == 0) {
                                    ZALLERIX_LogUtil.d(TAG, "转换成功...");
                                    doShareFilePath(model.convertMP4Path);
                                } else {
                                    ZALLERIX_LogUtil.d(TAG, "转换失败...");
                                    doShareFilePath(model.filePath);
                                }
                            }
                        });
                    }
                }).start();
            }
        } else {
            doShareFilePath(model.filePath);
        }
    }

    /**
     * Asks for confirmation, then deletes the single file shown in this row.
     */
    void deleteBtnAction(int position) {
        final ZALLERIX_RTSPDeviceFileModel d = mVideoDataList.get(position);
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_confirm_delete), new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
            @Override
            public void didSelectValue(int value) {
                // The dialog reports 0 for cancel; any other value confirms.
                if (value == 0/*取消*/) {
                    //do nothing.
                } else {//确定
                    doDeleteFiles(Arrays.asList(d));
                }
            }
        });
    }

    /**
     * Cancels transfers, then locks or unlocks each file on the device, where a return of 0 counts
     * as success.
     */
    void doLockFiles(final List<ZALLERIX_RTSPDeviceFileModel> dataArr, final boolean isLock) {
        mDialog.showLoading(m_context, 0, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Stop downloading
                ZALLERIX_DownloadManager.getInstance(m_context).cancelDownloadFiles(dataArr);

                boolean anySucceed = false;
                for (ZALLERIX_RTSPDeviceFileModel d : dataArr) {
                    if (isLock == true) {
                        int ret = ZALLERIX_RTSPDataCenter.shareInstance().lockOneFile(d);
                        if (ret == 0) {
                            anySucceed = true;
                        }
                    } else {
                        int ret = ZALLERIX_RTSPDataCenter.shareInstance().unlockOneFile(d);
                        if (ret == 0) {
                            anySucceed = true;
                        }
                    }
                }
                // When at least one call returns 0, every file passed in leaves mVideoDataList and
                // the success text for the operation is shown; when none does, the list stays as
                // it was and a generic failure text is shown.
                if (anySucceed == true) {
                    mVideoDataList.removeAll(dataArr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            if (mVideoDataList.size() == 0) {
                                setEdit(false);
                            } else {
                                reloadData();
                            }
                            if (isLock == true) {
                                showMessage(m_context, R.string.zallerix_file_lock_succeed);
                            } else {
                                showMessage(m_context, R.string.zallerix_file_unlock_succeed);
                            }

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.zallerix_operation_failed);
                        }
                    });
                }
            }
        }).start();
    }

    void lockBtnAction(int position) {
        final ZALLERIX_RTSPDeviceFileModel d = mVideoDataList.get(position);
        boolean isLock = true;
        // Block video files are unlocked; every other category locks.
        if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video) {
            isLock = false;
        }
        doLockFiles(Arrays.asList(d), isLock);
    }

    void willDeleteFile() {
        // Final so the dialog callback can pass the same selection to doDeleteFiles.
        final List<ZALLERIX_RTSPDeviceFileModel> arr = selectedDataList();
        // No selection means no dialog.
        if (arr.isEmpty() == true) {
            return;
        }

        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_confirm_delete), new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
            @Override
            public void didSelectValue(int value) {
                if (value == 0/*取消*/) {
                    //do nothing.
                } else {
                    //delete
                    doDeleteFiles(arr);
                }
            }
        });
    }

    public void willDownloadFile() {
        List<ZALLERIX_RTSPDeviceFileModel> arr = selectedDataList();
        if (arr.isEmpty() == true) {
            return;
        }

        // Only failed or never-started files are queued: with 3 selected and 1 already downloaded,
        // 2 are queued and edit mode ends; with none eligible a message appears and edit mode
        // stays.
        List<ZALLERIX_RTSPDeviceFileModel> canDownload = new ArrayList<>();
        for (ZALLERIX_RTSPDeviceFileModel obj : arr) {
            if (obj.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_failed || obj.downloadState == ZALLERIX_NVTGlobalHeader.LuDownloadState_none) {
                canDownload.add(obj);
            }
        }
        if (canDownload.size() > 0) {
            ZALLERIX_DownloadManager.getInstance(m_context).download(canDownload);
            setEdit(false);
        } else {
            showMessage(m_context, R.string.zallerix_did_download);
        }
    }

    public void willLockFile() {
        List<ZALLERIX_RTSPDeviceFileModel> arr = selectedDataList();
        if (arr.isEmpty() == true) {
            return;
        }

        boolean isLock = true;
        if (fileType == ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video) {
            isLock = false;
        }

        // Keeps only files whose locked flag differs from the target: locking two selected files
        // where one is already locked sends just one.
        List<ZALLERIX_RTSPDeviceFileModel> willChangeArray = new ArrayList<>();
        for (ZALLERIX_RTSPDeviceFileModel obj : arr) {
            if (obj.locked != isLock) {
                willChangeArray.add(obj);
            }
        }
        if (willChangeArray.isEmpty() == true) {
            showMessage(m_context, R.string.zallerix_file_select_none);
            return;
        }

        doLockFiles(willChangeArray, isLock);
    }

    @Override
    public void albumToolBtnAction(int index) {
        // Maps the tool bar button index to a bulk action; any other index does nothing.
        switch (index) {
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_download:
                willDownloadFile();
                break;
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_lock:
                willLockFile();
                break;
            case ZALLERIX_AlbumToolView.LuAlbumToolOperate_delete:
                willDeleteFile();
                break;
        }
    }


    /**
     * Entering edit mode shows the text button and tool bar and hides the hint; leaving restores
     * them and clears every checked flag so the next edit starts with nothing selected. Both paths
     * redraw the rows through reloadData.
     */
    void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit == true) {
            ((ZALLERIX_ActionBar) mActionBar).showRightTextBtn(true);
            layout_tool.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
        } else {
            this.isEdit = false;
            ((ZALLERIX_ActionBar) mActionBar).showRightImageBtn(true, R.mipmap.zallerix_file_edit);
            layout_tool.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);

            for (ZALLERIX_RTSPDeviceFileModel obj : mVideoDataList) {
                obj.checked = false;
            }
        }
        reloadData();
    }

    @Override
    public void editBtnAction() {
        // Edit mode is entered only when there is at least one file to select.
        if (isEdit == true) {//Complete
            setEdit(false);
        } else {//edit
            if (mVideoDataList.isEmpty() == true) {
                return;
            }
            setEdit(true);
        }
    }

    @Override
    public void doDisconnectAction() {
        // Setting isCanceled first makes willReturnBack skip all device commands.
        isCanceled = true;
        willReturnBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 120 comes from doPlayLocalVideo; result 1 marks the list for a refresh in
        // onResume.
        if (requestCode == 120 && resultCode == 1) {
            didUpdateData = true;
        }
    }
}
