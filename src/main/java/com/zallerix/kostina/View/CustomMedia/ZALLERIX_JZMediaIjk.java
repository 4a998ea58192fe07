/*
 * Plays jzvd's current URL through IjkMediaPlayer. The first texture from the view is kept in
 * SAVED_SURFACE, and then prepare builds a player on a new handler thread. Commands such as start,
 * pause, seek and volume are posted to that thread. Player callbacks are posted through handler to
 * the thread that called prepare. Because start, pause and seekTo use mMediaHandler without a
 * check, prepare has to run before them. release clears SAVED_SURFACE, so the next texture that
 * arrives starts a fresh prepare.
 */
package com.zallerix.kostina.View.CustomMedia;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The ijkplayer kernel for jzvd, the alternative to JZMediaSystem that the debug switch in
 * PlayBackActivity.editBtnAction selects. Jzvd creates it through its (Jzvd) constructor. As in
 * JZMediaSystem, the player lives on its own handler thread and every player event is handed back
 * to jzvd on the main thread.
 */
public class ZALLERIX_JZMediaIjk extends JZMediaInterface implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "ZALLERIX_JZMediaIjk";

    IjkMediaPlayer ijkMediaPlayer;

    public ZALLERIX_JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        // Releasing first means a second prepare does not leave the old player and thread running;
        // the old pair is torn down on its own queue.
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        // A Handler built with no arguments binds to the calling thread's looper; prepare is
        // reached from onSurfaceTextureAvailable, which TextureView calls on the UI thread.
        handler = new Handler();

        // The player is created and configured on the media thread, so its setup runs in order
        // ahead of any later start or seek posted there.
        mMediaHandler.post(() -> {
            ijkMediaPlayer = new IjkMediaPlayer();
            ijkMediaPlayer.setOnPreparedListener(ZALLERIX_JZMediaIjk.this);
            ijkMediaPlayer.setOnVideoSizeChangedListener(ZALLERIX_JZMediaIjk.this);
            ijkMediaPlayer.setOnCompletionListener(ZALLERIX_JZMediaIjk.this);
            ijkMediaPlayer.setOnErrorListener(ZALLERIX_JZMediaIjk.this);
            ijkMediaPlayer.setOnInfoListener(ZALLERIX_JZMediaIjk.this);
            ijkMediaPlayer.setOnBufferingUpdateListener(ZALLERIX_JZMediaIjk.this);
            ijkMediaPlayer.setOnSeekCompleteListener(ZALLERIX_JZMediaIjk.this);
            try {
                String url = jzvd.jzDataSource.getCurrentUrl().toString();
                ZALLERIX_LogUtil.d(TAG, "prepare " + url);
                ijkMediaPlayer.setDataSource(url);
                ijkMediaPlayer.setLooping(jzvd.jzDataSource.looping);
                // prepareAsync returns at once; the player reports readiness through onPrepared,
                // which forwards to jzvd.onPrepared.
                ijkMediaPlayer.prepareAsync();
                // The surface wraps the texture saved by onSurfaceTextureAvailable.
                ijkMediaPlayer.setSurface(new Surface(SAVED_SURFACE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void start() {
        // Posted behind the prepare task, so start runs after prepareAsync has been called.
        mMediaHandler.post(() -> ijkMediaPlayer.start());
    }

    @Override
    public void pause() {
        mMediaHandler.post(() -> ijkMediaPlayer.pause());
    }

    @Override
    public boolean isPlaying() {
        return ijkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mMediaHandler.post(() -> {
            try {
                ijkMediaPlayer.seekTo(time);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void release() {
        // All three must be set, so a release before the first prepare, or a second release, does
        // nothing.
        if (mMediaHandler != null && mMediaHandlerThread != null && ijkMediaPlayer != null) {
            // The old player and thread are released on that thread, after anything still queued.
            final HandlerThread tmpHandlerThread = mMediaHandlerThread;
            final IjkMediaPlayer tmpMediaPlayer = ijkMediaPlayer;
            // Clearing the saved texture makes the next onSurfaceTextureAvailable save the new one
            // and prepare again instead of reusing it.
            SAVED_SURFACE = null;
            mMediaHandler.post(() -> {
                tmpMediaPlayer.setSurface(null);
                tmpMediaPlayer.release();
                tmpHandlerThread.quit();
            });
            // Cleared at once, so getCurrentPosition and getDuration return 0 while the old player
            // is still being released on its thread.
            ijkMediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Before the first prepare there is no media handler, so the volume change is dropped.
        if (mMediaHandler == null) {
            return;
        }
        mMediaHandler.post(() -> {
            // Checked again on the media thread because release may have cleared the field after
            // this task was posted.
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.setVolume(leftVolume, rightVolume);
            }
        });
    }

    @Override
    public void setSpeed(float speed) {
        ijkMediaPlayer.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        handler.post(() -> jzvd.onPrepared());
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        handler.post(() -> jzvd.onVideoSizeChanged(width, height));
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        ZALLERIX_LogUtil.e(TAG, "onError " + what + " " + extra);
        handler.post(() -> jzvd.onError(what, extra));
        // Returning true marks the error as handled, so the player does not follow it with an
        // onCompletion callback.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        handler.post(() -> jzvd.onInfo(what, extra));
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        handler.post(() -> jzvd.setBufferProgress(percent));
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        handler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        handler.post(() -> jzvd.onCompletion());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is kept and the player prepared on it; a later view gets the saved
        // texture back, so playback continues on it.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps TextureView from releasing the texture, so SAVED_SURFACE stays
        // usable for the player and for a later view.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
