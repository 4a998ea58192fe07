/*
 * Runs a firmware update as a modal popup driven by one step value. setUpdateStep both redraws the
 * dialog for a step and, for the downloading and uploading steps, starts the work, while
 * confirmBtnAction maps a tap on the confirm button to the next action for the current step. The
 * push server handler reports download and upload results back through the interface callbacks at
 * the end, which move the step on; each UI change from a background thread is posted with
 * rootActivity.runOnUiThread. The unzipped file list and its upload index are shared between the
 * upload threads and those callbacks, and isCanceled stops the result callbacks once the popup is
 * closed.
 */
package com.zallerix.kostina.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_BasicActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_FWInfoModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_PushServerHandler;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the push server's listener, so download and upload results and progress
 * arrive through the four overridden callbacks.
 */
public class ZALLERIX_UpdatePopupView implements ZALLERIX_PushServerHandler.ZALLERIX_PushServerHandlerInterface {
    private static final String TAG = "ZALLERIX_UpdatePopupView";
    /**
     * Step values 0 to 9 select both the layout in setUpdateStep and the action in
     * confirmBtnAction; confirmBtnAction has no case for downloading or uploading, so a confirm
     * tap in those steps does nothing.
     */
    public static final int LuFirmwareUpdateStep_no_new = 0;
    public static final int LuFirmwareUpdateStep_has_new = 1;
    public static final int LuFirmwareUpdateStep_downloading = 2;
    public static final int LuFirmwareUpdateStep_downloaded = 3;
    public static final int LuFirmwareUpdateStep_downloadFailed = 4;
    public static final int LuFirmwareUpdateStep_uploading = 5;
    public static final int LuFirmwareUpdateStep_uploaded = 6;
    public static final int LuFirmwareUpdateStep_uploadFailed = 7;
    public static final int LuFirmwareUpdateStep_notConnectInternet = 8;
    public static final int LuFirmwareUpdateStep_notConnectDevice = 9;

    private AlertDialog mDialog;
    RelativeLayout rl_normal;
    LinearLayout ll_progress;
    TextView tv_state;
    ZALLERIX_DonutProgress donut_progress;
    TextView tv_title;
    TextView tv_detail;
    TextView btn_confirm;
    ImageButton btn_close;

    ZALLERIX_RTSPDataCenter mDataCenter;
    /**
     * Set before reportRegistID is called, so that call is made at most once per popup, however
     * many times the user checks for a new version.
     */
    boolean didUpdateUserInfo = false;
    ZALLERIX_BasicActivity rootActivity;
    ZALLERIX_FWInfoModel fwModel;
    ZALLERIX_PushServerHandler mPushServer;
    /**
     * Changed only through setUpdateStep, which also redraws the dialog to match.
     */
    int mUpdateStep = LuFirmwareUpdateStep_no_new;
    /**
     * Set by the close button; downloadFinished and uploadFinished return early once it is true,
     * while the two progress callbacks do not check it.
     */
    boolean isCanceled = false;

    /**
     * Regular files taken from the unzipped firmware, uploaded one at a time in list order;
     * uploadPathIndex points at the file currently being sent and is advanced in uploadFinished.
     */
    private List<String> willUploadPathArr = new ArrayList<>();
    int uploadPathIndex = 0;

    private Context m_context;

    /**
     * Reads the firmware model from the data center singleton and builds the dialog immediately,
     * so the popup's first step reflects fwModel.fwState at construction time.
     */
    public ZALLERIX_UpdatePopupView(Context context, ZALLERIX_BasicActivity root){
        this.mDataCenter = ZALLERIX_RTSPDataCenter.shareInstance();
        this.fwModel = mDataCenter.fwModel;
        this.m_context = context;
        this.rootActivity = root;
        this.setupSubviews();
    }

    void setupSubviews(){
        // Points the handler's callbacks at this popup; the close and final confirm paths clear it
        // again with setInterface(null).
        mPushServer = ZALLERIX_PushServerHandler.getInstance(m_context);
        mPushServer.setInterface(this);

        mDialog = ZALLERIX_Utils.onCreateAlertDialog(m_context, R.layout.view_zallerix_update_popup, false);

        rl_normal = (RelativeLayout) mDialog.findViewById(R.id.rl_normal);
        ll_progress = (LinearLayout) mDialog.findViewById(R.id.ll_progress);
        tv_state = (TextView) mDialog.findViewById(R.id.tv_state);
        donut_progress = (ZALLERIX_DonutProgress) mDialog.findViewById(R.id.donut_progress);
        donut_progress.setProgress(0.f);
        tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        tv_title.setText(R.string.zallerix_tip);
        tv_detail = (TextView) mDialog.findViewById(R.id.tv_detail);
        btn_confirm = (TextView) mDialog.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmBtnAction();
            }
        });
        btn_close = (ImageButton) mDialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                // The push server handler outlives the popup: once it is gone, it reports to nothing.
                mPushServer.setInterface(null);
                mDialog.dismiss();
            }
        });

        // fwState: 2 = firmware downloaded, 0 = no new firmware, otherwise a new one is available
        if(fwModel.fwState == ZALLERIX_FWInfoModel.LuFWState_did_download) {
            setUpdateStep(LuFirmwareUpdateStep_downloaded);
        }
        else if(fwModel.fwState == ZALLERIX_FWInfoModel.LuFWState_islatest) {
            setUpdateStep(LuFirmwareUpdateStep_no_new);
        }
        else {
            setUpdateStep(LuFirmwareUpdateStep_has_new);
        }
    }

    /**
     * For example, has_new or downloadFailed moves to downloading, which starts the download
     * thread; downloaded or uploadFailed first connects the device through uploadFirmware instead
     * of uploading directly.
     */
    void confirmBtnAction(){
        switch (mUpdateStep) {
            case LuFirmwareUpdateStep_no_new:
                checkNewVersion();
                break;
            case LuFirmwareUpdateStep_has_new:
            case LuFirmwareUpdateStep_downloadFailed: {
                setUpdateStep(LuFirmwareUpdateStep_downloading);
            }
            break;
            case LuFirmwareUpdateStep_downloaded:
            case LuFirmwareUpdateStep_uploadFailed: {
                uploadFirmware();
            }
            break;
            case LuFirmwareUpdateStep_uploaded: {
                // Clears the listener before dismissing, then disconnects the device and asks the
                // owning activity to go back, since the firmware has already been handed to the
                // device.
                mPushServer.setInterface(null);
                mDialog.dismiss();
                mDataCenter.disConnectDevice();
                rootActivity.willReturnBack();
            }
            break;
            case LuFirmwareUpdateStep_notConnectInternet:
            case LuFirmwareUpdateStep_notConnectDevice: {
                mPushServer.setInterface(null);
                mDialog.dismiss();
            }
            break;
        }
    }

    /**
     * Touches views, so callers on background threads post it through runOnUiThread. The three
     * visibility resets undo checkNewVersion, which hides them, and the uploaded step, which hides
     * close.
     */
    public void setUpdateStep(int step) {
        mUpdateStep = step;
        btn_confirm.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        btn_close.setVisibility(View.VISIBLE);
        switch (mUpdateStep) {
            case LuFirmwareUpdateStep_no_new: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_update_do_check);
                tv_title.setText(R.string.zallerix_tip);
                tv_detail.setText(R.string.zallerix_update_no_new);
                tv_detail.setGravity(Gravity.CENTER);
            }
            break;
            case LuFirmwareUpdateStep_has_new: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_update_do_download);
                // The title is the update title, a line break and the version, so a latestVer of
                // 1.2 shows the title followed by V1.2 on its own line.
                tv_title.setText(m_context.getString(R.string.zallerix_update_title) + "\nV" + fwModel.latestVer);
                tv_detail.setText(fwModel.latestVerContent);
                tv_detail.setGravity(Gravity.CENTER);
            }
            break;
            case LuFirmwareUpdateStep_downloading: {
                rl_normal.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
                tv_state.setText(R.string.zallerix_update_downloading);
                donut_progress.setProgress(0.f);

                // Runs off the UI thread: rebindNetwork(true) comes before the download, and its
                // result and progress return later through downloadFinished and downloadSize.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mDataCenter.rebindNetwork(true);
                        mPushServer.downloadFirmware(fwModel.downloadUrl, fwModel.fwFilepath);
                    }
                }).start();
            }
            break;
            case LuFirmwareUpdateStep_downloaded: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_update_do_upload);
                tv_title.setText(m_context.getString(R.string.zallerix_update_title) + "\nV" + fwModel.latestVer);
                tv_detail.setText(R.string.zallerix_update_downloaded);
                tv_detail.setGravity(Gravity.CENTER);
            }
            break;
            case LuFirmwareUpdateStep_downloadFailed: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_update_do_download);
                tv_title.setText(m_context.getString(R.string.zallerix_update_title) + "\nV" + fwModel.latestVer);
                tv_detail.setText(R.string.zallerix_update_download_failed);
                tv_detail.setGravity(Gravity.CENTER);
            }
            break;
            case LuFirmwareUpdateStep_uploading: {
                rl_normal.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
                tv_state.setText(R.string.zallerix_update_uploading);
                donut_progress.setProgress(0.f);
                // Unzipping in doUploadFirmware runs on this calling thread; only the upload
                // requests themselves are moved to background threads.
                doUploadFirmware();
            }
            break;
            case LuFirmwareUpdateStep_uploaded: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_ok);
                tv_title.setText(m_context.getString(R.string.zallerix_update_title) + "\nV" + fwModel.latestVer);
                tv_detail.setText(R.string.zallerix_update_uploaded);
                tv_detail.setGravity(Gravity.CENTER);
                // With close hidden, the only way out is the confirm button, which disconnects the
                // device and returns the activity.
                btn_close.setVisibility(View.GONE);
            }
            break;
            case LuFirmwareUpdateStep_uploadFailed: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_update_do_upload);
                tv_title.setText(m_context.getString(R.string.zallerix_update_title) + "\nV" +fwModel.latestVer);
                tv_detail.setText(R.string.zallerix_update_upload_failed);
                tv_detail.setGravity(Gravity.CENTER);
            }
            break;
            case LuFirmwareUpdateStep_notConnectInternet: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_ok);
                tv_title.setText(R.string.zallerix_tip);
                tv_detail.setText(R.string.zallerix_guide_connect_internet);
                // Guide texts are aligned to the start, unlike the centred messages of the other
                // steps.
                tv_detail.setGravity(Gravity.START);
            }
            break;
            case LuFirmwareUpdateStep_notConnectDevice: {
                rl_normal.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                btn_confirm.setText(R.string.zallerix_ok);
                tv_title.setText(R.string.zallerix_tip);
                tv_detail.setText(R.string.zallerix_guide_connect_device);
                tv_detail.setGravity(Gravity.START);
            }
            break;
        }
    }

    /**
     * Called after a successful device connection; if the model already reports the latest
     * firmware there is nothing to send, otherwise uploading begins, which unzips and sends the
     * files.
     */
    private void didConnectDevice() {
        if(fwModel.fwState == ZALLERIX_FWInfoModel.LuFWState_islatest) {
            setUpdateStep(LuFirmwareUpdateStep_no_new);
        }
        else {
            setUpdateStep(LuFirmwareUpdateStep_uploading);
        }
    }

    /**
     * Connects to the device first; a failed connection shows the not-connected guide, whose
     * confirm only closes the popup.
     */
    private void uploadFirmware() {
        rootActivity.connectDevice(false, new ZALLERIX_BasicActivity.ZALLERIX_ConnectDeviceListen() {
            @Override
            public void didConnectDevice(boolean success) {
                if(!success) {
                    setUpdateStep(ZALLERIX_UpdatePopupView.LuFirmwareUpdateStep_notConnectDevice);
                }
                else{
                    ZALLERIX_UpdatePopupView.this.didConnectDevice();
                }
            }
        });
    }

    /**
     * Removes any earlier unzip folder first so files left from a previous firmware are not
     * queued, then unzips into fwFileDir and collects every regular file directly inside the unzip
     * folder; subfolders are skipped.
     */
    private void doUploadFirmware(){
        // the archive unpacks into a directory named like the file without its 4-char extension
        String unzipPath = fwModel.fwFilepath.substring(0, fwModel.fwFilepath.length()-4);
        File unzipFile = new File(unzipPath);
        if(unzipFile.exists()){
            ZALLERIX_FileManager.deletePath(unzipPath);
        }

        willUploadPathArr.clear();
        uploadPathIndex = 0;

        if(ZALLERIX_FileManager.upZipFile(fwModel.fwFilepath, fwModel.fwFileDir)){
            File file = new File(unzipPath);
            String[] tempList = file.list();
            for(int i=0; i<tempList.length; i++){
                String fullPath = ZALLERIX_FileManager.appendingPathComponent(file.getPath(), tempList[i]);
                File tffile = new File(fullPath);
                if(!tffile.isDirectory()) {
                    String uppername = tffile.getName().toUpperCase();
                    // Only the file name is upper-cased, for example a file app.bin inside the
                    // folder becomes APP.BIN there, and the new path is what gets queued.
                    String newPath = fullPath.replace(tffile.getName(), uppername);
                    tffile.renameTo(new File(newPath));
                    willUploadPathArr.add(newPath);
                }
            }
            ZALLERIX_LogUtil.d(TAG, "willUploadPathArr: " + willUploadPathArr);
        }
        else{
            ZALLERIX_LogUtil.e(TAG, "unzip firmware failed");
        }

        // Only the first file is sent here; uploadFinished chains the rest. With nothing to
        // upload, because unzip failed or the folder held no files, the popup falls back to the
        // downloaded step so the user can try the upload again.
        if(!willUploadPathArr.isEmpty()) {
            uploadPathIndex = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPushServer.uploadFirmware(mDataCenter.getUploadFirmwareUrl(), new File(willUploadPathArr.get(uploadPathIndex)));
                }
            }).start();
        }
        else {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpdateStep(LuFirmwareUpdateStep_downloaded);
                }
            });
        }
    }

    /**
     * Hides title, confirm and close while checking so the user cannot act mid-request. The worker
     * reports the registration once, asks for the update info, waits at least 500 ms, and then on
     * the UI thread treats a null reply as no internet; otherwise it picks the step from
     * fwModel.fwState as read at that moment.
     */
    private void checkNewVersion(){
        tv_detail.setText(R.string.zallerix_update_checking);
        btn_confirm.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);
        btn_close.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!didUpdateUserInfo){
                    didUpdateUserInfo = true;
                    mDataCenter.reportRegistID();
                }
                final JSONObject retDict = mDataCenter.checkFirmwareUpdate();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(retDict == null){
                            setUpdateStep(LuFirmwareUpdateStep_notConnectInternet);
                        }
                        else{
                            if(fwModel.fwState == ZALLERIX_FWInfoModel.LuFWState_did_download) {
                                setUpdateStep(LuFirmwareUpdateStep_downloaded);
                            }
                            else if(fwModel.fwState == ZALLERIX_FWInfoModel.LuFWState_islatest) {
                                setUpdateStep(LuFirmwareUpdateStep_no_new);
                            }
                            else {
                                setUpdateStep(LuFirmwareUpdateStep_has_new);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void downloadFinished(boolean finished) {
        // After the user closes the popup, results are ignored so the dismissed dialog is not
        // updated.
        if(isCanceled) return;
        if (finished) {
            // Marking the model as downloaded makes a later popup open at the downloaded step. The
            // device is then connected: on success the upload starts at once, otherwise the popup
            // rests at downloaded so the user can upload later.
            fwModel.fwState = ZALLERIX_FWInfoModel.LuFWState_did_download;
            rootActivity.connectDevice(false, new ZALLERIX_BasicActivity.ZALLERIX_ConnectDeviceListen() {
                @Override
                public void didConnectDevice(final boolean connected) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(connected) {
                                setUpdateStep(LuFirmwareUpdateStep_uploading);
                            }
                            else {
                                setUpdateStep(LuFirmwareUpdateStep_downloaded);
                            }
                        }
                    });
                }
            });
        } else {
            ZALLERIX_LogUtil.d(TAG, "downloa failed.");
            // Resetting the state makes the constructor's choice fall to has_new next time, so a
            // new popup offers the download again.
            fwModel.fwState = ZALLERIX_FWInfoModel.LuFWState_not_download;
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpdateStep(LuFirmwareUpdateStep_downloadFailed);
                }
            });
        }
    }

    @Override
    public void downloadSize(final float sizeF) {
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The size arrives as a fraction and is shown as a percentage, for example 0.37
                // becomes 37; the int cast drops any fraction of a percent.
                donut_progress.setProgress((int)(sizeF*100));
            }
        });
    }

    @Override
    public void uploadFinished(boolean finished) {
        if(isCanceled) return;
        ZALLERIX_LogUtil.d(TAG, "upload finished..." + finished);
        if (finished) {
            // Each successful file advances the index; while files remain, the next one is sent on
            // a new thread and this call returns, so the finishing steps below run only after the
            // last file.
            uploadPathIndex ++;
            if(uploadPathIndex < willUploadPathArr.size()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mPushServer.uploadFirmware(mDataCenter.getUploadFirmwareUrl(), new File(willUploadPathArr.get(uploadPathIndex)));
                    }
                }).start();
                return;
            }

            // After the last file it waits 3000 ms, records the new firmware in the model, tells
            // the device to apply it and disconnects, and only then shows the uploaded step.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    fwModel.didUpdateLatestFirmware(m_context);
                    mDataCenter.excuteUpdateFirmware();
                    mDataCenter.disConnectDevice();
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpdateStep(LuFirmwareUpdateStep_uploaded);
                        }
                    });
                }
            }).start();
        } else {
            // A failure on any file stops the chain; confirming from uploadFailed reconnects,
            // unzips again and restarts from the first file, because doUploadFirmware resets the
            // list and index.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpdateStep(LuFirmwareUpdateStep_uploadFailed);
                }
            });
        }
    }

    @Override
    public void updateUploadProgress(final float progress) {
        // Each file gets an equal share of the ring, and the current file's own progress fills its
        // share: with 4 files, index 2 and progress 0.5, scale is 0.25 and newProgress is 0.5 +
        // 0.125 = 0.625, shown as 62.
        float scale = 1.f/willUploadPathArr.size();
        final float newProgress = uploadPathIndex * scale + progress * scale;
        ZALLERIX_LogUtil.i(TAG, String.format("progress %f, scale %f, _uploadPathIndex %d, newProgress %f", progress, scale, uploadPathIndex, newProgress));
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                donut_progress.setProgress((int) (newProgress*100));
            }
        });
    }
}
