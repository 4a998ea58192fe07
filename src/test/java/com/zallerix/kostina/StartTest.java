/*
 * Checks the app's start under Robolectric, from what the application set up before any screen,
 * through the splash and its notification-permission request, to the main screen with its four
 * buttons. The permission answer is handed to the splash by hand, since the test plays the
 * system's part. Main-looper time is advanced in steps, so the 1.5 s splash delay is pinned from
 * both sides. The second test covers a denied answer and a permission granted in advance.
 */
package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.Activity.ZALLERIX_SplashActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_CrashHandler;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** App start: the application's set-up, the splash with its permission request, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void end() throws Exception {
        // No camera is started in these tests, so there is none to pass.
        tearDown(null);
    }

    @Test
    public void startsThroughSplashToMainScreen() {
        // What the application's onCreate set up before the first screen.
        for (String dir : new String[] {ZALLERIX_FileManager.IMAGE_FILE_PATH, ZALLERIX_FileManager.VIDEO_FILE_PATH,
                ZALLERIX_FileManager.GPS_FILE_PATH, ZALLERIX_FileManager.TMP_FILE_PATH, ZALLERIX_FileManager.FIRMWARE_FILE_PATH}) {
            // Each folder the app uses for images, videos, GPS data, temporary files and firmware
            // must already exist as a directory.
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertEquals(new File(app().getExternalFilesDir("Log"), "appLog.txt").getPath(), ZALLERIX_LogUtil.logpath);
        // Compared by identity: the crash handler singleton itself must be the thread default.
        assertSame(ZALLERIX_CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(ZALLERIX_RTSPDataCenter.shareInstance().fwModel);
        // The channel is looked up by its id; a missing channel would make the next line fail with
        // a NullPointerException.
        NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("FujidaPro");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        // The splash asks for the notification permission; the user allows it.
        ZALLERIX_SplashActivity splash = launch(ZALLERIX_SplashActivity.class);
        // The shadow records the last permission request the splash made; it must include
        // POST_NOTIFICATIONS.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        // Grants the permission in the shadow application as well, so later permission checks
        // agree with the result delivered below.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // The main screen follows after the splash's 1.5 s, and the splash goes away.
        advance(1400);
        assertFalse(splash.isFinishing());
        advance(100);
        ZALLERIX_MainActivity main = next(splash, ZALLERIX_MainActivity.class);
        assertTrue(splash.isFinishing());
        // Buttons and title strings are paired by index, so both arrays must stay in the same
        // order.
        int[] buttons = {R.id.btn_connect, R.id.btn_help, R.id.btn_file, R.id.btn_exit};
        int[] titles = {R.string.zallerix_main_connect, R.string.zallerix_main_help, R.string.zallerix_main_file, R.string.zallerix_main_exit};
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            assertTrue(button.isShown());
            // Searches the whole button subtree, since its label may be in a child text view.
            assertTrue(texts(button).contains(string(titles[i])));
        }
    }

    /** A refused permission does not stop the start, and one already granted is not asked again. */
    @Test
    public void refusedOrGrantedPermissionStillLeadsToMain() {
        ZALLERIX_SplashActivity splash = launch(ZALLERIX_SplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Answers with a denial; the splash must still move on after its delay.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        advance(1500);
        next(splash, ZALLERIX_MainActivity.class);

        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ZALLERIX_SplashActivity again = launch(ZALLERIX_SplashActivity.class);
        // With the permission already granted, the new splash makes no request at all.
        assertNull(shadowOf(again).getLastRequestedPermission());
        advance(1500);
        next(again, ZALLERIX_MainActivity.class);
    }

    /**
     * Collects texts depth first. A TextView, including subclasses such as Button, adds its own
     * text and is not searched further; any other non-group view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
