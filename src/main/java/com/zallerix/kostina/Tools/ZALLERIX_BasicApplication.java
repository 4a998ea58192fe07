/*
 * Sets up process-wide state in onCreate. It publishes itself as a static singleton, assigns the
 * file-manager storage directories, optionally redirects logcat to a file, installs the crash
 * handler, initializes the RTSP data center and registers the high-importance "FujidaPro" channel.
 * Its lifecycle callbacks count started activities and call checkWillExitAPP when the count drops
 * to zero, unless auto exit is ignored. A separate list filled through addActivity lets exit()
 * finish each tracked activity before killing the process.
 */
package com.zallerix.kostina.Tools;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ZALLERIX_BasicApplication extends Application implements LifecycleObserver {

    /**
     * Assigned in onCreate, so shareInstance returns null if called earlier.
     */
    private static ZALLERIX_BasicApplication g_application = null;
    public final String TAG = this.getClass().getName();
    public static ZALLERIX_BasicApplication shareInstance(){

        return g_application;
    }

    /**
     * Application context captured in onCreate; null until then.
     */
    public static Context m_context;
    public static boolean g_enableNotification = true;

    @Override
    public void onCreate() {
        super.onCreate();
        g_application = this;
        ZALLERIX_LogUtil.d(TAG, "onCreate ZALLERIX_BasicApplication");

        m_context = getApplicationContext();

        // 本地的存储路径设置，按类型归置区分
        ZALLERIX_FileManager.IMAGE_FILE_PATH = getExternalFilesDir("Images") + "/";
        // Each path gets a trailing slash so a file name can be appended directly.
        ZALLERIX_FileManager.VIDEO_FILE_PATH = getExternalFilesDir("Videos") + "/";
        ZALLERIX_FileManager.APP_LOG_PATH = getExternalFilesDir("Logs") + "/";
        ZALLERIX_FileManager.THUMB_FILE_PATH = getExternalFilesDir("Thumbnail") + "/";
        // Temporary files go under the external cache directory, which the system may clear.
        ZALLERIX_FileManager.TMP_FILE_PATH = getExternalCacheDir() + "/";
        ZALLERIX_FileManager.FIRMWARE_FILE_PATH = getExternalFilesDir("Firmware") + "/";
        ZALLERIX_FileManager.GPS_FILE_PATH = getExternalFilesDir("GPS") + "/";
        ZALLERIX_FileManager.initLocalDir(m_context);

        /** 选择是否打开/Android/data/com.zallerix.kostina/files/Log 目录保存本地 log
         *  创建 Log 相关的操作可以放在 Application 内 执行
         * ****/
        File file = getExternalFilesDir("Log");
        String logPath = file != null?file.getPath() : "" ;
        if (file != null && !file.exists()) {
            file.mkdir();
        }

        ZALLERIX_LogUtil.logpath = logPath + "/appLog.txt";
        if(ZALLERIX_LogUtil.isLogcatMode) {
            try {
                ZALLERIX_LogUtil.i(TAG, "打开本地Log: " + ZALLERIX_LogUtil.logpath);
                // 清空 logcat 缓冲区
                Runtime.getRuntime().exec("logcat -c");
                // logcat -c clears the log buffer, and logcat -f starts a separate process that
                // writes to logpath with timestamps ("-v time"). exec returns without waiting for
                // either command.
                Runtime.getRuntime().exec("logcat -f " + ZALLERIX_LogUtil.logpath  + " -v time");
            } catch ( IOException e ) {
                ZALLERIX_LogUtil.e(TAG, "Error: 打开本地 Log 失败。");
            }
        }


        ZALLERIX_LogUtil.i(TAG, String.format("------------------launch with version %s----------------", ZALLERIX_Utils.getAppVersion(m_context)));

        ZALLERIX_CrashHandler crashHandler = ZALLERIX_CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        /// 逻辑数据层初始化 Data Center
        ZALLERIX_RTSPDataCenter.shareInstance().initDataCenter(m_context);

        ///  获取应用进程生命周期信息
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // notifactionChannel 生成
        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(NOTIFICATION_SERVICE);
        //高重要优先级
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating the channel here first with IMPORTANCE_HIGH fixes its importance, because
            // ZALLERIX_FCMService's later creation with default importance does not lower an
            // existing channel.
            NotificationChannel channel = new NotificationChannel("FujidaPro", "NovaCam", NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes att = new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build();
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Filled only through addActivity, not by the lifecycle callbacks, so finishAllActivity
     * finishes only activities that registered themselves.
     */
    private ArrayList<Activity> mActivities = new ArrayList<>();
    /// 记录设置 isEnableExitAPP 变量的时间刻度
    private long mLastSetExitStateTime = 0;
    /**
     * True for about one second after checkWillExitAPP starts a check; calls in that window return
     * at once.
     */
    private boolean isCheckingExit = false; 
    /**
     * Counts activities between onStart and onStop; 0 means no activity of the app is visible.
     */
    private int mActivityCount = 0;
    // 记录当前是否允许APP自动退出
    public boolean isEnableExitAPP = false;
    // 是否忽略自动退出APP处理
    public boolean isIgnoreAutoExitAPP = false;

    Application.ActivityLifecycleCallbacks  mActivityLifecycleCallbacks  = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated( Activity activity, Bundle savedInstanceState) {
            ZALLERIX_LogUtil.d(TAG, "onActivityCreated..... ");
        }
        @Override
        public void onActivityStarted( Activity activity) {
            // Any started activity turns auto exit back on, overriding an earlier
            // setEnableExitAPP(false).
            mActivityCount++;
            isEnableExitAPP = true;
            ZALLERIX_LogUtil.d(TAG, "onActivityStarted mActivityCount = " + mActivityCount);
        }
        @Override
        public void onActivityResumed( Activity activity) {
            ZALLERIX_LogUtil.d(TAG, "onActivityResumed..... ");
        }
        @Override
        public void onActivityPaused( Activity activity) {
            ZALLERIX_LogUtil.d(TAG, "onActivityPaused..... ");
        }
        @Override
        public void onActivityStopped( Activity activity) {
            mActivityCount--;
            ZALLERIX_LogUtil.d(TAG, "onActivityStopped mActivityCount = " + mActivityCount);
            // Checks only on the transition to zero started activities, and never when
            // isIgnoreAutoExitAPP is set.
            if(0 == mActivityCount && !isIgnoreAutoExitAPP) {
                checkWillExitAPP();
            }
        }
        @Override
        public void onActivitySaveInstanceState( Activity activity, Bundle outState) {
            ZALLERIX_LogUtil.d(TAG, "onActivitySaveInstanceState..... ");
        }
        @Override
        public void onActivityDestroyed( Activity activity) {
            ZALLERIX_LogUtil.d(TAG, "onActivityDestroyed..... ");
        }
    };


    /**
     * Sets isEnableExitAPP, then runs checkWillExitAPP. A non-forced call within 100 ms of the
     * last accepted one is dropped. With an accepted call at t=1000 ms, a non-forced call at
     * t=1050 is ignored and one at t=1150 is accepted. A forced call is always accepted and
     * restarts the timer.
     */
    public void setEnableExitAPP(boolean enable, boolean isForce) {
        /// 非强制时，距上次设置不足 100ms 的调用会被忽略
        if(!isForce && System.currentTimeMillis() - mLastSetExitStateTime < 100) {
            return;
        }
        mLastSetExitStateTime = System.currentTimeMillis();
        isEnableExitAPP = enable;
        checkWillExitAPP();
    }

    public void checkWillExitAPP() {
        if(isCheckingExit) {
            return;
        }

        isCheckingExit = true;
        /// 1 秒后才允许再次检查
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The flag is cleared after the sleep even if the sleep is interrupted, so the
                    // guard does not stay set.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                isCheckingExit = false;
            }
        }).start();
    }

    public void addActivity(Activity act) {
        mActivities.add(act);
    }

    public void removeActivity(Activity act) {
        // remove(Object) drops only the first matching entry if an activity was added twice.
        if(mActivities.contains(act)) {
            mActivities.remove(act);
        }
    }

    public void finishAllActivity()
    {
        for (int i = 0; i < mActivities.size(); i++)
        {
            mActivities.get(i).finish();
        }
        mActivities.clear();
    }

    public void exit() {
        finishAllActivity();
        // finish() only requests teardown, so killing the process right afterwards means later
        // lifecycle callbacks of those activities may not run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
