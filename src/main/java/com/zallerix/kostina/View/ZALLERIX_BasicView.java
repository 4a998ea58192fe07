/*
 * Extends FrameLayout with a short class-name TAG and a repeating timer. startTimer creates a
 * Handler and a runnable that calls timerAction every mTimerMSecond milliseconds and reposts
 * itself. stopTimer removes the pending run and drops both objects. Subclasses override
 * timerAction and should call super to keep mTimerCount counting.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

public class ZALLERIX_BasicView extends FrameLayout {

    public String TAG = this.getClass().getName();
    private Handler  mHandler      = null;
    private boolean  isStartTimer  = false;
    private MyRunnable mRunnable     = null;
    private int      mTimerMSecond = 0;
    public int      mTimerCount   = 0;

    public ZALLERIX_BasicView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ZALLERIX_BasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ZALLERIX_BasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * getClass returns the runtime subclass, so for example
     * com.zallerix.kostina.View.ZALLERIX_AlbumToolView becomes ZALLERIX_AlbumToolView.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        String className = this.getClass().getName();
        if (className.lastIndexOf(".") > 0) {
            TAG = className.substring(className.lastIndexOf(".") + 1);
        }
    }

    /**
     * Each call resets the count. If a runnable already exists, no second one is posted, but the
     * new interval applies from the next repost.
     */
    public void startTimer(int timerMSecond) {
        mTimerCount = 0;
        mTimerMSecond = timerMSecond;

        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (isStartTimer) {
                        timerAction();
                    }
                }
            };
        }

        if (mRunnable == null) {
            mRunnable = new MyRunnable();
            mHandler.postDelayed(mRunnable, mTimerMSecond);
        }
    }

    /**
     * Both the runnable and the handler are cleared, so the next startTimer builds fresh ones.
     */
    public void stopTimer() {
        isStartTimer = false;
        ZALLERIX_LogUtil.d(TAG, "stopTimer...");
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mHandler = null;
        }
    }

    public void timerAction() {
        ZALLERIX_LogUtil.d(TAG, "timer action...");
        mTimerCount++;
    }

    /**
     * run calls timerAction and then reposts, so with 1000 ms the actions land at about 1 s, 2 s
     * and so on. The null check stops reposting once stopTimer clears mHandler.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            timerAction();
            if (mHandler != null) {
                mHandler.postDelayed(this, mTimerMSecond);
            }
        }
    }
}
