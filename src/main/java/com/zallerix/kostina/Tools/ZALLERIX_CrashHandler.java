package com.zallerix.kostina.Tools;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception, with the device and build information from BuildHelper, to a
 * file in ZALLERIX_FileManager.APP_LOG_PATH, then hands the exception on to the handler that was
 * installed before, which on Android ends the process.
 */
public class ZALLERIX_CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ZALLERIX_CrashHandler";
    private static ZALLERIX_CrashHandler g_instance = null;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ZALLERIX_CrashHandler() {}

    public static synchronized ZALLERIX_CrashHandler getInstance() {
        if (g_instance == null) {
            g_instance = new ZALLERIX_CrashHandler();
        }
        return g_instance;
    }

    /**
     * Remembers the current default handler and installs this one. A second call keeps the first
     * remembered handler, so the chain never points back at itself.
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching Throwable, including anything from BuildHelper, makes sure the previous handler
        // always runs.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            ZALLERIX_LogUtil.e(TAG, "an error occured while writing crash info", e);
        }

        // Null when no default handler was set before init.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // What the VM does when no default handler is set.
            ex.printStackTrace();
        }
    }

    /**
     * The file is named crash-yyyyMMdd-HHmmss.log.
     */
    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // One Date is used for both the text and the file name, so they match.
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(now));
        sb.append("\nThread: ").append(thread.getName());
        sb.append(BuildHelper.getDeviceInfo(mContext));
        for (String line : BuildHelper.getAllBuildInformation()) {
            sb.append(line).append('\n');
        }
        sb.append("-----------------------------\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing flushes the PrintWriter before its text is appended.
        printWriter.close();
        sb.append(writer);
        // The full report also goes to the log, in case the file cannot be written.
        ZALLERIX_LogUtil.e(TAG, sb.toString());

        File dir = new File(ZALLERIX_FileManager.APP_LOG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(now) + ".log";
        // Two crashes in the same second get the same name, and the later one overwrites the
        // earlier file.
        FileWriter fileWriter = new FileWriter(new File(dir, fileName));
        fileWriter.write(sb.toString());
        fileWriter.close();
    }
}
