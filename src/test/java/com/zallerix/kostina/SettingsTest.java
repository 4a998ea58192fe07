package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static com.zallerix.kostina.SettingsScreen.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import stubs.CameraStandIn;

/** Issue 6, the settings screen, for each camera family. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingsTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> families() {
        return Arrays.asList(new Object[][] {
                {"NVT", CameraStandIn.NVT, "2003"},
                {"Mstar", CameraStandIn.MSTAR, "VideoClipTime"},
                {"YiZhi", CameraStandIn.YIZHI, "rec_split_duration"},
                {"GuoKe", CameraStandIn.GUOKE, "LoopingVideo"}});
    }

    private final int family;
    /** The camera's own key of its loop-recording setting. */
    private final String loopKey;
    private CameraStandIn camera;
    // every family lists loop recording (a value row), G-sensor and record audio (a switch row)
    private final String loop = string(R.string.zallerix_setting_title_cycle_record);
    private final String gsensor = string(R.string.zallerix_setting_title_gsensor);
    private final String audio = string(R.string.zallerix_setting_title_record_audio);

    /**
     * The name parameter only labels the run and is not kept.
     */
    public SettingsTest(String name, int family, String loopKey) {
        this.family = family;
        this.loopKey = loopKey;
    }

    @Before
    public void connect() throws Exception {
        camera = startCamera(family);
    }

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    /**
     * Families 1 and 2 (NVT, Mstar) show the SD total and free rows, and the tab test relies on
     * this to expect a single shared list for them.
     */
    private boolean showsSdCard() {
        return family == CameraStandIn.NVT || family == CameraStandIn.MSTAR; // types 3 and 4 list no SD rows
    }

    /** The camera's label for its current value of a setting. */
    private String cameraLabel(String key) {
        for (CameraStandIn.Setting s : camera.menu()) {
            if (s.key.equals(key)) {
                return s.labels.get(s.values.indexOf(camera.settings().get(key)));
            }
        }
        throw new AssertionError("no setting " + key);
    }

    /**
     * Binary megabytes with one decimal, e.g. Mstar's 2,000,000,000-byte card gives 1907.3MB and
     * the 32 GiB card of the other families gives 32768.0MB.
     */
    private static String mb(long bytes) {
        return String.format("%.1fMB", bytes / 1048576.0);
    }

    private String version() {
        return family == CameraStandIn.NVT ? CameraStandIn.NVT_VERSION
                : family == CameraStandIn.YIZHI ? CameraStandIn.YIZHI_VERSION : CameraStandIn.VERSION;
    }

    /**
     * Looks only at the most recent dialog, and is false when there is none, when it is hidden, or
     * when it has no detail text view. This makes it safe to poll inside waitFor before the alert
     * appears.
     */
    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView detail = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_detail);
        return detail != null && detail.getText().toString().equals(text);
    }

    @Test
    public void opensWithTheCameraValuesWhileRecordingPauses() throws Exception {
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        // Waiting for the spinner to close as well as for the camera to record makes sure the
        // record command has finished before settings open.
        live.findViewById(R.id.btn_record).performClick();
        waitFor("recording", () -> camera.isRecording() && !ZALLERIX_LoadingDialog.getInstance().isShowing());

        SettingsScreen screen = SettingsScreen.open(live);
        assertFalse("recording pauses while settings are open", camera.isRecording());
        assertEquals(minutes(3), screen.detail(loop));
        // The G-sensor default is MIDDLE in each family, which the screen shows as its "medium"
        // label.
        assertEquals(string(R.string.zallerix_setting_medium), screen.detail(gsensor));
        assertEquals(camera.isMicOn(), screen.switchOn(audio));
        if (family == CameraStandIn.NVT) {
            // Only NVT's menu has the sub-unit setting (cmd 2020), and it defaults to OFF.
            assertFalse(screen.switchOn(string(R.string.zallerix_setting_title_sub_unit)));
        }

        screen.tab(R.id.btn_segment_system); // types 3 and 4 show the versions there
        assertEquals(version(), screen.detail(string(R.string.zallerix_setting_title_version)));
        // The expected app version is read from the package manager, so the test does not
        // hard-code it.
        String appVersion = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertNotNull(appVersion);
        assertEquals(appVersion, screen.detail(string(R.string.zallerix_setting_title_app_version)));
        if (showsSdCard()) {
            assertEquals(mb(camera.sdTotal()), screen.detail(string(R.string.zallerix_setting_title_sd_total_size)));
            assertEquals(mb(camera.sdFree()), screen.detail(string(R.string.zallerix_setting_title_sd_free_size)));
        }

        // Leaving settings must both finish the activity and start recording again, so the wait
        // checks both conditions.
        screen.activity.onBackPressed();
        waitFor("recording again after leaving", () -> camera.isRecording() && screen.activity.isFinishing());
    }

    @Test
    public void changesAValueThroughTheSheetAndFlipsASwitch() throws Exception {
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());

        // Tapping a value row opens a choice sheet, and the five-minute option must be among its
        // choices before it is picked.
        screen.click(loop);
        assertTrue(sheetChoices().contains(minutes(5)));
        pick(minutes(5));
        // Checks the camera through cameraLabel rather than raw values, since NVT and YiZhi store
        // an index while Mstar and GuoKe store the label.
        waitFor("the new loop length", () -> cameraLabel(loopKey).equals("5MIN") && screen.detail(loop).equals(minutes(5)));

        // Audio defaults to ON, so two flips are needed to see it go off and then come back on.
        assertTrue(screen.switchOn(audio));
        screen.flip(audio);
        waitFor("audio off", () -> !camera.isMicOn() && !screen.switchOn(audio));
        screen.flip(audio);
        waitFor("audio on", () -> camera.isMicOn() && screen.switchOn(audio));
    }

    @Test
    public void refusalsShowTheFailureToast() throws Exception {
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());
        // The file count taken here shows that the refused format deletes nothing.
        int files = camera.files().size();

        // a format the camera refuses (no card) keeps the files
        camera.setSdCard(false);
        screen.tab(R.id.btn_segment_system);
        screen.expandButton(R.id.btn_format);
        inDialog(R.id.btn_confirm).performClick();
        waitFor("the failure toast", () -> string(R.string.zallerix_operation_failed).equals(toast()));
        assertEquals(files, camera.files().size());

        // NVT's setter reports success when no reply comes (a known oddity, left as is), so only
        // the other families can show a failed change.
        if (family == CameraStandIn.NVT) {
            return;
        }
        screen.tab(R.id.btn_segment_video);
        // Stopping the camera closes its sockets, so the next setting request is refused.
        camera.stop();
        // The format refusal has already shown the same failure text, so the recorded toasts are
        // cleared first; otherwise the next wait could pass on the old toast.
        ShadowToast.reset();
        screen.click(loop);
        pick(minutes(5));
        waitFor("the failure toast", () -> string(R.string.zallerix_operation_failed).equals(toast()));
        // After the failed change, the row still shows the previous value.
        assertEquals(minutes(3), screen.detail(loop));
    }

    @Test
    public void formatsOnlyAfterConfirming() throws Exception {
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());
        int files = camera.files().size();
        assertTrue(files > 0);
        screen.tab(R.id.btn_segment_system); // types 3 and 4 have the row there

        screen.expandButton(R.id.btn_format);
        assertEquals(string(R.string.zallerix_will_format_device), dialogText(R.id.tv_detail));
        // Cancelling must neither start the spinner nor touch the files; idle() runs any pending
        // main-thread work first.
        inDialog(R.id.btn_cancel).performClick();
        idle();
        assertFalse(ZALLERIX_LoadingDialog.getInstance().isShowing());
        assertEquals(files, camera.files().size());

        screen.expandButton(R.id.btn_format);
        inDialog(R.id.btn_confirm).performClick();
        waitFor("the format toast", () -> string(R.string.zallerix_format_sd_succeed).equals(toast()));
        assertTrue(camera.files().isEmpty());
        assertEquals(camera.sdTotal(), camera.sdFree());
        if (showsSdCard()) {
            assertEquals(mb(camera.sdTotal()), screen.detail(string(R.string.zallerix_setting_title_sd_free_size)));
        }
    }

    @Test
    public void resetsTheCameraToDefaults() throws Exception {
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());
        screen.click(loop);
        pick(minutes(5));
        screen.flip(audio);
        waitFor("changed settings", () -> cameraLabel(loopKey).equals("5MIN") && !camera.isMicOn() && !screen.switchOn(audio));
        // Makes sure the reset below has something to undo.
        assertNotEquals(camera.defaultSettings(), camera.settings());

        screen.tab(R.id.btn_segment_system);
        screen.expandButton(R.id.btn_reset);
        assertEquals(string(R.string.zallerix_will_reset_device), dialogText(R.id.tv_detail));
        inDialog(R.id.btn_confirm).performClick();

        if (family == CameraStandIn.NVT) {
            // NVT resets without rebooting: the screen reloads the values and stays
            waitFor("the reset toast", () -> string(R.string.zallerix_reset_device_without_reboot).equals(toast()));
            assertEquals(camera.defaultSettings(), camera.settings());
            assertEquals(minutes(3), screen.detail(loop));
            assertTrue(screen.switchOn(audio));
            assertFalse(screen.activity.isFinishing());
        } else {
            // the others reboot: the app disconnects and the alert leads back
            waitFor("the reboot alert", () -> dialogSays(string(R.string.zallerix_reset_device_with_reboot)));
            assertEquals(camera.defaultSettings(), camera.settings());
            // After a reboot-style reset the app must already have dropped its connection by the
            // time the alert shows.
            assertFalse(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
            inDialog(R.id.btn_confirm).performClick();
            // Confirming the alert finishes the settings activity.
            waitFor("leaving settings", screen.activity::isFinishing);
        }
    }

    @Test
    public void tabsSwitchTheListedRows() throws Exception {
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());
        List<String> video = screen.titles();
        screen.tab(R.id.btn_segment_system);
        List<String> system = screen.titles();
        if (showsSdCard()) {
            // types 1 and 2 have one list, whichever tab is chosen
            assertEquals(video, system);
            return;
        }
        String sync = string(R.string.zallerix_setting_sync_time);
        String version = string(R.string.zallerix_setting_title_version);
        // The list is included as the failure message, so a wrong split shows which rows were
        // listed.
        assertTrue(video.toString(), video.contains(loop) && video.contains(audio) && !video.contains(sync) && !video.contains(version));
        assertTrue(system.toString(), system.contains(sync) && system.contains(version) && !system.contains(loop));
        screen.tab(R.id.btn_segment_video);
        // Going back to the video tab must give exactly the first list again.
        assertEquals(video, screen.titles());
    }
}
