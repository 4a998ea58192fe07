package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.zallerix.kostina.Tools.BuildHelper;
import com.zallerix.kostina.Tools.ZALLERIX_BasicApplication;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A crash anywhere in the app is written to a log file and then handed to the handler that was there before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashLogTest.PlatformApp.class)
public class CrashLogTest {
    /**
     * Copy-on-write, because the handler adds from the crashing thread while the test reads.
     */
    static final List<Throwable> platformSaw = new CopyOnWriteArrayList<>();

    /** The platform's own handler (on a phone it ends the process): here it notes the crash and prints it, as the JVM would. */
    static final Thread.UncaughtExceptionHandler PLATFORM = (thread, ex) -> {
        platformSaw.add(ex);
        ex.printStackTrace();
    };

    /** The app, started on a platform that has its handler set before the app installs its own. */
    public static class PlatformApp extends ZALLERIX_BasicApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate(), so the app's handler finds this one as the handler that
            // was there before.
            Thread.setDefaultUncaughtExceptionHandler(PLATFORM);
            super.onCreate();
        }
    }

    @After
    public void end() throws Exception {
        tearDown(null);
    }

    @Test
    public void crashIsLoggedAndPassedOn() throws Exception {
        // Static list; it outlives earlier tests.
        platformSaw.clear();
        IllegalStateException crash = new IllegalStateException("stand-in crash");
        Thread worker = new Thread(() -> {
            throw crash;
        }, "crashing-worker");
        worker.start();
        // The uncaught handler runs on the dying thread before it ends, so after join() both the
        // log and the hand-on are done.
        worker.join();

        // Exactly once: passed on, and not twice.
        assertEquals(List.of(crash), platformSaw);
        // Names of crash-, eight digits, a dash, six digits, .log.
        File[] logs = new File(ZALLERIX_FileManager.APP_LOG_PATH).listFiles((dir, name) -> name.matches("crash-\\d{8}-\\d{6}\\.log"));
        // One crash, one log.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Thread: crashing-worker"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: stand-in crash"));
        // A frame from this class, so the stack trace itself was written.
        assertTrue(log, log.contains("at " + CrashLogTest.class.getName()));
        assertTrue(log, log.contains(Build.MODEL));
        // The log names the app and the phone model.
        assertTrue(log, log.contains(string(R.string.zallerix_app_name)));
    }

    /** The device info's card figure: with the card slot empty, its listed volume reads as no card. */
    @Test
    public void anUnmountedCardReadsAsNoCard() throws Exception {
        File primary = ShadowEnvironment.addExternalDir("primary");
        // The card's directory sits beside the primary one.
        File card = new File(primary.getParentFile(), "card");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(primary, Environment.MEDIA_MOUNTED);
        // The card's state is set on its directory and on its volume below; both read unmounted.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED);
        ShadowStorageManager storage = shadowOf(app().getSystemService(StorageManager.class));
        UserHandle user = Process.myUserHandle();
        storage.addStorageVolume(new StorageVolumeBuilder("primary", primary, "Phone", user, Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("card", card, "SD card", user, Environment.MEDIA_UNMOUNTED)
                .setIsRemovable(true).build());

        // Only the start is compared: the figures depend on the host machine.
        assertTrue(BuildHelper.getStorageInfo(app(), BuildHelper.INTERNAL_STORAGE).startsWith("可用/总共:"));
        // The exact text the app gives when there is no card.
        assertEquals("无外置SD卡", BuildHelper.getStorageInfo(app(), BuildHelper.EXTERNAL_STORAGE));
    }
}
