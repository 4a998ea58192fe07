/*
 * Shows a device's video stream: a FrameLayout inflates a display view and a loading indicator,
 * and feeds video frames to the display from a background decode thread. Callers hand media
 * objects to pushMediaData, which queues them in the inner runnable; that thread takes them off
 * the queue, decodes video in software through the native decoder, draws the YUV output and sleeps
 * to follow the stream timestamps. The decode thread sends three message codes through mUIHandler
 * so that view changes run on the handler's thread. initMediaDecoder must run before pushes have
 * any effect, and deinitMediaDecoder stops the thread, which then frees the native decoder.
 */
package com.zallerix.kostina.DisplayManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.LinkedList;
import java.util.Locale;

import mykj.ppcstool.com.LuMediaDecoder;

public class LuDisplayManager extends FrameLayout implements DisplayManagerView.OnDisplayManagerViewListener {

    /**
     * Starts as the full class name; init shortens it to the simple name.
     */
    public String TAG = getClass().getName();
    /**
     * When set at the time the loading animation is stopped, a snapshot is written to this path
     * and the field is then reset to null.
     */
    public String previewPath = null;
    private Context m_context = null;
    private DisplayManagerView mDispMan = null;  //解码显示控件
    private AVLoadingIndicatorView mLoadingView = null;  //动画
    private String mDevid = "defaultDevid";
    private LuDecodeMediaRunable mDecodeRunnable = null;  //解码线程
    private LuDisplayManagerCallback mInterface = null;
    public interface LuDisplayManagerCallback {
        void didSingleTapDisplayView();
    }

    /**
     * Message codes for mUIHandler; they must stay distinct because handleMessage tells them apart
     * only by msg.what.
     */
    private int LuUIHandler_stop_animal = 0;
    private int LuUIHandler_start_animal = 1;
    private int LuUIHandler_show_softdecode = 2;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * this view, and messages sent from the decode thread are handled there. Returning false lets
     * Handler go on to its own handleMessage.
     */
    Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == LuUIHandler_stop_animal) {
                startAnimal(false);

                if (previewPath != null) {
                    // The snapshot runs on its own short-lived thread after a 200 ms pause, so the
                    // handler thread is not blocked while the snapshot is taken.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            snapsot(previewPath);
                            previewPath = null;
                        }
                    });
                    thread.start();
                }

            }
            else if (msg.what == LuUIHandler_start_animal) {
                startAnimal(true);
            }
            else if (msg.what == LuUIHandler_show_softdecode) {
                // Sent once, when the decode thread first picks software decoding.
                mDispMan.setVisibility(VISIBLE);
            }

            return false;
        }
    });

    public LuDisplayManager(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public LuDisplayManager(Context context, AttributeSet attrs){
        super(context, attrs);
        init( context, attrs, 0);
    }

    public LuDisplayManager(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init( context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // The ball colours are static fields, so each new manager sets them again from resources
        // for every indicator instance.
        LuFourBallIndicator.ball1Color = ContextCompat.getColor(context, R.color.ball1_color);
        LuFourBallIndicator.ball2Color = ContextCompat.getColor(context, R.color.ball2_color);
        LuFourBallIndicator.ball3Color = ContextCompat.getColor(context, R.color.ball3_color);
        LuFourBallIndicator.ball4Color = ContextCompat.getColor(context, R.color.ball4_color);

        String classname = this.getClass().getName();
        // For example, "com.zallerix.kostina.DisplayManager.LuDisplayManager" becomes
        // "LuDisplayManager"; getClass makes a subclass use its own name.
        if (classname.lastIndexOf(".") > 0) {
            TAG = classname.substring(classname.lastIndexOf(".")+1);
        }

        this.m_context = context;

        // With attachToRoot true, inflate returns this layout, so the lookups below search the
        // inflated children.
        View rootview = LayoutInflater.from(context).inflate(R.layout.view_zallerix_display_manager, this, true);
        mDispMan = rootview.findViewById(R.id.display_view);
        mDispMan.setOnDisplayManagerViewListener(this);
        // Configures a single exclusive pane, so currentDisplay() always refers to the one
        // display.
        mDispMan.setLayout(1);
        mDispMan.setDisplayNum(1);
        mDispMan.setExclusive(true);

        // 加载动画
        mLoadingView = rootview.findViewById(R.id.loading_view);

        mDispMan.setVisibility(VISIBLE);
    }

    /**
     * Only clears the pending snapshot path; the decode thread is stopped by deinitMediaDecoder.
     */
    public void destroyDisplayManager() {
        previewPath = null;
    }

    public void setInterface(LuDisplayManagerCallback callback) {
        mInterface = callback;
    }

    /**
     * Forwards a touch on the display as a single tap; it is ignored when no callback is set.
     */
    @Override
    public void onTouchStart()
    {
        if (mInterface != null) {
            mInterface.didSingleTapDisplayView();
        }
    }

    @Override
    public void onSwipeOnDisplay(LuDisplayView view, int gestureResponse) {

    }

    @Override
    public void onSelectionChanged(LuDisplayView old, LuDisplayView cur) {

    }

    /**
     * The decode thread reaches this only through mUIHandler, never directly.
     */
    public void startAnimal(boolean isShow)
    {
        if (isShow) {
            mLoadingView.show();
        }else {
            mLoadingView.hide();
        }
    }


    /**
     * A second call while a runnable exists is ignored, even with a different devid; call
     * deinitMediaDecoder first to switch devices.
     */
    public void initMediaDecoder(String devid) {

        if (mDecodeRunnable != null) {
            return;
        }

        mDevid = devid;

        mDecodeRunnable = new LuDecodeMediaRunable(devid, mDispMan);

        Thread decodeThread = new Thread(mDecodeRunnable);
        decodeThread.start();
    }

    /**
     * exitThread only signals; the thread finishes its current frame and frees the decoder on its
     * own, while the field is cleared at once.
     */
    public void deinitMediaDecoder() {

        if (mDecodeRunnable != null) {
            mDecodeRunnable.exitThread();
            mDecodeRunnable = null;
        }
    }

    /**
     * Data pushed before initMediaDecoder or after deinitMediaDecoder is discarded.
     */
    public void pushMediaData(LuMediaObject data) {

        if (mDecodeRunnable != null) {
            mDecodeRunnable.pushData(data);
        }
    }

    public void clearDisplay(){

        mDispMan.currentDisplay().clear();
    }

    /**
     * Returns -1 when no decoder is running; otherwise returns the runnable's result.
     */
    public int snapsot(String path) {

        if (mDecodeRunnable != null) {
            return mDecodeRunnable.snapsot(path);
        }
        return -1;
    }

    public void pauseDecode(boolean pause) {

        if (mDecodeRunnable != null) {
            mDecodeRunnable.pauseDecode(pause);
        }
    }

    /**
     * Owns the decode queue and its thread; pushData runs on the caller's thread, and run plus
     * doDecodeVideo run on the decode thread.
     */
    public class LuDecodeMediaRunable implements Runnable{

        private int mAudioCount = 0;
        private int mVideoCount = 0;
        private LinkedList<LuMediaObject> dataList = new LinkedList<LuMediaObject>();  //解码队列
        private LinkedList<LuMediaObject> recordCacheList = new LinkedList<LuMediaObject>();  //录像缓存队列
        /**
         * Guards dataList, both counters and isPause, and serves as the wait/notify monitor that
         * wakes the decode loop.
         */
        private final Object mDataLock = new Object();
        private final Object mRecordLock = new Object();
        private boolean isRunning = true;

        private int mOutWidth = 0;
        private int mOutHeight = 0;
        private String mDevid = "defaultDevid";
        private DisplayManagerView mDisplayView = null;
        private byte[] mYUVBuf = null;
        private Object mYUVLock = new Object();

        private String mRecordPath = null;
        private boolean isRecording = false;

        private long mLastLocalTime = -1;
        private long mLastFrameTime = 0;

        private LuHardwareDecoder mHWDecoder = null;
        /**
         * Starts true, so the first frame drawn must be a keyframe.
         */
        private boolean bWaitKeyframe = true;
        /**
         * Starting at -1 means a first frame numbered 0 gives a gap of exactly 1 and does not
         * trigger a keyframe wait by itself.
         */
        private long mLastFrameNum = -1;
        private boolean bDropFrame = false;

        private int LuVideoDecoderType_none = 0;
        private int LuVideoDecoderType_hw_decode = 1;
        private int LuVideoDecoderType_soft_decode = 2;

        private int mDecoderType = LuVideoDecoderType_none;     //解码类型

        private boolean isPause = false;

        public LuDecodeMediaRunable(String devid, DisplayManagerView displayView) {
            this.isRunning = true;
            this.mDisplayView = displayView;
            if (devid != null && devid.length() > 0) {
                this.mDevid = devid;
            }
        }

        public void pushData(LuMediaObject media) {

            if (media.isVideo) {

                // Once more than 30 video frames are queued, non-keyframes are dropped until a
                // keyframe arrives; that keyframe clears the flag and is queued. If 31 or more are
                // still queued, the next video push sets the flag again. Audio is never dropped.
                if (!bDropFrame && mVideoCount > 30) {
                    bDropFrame = true;
                }

                if (bDropFrame && !media.isKeyFrame()) {
                    ZALLERIX_LogUtil.d(TAG, "will drop frame...");
                    return;
                }
                else if (bDropFrame && media.isKeyFrame()) {
                    bDropFrame = false;
                }
            }

            synchronized (mDataLock) {

                if (media.isVideo) {
                    mVideoCount++;
                }
                else {
                    mAudioCount++;
                }

                dataList.add(media);
                // Wakes the decode loop if it is waiting on an empty queue.
                mDataLock.notify();
            }
        }

        public void exitThread() {

            // The notify is done under the lock so a waiting loop wakes, checks the flags again
            // and leaves.
            this.isRunning = false;
            synchronized (mDataLock) {
                mDataLock.notify();
            }
        }

        public void pauseDecode(boolean pause) {
            synchronized (mDataLock) {
                // Pausing leaves queued data in place; the loop waits until a resume call notifies
                // it.
                isPause = pause;
                mDataLock.notify();
            }
        }

        @Override
        public void run() {

            ZALLERIX_LogUtil.d(TAG, "will start LuDecodeMediaRunable");

            while (this.isRunning) {

                LuMediaObject data;
                synchronized (mDataLock) {
                    // The wait may end through pushData, pauseDecode or exitThread, so the state
                    // is checked again afterwards rather than assumed. isRunning is read again
                    // under the lock: an exitThread that came before it has no wait to wake.
                    if ((dataList.size() == 0 || isPause) && this.isRunning) {
                        try {
                            mDataLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Goes back to the loop test, so a stop request that arrives while the thread
                    // is paused or idle is still seen.
                    if (dataList.size() == 0 || isPause) {
                        continue;
                    }

                    if (!this.isRunning) {
                        break;
                    }

                    // The counters are decremented here, so the 30-frame drop threshold in
                    // pushData follows the real queue length.
                    data = dataList.poll();
                    if (data.isVideo) {
                        mVideoCount--;
                    }
                    else{
                        mAudioCount--;
                    }
                }

                // 解码在锁外进行，避免阻塞数据入队
                if (data != null) {
                    // Audio objects are removed from the queue and discarded; only video is
                    // decoded. The stream and wall-clock times are saved after each frame for
                    // pacing the next one.
                    if (data.isVideo) {
                        doDecodeVideo(data);
                        mLastFrameTime = data.timestamp;
                        mLastLocalTime = System.currentTimeMillis();
                    }
                }
            }

            // Runs on the decode thread after the loop ends, so the native decoder is freed on the
            // thread that used it.
            dataList.clear();
            mAudioCount = 0;
            mVideoCount = 0;

            if (mDecoderType == LuVideoDecoderType_hw_decode) {
                mHWDecoder.release();
            }
            else if (mDecoderType == LuVideoDecoderType_soft_decode) {

                LuMediaDecoder.deinitDecoder(mDevid);
            }
            mDecoderType = LuVideoDecoderType_none;


            ZALLERIX_LogUtil.d(TAG, "did exit LuDecodeMediaRunable");
        }

        public void doDecodeVideo(LuMediaObject mediaObj){

            // Empty payloads are skipped before the frame-number check, so they leave the gap
            // tracking unchanged.
            if (mediaObj.length == 0) {
                return;
            }

            // 丢帧处理
            long lastFrameNum = mLastFrameNum;
            long curFrameNum = mediaObj.framenum;
            // Gap check: last 10 and current 12 give 2, so rendering waits for a keyframe; current
            // 11 gives 1 and is fine. A difference of zero or less does not trigger a wait.
            if (curFrameNum - lastFrameNum > 0x01) {
                // 需要等待视频关键帧来渲染
                bWaitKeyframe = true;
            }
            mLastFrameNum = curFrameNum;

            if (bWaitKeyframe && mediaObj.isKeyFrame()) {
                bWaitKeyframe = false;
            }

            if (bWaitKeyframe) {
                ZALLERIX_LogUtil.d(TAG, "11111 wait key frame");
                return;
            }

            // The queue length is read without the lock and used only as an estimate of the
            // backlog for pacing.
            int videoCacheSize = dataList.size();

            // 首次接收视频，判断解码类型
            if (mDecoderType == LuVideoDecoderType_none) {

                ZALLERIX_LogUtil.d(TAG, String.format(Locale.ENGLISH, "mediaObj.width == %d && mediaObj.height == %d", mediaObj.width, mediaObj.height));

                // The decoder type is fixed at the first decodable frame: software H.264 keyed by
                // mDevid, with the display shown through the handler.
                mDecoderType = LuVideoDecoderType_soft_decode;

                mUIHandler.sendEmptyMessage(LuUIHandler_show_softdecode);
                LuMediaDecoder.initDecoder(mDevid, LuMediaDecoder.LuMediaType_H264);
            }

            if (mDecoderType == LuVideoDecoderType_hw_decode) {
                mHWDecoder.onFrameDecod(mediaObj.mediadata, 1920, 1080);
            }
            else if (mDecoderType == LuVideoDecoderType_soft_decode) {
                long ms = System.currentTimeMillis();

                // A negative result skips drawing and pacing, but run still updates the last frame
                // times.
                int ret = LuMediaDecoder.decodeVideo(mDevid, mediaObj.mediadata, mediaObj.width, mediaObj.height);

                if (ret < 0) {
                    return;
                }

                int wid[] = new int[1];
                int hei[] = new int[1];
                // The buffer size is queried for every frame, and mYUVBuf is reallocated only when
                // that size changes, for example after a resolution change.
                int bufsize = LuMediaDecoder.getYUBBufferSize(mDevid);
                byte[] buf = new byte[bufsize];
                LuMediaDecoder.getYUVBuffer(mDevid, wid, hei, buf);

                if (this.mYUVBuf == null || this.mYUVBuf.length != bufsize) {
                    this.mYUVBuf = new byte[bufsize];
                }

                synchronized (mYUVLock) {
                    System.arraycopy(buf, 0, this.mYUVBuf, 0, bufsize);
                }

                this.mOutWidth = wid[0];
                this.mOutHeight = hei[0];

                try {
                    // Exceptions from drawing are logged and swallowed, so one bad frame does not
                    // end the decode thread.
                    mDisplayView.currentDisplay().displayVideo(this.mYUVBuf, this.mOutWidth, this.mOutHeight, 0);

                    // While the indicator stays visible, a stop message is sent for each frame
                    // drawn.
                    if (mLoadingView.isShown()) {
                        mUIHandler.sendEmptyMessage(LuUIHandler_stop_animal);
                    }
                } catch (Exception e) {
                    ZALLERIX_LogUtil.d(TAG, "exception: " + e.toString());
                }

                // Timestamps are treated as milliseconds because they are compared with
                // currentTimeMillis. For example, frames 40 apart with 10 ms already spent give
                // 30; a backlog of 4 scales that by 0.6 to 18 ms. Sleeps of 150 ms or more, or of
                // zero or less, are skipped, and no sleep happens before the first frame has set
                // mLastLocalTime.
                if (mLastLocalTime != -1) {

                    long nextFrameTime = mediaObj.timestamp - mLastFrameTime;
                    long realCost = System.currentTimeMillis() - mLastLocalTime;
                    long needSleep = nextFrameTime - realCost;

                    if (needSleep > 0 && needSleep< 150) {
                        if (videoCacheSize < 3) {
                            needSleep = (long) (needSleep * 0.7);
                        } else if (videoCacheSize < 6) {
                            needSleep = (long) (needSleep * 0.6);
                        } else if (videoCacheSize < 10) {
                            needSleep = (long) (needSleep * 0.3);
                        } else {
                            needSleep = 0;
                        }

                        if (needSleep > 0) {
                            try {
                                Thread.sleep(needSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns 0 for any path; the path is not used here.
         */
        public int snapsot(String path) {
            return 0;
        }
    }
}
