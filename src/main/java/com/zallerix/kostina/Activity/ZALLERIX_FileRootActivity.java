/*
 * Screen with six file categories. Five of them open ZALLERIX_DeviceFileActivity for a category,
 * connecting first through the base class's connectDevice when the data center's deviceType is
 * none; the sixth opens the local album. The parking button is enabled only for device types other
 * than none and yizhi. It is updated from the saved type in onResume and from the live type after
 * a connect. When the user comes back from the Wi-Fi settings opened by the failure guide, onStart
 * retries the connection for the last chosen category.
 */
package com.zallerix.kostina.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_LinearButton;
import com.zallerix.kostina.View.ZALLERIX_ScreenUtil;

public class ZALLERIX_FileRootActivity extends ZALLERIX_BasicActivity {
    private ZALLERIX_LinearButton btn_main_camera, btn_external_camera, btn_block_video, btn_parking, btn_photos, btn_saved_files;
    /**
     * Its deviceType is compared with none to decide whether a button connects before opening
     * files.
     */
    private ZALLERIX_RTSPDataCenter mDataCenter;

    /**
     * Category of the latest connect attempt, -1 before any; the retry in onStart opens this same
     * category.
     */
    private int willEnterFileType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_file_root);
        // mActionBar is created here, which the next line's cast needs.
        applayCustomActionBar(getString(R.string.zallerix_main_file));
        ((ZALLERIX_ActionBar) mActionBar).showRightImageBtn(false);

        translucentStatusBar();

        mDataCenter = ZALLERIX_RTSPDataCenter.shareInstance();

        // Must come after setContentView, because initButtons looks up views from that layout.
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the type saved from the last successful connection, not the live data center state.
        // Example: last type yizhi leaves parking disabled.
        int currentDeviceType = ZALLERIX_DefaultSettings.getLastDeviceType(m_context);
        btn_parking.setEnabled(currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none && currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (needAutoCheckConnect) {
            // Cleared before checking, so each return from the Wi-Fi settings triggers at most one
            // retry.
            needAutoCheckConnect = false;

            String ip = ZALLERIX_Utils.getLocalIPAddress(m_context);
            // Retries only if the phone's local IP matches one of the four device kinds; otherwise
            // nothing happens.
            if (ZALLERIX_RTSPDataCenter.isNVTDeviceIP(ip) || ZALLERIX_RTSPDataCenter.isMstarDeviceIP(ip) || ZALLERIX_RTSPDataCenter.isYiZhiDeviceIP(ip) || ZALLERIX_RTSPDataCenter.isGuoKeMstarDeviceIP(ip))
                connectDeviceAndGotoFileActivity(willEnterFileType);
        }
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        initButtons();
    }

    private void initButtons(){
        // Pushes the content down by the height ZALLERIX_ScreenUtil.getNavigationHeight returns,
        // because translucentStatusBar lets the layout extend under the status bar.
        findViewById(R.id.ll_root).setPadding(0, ZALLERIX_ScreenUtil.getNavigationHeight(m_context),0,0);

        btn_main_camera = findViewById(R.id.btn_main_camera);
        btn_main_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainCameraBtnAction();
            }
        });
        btn_external_camera = findViewById(R.id.btn_external_camera);
        btn_external_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                externalCameraBtnAction();
            }
        });
        btn_block_video = findViewById(R.id.btn_block_video);
        btn_block_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blockVideoBtnAction();
            }
        });
        btn_parking = findViewById(R.id.btn_parking);
        btn_parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parkingBtnAction();
            }
        });
        btn_photos = findViewById(R.id.btn_photos);
        btn_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photosBtnAction();
            }
        });
        btn_saved_files = findViewById(R.id.btn_saved_files);
        btn_saved_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savedFilesBtnAction();
            }
        });
    }

    /**
     * The five category actions share this pattern: if a device type is set, the list opens now;
     * if not, it opens only after a successful connect.
     */
    private void mainCameraBtnAction(){
        if (mDataCenter.deviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none)
            gotoDeviceFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera);
        else
            connectDeviceAndGotoFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera);
    }

    private void externalCameraBtnAction(){
        if (mDataCenter.deviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none)
            gotoDeviceFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_external_camera);
        else
            connectDeviceAndGotoFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_external_camera);
    }

    private void blockVideoBtnAction(){
        if (mDataCenter.deviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none)
            gotoDeviceFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video);
        else
            connectDeviceAndGotoFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_block_video);
    }

    /**
     * onResume and the connect callback disable this button for none and yizhi types.
     */
    private void parkingBtnAction(){
        if (mDataCenter.deviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none)
            gotoDeviceFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking);
        else
            connectDeviceAndGotoFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_parking);
    }

    private void photosBtnAction(){
        if (mDataCenter.deviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none)
            gotoDeviceFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos);
        else
            connectDeviceAndGotoFileActivity(ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos);
    }

    /**
     * Opens the local album with no device connection.
     */
    private void savedFilesBtnAction(){
        startActivity(new Intent(this, ZALLERIX_LocalAlbumActivity.class));
    }

    /**
     * The category code from 0 to 4 is passed to ZALLERIX_DeviceFileActivity as the "fileType"
     * extra.
     */
    private void gotoDeviceFileActivity(int fileType){
        Intent intent = new Intent(this, ZALLERIX_DeviceFileActivity.class);
        intent.putExtra("fileType", fileType);
        startActivity(intent);
    }

    /**
     * Records the category, then connects with the loading dialog. On failure nothing happens
     * here, because the base class shows the connect guide.
     */
    private void connectDeviceAndGotoFileActivity(final int fileType){
        willEnterFileType = fileType;
        connectDevice(true, new ZALLERIX_ConnectDeviceListen() {
            @Override
            public void didConnectDevice(boolean isOK) {
                if(isOK){
                    int currentDeviceType = mDataCenter.deviceType;
                    // Refreshes the parking button from the newly connected type before the file
                    // list opens.
                    btn_parking.setEnabled(currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none && currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi);
                    gotoDeviceFileActivity(fileType);
                }
            }
        });
    }
}
