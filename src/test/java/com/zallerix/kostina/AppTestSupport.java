package com.zallerix.kostina;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CameraStandIn;

/** What the tests share: driving the main looper while the app's threads work, screens, dialogs, the camera stand-in. */
public final class AppTestSupport {
    /** The camera stand-in's host; -Dcamera.host=127.0.0.N keeps parallel runs apart. */
    public static final String HOST = System.getProperty("camera.host", "127.0.0.1");

    /**
     * Only static members; never instantiated.
     */
    private AppTestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only what is due now; the looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock move on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the main looper running until the condition holds (the app's worker threads run meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The wait is by wall clock, not the looper's clock, because connects and downloads run on
        // real threads and sockets. 30 seconds is the ceiling before the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before the condition is read, so that results the worker threads
            // posted to the main thread have run. Otherwise a condition set by a posted runnable
            // would never turn true.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // A real sleep gives the worker threads time to run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        // setup() takes the screen to resumed and visible. The controller is kept so that
        // tearDown() closes it.
        return kept(Robolectric.buildActivity(cls).setup()).get();
    }

    /** Screens started through launch()/next(), closed by tearDown(). */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private static <T extends Activity> ActivityController<T> kept(ActivityController<T> controller) {
        // Order of starting is kept; tearDown() closes from the end.
        screens.add(controller);
        return controller;
    }

    /** Waits for the screen to start an activity of the given class and starts it, as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextController(from, cls).get();
    }

    /** As next(), keeping the controller (e.g. for a configuration change). */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        // The started intent is passed on so the new screen gets its extras as it would on a
        // device.
        return kept(Robolectric.buildActivity(cls, startedIntent(from, cls)).setup());
    }

    /** Waits for the screen to start an activity of the given class and returns its intent. */
    public static Intent startedIntent(Activity from, Class<? extends Activity> cls) {
        Intent[] intent = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            // Reading the shadow's queue of started intents consumes it. Intents for other classes
            // are dropped here, and a later call looking for one of them will not find it.
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            // One-element array, since the lambda may only capture effectively final locals.
            intent[0] = i;
            return i != null;
        });
        return intent[0];
    }

    /** The view with this id in the dialog that shows last. */
    public static View inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog() gives null when no dialog has shown; the assert turns that into a
        // clear failure.
        assertNotNull("no dialog shows", dialog);
        return dialog.findViewById(id);
    }

    public static String dialogText(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return app().getString(id);
    }

    /** Starts a camera stand-in of this family and points the app at it as its last camera. */
    public static CameraStandIn startCamera(int family) throws Exception {
        CameraStandIn camera = new CameraStandIn(family, HOST);
        camera.start();
        // The host and the family are written to settings before any screen connects, since the
        // app reads them from there.
        ZALLERIX_DefaultSettings.setStringForKey(app(), HOST, ZALLERIX_RTSPDataCenter.g_cameraHostKey);
        ZALLERIX_DefaultSettings.setLastDeviceType(app(), family);
        return camera;
    }

    /** Main -> Connect -> Liveview, the way the user gets there. */
    public static ZALLERIX_LiveviewActivity connectToLiveview() {
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_connect).performClick();
        return next(main, ZALLERIX_LiveviewActivity.class);
    }

    /**
     * Ends what a test left running. The app's singletons live in static fields, which outlast a
     * test's application, so they are disconnected and dropped here.
     */
    public static void tearDown(CameraStandIn camera) throws Exception {
        // Screens left open keep their threads (Liveview's frame reader would take the next
        // test's frames), so they are closed, newest first, as the host ends them.
        List<ActivityController<?>> left = new ArrayList<>(screens);
        // The list is cleared before any close, so a close that throws still leaves nothing for
        // the next test.
        screens.clear();
        for (int i = left.size() - 1; i >= 0; i--) {
            left.get(i).close();
        }
        ZALLERIX_RTSPDataCenter.shareInstance().disConnectDevice();
        if (camera != null) camera.stop();
        for (String name : new String[] {"ZALLERIX_DownloadManager", "ZALLERIX_LocalFileDB", "ZALLERIX_PushServerHandler"}) {
            Class<?> cls = Class.forName("com.zallerix.kostina.DataCenter." + name);
            for (Field field : cls.getDeclaredFields()) {
                // Only a static field of the class's own type (its instance) is nulled, so the
                // next use builds a new one on the next test's application.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Library caches outlive it as well: Glide's images by URL, FileProvider's roots (the
        // test's temporary directories).
        Glide.tearDown();
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field of this name,
        // and that fails every teardown.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
