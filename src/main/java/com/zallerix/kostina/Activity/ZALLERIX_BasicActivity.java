/*
 * Base screen that the app's activities extend. It registers itself with ZALLERIX_BasicApplication
 * while alive, keeps the screen on while in the foreground, and offers a custom action bar,
 * toasts, tap-outside keyboard hiding and a repeating timer on a Handler. It also runs a
 * permission flow that reports back through a stored callback. connectDevice works on a worker
 * thread: it tries the last saved device type, then other types whose IP check matches, and hands
 * the result back on the UI thread. Subclasses hook in by overriding setupSubviews, handleMessage,
 * timerAction and the action bar callbacks.
 */
package com.zallerix.kostina.Activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;
import com.zallerix.kostina.View.ZALLERIX_AlertDialog;
import com.zallerix.kostina.View.ZALLERIX_GuidePopupView;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

public class ZALLERIX_BasicActivity extends AppCompatActivity implements ZALLERIX_ActionBar.ZALLERIX_ActionBarCallback {
    private static final int REQUEST_PERMISSIONS = 111;
    /**
     * Starts as the fully qualified class name; onCreate cuts it down to the simple name for log
     * output.
     */
    public String TAG = this.getClass().getName();
    public Context m_context = null;
    public ZALLERIX_LoadingDialog mDialog = ZALLERIX_LoadingDialog.getInstance();
    public FrameLayout mActionBar = null;
    public boolean mIsFirstAppear = true;
    /**
     * Created in onCreate, so it is null before that; every message it receives is passed to this
     * activity's handleMessage.
     */
    public UIHandler mUIHandler = null;
    /**
     * Set to true by willReturnBack just before finish, so code running during teardown can tell
     * the user backed out.
     */
    public boolean isCanceled = false;
    /**
     * Set by the guide popup's Wi-Fi callback in showConnectDeviceAlert; subclasses read it and
     * clear it in onStart.
     */
    public boolean needAutoCheckConnect = false;

    /**
     * Created lazily by startTimer and set back to null by stopTimer, so a null handler means no
     * timer exists.
     */
    private Handler mTimerHandler = null;
    private boolean isStartTimer = false;
    /**
     * Non-null exactly while a tick is scheduled; startTimer uses it to avoid posting a second
     * chain of ticks.
     */
    private TimerRunnable mRunnable = null;
    private int mTimerMSecond = 0;
    /**
     * Reset to 0 by startTimer and raised by one on each base timerAction call.
     */
    public int mTimerCount = 0;

    /**
     * Each run calls timerAction and then reposts itself after mTimerMSecond, which gives a
     * repeating tick.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            timerAction();

            // If timerAction called stopTimer, mTimerHandler is already null here, so the chain
            // ends instead of rescheduling.
            if (mTimerHandler != null)
                mTimerHandler.postDelayed(this, mTimerMSecond);
        }
    }

    /**
     * Holds the last toast shown, so the next message replaces it instead of queueing behind it.
     */
    private Toast mToast = null;


    /**
     * Off by default; setEnableHideKeyboard turns on hiding the keyboard when the user touches
     * outside the focused view in dispatchTouchEvent.
     */
    private boolean m_bEnableHideKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the application's list only holds activities
        // that have not been destroyed.
        ZALLERIX_BasicApplication.shareInstance().addActivity(this);

        String className = this.getClass().getName();
        // Example: "com.zallerix.kostina.Activity.ZALLERIX_FileRootActivity" becomes
        // "ZALLERIX_FileRootActivity"; a name with no dot keeps its full value.
        if (className.lastIndexOf(".") > 0)
            TAG = className.substring(className.lastIndexOf(".") + 1);

        m_context = this;
        // new Handler() binds to the current thread's looper, and onCreate runs on the main
        // thread, so messages are handled there.
        mUIHandler = new UIHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared again in onPause, so the screen stays awake only while this activity
        // is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ZALLERIX_LogUtil.d(TAG, "onDestroy...");
        // A timer still running would keep calling timerAction on the closed screen.
        stopTimer();
        super.onDestroy();
        ZALLERIX_BasicApplication.shareInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Routing through willReturnBack sets isCanceled and lets subclasses that override
        // willReturnBack handle the back key too.
        willReturnBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a single tap hides the keyboard at most once; the event
        // is always passed on to super either way.
        if (m_bEnableHideKeyboard && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getCurrentFocus();
            if (ZALLERIX_Utils.isShouldHideSoftKeyBoard(view, ev)) {
                ZALLERIX_Utils.hideSoftKeyBoard(m_context, view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideActionBar(boolean hide) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (hide)
                bar.hide();
            else
                bar.show();
        }
    }

    /**
     * Replaces the support action bar's content with a ZALLERIX_ActionBar that fills it, and
     * registers this activity for its callbacks. The lines after the if block use mActionBar, so
     * the theme must supply a support action bar.
     */
    public void applayCustomActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar = new ZALLERIX_ActionBar(m_context);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionBar, layout);
            // The custom view sits inside the Toolbar that AppCompat uses; setting its content
            // insets to zero lets the custom bar reach both edges.
            Toolbar parent = (Toolbar) mActionBar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            actionBar.setElevation(0f);
        }
        ZALLERIX_ActionBar actionbar = (ZALLERIX_ActionBar) mActionBar;
        actionbar.setInterface(this);
        actionbar.setTitle(title);
    }

    protected void translucentStatusBar() {
        translucentStatusBar(false);
    }

    /**
     * Lets the layout draw under a transparent status bar. With isSetDark false, LIGHT_STATUS_BAR
     * is added so the status bar icons are dark on a light background; with true, they stay light.
     */
    protected void translucentStatusBar(boolean isSetDark) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (!isSetDark)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        else
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing until applayCustomActionBar has created mActionBar.
     */
    public void hideBackBtn(boolean hide) {
        if (mActionBar != null)
            ((ZALLERIX_ActionBar) mActionBar).showLeftBtn(!hide);
    }

    public void setEnableHideKeyboard(boolean enable) {
        this.m_bEnableHideKeyboard = enable;
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null)
            ZALLERIX_Utils.hideSoftKeyBoard(m_context, view.getWindowToken());
    }

    /**
     * Does nothing for a null context or a null or empty message; otherwise it cancels any toast
     * still showing first.
     */
    public void showMessage(Context context, String msg) {
        if (context != null && msg != null && !msg.equals("")) {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }

            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Unlike the String overload, this version does not check context.
     */
    public void showMessage(Context context, int resID) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void setupSubviews() {

    }

    /**
     * Hook that receives every message sent to mUIHandler; the base version only logs.
     */
    public void handleMessage(Message msg) {
        ZALLERIX_LogUtil.d(TAG, "neec extens by child activity...");
    }

    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZALLERIX_BasicActivity.this.handleMessage(msg);
        }
    }

    /**
     * Resets the count and sets the interval, and the first tick comes one interval later. Calling
     * it again while the timer runs does not post a second chain, but TimerRunnable reads
     * mTimerMSecond each time. Example: startTimer(1000), then startTimer(500): the count goes
     * back to 0, the pending tick still fires at its old time, and later ticks come every 500 ms.
     */
    public void startTimer(int millisecond) {
        mTimerCount = 0;
        mTimerMSecond = millisecond;

        if (mTimerHandler == null) {
            // The repeating ticks come from mRunnable posted on this handler; this handleMessage
            // only reacts to messages sent to it, and only while isStartTimer is true.
            mTimerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (isStartTimer)
                        timerAction();
                }
            };
        }

        if (mRunnable == null) {
            mRunnable = new TimerRunnable();
            mTimerHandler.postDelayed(mRunnable, mTimerMSecond);
        }
    }

    /**
     * Removes the pending tick and drops both the handler and the runnable, so the next startTimer
     * builds fresh ones. When no timer is scheduled, only isStartTimer is cleared.
     */
    public void stopTimer() {
        isStartTimer = false;

        ZALLERIX_LogUtil.d(TAG, "stopTimer...");
        if (mRunnable != null) {
            ZALLERIX_LogUtil.d(TAG, "stopTimer...22");
            mTimerHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mTimerHandler = null;
        }
    }

    /**
     * Overrides that do not call super leave mTimerCount at 0.
     */
    public void timerAction() {
        ZALLERIX_LogUtil.d(TAG, "timer action...");
        mTimerCount++;
    }

    public void doDisconnectAction() {
        willReturnBack();
    }

    /**
     * Any choice in the alert closes this activity.
     */
    public void deviceDisconnectNotification() {
        new ZALLERIX_AlertDialog(m_context, getString(R.string.zallerix_tip), getString(R.string.zallerix_device_disconnect), new ZALLERIX_AlertDialog.ZALLERIX_AlertDialogInterface() {
            @Override
            public void didSelectValue(int tag) {
                finish();
            }
        }, 0);
    }

    //------------- permission -------------------------
    LuPermissionCallback mPermissionCallback;

    /**
     * Action bar back callback; it is also reached from onBackPressed and doDisconnectAction.
     */
    @Override
    public void willReturnBack() {
        isCanceled = true;
        finish();
    }

    @Override
    public void editBtnAction() {
    }

    @Override
    public void willSelectAll(boolean isSelect) {

    }

    /**
     * Stores the callback, replacing any earlier one. If every permission is already held, success
     * is reported at once, synchronously. Otherwise the system dialog is shown, unless
     * PermissionUtils reports that a rationale should be shown; in that case failure is reported
     * with the whole requested list and nothing is asked.
     */
    public void requestPermissions(String[] permissions, LuPermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
        if (PermissionUtils.hasSelfPermissions(m_context, permissions)) {
            if (mPermissionCallback != null)
                mPermissionCallback.permissionSucceed();
            return;
        }

        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
            // The answer comes back through onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            return;
        }

        if (mPermissionCallback != null)
            mPermissionCallback.permissionFailed(Arrays.asList(permissions));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                List<String> permissions_list = new ArrayList<>();
                // The granted state is read from the system again for each permission instead of
                // from grantResults.
                for (String per : permissions)
                    if (ContextCompat.checkSelfPermission(m_context, per) != PackageManager.PERMISSION_GRANTED)
                        permissions_list.add(per);

                // Success needs every requested permission granted; the failure list holds every
                // permission that is still not granted when it is checked again here.
                if (grantResults.length > 0 && permissions_list.isEmpty()) {
                    // isFinishing is checked only on success, so a closing activity does not go
                    // on; failure is still reported.
                    if (!isFinishing() && mPermissionCallback != null)
                        mPermissionCallback.permissionSucceed();
                } else {
                    if (mPermissionCallback != null)
                        mPermissionCallback.permissionFailed(permissions_list);
                }
            }
            break;
        }
    }

    public interface LuPermissionCallback {
        void permissionSucceed();

        void permissionFailed(List<String> permissions_failed);
    }

    //---------------- device connect ----------------------
    public interface LuPermissionResultCallback {
        void onPermissionReject();

        void onPermissionSucceed();
    }

    /**
     * Called on the UI thread with the result of connectDevice.
     */
    public interface ZALLERIX_ConnectDeviceListen {
        void didConnectDevice(boolean isOK);
    }

    /**
     * With hasHud true, a loading dialog shows while connecting, and on failure the dialog closes
     * and the connect guide appears. The callback gets true after doConnectDevice has run and the
     * type has been saved, and false after disConnectDevice.
     */
    public void connectDevice(boolean hasHud, final ZALLERIX_ConnectDeviceListen listen) {
        if (hasHud)
            mDialog.showLoading(m_context, 0, null, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The saved type from the last successful connection is tried first.
                int currentDeviceType = ZALLERIX_DefaultSettings.getLastDeviceType(m_context);

                //如果上次是未知类型，就做一下判断
                if (currentDeviceType == ZALLERIX_RTSPDataCenter.LuDeviceType_none) {
                    // An IP that matches none of the three checks falls back to yizhi without
                    // calling isYiZhiDeviceIP.
                    String ip = ZALLERIX_Utils.getLocalIPAddress(m_context);
                    if (ZALLERIX_RTSPDataCenter.isNVTDeviceIP(ip))
                        currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_nvt;
                    else if (ZALLERIX_RTSPDataCenter.isMstarDeviceIP(ip))
                        currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_mstar;
                    else if (ZALLERIX_RTSPDataCenter.isGuoKeMstarDeviceIP(ip))
                        currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar;
                    else
                        currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi;
                }


                // The starting type's own flag is false, so only the other types are checked by
                // IP. Each flag turns false the first time its branch runs, which allows at most
                // four connect attempts.
                boolean needCheckNVT = currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_nvt;
                boolean needCheckMstar = currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_mstar;
                boolean needCheckYiZhi = currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi;
                boolean needCheckGuoKeMstar = currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar;

                JSONObject paramJson = null;

                // Example: saved type mstar fails; the IP matches NVT, so the type becomes nvt and
                // the loop connects again; if that fails, mstar is skipped because its flag is
                // false; guoke and yizhi are checked once each, the type becomes none and the loop
                // ends.
                do {
                    paramJson = ZALLERIX_RTSPDataCenter.shareInstance().connectDevice(currentDeviceType);

                    // A non-null reply ends the search and keeps the type that worked.
                    if (paramJson != null)
                        break;

                    // The IP is read again after each failed attempt.
                    String currentIp = ZALLERIX_Utils.getLocalIPAddress(m_context);

                    //此处判断切换设备类型
                    if (currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_nvt && needCheckNVT) {
                        ZALLERIX_LogUtil.d(TAG, "当前连接类型不是NVT，并且需要检查NVT");
                        if (ZALLERIX_RTSPDataCenter.isNVTDeviceIP(currentIp)) {
                            currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_nvt;
                            needCheckNVT = false;
                            // In a do-while, continue jumps to the condition; currentDeviceType is
                            // a real type, so the loop connects again with it.
                            continue;
                        } else
                            needCheckNVT = false;
                    }

                    if (currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_mstar && needCheckMstar) {
                        ZALLERIX_LogUtil.d(TAG, "当前连接类型不是mstar，并且需要检查mstar");
                        if (ZALLERIX_RTSPDataCenter.isMstarDeviceIP(currentIp)) {
                            currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_mstar;
                            needCheckMstar = false;
                            continue;
                        } else
                            needCheckMstar = false;
                    }

                    if (currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar && needCheckGuoKeMstar) {
                        ZALLERIX_LogUtil.d(TAG, "当前连接类型不是国科的mstar，并且需要检查国科的mstar");
                        if (ZALLERIX_RTSPDataCenter.isGuoKeMstarDeviceIP(currentIp)) {
                            currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_guoke_mstar;
                            needCheckGuoKeMstar = false;
                            continue;
                        } else
                            needCheckGuoKeMstar = false;
                    }

                    if (currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi && needCheckYiZhi) {
                        ZALLERIX_LogUtil.d(TAG, "当前连接类型不是yizhi，并且需要检查yizhi");
                        if (ZALLERIX_RTSPDataCenter.isYiZhiDeviceIP(currentIp)) {
                            currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_yizhi;
                            needCheckYiZhi = false;
                            continue;
                        } else
                            needCheckYiZhi = false;
                    }

                    // no other device type left to try
                    currentDeviceType = ZALLERIX_RTSPDataCenter.LuDeviceType_none;
                } while (currentDeviceType != ZALLERIX_RTSPDataCenter.LuDeviceType_none);

                // No type connected: the data center is disconnected before failure is reported.
                if (paramJson == null) {
                    ZALLERIX_RTSPDataCenter.shareInstance().disConnectDevice();

                    // This code runs on the worker thread, so dialog and callback work is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasHud) {
                                mDialog.close();
                                showConnectDeviceAlert();
                            }
                            if (listen != null)
                                listen.didConnectDevice(false);
                        }
                    });
                } else {
                    // The saved type is whatever deviceType the data center holds after
                    // doConnectDevice; the next connectDevice reads it first.
                    ZALLERIX_RTSPDataCenter.shareInstance().doConnectDevice(paramJson);
                    ZALLERIX_DefaultSettings.setLastDeviceType(m_context, ZALLERIX_RTSPDataCenter.shareInstance().deviceType);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasHud)
                                mDialog.close();
                            if (listen != null)
                                listen.didConnectDevice(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the guide popup with no callback.
     */
    public void showConnectNetworkAlert() {
        new ZALLERIX_GuidePopupView(m_context, 1, null);
    }

    /**
     * Shown after a failed connect with the HUD; picking the Wi-Fi option arms
     * needAutoCheckConnect for the next onStart.
     */
    public void showConnectDeviceAlert() {
        new ZALLERIX_GuidePopupView(m_context, 0, new ZALLERIX_GuidePopupView.ZALLERIX_GuidePopupViewInterface() {
            @Override
            public void didGotoConnectWiFi() {
                // Checked in onStart, such as ZALLERIX_FileRootActivity's, to retry the connection
                // when the user comes back from the Wi-Fi settings.
                needAutoCheckConnect = true;
            }
        });
    }
}
