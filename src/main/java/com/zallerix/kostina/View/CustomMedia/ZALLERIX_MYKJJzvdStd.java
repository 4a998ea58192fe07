/*
 * Embeds a cn.jzvd video player whose standard controls are all hidden, so only the video surface
 * shows. init looks up the views of jz_layout_std, hides each one, clears the surface touch
 * listener and routes retry-button clicks to onClick. setUp ignores calls that arrive within 200
 * ms of a fullscreen switch, then sets the title and screen mode. After the base class has handled
 * them, the playing, pause, auto-complete, progress and surface-click events are passed on to the
 * optional listener set by setInterface.
 */
package com.zallerix.kostina.View.CustomMedia;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.R;

import java.util.ArrayDeque;
import java.util.Timer;

public class ZALLERIX_MYKJJzvdStd extends Jzvd {
    public TextView titleTextView;
    public ImageView backButton;
    public ProgressBar bottomProgressBar;
    public ProgressBar loadingProgressBar;
    public TextView videoCurrentTime;
    public ImageView thumbImageView;
    public ImageView tinyBackImageView;
    public LinearLayout batteryTimeLayout;
    public ImageView batteryLevel;
    public TextView replayTextView;
    public TextView clarity;
    public TextView mRetryBtn;
    public LinearLayout mRetryLayout;

    public PopupWindow clarityPopWindow;

    /**
     * Static, so every player instance in the process shares it; it starts at 70 until something
     * assigns it.
     */
    public static int LAST_GET_BATTERYLEVEL_PERCENT = 70;
    public static long LAST_GET_BATTERYLEVEL_TIME = 0;

    protected static Timer DISMISS_CONTROL_VIEW_TIMER;

    protected Dialog mProgressDialog;
    protected ProgressBar mDialogProgressBar;
    protected TextView mDialogSeekTime;
    protected TextView mDialogTotalTime;
    protected ImageView mDialogIcon;

    protected Dialog mVolumeDialog;
    protected ProgressBar mDialogVolumeProgressBar;
    protected TextView mDialogVolumeTextView;
    protected ImageView mDialogVolumeImageView;

    protected Dialog mBrightnessDialog;
    protected ProgressBar mDialogBrightnessProgressBar;
    protected TextView mDialogBrightnessTextView;

    /**
     * Null by default; each forwarding method checks for null, so the callbacks are optional and
     * setInterface(null) turns them off.
     */
    public ZALLERIX_MYKJJzvdStdInterface mInterface = null;
    private boolean mIsWifi;
    private long lastClickTime = 0L;
    private long doubleTime = 200;
    private ArrayDeque<Runnable> delayTask = new ArrayDeque<>();

    public ZALLERIX_MYKJJzvdStd(Context context) {
        super(context);
    }

    public ZALLERIX_MYKJJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // The base init builds the view tree from getLayoutId, so the findViewById lookups below
        // only find views after this call; an id missing from jz_layout_std gives null and the
        // matching setVisibility call throws NullPointerException.
        super.init(context);
        batteryTimeLayout = findViewById(R.id.battery_time_layout);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        titleTextView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        thumbImageView = findViewById(R.id.poster);
        loadingProgressBar = findViewById(R.id.loading);
        tinyBackImageView = findViewById(R.id.back_tiny);
        batteryLevel = findViewById(R.id.battery_level);
        videoCurrentTime = findViewById(R.id.video_current_time);
        replayTextView = findViewById(R.id.replay_text);
        clarity = findViewById(R.id.clarity);
        mRetryBtn = findViewById(R.id.retry_btn);
        mRetryLayout = findViewById(R.id.retry_layout);

        // Every control of the standard layout is set GONE so that only the video surface stays
        // visible; nothing in this class makes them visible again.
        batteryTimeLayout.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
        titleTextView.setVisibility(GONE);
        backButton.setVisibility(View.GONE);
        thumbImageView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        tinyBackImageView.setVisibility(View.GONE);
        batteryLevel.setVisibility(View.GONE);
        videoCurrentTime.setVisibility(View.GONE);
        replayTextView.setVisibility(View.GONE);
        clarity.setVisibility(View.GONE);
        mRetryBtn.setVisibility(GONE);
        mRetryLayout.setVisibility(GONE);

        // startButton and textureViewContainer are base-class fields; clearing the listener
        // removes whatever touch handling the base class attached to the surface, so drags on it
        // are not acted on there.
        startButton.setVisibility(GONE);
        textureViewContainer.setOnTouchListener(null);
        // Retry clicks reach onClick below, which hands them to super.onClick.
        mRetryBtn.setOnClickListener(this);
    }

    @Override
    public void setUp(cn.jzvd.JZDataSource dataSource, int screen, Class mediaInterface) {
        // Both guards drop a setUp call made within 200 ms of the last fullscreen exit or entry;
        // for example, gotoFullscreenTime 1000 and now 1150 gives 150 < 200, so the method returns
        // and the data source, title and screen stay unchanged.
        if (System.currentTimeMillis() - gobakFullscreenTime < 200) {
            return;
        }
        if (System.currentTimeMillis() - gotoFullscreenTime < 200) {//点全屏不连续点
            return;
        }
        super.setUp(dataSource, screen, mediaInterface);
        // dataSource must not be null here; a null title shows an empty TextView.
        titleTextView.setText(dataSource.title);
        setScreen(screen);
    }

    /**
     * 改变播放器内 "开始播放"按钮 的尺寸
     */
    public void changeStartButtonSize(int newSize) {
        // Gives both the start button and the loading spinner the same square size in pixels; each
        // view must already have layout params, which it gets from the inflated layout.
        ViewGroup.LayoutParams layoutParams = startButton.getLayoutParams();
        layoutParams.height = newSize;
        layoutParams.width = newSize;
        startButton.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams lp = loadingProgressBar.getLayoutParams();
        lp.height = newSize;
        lp.width = newSize;
        loadingProgressBar.setLayoutParams(lp);
    }

    /**
     * Replacing the listener takes effect on the next callback; pass null to stop forwarding.
     */
    public void setInterface(ZALLERIX_MYKJJzvdStdInterface mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    public int getLayoutId() {
        // The base class builds its views from this layout, and init relies on the ids it
        // contains.
        return R.layout.jz_layout_std;
    }

    public void changeUiToNormal() {
    }
    public void changeUiToPreparing() {
    }

    public void changeUIToPreparingPlaying() {
    }

    public void changeUIToPreparingChangeUrl() {
    }
    public void changeUiToPlayingShow() {
    }
    public void changeUiToPlayingClear() {
    }
    public void changeUiToPauseShow() {
    }

    public void changeUiToPauseClear() {
    }
    public void changeUiToComplete() {
    }
    public void changeUiToError() {
    }
    public void onClickUiToggle() {

    }
    public void onCLickUiToggleToClear() {
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
    }

    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();

    }

    @Override
    public void onStatePlaying() {
        // The base state change runs before the listener is told, so the listener sees the player
        // already in the playing state; the pause and auto-complete overrides below keep the same
        // order.
        super.onStatePlaying();
        if (mInterface != null) {
            mInterface.onStatePlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (mInterface != null) {
            mInterface.onStatePause();
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }


    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (mInterface != null) {
            mInterface.onStateAutoComplete();
        }
    }


    // 更新播放按钮的样式
    public void updateStartImage() {

    }

    // 播放新的资源
    @Override
    public void startVideo() {
        super.startVideo();
    }

    public void setVideoUrl(String videoUrl) {
        // Only the data source field is replaced, with a null title; setUp is not called, so the
        // title text and screen mode are left as they were.
        jzDataSource = new cn.jzvd.JZDataSource(videoUrl, null);
    }


    // 修改点击事件
    void surfaceClickedAction() {
        // Package-private; only onClick calls it, when the surface container is clicked.
        if (mInterface != null) {
            mInterface.surfaceClickedAction();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base handling of every click still happens; only clicks
        // on surface_container are then forwarded.
        super.onClick(v);
        if (v.getId() == R.id.surface_container) {
            surfaceClickedAction();
        }
    }


    public void setAllControlsVisiblity(int topCon, int bottonCon, int startBtn, int loadingPro,
                                        int thumbImg, int coverImg, int bottomPro) {
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenTiny() {
        super.setScreenTiny();
    }

    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // The listener gets the same three values the base class just processed.
        if (mInterface != null) {
            mInterface.onProgress(progress, position, duration);
        }
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
    }

    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
    }

    public Dialog createDialogWithView(View localView) {
        // Each call creates a new Dialog with the view's context and the jz_style_dialog_progress
        // theme.
        return new Dialog(getContext(), R.style.jz_style_dialog_progress);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Listener for events the player passes on; each method is called after the base class has
     * handled the matching event.
     */
    public interface ZALLERIX_MYKJJzvdStdInterface {
        void surfaceClickedAction();            // 单击视频界面实现其他逻辑
        void onProgress(int progress, long position, long duration);// 播放过程中更新数据
        void onStatePlaying();// 播放状态进行 其他UI调整
        void onStatePause();// 暂停状态进行 其他UI调整
        void onStateAutoComplete();// 播放结束后实现其他逻辑
    }
}
