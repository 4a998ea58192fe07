/*
 * Queues device files for download and runs them one after another on a single daemon worker
 * thread that the singleton's constructor starts. download() appends a model and wakes the worker.
 * workLoop() takes the head of the queue and streams it with transfer(), then finishDownload()
 * moves it into place, makes a preview and inserts a local record. The queue and the current-file
 * fields are guarded by mLock, and every state change goes through report() while that lock is
 * held. A cancel either drops a queued model or flags the running one and cancels its OkHttp call.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide download queue: one worker thread fetches one device file at a time from
 * downloadURL into tempPath, moves it to targetPath, makes its preview and records it in
 * ZALLERIX_LocalFileDB. States are the LuDownloadState_* values of ZALLERIX_NVTGlobalHeader.
 */
public class ZALLERIX_DownloadManager {
    private static final String TAG = "ZALLERIX_DownloadManager";

    /**
     * fileid and position are taken from the model's fileID and positionInAdapter, so a listener
     * can find which row to refresh.
     */
    public interface ZALLERIX_DownloadManagerCallback {
        /**
         * Called from the download thread; progress is a fraction 0..1.
         */
        void updateDownloadState(int state, float progress, String fileid, int position);
    }

    /**
     * Created lazily by getInstance; the constructor is private, so only one worker thread is ever
     * started.
     */
    private static ZALLERIX_DownloadManager g_downloadManager = null;

    private Context mContext;
    /**
     * volatile so a callback set on another thread is seen by the worker; report() copies it to a
     * local, so a concurrent setInterface(null) cannot clear it between the check and the call.
     */
    private volatile ZALLERIX_DownloadManagerCallback mCallback = null;

    /**
     * Guards mQueue and the four mCurrent fields, and is also the monitor the worker and
     * cancelDownloadFiles wait on.
     */
    private final Object mLock = new Object();
    private final LinkedList<ZALLERIX_RTSPDeviceFileModel> mQueue = new LinkedList<>();
    /**
     * The model the worker is running, or null between files; cancelDownloadFiles waits for it to
     * change.
     */
    private ZALLERIX_RTSPDeviceFileModel mCurrent = null;
    /**
     * Stored once the request is built, so cancelLocked can abort a blocking execute() or read.
     */
    private Call mCurrentCall = null;
    /**
     * Set by cancelLocked for the running model; the worker checks it after every chunk and then
     * skips its own failure report, because cancelLocked has already reported.
     */
    private boolean mCurrentCanceled = false;
    /**
     * Once true, cancelLocked ignores the running model, so the rename, preview and database
     * insert always run to the end.
     */
    private boolean mCurrentTransferred = false; // data complete, only local work remains

    /**
     * The application context is kept so the singleton holds no Activity; any context passed on
     * later calls is ignored.
     */
    public static synchronized ZALLERIX_DownloadManager getInstance(Context context) {
        if (g_downloadManager == null) {
            g_downloadManager = new ZALLERIX_DownloadManager(context != null ? context.getApplicationContext() : null);
        }
        return g_downloadManager;
    }

    private ZALLERIX_DownloadManager(Context context) {
        mContext = context;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                workLoop();
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    public void setInterface(ZALLERIX_DownloadManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * A model already in the queue (by List.contains), or the one running and not cancelled, is
     * ignored; a running model that was cancelled may be queued again and runs after the worker
     * leaves it.
     */
    public void download(ZALLERIX_RTSPDeviceFileModel model) {
        synchronized (mLock) {
            if (mQueue.contains(model) || (model == mCurrent && !mCurrentCanceled)) {
                return;
            }
            model.checkFileName();
            // Progress restarts at zero because the temp file is rewritten from its start on every
            // attempt.
            model.downloadedSize = 0;
            model.downloadProgress = 0;
            mQueue.add(model);
            report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_wait);
            // Wakes the worker if it is waiting on an empty queue.
            mLock.notifyAll();
        }
    }

    public void download(List<ZALLERIX_RTSPDeviceFileModel> models) {
        for (ZALLERIX_RTSPDeviceFileModel model : models) {
            download(model);
        }
    }

    /**
     * A queued file goes back to state 0; the running one is aborted and reported as stopped (1).
     */
    public void cancel(ZALLERIX_RTSPDeviceFileModel model) {
        synchronized (mLock) {
            cancelLocked(model);
        }
    }

    /**
     * Cancels these files and waits until the worker has left the running one (partial file removed).
     */
    public void cancelDownloadFiles(List<ZALLERIX_RTSPDeviceFileModel> models) {
        synchronized (mLock) {
            for (ZALLERIX_RTSPDeviceFileModel model : models) {
                cancelLocked(model);
            }
            // wait() releases mLock so the worker can finish; its notifyAll after clearing
            // mCurrent ends each wait. A running file whose data was already complete is not
            // cancelled, so this waits until its finishing work is done.
            while (mCurrent != null && models.contains(mCurrent)) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void cancelAllDownload() {
        synchronized (mLock) {
            // cancelLocked removes the head on each pass, so this loop empties the queue.
            while (!mQueue.isEmpty()) {
                cancelLocked(mQueue.getFirst());
            }
            if (mCurrent != null) {
                cancelLocked(mCurrent);
            }
        }
    }

    private void cancelLocked(ZALLERIX_RTSPDeviceFileModel model) {
        if (mQueue.remove(model)) {
            model.downloadedSize = 0;
            model.downloadProgress = 0;
            report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_none);
        } else if (model == mCurrent && !mCurrentCanceled && !mCurrentTransferred) {
            mCurrentCanceled = true;
            if (mCurrentCall != null) {
                // Cancelling the call makes a blocked execute() or read throw, so transfer()
                // returns false without waiting for another chunk.
                mCurrentCall.cancel();
            }
            model.downloadedSize = 0;
            model.downloadProgress = 0;
            // The worker sees mCurrentCanceled and does not report this model again.
            report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_failed);
        }
    }

    private void report(ZALLERIX_RTSPDeviceFileModel model, int state) {
        model.downloadState = state;
        ZALLERIX_DownloadManagerCallback callback = mCallback;
        if (callback != null) {
            callback.updateDownloadState(state, model.downloadProgress, model.fileID, model.positionInAdapter);
        }
    }

    private void workLoop() {
        while (true) {
            ZALLERIX_RTSPDeviceFileModel model;
            synchronized (mLock) {
                while (mQueue.isEmpty()) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // The per-file flags are reset, so a cancel aimed at the previous file cannot
                // affect this one.
                model = mQueue.removeFirst();
                mCurrent = model;
                mCurrentCall = null;
                mCurrentCanceled = false;
                mCurrentTransferred = false;
                report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_downloading);
            }

            boolean done = false;
            try {
                // finishDownload runs only after a complete transfer; a RuntimeException from
                // either leaves done false.
                done = transfer(model) && finishDownload(model);
            } catch (RuntimeException e) {
                // a failing helper must not stop the worker
                ZALLERIX_LogUtil.e(TAG, "download finishing failed: " + e);
            }
            if (!done) {
                // The partial file is deleted before mCurrent is cleared, so cancelDownloadFiles
                // returns only after it is gone.
                ZALLERIX_FileManager.deleteFile(model.tempPath);
            }

            synchronized (mLock) {
                // Cancelled files were already reported by cancelLocked, so only real failures are
                // reported here.
                if (!done && !mCurrentCanceled) {
                    model.downloadedSize = 0;
                    model.downloadProgress = 0;
                    report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_failed);
                }
                mCurrent = null;
                mCurrentCall = null;
                // Wakes callers of cancelDownloadFiles that wait for mCurrent to change.
                mLock.notifyAll();
            }
        }
    }

    /**
     * Streams downloadURL into tempPath; true only when the whole body arrived and no cancel came.
     */
    private boolean transfer(ZALLERIX_RTSPDeviceFileModel model) {
        ZALLERIX_LogUtil.d(TAG, "will download " + model.downloadURL + " to " + model.tempPath);
        try {
            Request request = new Request.Builder()
                    .url(model.downloadURL)
                    .get()
                    .build();
            // A new client is built for each file: 5 s to connect or write, and 10 s for each
            // read.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            // When the data center supplies a Wi-Fi socket factory, the connection is opened
            // through it.
            SocketFactory socketFactory = ZALLERIX_RTSPDataCenter.shareInstance().getWiFiSocketFactory();
            if (socketFactory != null) {
                builder.socketFactory(socketFactory);
            }
            Call call = builder.build().newCall(request);
            // A cancel that comes before this point is seen through the flag; one that comes after
            // it cancels the stored call.
            synchronized (mLock) {
                if (mCurrentCanceled) {
                    return false;
                }
                mCurrentCall = call;
            }

            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    ZALLERIX_LogUtil.e(TAG, "download failed, http " + response.code());
                    return false;
                }
                InputStream in = response.body().byteStream();
                // FileOutputStream truncates any earlier temp file.
                try (FileOutputStream out = new FileOutputStream(model.tempPath)) {
                    byte[] buffer = new byte[64 * 1024];
                    float reported = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        synchronized (mLock) {
                            if (mCurrentCanceled) {
                                return false;
                            }
                            float progress = model.updateDownloadSize(len);
                            // one report per percent keeps the UI handler from flooding
                            if (progress - reported >= 0.01f) {
                                // Example: with reported at 0.20, a chunk that brings progress to
                                // 0.205 sends nothing; one that brings it to 0.213 reports and
                                // moves the mark to 0.213.
                                reported = progress;
                                report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_downloading);
                            }
                        }
                    }
                }
            }
            // A cancel that arrives after the last chunk still wins; after mCurrentTransferred is
            // set, cancels are ignored.
            synchronized (mLock) {
                if (mCurrentCanceled) {
                    return false;
                }
                mCurrentTransferred = true;
            }
            return true;
        } catch (Exception e) {
            ZALLERIX_LogUtil.e(TAG, "download failed: " + e);
            return false;
        }
    }

    /**
     * Moves the file into place, makes the preview, reads duration/GPS for videos and records it.
     */
    private boolean finishDownload(ZALLERIX_RTSPDeviceFileModel model) {
        File tempFile = new File(model.tempPath);
        File targetFile = new File(model.targetPath);
        // When renameTo fails, for example across file systems, the file is copied and the temp
        // file deleted.
        if (!tempFile.renameTo(targetFile)) {
            ZALLERIX_FileManager.copyFile(tempFile, targetFile);
            tempFile.delete();
        }

        // Photos keep the duration string they already had; videos replace it with the length read
        // from the local file.
        String duration = model.duration;
        boolean previewMade;
        if (model.filetype == ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos) {
            // createPicThumb writes "<path>.thumb" next to the picture
            previewMade = ZALLERIX_FileManager.createPicThumb(model.targetPath)
                    && new File(model.targetPath + ".thumb").renameTo(new File(model.previewPath));
        } else {
            previewMade = ZALLERIX_FileManager.saveBitmap(ZALLERIX_FileManager.getMp4Bitmap(model.targetPath), model.previewPath);
            int seconds = ZALLERIX_FileManager.getLocalVideoDuration(model.targetPath);
            // Example: 125 seconds gives "02:05"; Locale.ENGLISH keeps the digits ASCII.
            duration = String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
        }
        // A missing preview is only logged, and the download still counts as a success.
        if (!previewMade) {
            ZALLERIX_LogUtil.w(TAG, "no preview for " + model.targetPath);
        }

        ZALLERIX_LocalFileModel localModel = new ZALLERIX_LocalFileModel(model.fileID, model.targetFilename, model.targetPath,
                model.previewPath, model.timestamp, duration, model.fileSize, model.filetype);
        // writes GPS_FILE_PATH/<name>.txt that PlayBack's map reads (skipped for photos)
        localModel.parseGPSInfo();
        ZALLERIX_LocalFileDB.getInstance(mContext).insertModel(localModel);

        synchronized (mLock) {
            // Set to 1 so that the success report carries full progress whatever the summed chunk
            // sizes gave.
            model.downloadProgress = 1.0f;
            report(model, ZALLERIX_NVTGlobalHeader.LuDownloadState_succeed);
        }
        ZALLERIX_LogUtil.d(TAG, "download finished " + model.targetPath);
        return true;
    }
}
