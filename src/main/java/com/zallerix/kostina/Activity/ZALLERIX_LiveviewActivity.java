/*
 * Shows a live RTSP video feed from the connected device and runs its record, snapshot, channel,
 * microphone, firmware and SD-card controls. onCreate starts the feed on a background thread:
 * doStartVideo switches the device into video mode and loads its parameters on one worker thread,
 * while doPlayRtspVideo opens the stream and starts a reader thread that pushes frames into the
 * LuDisplayManager. The isPlaying, isDestroyed and isCanceled flags end the reader loop, and
 * mPlayLock keeps a frame read from overlapping the stream close. mRecordLock serializes record
 * toggles and device status notifications, and bAcceptEvents makes back presses and notifications
 * be ignored while a long operation runs. onStop stops the feed and onStart restarts it, and the
 * layout switches between a portrait panel and a full-screen landscape view.
 */
package com.zallerix.kostina.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zallerix.kostina.DataCenter.ZALLERIX_FWInfoModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_GuoKeMstarDataCenter;
import com.zallerix.kostina.DataCenter.ZALLERIX_NVTGlobalHeader;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPParamModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPSDInfoModel;
import com.zallerix.kostina.DisplayManager.LuDisplayManager;
import com.zallerix.kostina.DisplayManager.LuMediaObject;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ConstraintUtil;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZALLERIX_HelpPopupDialog;
import com.zallerix.kostina.View.ZALLERIX_ScreenUtil;
import com.zallerix.kostina.View.ZALLERIX_UpdatePopupView;

import java.util.concurrent.locks.ReentrantLock;

import mykj.ppcstool.com.LuRtspPlayer;

/**
 * Implements the display manager callback, so single taps on the video reach
 * didSingleTapDisplayView.
 */
public class ZALLERIX_LiveviewActivity extends ZALLERIX_BasicActivity implements LuDisplayManager.LuDisplayManagerCallback {


    ConstraintLayout layoutDisplay;
    /**
     * Receives each decoded frame from the reader thread in doPlayRtspVideo. It is torn down in
     * doBackAction.
     */
    LuDisplayManager mDispMan;

    /// record panel
    ImageButton btn_sd_state;
    ImageButton btn_record;
    ImageButton btn_pipe;
    ImageButton btn_mic;

    LinearLayout ll_land_right;
    ImageButton btn_land_pipe;
    ImageButton btn_land_mic;
    ImageButton btn_fullscreen;
    ImageView iv_update_flag;

    /**
     * Registered in onStart and unregistered in onStop or doBackAction. It is null whenever it is
     * not registered, which is what lets both unregister paths check it first.
     */
    LuGlobalIntentReceiver mGlobalReceiver;

    /**
     * Shared device-state singleton. Every device command and every deviceType branch in this
     * class goes through it.
     */
    private ZALLERIX_RTSPDataCenter mDataCenter = ZALLERIX_RTSPDataCenter.shareInstance();
    /**
     * Stays null until loadDeviceParam or doStartRecord fills it. Callers treat null as "no SD
     * information", not as an SD error.
     */
    ZALLERIX_RTSPSDInfoModel sdinfo = null;
    private String mPlayUrl = null;

    /**
     * Set by onStop and by the file and settings buttons so that the next onStart restarts the
     * feed. It is false on the first onStart, so the feed that onCreate starts is not started a
     * second time.
     */
    private boolean bAutoStartVideo = false;
    /**
     * Current video channel, as reported by the device or advanced by pipeBtnAction.
     */
    private int channelIndex = 0;
    /**
     * Set by doBackAction and never cleared, so doStartVideo does nothing and the reader loop ends
     * after teardown.
     */
    private boolean isDestroyed = false;
    /**
     * Mirrors the device's recording state. It is updated by loadDeviceParam, by a successful
     * startRecord and by the record-state broadcast.
     */
    private boolean isRecording = false;
    private boolean bNeedAutoStartRecord = false;

    boolean isLandscape = false;

    /**
     * Cleared by stopVideo to end the reader loop. The reader thread sets it to true when it
     * starts.
     */
    boolean isPlaying = false;                  // video play status

    /**
     * While false, willReturnBack and didReceiveNVTCmd return at once. It is cleared around video
     * startup, snapshots and record toggles, and set back to true when each of these finishes.
     */
    boolean bAcceptEvents = true;

    int tapStaticCount = 0;
    /**
     * Read once when the activity object is built. The methods below read mDataCenter.deviceType
     * on each call instead.
     */
    int deviceType = ZALLERIX_RTSPDataCenter.shareInstance().deviceType;

    ConstraintLayout constraintLayout;
    ConstraintUtil constraintUtil;

    int videoWidth = 1920;
    int videoHeight = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_liveview);
        // The action bar title is the device name stored in the firmware model.
        applayCustomActionBar(ZALLERIX_RTSPDataCenter.shareInstance().fwModel.curDeviceName);
        ((ZALLERIX_ActionBar)mActionBar).showRightImageBtn(true, R.mipmap.zallerix_global_help);
        translucentStatusBar();
        setupSubviews();


        // Starting the feed and the firmware check both make device calls, so they run off the UI
        // thread. bAcceptEvents becomes true again once doStartVideo and checkFirmwareVersion have
        // returned.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                bAcceptEvents = false;
                doStartVideo();
                checkFirmwareVersion();
                bAcceptEvents = true;
            }
        });

        thread.start();

        // onConfigurationChanged is not called for the configuration the activity starts in, so a
        // launch in landscape has to apply the landscape layout here.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = mConfiguration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrientation(true);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the decoder and disconnects the device even if the back button was never used.
        doBackAction();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Without a device type there is nothing to stream, so the screen tears down and closes
        // before registering anything.
        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_none) {

            ZALLERIX_LogUtil.d(TAG, "deviceType == LuDeviceType_none");
            doBackAction();
            finish();
            return;
        }

        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("g_disconnect_broadcast_intent");
        itFilter.addAction("g_recordStateNotification");

        // From API 26 the receiver is registered with RECEIVER_NOT_EXPORTED, so it does not
        // receive these actions from other apps.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            m_context.registerReceiver(mGlobalReceiver, itFilter, RECEIVER_NOT_EXPORTED);
        }
        else
        {
            m_context.registerReceiver(mGlobalReceiver, itFilter);

        }

        // Restarts the feed after onStop or after returning from the file or settings screens. The
        // flag is cleared first, so the restart happens once per stop.
        if (bAutoStartVideo) {
            bAutoStartVideo = false;
            Thread videoAutoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ZALLERIX_LogUtil.d(TAG, "will start video...");

                    bAcceptEvents = false;
                    doStartVideo();
                    bAcceptEvents = true;
                }
            });
            videoAutoThread.start();

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered here so that doBackAction, which runs later in onDestroy, finds the field
        // null and skips a second unregister.
        if (mGlobalReceiver != null) {
            m_context.unregisterReceiver(mGlobalReceiver);
            mGlobalReceiver=null;
        }

        ZALLERIX_LogUtil.d(TAG, "will stop video...");
        stopVideo();
        // Marks the feed for restart in the next onStart.
        bAutoStartVideo = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        boolean bLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Re-applies colors, window flags, toolbars and the video constraints for the new
        // orientation.
        checkScreenOrientation(bLandscape);

    }

    @Override
    public void setupSubviews() {

        constraintLayout = findViewById(R.id.constraint_layout);

        //Handle WindowInsets to adjust view margins
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, final WindowInsetsCompat insets) {

                int bottom = insets.getSystemWindowInsetBottom();
                int top = insets.getSystemWindowInsetTop();
                int left = insets.getSystemWindowInsetLeft();
                int right = insets.getSystemWindowInsetRight();

                // Landscape pads only the sides for the insets; portrait uses a top margin from
                // ZALLERIX_ScreenUtil.getNavigationHeight instead of the reported top inset.
                if(isLandscape){
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
                    params.setMargins(left,0,right,0);
                    constraintLayout.setLayoutParams(params);
                }
                else{
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
                    int nh = ZALLERIX_ScreenUtil.getNavigationHeight(m_context, 0);
                    params.setMargins(0,nh,0,0);
                    constraintLayout.setLayoutParams(params);
                }

                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });

        layoutDisplay = findViewById(R.id.layout_display);
        mDispMan = findViewById(R.id.display_manager);
        mDispMan.setInterface(this);
        // The decoder has to be initialised before the reader thread pushes frames. doBackAction
        // deinitialises it.
        mDispMan.initMediaDecoder("rtspDevice");

        btn_sd_state = findViewById(R.id.btn_sd_state);
        btn_record = findViewById(R.id.btn_record);
        btn_pipe = findViewById(R.id.btn_pipe);
        btn_land_pipe = findViewById(R.id.btn_land_pipe);

        // Both the portrait and the landscape pipe buttons follow the device's supportPipe flag.
        if (ZALLERIX_RTSPDataCenter.shareInstance().supportPipe) {
            btn_pipe.setVisibility(View.VISIBLE);
            btn_land_pipe.setVisibility(View.VISIBLE);

        } else {
            btn_pipe.setVisibility(View.GONE);
            btn_land_pipe.setVisibility(View.GONE);
        }

        btn_mic = findViewById(R.id.btn_mic);
        btn_land_mic = findViewById(R.id.btn_land_mic);

        ll_land_right = findViewById(R.id.ll_land_right);
        // The landscape side panel starts hidden. hideToolView shows it once isLandscape is true.
        ll_land_right.setVisibility(View.GONE);

        btn_fullscreen = findViewById(R.id.btn_fullscreen);
        iv_update_flag = findViewById(R.id.iv_update_flag);
        // The update badge stays hidden until checkFirmwareVersion reports that the firmware is
        // not the latest.
        iv_update_flag.setVisibility(View.GONE);

        // isLandscape is still false here, so this shows the portrait set of buttons.
        hideToolView(false);
    }

    /////////////////////////
    /// video //////////////
    /////////////////////////

    private void doBackAction() {
        // Set first, so a doStartVideo call or a reader loop that is already running stops at its
        // next check.
        isDestroyed = true;


        if (mDispMan != null) {
            mDispMan.deinitMediaDecoder();
            mDispMan.destroyDisplayManager();
        }

        // The try/catch covers a receiver that is already unregistered, since onStop may have
        // removed it before onDestroy calls this.
        try {
            if (mGlobalReceiver != null) {
                m_context.unregisterReceiver(mGlobalReceiver);
                mGlobalReceiver = null;
            }
        } catch (Exception e) {
            ZALLERIX_LogUtil.e(TAG, "Error unregistering receiver: " + e.getMessage());
        }

        ZALLERIX_RTSPDataCenter.shareInstance().disConnectDevice();
        // Resets ignoreHeartBeat on the shared data center after disconnecting.
        ZALLERIX_RTSPDataCenter.shareInstance().ignoreHeartBeat = false;
    }


    @Override
    public void willReturnBack() {
        // A back press that arrives during startup, a snapshot or a record toggle is dropped
        // rather than tearing down mid-operation.
        if (!bAcceptEvents) {
            return;
        }

        ZALLERIX_LogUtil.d(TAG, "will stop video...");
        stopVideo();
        doBackAction();
        super.willReturnBack();
    }

    /**
     * Runs steps 1 and 2 on a new thread while doPlayRtspVideo runs on the caller's thread, so the
     * stream is opened in parallel with the mode switch and parameter load.
     */
    private void doStartVideo() {

        if (isDestroyed) {
            return;
        }

        Thread videoThread = new Thread(new Runnable() {
            @Override
            public void run() {

                ///step 1. enter video workmode
                if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
                    // guoke_mstar devices use their own live-mode call. Every other type is put
                    // into video work mode.
                    ZALLERIX_GuoKeMstarDataCenter.enterLiveingMode(true);
                } else {
                    ZALLERIX_RTSPDataCenter.shareInstance().setWorkmode(ZALLERIX_NVTGlobalHeader.LuWorkMode_video);
                }


                /// step 2. load deivce params
                loadDeviceParam();

                // Auto-start recording happens only after the SD info has been reloaded, and only
                // when a card is present.
                if (bNeedAutoStartRecord) {
                    bNeedAutoStartRecord = false;

                    if (sdinfo != null && sdinfo.hasSDCard()) {

                        if (mDataCenter.startRecord(true) == 0) {
                            isRecording = true;
                            updateSDState();
                        }
                    }
                }
            }
        });

        videoThread.start();

        doPlayRtspVideo();
    }

    /**
     * real video play process
     */
    void doPlayRtspVideo() {
        // The URL is fetched again on every call with argument 1, so whatever value mPlayUrl held
        // before is replaced.
        mPlayUrl = ZALLERIX_RTSPDataCenter.shareInstance().getPlayAddress(1);
        ZALLERIX_LogUtil.i(TAG, "play url is " + mPlayUrl);

        // start video panel
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDispMan != null) {
                    // Posted to the UI thread because this method is also called from background
                    // threads.
                    mDispMan.startAnimal(true);
                }
            }
        });

        // second argument selects the decoder per device type
        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar) {
            LuRtspPlayer.openRtspUrl(mPlayUrl, 1);
        } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
            LuRtspPlayer.openRtspUrl(mPlayUrl, 2);
        } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
            LuRtspPlayer.openRtspUrl(mPlayUrl, 2);
        } else {
            LuRtspPlayer.openRtspUrl(mPlayUrl, 0);
        }

        Thread videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is allocated per reader thread and reused for every frame. Each
                // LuMediaObject is built from it together with the length of the current read.
                byte[] buffer = new byte[1280 * 720];
                int[] width = new int[1];
                int[] height = new int[1];
                int[] type = new int[1];


                isPlaying = true;
                int len = 0;
                // The flags are checked before taking the lock and again inside it, so a stopVideo
                // that ran while this thread waited for mPlayLock ends the loop without another
                // read.
                while (isPlaying && !isDestroyed && !isCanceled) {
                    synchronized(mPlayLock) {
                        /* during lock, video might be terminated */
                        if (!isPlaying || isDestroyed || isCanceled) {
                            break;
                        }

                        // A length of zero or less pushes nothing, and the loop polls again.
                        len = LuRtspPlayer.getMediaData(width, height, type, buffer);
                        if (len > 0) {
                            boolean iFrame = false;
                            // Key frames are flagged so the display manager can tell them apart
                            // from other frames.
                            if (type[0] == LuRtspPlayer.LuRtspMediaType_video_keyframe) {
                                iFrame = true;
                            }

                            LuMediaObject obj = new LuMediaObject(buffer, len, width[0], height[0], "H264", true, iFrame);

                            if (mDispMan != null) {
                                mDispMan.pushMediaData(obj);
                            }
                        }

                    }

                }

            }
        });

        videoThread.start();

    }


    private void stopVideo() {

        // A second call while stopped returns at once, so closeRtsp and doCloseRtsp run once per
        // started feed.
        if (!isPlaying) {
            return;
        }

        // Cleared before the close calls so that the reader loop sees it at its next check.
        isPlaying = false;

        ZALLERIX_LogUtil.d(TAG, "will close rtsp");
        LuRtspPlayer.closeRtsp();
        ZALLERIX_LogUtil.d(TAG, "did close rtsp");

        // Holding mPlayLock keeps doCloseRtsp from running while the reader thread is inside
        // getMediaData.
        synchronized(mPlayLock) {
            LuRtspPlayer.doCloseRtsp();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // stop video panel
                    if (mDispMan != null) {
                        mDispMan.startAnimal(true);
                    }
                }
            });

        }

    }


    /**
     * Guards the pair of getMediaData in the reader loop and doCloseRtsp in stopVideo.
     */
    Object mPlayLock = new Object();
    /**
     * Held across a record toggle and across didReceiveNVTCmd. Both use tryLock, so an overlapping
     * request is dropped rather than queued.
     */
    ReentrantLock mRecordLock = new ReentrantLock();

    /**
     * Runs on a worker thread: it queries the device first and only then posts the results to the
     * UI.
     */
    private void loadDeviceParam() {

        mDataCenter.getDeviceBasicParams();

        // load record state & sd information
        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
            ZALLERIX_LogUtil.i(TAG, "NVT device - getting record state");
            int rs = mDataCenter.getRecordState();
            // A positive record state counts as recording. Zero or a negative value counts as
            // stopped.
            isRecording = (rs > 0);
            sdinfo = mDataCenter.loadSDInfo();
        } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar || mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
            channelIndex = mDataCenter.channelIndex();

            int rs = mDataCenter.getRecordState();
            isRecording = (rs > 0);

            sdinfo = mDataCenter.loadSDInfo();
        } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
            channelIndex = mDataCenter.channelIndex();

            int rs = mDataCenter.getRecordState();
            isRecording = (rs > 0);

            sdinfo = mDataCenter.loadSDInfo();
        }

        // updateSDState posts to the UI thread itself. Called from within this UI runnable, it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSDState();
                ZALLERIX_RTSPParamModel model = mDataCenter.paramModelForIdenfity("MOVIE_AUDIO");
                if (model != null) {
                    // The microphone buttons show the MOVIE_AUDIO setting, and stay as they are if
                    // the device has no such parameter.
                    btn_mic.setSelected(model.isOn());
                    btn_land_mic.setSelected(model.isOn());
                }
            }
        });
    }

    /////////////////////
// ///// device functions
    /////////////////////



    private void updateRecordState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    private void checkFirmwareVersion() {

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                mDataCenter.checkFirmwareUpdate();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The badge is hidden only when the firmware state is exactly "is latest".
                        // Any other state, failures included, shows it.
                        iv_update_flag.setVisibility((mDataCenter.fwModel.fwState == ZALLERIX_FWInfoModel.LuFWState_islatest) ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });

        th.start();
    }


    /**
     * nvt snapshots are taken in movie mode, so they need an active recording first.
     */
    private void doNVTSnapshot() {

        if (!isRecording) {
            showMessage(m_context, getString(R.string.zallerix_need_start_record));
            return;
        }
        // Events are blocked until the result has been shown. The reset sits in the UI runnable,
        // so it follows mDialog.close.
        bAcceptEvents = false;
        mDialog.showLoading(m_context, 0, null, null);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final int iRet = mDataCenter.snapshotMovieMode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        // A return of 0 is success. Anything else shows the data center's error
                        // text.
                        if (iRet == 0) {
                            showMessage(m_context, getString(R.string.zallerix_operation_succeed));
                        }
                        else {
                            showMessage(m_context, mDataCenter.strError());
                        }
                        bAcceptEvents = true;
                    }
                });
            }
        });

        thread.start();
    }


    /**
     * Used for mstar, guoke_mstar and yizhi. It takes a photo-mode snapshot with no recording
     * check.
     */
    private void doMstarSnapshot() {
        bAcceptEvents = false;
        mDialog.showLoading(m_context, 0, null, null);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int iRet = mDataCenter.snapshotPhotoMode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();

                        if (iRet == 0) {
                            showMessage(m_context, getString(R.string.zallerix_operation_succeed));
                        }
                        else {
                            showMessage(m_context, mDataCenter.strError());
                        }
                        bAcceptEvents = true;
                    }
                });
            }
        });

        thread.start();
    }


    /////////////////////
// /////// UI Function //
    /////////////////////

    public void exitFullBtnAction(View sender) {
        // Forcing portrait triggers onConfigurationChanged, which restores the portrait layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void sdStateBtnAction(View sender) {
        // Nothing happens when SD info has not been loaded or the card is normal. Otherwise the
        // card's error description is shown.
        if (sdinfo != null) {
            if (sdinfo.sdState != ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal) {
                new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), (sdinfo != null ? sdinfo.sdErrorDescribe : ""), null, 0);
            }
        }
    }


    public void recordBtnAction(View sender) {
        tapStaticCount = 0;
        // Toggles recording: it starts when stopped and stops when recording.
        doStartRecord(!isRecording);
    }


    public void pipeBtnAction(View sender) {
        tapStaticCount = 0;
        // nvt switches the pipe on the current channelIndex and keeps the stream running.
        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {

            mDialog.showLoading(m_context, 0, null, null);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final int ret = mDataCenter.changeVideoPipe(channelIndex);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();

                            String text = getString((ret == 0 ? R.string.zallerix_operation_succeed : R.string.zallerix_operation_failed));

                            ZALLERIX_LiveviewActivity.this.showMessage(m_context, text);
                        }
                    });

                }
            });

            thread.start();


        } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar || mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar || mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {



            mDialog.showLoading(m_context, 0, null, null);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // mstar-style devices stop the stream before switching channels and reopen it
                    // afterwards.
                    stopVideo();

                    // The channel index wraps at channelNumber. With 2 channels, index 1 becomes
                    // 2, which is greater than 1, so it resets to 0.
                    channelIndex++;

                    if (channelIndex > mDataCenter.channelNumber - 1) {
                        channelIndex = 0;
                    }

                    final int ret = mDataCenter.changeVideoPipe(channelIndex);
                    mPlayUrl = mDataCenter.getPlayAddress(mDataCenter.workmode);

                    try {
                        // The 500 ms pause comes between the channel switch and reopening the
                        // stream.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }

                    // doPlayRtspVideo fetches its own play URL, replacing the value set just
                    // above.
                    doPlayRtspVideo();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mDialog.close();

                            String text = getString((ret == 0 ? R.string.zallerix_operation_succeed : R.string.zallerix_operation_failed));

                            ZALLERIX_LiveviewActivity.this.showMessage(m_context, text);
                        }
                    });

                }
            });

            thread.start();
        }
    }


    public void micBtnAction(View sender) {
        // The microphone cannot be toggled while recording, so the user is asked to stop first.
        if (isRecording) {
            showMessage(m_context, R.string.zallerix_need_stop_record);
            return;
        }

        mDialog.showLoading(m_context, 0, null, null);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                ZALLERIX_RTSPParamModel model = mDataCenter.paramModelForIdenfity("MOVIE_AUDIO");
                // Flips the current MOVIE_AUDIO state and maps the new state to a value index.
                boolean bOn = !model.isOn();

                int index = model.indexForOn(bOn);

                boolean bOK = false;
                if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
                    if (mDataCenter.setValue(model.valueForIndex(index), model.cmd) == 0) {
                        bOK = true;
                    }
                } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar) {
                    if (mDataCenter.setValue(model.valueForIndex(index), model.cmd) == 0) {
                        bOK = true;
                    }
                } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
                    if (mDataCenter.setValue(model.valueForIndex(index), model.cmd) == 0) {
                        bOK = true;
                    }
                } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
                    // yizhi devices key the setting by paramName. nvt, mstar and guoke_mstar use
                    // cmd. Any other type leaves bOK false and reports failure.
                    if (mDataCenter.setValue(model.valueForIndex(index), model.paramName) == 0) {
                        bOK = true;
                    }
                }

                if (bOK) {
                    // The cached index changes only after the device accepts the value, so a
                    // failure leaves the model and the buttons as they were.
                    model.curIndex = index;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_mic.setSelected(model.isOn());
                            btn_land_mic.setSelected(model.isOn());

                            mDialog.close();

                            String text = getString((bOn ? R.string.zallerix_micphone_opened : R.string.zallerix_micphone_closed));

                            ZALLERIX_LiveviewActivity.this.showMessage(m_context, text);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mDialog.close();
                            ZALLERIX_LiveviewActivity.this.showMessage(m_context, R.string.zallerix_operation_failed);
                        }
                    });
                }
            }
        });

        thread.start();


    }


    public void fullBtnAction(View sender) {
        // Sensor landscape allows either landscape rotation. The layout change then arrives
        // through onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }


    /////////////////
// ///// UI action
    ////////////////

    public void checkScreenOrientation(boolean bLandscape) {
        // Portrait uses a white root and the page background color, leaves full screen, shows the
        // action bar and shows the bottom controls.
        if (!bLandscape) {
            /// default is portrait

            ZALLERIX_LogUtil.d(TAG, "default is landscape false");
            isLandscape = false;

            findViewById(R.id.layout_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
            constraintLayout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.general_page_background_color));

            // Each branch clears the opposite window flag before adding its own, so only one of
            // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN is set at a time.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            hideActionBar(false);


            findViewById(R.id.bottom_control_layout).setVisibility(View.VISIBLE);
        } else {
            ///landscape
            ZALLERIX_LogUtil.d(TAG, "default is landscape true");

            // Set before hideToolView and relayoutDisplayView, because both read it.
            isLandscape = true;


            findViewById(R.id.layout_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.black));
            constraintLayout.setBackgroundColor(ContextCompat.getColor(m_context, R.color.black));

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            hideActionBar(true);


            findViewById(R.id.bottom_control_layout).setVisibility(View.GONE);
        }

        // Passing false shows the tool buttons again for the new orientation, even if a tap had
        // hidden them in landscape.
        hideToolView(false);
        relayoutDisplayView();
    }


    public void relayoutDisplayView() {
        // Rebuilds the video view's constraints from scratch, since clear removes those of the
        // previous orientation.
        constraintUtil = new ConstraintUtil(constraintLayout);
        ConstraintUtil.ConstraintBegin cSet = constraintUtil.begin();
        cSet.clear(R.id.layout_display);
        cSet.Start_toStartOf(R.id.layout_display, R.id.constraint_layout);
        cSet.End_toEndOf(R.id.layout_display, R.id.constraint_layout);
        // Landscape pins all four edges, so the video fills the layout.
        if (isLandscape) {
            cSet.Top_toTopOf(R.id.layout_display, R.id.constraint_layout);
            cSet.Bottom_toBottomOf(R.id.layout_display, R.id.constraint_layout);
        } else {
            cSet.Top_toTopOf(R.id.layout_display,  R.id.constraint_layout);
            // In ConstraintLayout's ratio format, "h" makes the height follow the width. A width
            // of 1080 px gives a height of 1080 × 10 / 16 = 675 px.
            cSet.setDimensionRatio(R.id.layout_display, "h,16:10");
        }

        cSet.commit();
    }


    public void snapBtnAction(View sender) {
        tapStaticCount = 0;

        // nvt takes a movie-mode snapshot. mstar, guoke_mstar and yizhi take a photo-mode one. Any
        // other type does nothing.
        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
            doNVTSnapshot();
        } else if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_mstar || mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar || mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi) {
            doMstarSnapshot();
        }
    }

    public void updateBtnAction(View sender) {
        // yizhi and guoke_mstar are refused before the SD check.
        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi || mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar) {
            new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_not_support_upgrade), null, 0);
            return;
        }

        // An upgrade needs a normal SD card. If the card state is unknown (sdinfo is null) the
        // generic card error is shown instead.
        if (sdinfo != null && sdinfo.sdState == ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal) {
            new ZALLERIX_UpdatePopupView(m_context, this);
        } else {
            new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), (sdinfo != null ? sdinfo.sdErrorDescribe : getString(R.string.zallerix_error_card)), null, 0);
        }
    }


    public void fileBtnAction(View sender) {
        // The feed stops before the next screen opens. bAutoStartVideo makes onStart restart it on
        // return, and that restart sets bAcceptEvents back to true.
        stopVideo();
        bAutoStartVideo = true;
        bAcceptEvents = false;
        startActivity(new Intent(this, ZALLERIX_FileRootActivity.class));
    }


    public void settingBtnAction(View sender) {
        stopVideo();
        bAutoStartVideo = true;
        bAcceptEvents = false;
        startActivity(new Intent(this,ZALLERIX_DeviceSettingActivity.class));
    }


    /**
     * Called from the record button on the UI thread, so the UI thread owns mRecordLock. Every
     * unlock below is posted back to the UI thread for that reason.
     */
    private void doStartRecord(final boolean start) {

        // A second tap while a toggle is still in progress is ignored.
        if (!mRecordLock.tryLock()) {
            return;
        }


        bAcceptEvents = false;

        mDialog.showLoading(m_context, 0, null, null);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The SD card is checked again against the device before starting, because the
                // cached sdinfo may be stale. Stopping skips the check.
                if (start) {
                    /// double check sd before start record
                    sdinfo = mDataCenter.loadSDInfo();
                    if (sdinfo == null || sdinfo.sdState != ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSDState();

                                mDialog.close();
                                showMessage(m_context, sdinfo != null ? sdinfo.sdErrorDescribe : getString(R.string.zallerix_error_card));
                                // Unlocked here: the UI thread took the lock, and only the
                                // thread that holds it can release it.
                                mRecordLock.unlock();
                            }
                        });

                        bAcceptEvents = true;
                        return;
                    }
                }

                if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
                    // nvt devices have their stream stopped before a record change and reopened
                    // afterwards. Other types keep streaming.
                    stopVideo();
                }

                final int iRet = mDataCenter.startRecord(start);

                if (iRet == 0) {
                    // isRecording changes only when the device returns 0, so after a failure the
                    // record button keeps its previous state.
                    isRecording = start;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSDState();
                        }
                    });
                }


                try {
                    // The 500 ms pause comes between the record command and reopening the nvt
                    // stream.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mDataCenter.deviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_nvt) {
                            // This reopen runs on the UI thread, as the runnable is posted there.
                            doPlayRtspVideo();
                        }

                        mDialog.close();

                        if (iRet == 0) {
                            String msg = getString((start ? R.string.zallerix_record_started: R.string.zallerix_record_stoped));
                            showMessage(m_context, msg);
                        } else {
                            showMessage(m_context, mDataCenter.strError());
                        }

                        bAcceptEvents = true;

                        mRecordLock.unlock();
                    }
                });

            }
        });
        thread.start();
    }


    /**
     * Can be called from any thread because it posts its work to the UI thread.
     */
    private void updateSDState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null sdinfo counts as no error, so the SD button stays unselected until SD info
                // has been loaded.
                boolean bSDError = (sdinfo != null && sdinfo.sdState != ZALLERIX_RTSPSDInfoModel.LuSDCardState_normal) ? true : false;

                btn_sd_state.setSelected(bSDError);
                btn_record.setSelected(isRecording);
            }
        });
    }

    /**
     * Passing true hides every tool button. Passing false shows the set for the current
     * isLandscape value, so isLandscape must be set before the call.
     */
    private void hideToolView(boolean hide) {
        if (hide) {
            btn_sd_state.setVisibility(View.GONE);
            btn_record.setVisibility(View.GONE);
            btn_pipe.setVisibility(View.GONE);
            btn_mic.setVisibility(View.GONE);

            ll_land_right.setVisibility(View.GONE);

            btn_fullscreen.setVisibility(View.GONE);
            findViewById(R.id.btn_exit_full).setVisibility(View.GONE);
        } else {
            btn_sd_state.setVisibility(View.VISIBLE);
            btn_record.setVisibility(View.VISIBLE);

            // In landscape the portrait pipe and microphone buttons are hidden. Their landscape
            // counterparts live inside ll_land_right.
            if (ZALLERIX_RTSPDataCenter.shareInstance().supportPipe) {
                btn_pipe.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            } else {
                btn_pipe.setVisibility(View.GONE);
            }


            btn_mic.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

            ll_land_right.setVisibility(isLandscape ? View.VISIBLE : View.GONE);

            if (isLandscape) {
                btn_fullscreen.setVisibility(View.GONE);
                findViewById(R.id.btn_exit_full).setVisibility(View.VISIBLE);
            } else {
                btn_fullscreen.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_exit_full).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void didSingleTapDisplayView() {
        // Taps toggle the tools only in landscape. In portrait the controls stay visible.
        if (!isLandscape) {
            return;
        }

        // The SD button's visibility stands for the current state of the whole tool set, so a tap
        // hides the tools when they are visible and shows them otherwise.
        hideToolView(btn_sd_state.getVisibility() == View.VISIBLE);
    }

    /**
     * Handles only WIFIAPP_CMD_NOTIFY_STATUS, and only when no other operation is running and
     * mRecordLock is free. The lock is taken and released on the calling thread.
     */
    void didReceiveNVTCmd(int cmd, int value) {
        if (cmd != ZALLERIX_NVTGlobalHeader.WIFIAPP_CMD_NOTIFY_STATUS) {
            return;
        }

        if (!bAcceptEvents) {
            return;
        }

        ZALLERIX_LogUtil.i(TAG, "didReceiveNVTCmd cmd" + cmd + " and value " + value);

        if (!mRecordLock.tryLock()) {
            return;
        }

        ZALLERIX_LogUtil.d(TAG, "didReceiveNVTCmd did lock....");


        // Blocks back presses and further notifications while the stream may be restarting.
        bAcceptEvents = false;



        // values 1, 2, -11, -25 and -10 need no handling here
        if (value == 1) {
        } else if (value == 2) {
        } else if (value == -11) {
        } else if (value == -25) {
        } else if (value == -10) {
        } else if (value == -9) {
            ZALLERIX_LogUtil.d(TAG, "will stop video...333");
            stopVideo();

            ZALLERIX_LogUtil.d(TAG, "will start video...333");
            doStartVideo();
        } else if (value == 99) {
            ZALLERIX_LogUtil.d(TAG, "will stop video...444");
            stopVideo();
        } else if (value == 100) {
            ZALLERIX_LogUtil.d(TAG, "will stop video...444");
            stopVideo();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (value == 101) {
            ZALLERIX_LogUtil.d(TAG, "will stop video...444");
            stopVideo();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The restart for 99, 100 and 101 is shared here, after each branch's own stop and wait.
        if (value == 99 || value == 100 || value == 101) {
            ZALLERIX_LogUtil.d(TAG, "will start video...444");
            doStartVideo();
        }

        bAcceptEvents = true;

        mRecordLock.unlock();

        // 如果设备断开连接，退出当前页面
        if(ZALLERIX_RTSPDataCenter.shareInstance().isConnected == false){
            willReturnBack();
        }
    }

    @Override
    public void editBtnAction() {
        // Opens the help popup.
        new ZALLERIX_HelpPopupDialog(m_context);
    }


    /**
     * Handles the two actions registered in onStart. It is an inner class, so it updates this
     * activity's fields directly.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();


            switch (action) {

                case "g_recordStateNotification": {
                    // The "second" extra defaults to 0 when absent, which counts as not recording.
                    // Any positive value counts as recording.
                    int second = intent.getIntExtra("second", 0);
                    isRecording = (second > 0);
                    updateSDState();
                    break;
                }

                case "g_disconnect_broadcast_intent":
                    // Setting isCanceled ends the reader loop at its next check, before the
                    // disconnect is handled.
                    isCanceled = true;
                    deviceDisconnectNotification();
                    break;
            }
        }
    }
}
