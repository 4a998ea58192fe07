package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_SplashActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Android host that starts the app: Robolectric creates the application from the
 * manifest, this launcher starts the launcher activity (ZALLERIX_SplashActivity), answers the
 * notification-permission prompt, lets the splash's 1.5 s pass, and reports the screen it reached:
 * the visible texts and a PNG of the window under target/. With -Dtap=id1,id2,... it then taps the
 * views with those ids one after another and reports each screen or dialog that shows, once the
 * loading spinner is gone. -Dcamera.host=H and -Dpush.server=URL point the app at the camera and
 * push-server stand-ins (the settings g_cameraHostKey and g_pushServerKey).
 * Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=btn_help]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private int shot = 0;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cameraHost = System.getProperty("camera.host"), pushServer = System.getProperty("push.server");
        if (cameraHost != null) ZALLERIX_DefaultSettings.setStringForKey(app, cameraHost, ZALLERIX_RTSPDataCenter.g_cameraHostKey);
        if (pushServer != null) ZALLERIX_DefaultSettings.setStringForKey(app, pushServer, "g_pushServerKey");
        Activity screen = Robolectric.buildActivity(ZALLERIX_SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            // Every requested permission is granted without a prompt. Android instead asks the
            // user, who may refuse.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // This advances the looper's clock by 1.5 s at once, where a device would wait in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = follow(screen);
        report(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());

        String taps = System.getProperty("tap", "");
        for (String id : taps.isEmpty() ? new String[0] : taps.split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            View view = root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            System.out.println("tap " + id + (view == null ? ": no such view" : ""));
            if (view == null) break;
            view.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            waitForSpinner();
            screen = follow(screen);
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                report("dialog", dialog.getWindow().getDecorView());
            } else {
                report(screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""), screen.getWindow().getDecorView());
            }
        }
    }

    /** Keeps the main looper running in real time, the app's threads working meanwhile, while the loading spinner shows (15 s at most). */
    private void waitForSpinner() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (ZALLERIX_LoadingDialog.getInstance().isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the activity the screen asked for, as the host would, or stays on the screen. */
    private Activity follow(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An intent without a component is only printed here. Android would resolve it to a
        // matching activity of another app.
        if (next == null || next.getComponent() == null) {
            if (next != null) System.out.println("intent for another app: " + next);
            return screen;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen: " + name);
        System.out.println("texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + (shot++) + "-" + name.replaceAll("\\W+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
