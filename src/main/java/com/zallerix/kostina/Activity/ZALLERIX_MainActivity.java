/*
 * Home screen with connect, help, file and exit buttons, plus a log-sharing action on the logo
 * when logcat mode is on. Exiting takes two back presses within 2000 ms: the first press arms
 * mWillBack and posts g_reset_exit_msg through mUIHandler, and handleMessage disarms it if no
 * second press comes. On start, if needAutoCheckConnect is set and the local IP passes one of the
 * four device address checks, it connects as if the connect button had been tapped. A finished
 * connection opens the live view.
 */
package com.zallerix.kostina.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZALLERIX_HelpPopupDialog;

import java.io.File;

public class ZALLERIX_MainActivity extends ZALLERIX_BasicActivity implements View.OnClickListener {
    /**
     * Message code for the delayed reset of the double-back exit.
     */
    private final int g_reset_exit_msg = 1;
    private boolean mWillBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_main);

        // 隐藏标题栏和虚拟按键栏
        hideActionBar(true);
        translucentStatusBar();
        setupSubviews();

    }

    @Override
    public void onBackPressed() {
        // A second press inside the window exits and cancels the pending reset. Presses 1500 ms
        // apart exit the app; presses 2500 ms apart only arm it again.
        if (mWillBack) {
            ZALLERIX_BasicApplication.shareInstance().exit();
            mWillBack = false;
            mUIHandler.removeMessages(g_reset_exit_msg);
        } else {
            mWillBack = true;
            showMessage(m_context, getString(R.string.zallerix_exit_confirm));
            mUIHandler.sendEmptyMessageDelayed(g_reset_exit_msg, 2000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == g_reset_exit_msg) {
            mWillBack = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needAutoCheckConnect) {
            // Cleared before connecting, so the check runs at most once each time the flag is set.
            needAutoCheckConnect = false;
            String localIp = ZALLERIX_Utils.getLocalIPAddress(m_context);
            if (ZALLERIX_RTSPDataCenter.isNVTDeviceIP(localIp)
                    || ZALLERIX_RTSPDataCenter.isMstarDeviceIP(localIp)
                    || ZALLERIX_RTSPDataCenter.isYiZhiDeviceIP(localIp)
                    || ZALLERIX_RTSPDataCenter.isGuoKeMstarDeviceIP(localIp))
                connectBtnAction();
        }
    }

    @Override
    public void setupSubviews() {
        findViewById(R.id.btn_connect).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_file).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);

        //Debug log mode event
        if (ZALLERIX_LogUtil.isLogcatMode) {
            // Wired only in logcat mode, so onClick sees iv_logo only then.
            findViewById(R.id.iv_logo).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_logo) {
            debugBtnAction();
        } else if (id == R.id.btn_connect) {
            connectBtnAction();
        } else if (id == R.id.btn_help) {
            new ZALLERIX_HelpPopupDialog(m_context);
        } else if (id == R.id.btn_file) {
            ZALLERIX_Utils.gotoActivity(m_context, ZALLERIX_FileRootActivity.class, null);
        } else if (id == R.id.btn_exit) {
            showExitDialog();
        }
    }

    void connectBtnAction() {
        // Opens the live view only when the listener reports finish as true.
        connectDevice(true, new ZALLERIX_ConnectDeviceListen() {
            @Override
            public void didConnectDevice(boolean finish) {
                if (finish) {
                    ZALLERIX_Utils.gotoActivity(m_context, ZALLERIX_LiveviewActivity.class, null);
                }
            }
        });
    }

    public void debugBtnAction() {
        File file = new File(ZALLERIX_LogUtil.logpath);
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Sends the log as a content URI from getFileUriForPath, with type text/plain, offered
            // through a chooser.
            shareIntent.putExtra(Intent.EXTRA_STREAM, ZALLERIX_Utils.getFileUriForPath(m_context, ZALLERIX_LogUtil.logpath));
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            // Shown when no log file exists at ZALLERIX_LogUtil.logpath.
            new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), "No debug log file, confirm you did open debug and restarted APP", null, 0);
        }
    }

    private void showExitDialog() {
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip),
                getString(R.string.zallerix_confirm_exit_app), getString(R.string.zallerix_cancel), getString(R.string.zallerix_main_exit),
                new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
                    @Override
                    public void didSelectValue(int value) {
                        // Only value 1 exits; any other choice keeps the app running.
                        if (value == 1) {
                            ZALLERIX_BasicApplication.shareInstance().exit();
                        }
                    }
                });
    }
}
