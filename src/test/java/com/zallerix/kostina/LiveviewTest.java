/*
 * Runs each live-view job once per camera family, through the same path the user takes: start the
 * family's camera, tap Connect on Main, then drive the Liveview screen's buttons. StreamLog sits
 * under the RTSP player and records each URL and decoder mode the app opens, and whether a stream
 * is still open. Its static fields outlive a test instance, so begin clears them before the camera
 * starts. Most checks pair the toast a click ends with against the camera's own state and the
 * button's selected flag.
 */
package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mykj.ppcstool.com.LuRtspPlayer;
import stubs.CameraStandIn;
import stubs.ShadowLuRtspPlayer;

/** Issue 5's jobs on the live-view screen, for each camera family, through Main -> Connect -> Liveview. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = LiveviewTest.StreamLog.class)
public class LiveviewTest {

    /** The RTSP stand-in, also noting which URL and decoder mode the app opens and whether a stream is open. */
    @Implements(value = LuRtspPlayer.class, isInAndroidSdk = false)
    public static class StreamLog extends ShadowLuRtspPlayer {
        /**
         * One entry per open, as "url mode N", which is the form the tests build from the
         * parameters. A concurrent list and a volatile flag let the test thread see writes made on
         * whatever thread opens or closes the stream.
         */
        static final List<String> opened = new CopyOnWriteArrayList<>();
        /**
         * True only when the last open returned 0 and no close has come since.
         */
        static volatile boolean open = false;

        /**
         * Delegates to the base shadow first, so the return value is the one the app sees; the
         * open is logged even when it fails, but the flag is set only on success.
         */
        @Implementation
        protected static synchronized int openRtspUrl(String url, int modeId) {
            int ret = ShadowLuRtspPlayer.openRtspUrl(url, modeId);
            opened.add(url + " mode " + modeId);
            open = ret == 0;
            return ret;
        }

        /**
         * Clears the flag before delegating, so a stream counts as closed even if the close itself
         * reports an error.
         */
        @Implementation
        protected static int closeRtsp() {
            open = false;
            return ShadowLuRtspPlayer.closeRtsp();
        }
    }

    /**
     * The name pattern takes the second element of each row, so each run is labelled with the
     * family's display name. Each row holds the family constant, that name, a URL pattern whose %s
     * becomes the camera host, and the decoder mode the app must pass. Two families share a URL
     * pattern and differ only in mode.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> families() {
        // family, name, the live URL the family gives (on the camera host), the decoder mode
        return Arrays.asList(new Object[][] {
                {CameraStandIn.NVT, "NVT", "rtsp://%s/xxxx.mov", 0},          // from cmd 2019
                {CameraStandIn.MSTAR, "Mstar", "rtsp://%s/liveRTSP/av1", 1},  // Camera.Preview.RTSP.av=1
                {CameraStandIn.YIZHI, "YiZhi", "rtsp://%s:554", 2},
                {CameraStandIn.GUOKE, "GuoKe", "rtsp://%s/liveRTSP/av1", 2}});
    }

    /**
     * Set once per run from the parameter row; url is already formatted with the host.
     */
    private final int family;
    private final String url;
    private final int mode;
    private CameraStandIn camera;
    /**
     * Kept so fullScreenAndBack can deliver configuration changes to the same Liveview instance.
     */
    private ActivityController<ZALLERIX_LiveviewActivity> controller;
    private ZALLERIX_LiveviewActivity live;

    public LiveviewTest(int family, String name, String url, int mode) {
        this.family = family;
        this.url = String.format(url, HOST);
        this.mode = mode;
    }

    /**
     * Resets the shared log before the camera starts, so a stream opened in an earlier test cannot
     * satisfy this one's checks.
     */
    @Before
    public void begin() throws Exception {
        StreamLog.opened.clear();
        StreamLog.open = false;
        camera = startCamera(family);
    }

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    /** Main -> Connect -> Liveview, keeping the controller. */
    private void connect() {
        // Main is launched fresh each time, so every test starts from an unconnected app.
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_connect).performClick();
        controller = nextController(main, ZALLERIX_LiveviewActivity.class);
        live = controller.get();
    }

    /** Connects and waits until the screen shows the camera's state (its mic is on by default). */
    private void connectAndLoad() {
        connect();
        // The mic starts on, so its button turning selected shows the device's parameters have
        // reached the screen.
        waitFor("device params", () -> button(R.id.btn_mic).isSelected());
    }

    private View button(int id) {
        return live.findViewById(id);
    }

    private boolean loadingShows() {
        // The loading dialog is a single shared instance, so this reads whichever loading state
        // the app last set.
        return ZALLERIX_LoadingDialog.getInstance().isShowing();
    }

    /** Clicks a Liveview button and returns the toast it ends with. */
    private String clickForToast(int id) {
        // The count is taken before the click, so a toast shown earlier cannot end the wait.
        // Waiting for the loading dialog to close as well means toast() returns the message the
        // operation finished with, not one shown along the way.
        int before = ShadowToast.shownToastCount();
        button(id).performClick();
        waitFor("toast after click", () -> ShadowToast.shownToastCount() > before && !loadingShows());
        return toast();
    }

    @Test
    public void connectOpensLiveviewWithCameraName() {
        connect();
        TextView title = live.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        // The title shows the camera's network name.
        assertEquals(camera.ssid(), title.getText().toString());
        assertFalse(loadingShows());
        // The family is both held by the data center and saved as the last device type.
        assertEquals(family, ZALLERIX_RTSPDataCenter.shareInstance().deviceType);
        assertEquals(family, ZALLERIX_DefaultSettings.getLastDeviceType(app()));
    }

    @Test
    public void liveViewPlaysTheFamilysStream() {
        connect();
        View loading = button(R.id.loading_view);
        // The loading view goes away once the first frame is drawn; by then exactly one stream
        // must have been opened, with the family's URL and decoder mode.
        waitFor("first frame shown", () -> loading.getVisibility() == View.GONE);
        assertEquals(List.of(url + " mode " + mode), StreamLog.opened);
        assertTrue(StreamLog.open);
    }

    @Test
    public void recordStartsAndStops() {
        connectAndLoad();
        // The first click starts recording on the camera and selects the button; the second stops
        // it and clears both.
        assertEquals(string(R.string.zallerix_record_started), clickForToast(R.id.btn_record));
        assertTrue(camera.isRecording());
        assertTrue(button(R.id.btn_record).isSelected());

        assertEquals(string(R.string.zallerix_record_stoped), clickForToast(R.id.btn_record));
        assertFalse(camera.isRecording());
        assertFalse(button(R.id.btn_record).isSelected());
    }

    @Test
    public void recordRefusedWithoutCardAndSdAlertShowsWhy() {
        connectAndLoad();
        // With a usable card the SD button shows no alert.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With a card present, tapping the SD button adds no dialog and leaves the button
        // unselected.
        button(R.id.btn_sd_state).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(button(R.id.btn_sd_state).isSelected());

        // The card goes away only after the screen has loaded, so the record click meets the
        // missing card.
        camera.setSdCard(false);
        int toasts = ShadowToast.shownToastCount();
        button(R.id.btn_record).performClick();
        // There may be no toast for some families, so the wait is on the loading dialog alone.
        waitFor("record refused", () -> !loadingShows());
        assertFalse(camera.isRecording());
        assertFalse(button(R.id.btn_record).isSelected());

        if (family == CameraStandIn.MSTAR || family == CameraStandIn.GUOKE) {
            // These families' card info always has state 1 (their loadSDInfo builds it so), so the
            // app sends the command and the camera refuses it; strError() is null for them, so no
            // toast, and the SD button offers no alert.
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertFalse(button(R.id.btn_sd_state).isSelected());
            return;
        }
        // For the remaining families the app refuses locally: it toasts the no-card text, marks
        // the SD button, and neither form of record request ever reaches the camera.
        String noCard = string(R.string.zallerix_no_card);
        assertEquals(noCard, toast());
        assertTrue(button(R.id.btn_sd_state).isSelected());
        assertTrue(camera.requests().stream().noneMatch(r -> r.contains("cmd=2001") || r.contains("param=rec&")));

        // The SD button now opens an alert with the same text, and confirming dismisses it.
        button(R.id.btn_sd_state).performClick();
        assertEquals(noCard, dialogText(R.id.tv_detail));
        inDialog(R.id.btn_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void snapshotTakesAPhoto() {
        connectAndLoad();
        if (family == CameraStandIn.NVT) {
            // NVT takes a snapshot only while recording.
            assertEquals(string(R.string.zallerix_need_start_record), clickForToast(R.id.btn_snap));
            assertEquals(0, camera.snapshotCount());
            assertEquals(string(R.string.zallerix_record_started), clickForToast(R.id.btn_record));
        }
        // After any needed recording start, a snapshot succeeds and the camera counts exactly one
        // photo.
        assertEquals(string(R.string.zallerix_operation_succeed), clickForToast(R.id.btn_snap));
        assertEquals(1, camera.snapshotCount());
    }

    @Test
    public void switchesFrontAndRearCamera() {
        connectAndLoad();
        // Every stand-in is a two-camera device, so the pipe button shows.
        assertEquals(View.VISIBLE, button(R.id.btn_pipe).getVisibility());
        // Each click flips the camera index, 0 to 1 and back to 0.
        assertEquals(string(R.string.zallerix_operation_succeed), clickForToast(R.id.btn_pipe));
        assertEquals(1, camera.cameraIndex());
        assertEquals(string(R.string.zallerix_operation_succeed), clickForToast(R.id.btn_pipe));
        assertEquals(0, camera.cameraIndex());
        // All but NVT reopen the stream after the switch.
        assertEquals(family == CameraStandIn.NVT ? 1 : 3, StreamLog.opened.size());
        assertTrue(StreamLog.open);
    }

    @Test
    public void microphoneOnOffRefusedWhileRecording() {
        connectAndLoad();
        // Because the mic starts on, the first click turns it off and the second back on.
        assertEquals(string(R.string.zallerix_micphone_closed), clickForToast(R.id.btn_mic));
        assertFalse(camera.isMicOn());
        assertFalse(button(R.id.btn_mic).isSelected());
        assertEquals(string(R.string.zallerix_micphone_opened), clickForToast(R.id.btn_mic));
        assertTrue(camera.isMicOn());
        assertTrue(button(R.id.btn_mic).isSelected());

        // Once recording, a mic click is refused with the need-to-stop text and leaves the mic and
        // the button as they were.
        assertEquals(string(R.string.zallerix_record_started), clickForToast(R.id.btn_record));
        assertEquals(string(R.string.zallerix_need_stop_record), clickForToast(R.id.btn_mic));
        assertTrue(camera.isMicOn());
        assertTrue(button(R.id.btn_mic).isSelected());
    }

    @Test
    public void fullScreenAndBack() {
        connectAndLoad();
        button(R.id.btn_fullscreen).performClick();
        // The button only asks for landscape; the turn itself is delivered next by the test.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        // The host turns the screen; the manifest lets Liveview take the change without restarting.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same activity instance after the change shows it was not recreated, and the
        // connection is kept.
        assertSame(live, controller.get());
        assertTrue(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
        assertFalse(live.getSupportActionBar().isShowing());
        assertEquals(View.GONE, button(R.id.bottom_control_layout).getVisibility());
        assertEquals(View.GONE, button(R.id.btn_fullscreen).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.btn_exit_full).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.ll_land_right).getVisibility());

        button(R.id.btn_exit_full).performClick();
        // Leaving full screen asks for portrait, and the portrait layout returns after the change
        // is delivered.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        advance(1000); // the action bar slides back in
        assertTrue(live.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, button(R.id.bottom_control_layout).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.btn_fullscreen).getVisibility());
        assertEquals(View.GONE, button(R.id.btn_exit_full).getVisibility());
        assertEquals(View.GONE, button(R.id.ll_land_right).getVisibility());
    }

    @Test
    public void heartbeatMissesShowDisconnectedAlert() {
        connectAndLoad();
        // Stopping the camera ends its replies, so the heartbeat starts missing.
        camera.stop();
        String text = string(R.string.zallerix_device_disconnect);
        // Each part is checked in order because the latest dialog may be missing, hidden or
        // another dialog without the detail text.
        waitFor("disconnected alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail) != null && text.equals(dialogText(R.id.tv_detail)));
        assertFalse(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);

        // Confirming the disconnect alert closes Liveview.
        inDialog(R.id.btn_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(live.isFinishing());
    }

    @Test
    public void backStopsVideoAndDisconnects() {
        connect();
        View loading = button(R.id.loading_view);
        waitFor("first frame shown", () -> loading.getVisibility() == View.GONE);
        assertTrue(StreamLog.open);

        // The back button lives in the action bar's custom view, not the system back key.
        live.getSupportActionBar().getCustomView().findViewById(R.id.btn_back).performClick();
        assertTrue(live.isFinishing());
        assertFalse(StreamLog.open);
        assertFalse(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
        // Leaving resets the device type to 0 besides disconnecting and closing the stream.
        assertEquals(0, ZALLERIX_RTSPDataCenter.shareInstance().deviceType);
    }

    @Test
    public void recordRefusedForTheCardCrashesNothingAndStartsOnceTheCardIsBack() {
        if (family != CameraStandIn.YIZHI) {
            return; // the screen's record lock, the same for NVT, the other family whose card can read as missing
        }
        connectAndLoad();
        // what the app's threads throw (on a phone it ends the app)
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The process-wide handler is saved so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            camera.setSdCard(false);
            // The first record attempt is refused for the card; the same button must then start
            // recording once the card is back.
            assertEquals(string(R.string.zallerix_no_card), clickForToast(R.id.btn_record));
            camera.setSdCard(true);
            assertEquals(string(R.string.zallerix_record_started), clickForToast(R.id.btn_record));
            assertTrue(camera.isRecording());
            // An empty list means no thread of the app threw during the refused and the accepted
            // attempt.
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
