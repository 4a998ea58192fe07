package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_PushServerHandler;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.View.ZALLERIX_DonutProgress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stubs.CameraStandIn;
import stubs.PushServerStandIn;

/** Issue 9: the live view's update badge and the firmware update popup, against the push and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /** The stand-in camera's version string is "<model>_<version>_..." for every family. */
    static final String MODEL = CameraStandIn.NVT_VERSION.split("_")[0];
    /**
     * The second field of the version string is the version; the first is the model.
     */
    static final String CAMERA_VERSION = CameraStandIn.NVT_VERSION.split("_")[1];
    static final String NEW_VERSION = "V2.0";
    static final String NOTES = "Better night video";

    CameraStandIn camera;
    PushServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new PushServerStandIn(HOST, 0);
        server.start();
        ZALLERIX_DefaultSettings.setStringForKey(app(), server.getBaseUrl(), "g_pushServerKey");
    }

    @After
    public void end() throws Exception {
        tearDown(camera);
        server.stop();
    }

    @Test
    public void badgeShowsOnlyForANewerVersion() throws Exception {
        server.addFirmware(MODEL, CAMERA_VERSION, NOTES, MODEL + "_" + CAMERA_VERSION + ".zip", new byte[1]);
        camera = startCamera(CameraStandIn.NVT);
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        // the check keeps the server's reply; its result reaches the screen right after
        waitFor("version check", () -> savedReply() != null);
        // The reply is saved before the badge is set, so the worker's posted result is given time
        // to run.
        settle();
        assertEquals(View.GONE, live.findViewById(R.id.iv_update_flag).getVisibility());

        server.addFirmware(MODEL, NEW_VERSION, NOTES, MODEL + "_" + NEW_VERSION + ".zip", new byte[1]);
        // Only a fresh connection repeats the version check.
        ZALLERIX_LiveviewActivity again = connectToLiveview();
        waitFor("update badge", () -> again.findViewById(R.id.iv_update_flag).getVisibility() == View.VISIBLE);
    }

    @Test
    public void updatesNvtFirmware() throws Exception {
        updateFirmware(CameraStandIn.NVT);
    }

    /** Mstar uploads to its own CGI and applies with its own command. */
    @Test
    public void updatesMstarFirmware() throws Exception {
        updateFirmware(CameraStandIn.MSTAR);
    }

    private void updateFirmware(int family) throws Exception {
        // Seeded by family, so each family gets its own bytes and the same bytes on every run.
        Random random = new Random(family);
        // The large file makes the download report several progress steps; the small one checks
        // that a second file is sent too.
        byte[] first = new byte[300_000], second = new byte[1000];
        random.nextBytes(first);
        random.nextBytes(second);
        ZALLERIX_LiveviewActivity live = offerNewVersion(family, Map.of("fw_main.bin", first, "fw_boot.bin", second));

        inDialog(R.id.btn_confirm).performClick(); // download
        TextView state = (TextView) inDialog(R.id.tv_state);
        ZALLERIX_DonutProgress ring = (ZALLERIX_DonutProgress) inDialog(R.id.donut_progress);
        Set<Integer> downloadProgress = new TreeSet<>();
        // Stepping one looper task at a time catches each progress value shown while downloading,
        // which waitFor could skip.
        stepUntil("upload", () -> {
            if (state.getText().toString().equals(string(R.string.zallerix_update_downloading))) {
                downloadProgress.add(ring.getProgress());
            }
            return inDialog(R.id.rl_normal).getVisibility() == View.VISIBLE
                    && dialogText(R.id.tv_detail).equals(string(R.string.zallerix_update_uploaded));
        });
        // The TreeSet keeps only distinct values: the ring must show at least three of them and
        // end at 100.
        assertTrue("ring during download: " + downloadProgress, downloadProgress.size() > 2 && downloadProgress.contains(100));
        Map<String, byte[]> uploaded = camera.uploadedFirmware();
        // The zip holds lower-case names, but the camera is expected to receive them upper-cased.
        assertEquals(Set.of("FW_MAIN.BIN", "FW_BOOT.BIN"), uploaded.keySet());
        assertArrayEquals(first, uploaded.get("FW_MAIN.BIN"));
        assertArrayEquals(second, uploaded.get("FW_BOOT.BIN"));
        assertTrue(camera.firmwareApplied());
        // Applying the firmware leaves the live stream disconnected.
        assertFalse(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);

        inDialog(R.id.btn_confirm).performClick(); // OK
        assertTrue(live.isFinishing());
    }

    @Test
    public void closeDuringTheDownloadStopsTheUpdate() throws Exception {
        offerNewVersion(CameraStandIn.NVT, Map.of("fw_main.bin", new byte[1000]));
        inDialog(R.id.btn_confirm).performClick(); // download
        inDialog(R.id.btn_close).performClick();

        File firmware = new File(ZALLERIX_RTSPDataCenter.shareInstance().fwModel.fwFilepath);
        // The download itself still finishes after the close; only the upload and the apply must
        // not follow.
        waitFor("download", firmware::exists);
        // Eight seconds outlasts a reconnect plus upload, so an update that kept going after the
        // close would have reached the camera by the checks below.
        long end = System.currentTimeMillis() + 8000; // longer than reconnecting and uploading take
        // A waitFor on the clock keeps the main looper running for the whole wait, rather than
        // blocking it as a sleep would.
        waitFor("the time an update takes", () -> System.currentTimeMillis() > end);
        assertTrue(camera.uploadedFirmware().isEmpty());
        assertFalse(camera.firmwareApplied());
        assertTrue(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
    }

    /** Live view of this family, the server holding a newer firmware of these files, the popup showing it after a check. */
    private ZALLERIX_LiveviewActivity offerNewVersion(int family, Map<String, byte[]> files) throws Exception {
        camera = startCamera(family);
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        // A reply is saved even when the server holds nothing for this model.
        waitFor("live view's version check", () -> savedReply() != null); // nothing held for the model yet
        waitForCardInfo(live);
        String folder = MODEL + "_" + NEW_VERSION;
        server.addFirmware(MODEL, NEW_VERSION, NOTES, folder + ".zip", PushServerStandIn.zipFolder(folder, files));

        live.findViewById(R.id.btn_update).performClick();
        assertEquals(string(R.string.zallerix_update_no_new), dialogText(R.id.tv_detail));
        inDialog(R.id.btn_confirm).performClick(); // check
        waitFor("newest version", () -> dialogText(R.id.tv_title).endsWith(NEW_VERSION));
        assertEquals(NOTES, dialogText(R.id.tv_detail));
        return live;
    }

    @Test
    public void offlineCheckUsesTheSavedReplyElseFails() throws Exception {
        // The stored URL still names this address, so checks now fail to connect.
        server.stop(); // the address the app has now refuses connections
        camera = startCamera(CameraStandIn.NVT);
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        waitForCardInfo(live);

        live.findViewById(R.id.btn_update).performClick();
        assertEquals(string(R.string.zallerix_update_no_new), dialogText(R.id.tv_detail));
        inDialog(R.id.btn_confirm).performClick();
        waitFor("failure text", () -> dialogText(R.id.tv_detail).equals(string(R.string.zallerix_guide_connect_internet)));
        inDialog(R.id.btn_close).performClick();

        // a reply kept by an earlier check while the phone was online
        ZALLERIX_DefaultSettings.updateFirmwareInfo(app(), MODEL, new JSONObject("{\"code\":0,\"data\":{\"url\":\"http://"
                + HOST + ":1/DgsServer/firmware/" + MODEL + "_" + NEW_VERSION + ".zip\",\"versionNumber\":\"" + NEW_VERSION
                + "\",\"updates\":\"" + NOTES + "\",\"firmWareSize\":\"1.00\"}}"));
        // Port 1 in the saved URL is never contacted, because the popup only reads the saved
        // reply.
        live.findViewById(R.id.btn_update).performClick();
        inDialog(R.id.btn_confirm).performClick();
        waitFor("saved version", () -> dialogText(R.id.tv_title).endsWith(NEW_VERSION));
        assertEquals(NOTES, dialogText(R.id.tv_detail));
    }

    @Test
    public void refusesYiZhiGuoKeAndAnUnusableCard() throws Exception {
        // the code offers no firmware update for types 3 and 4
        for (int family : new int[] {CameraStandIn.YIZHI, CameraStandIn.GUOKE}) {
            camera = startCamera(family);
            connectToLiveview().findViewById(R.id.btn_update).performClick();
            assertEquals(string(R.string.zallerix_not_support_upgrade), dialogText(R.id.tv_detail));
            tearDown(camera);
            // Cleared so that end() does not tear this camera down a second time.
            camera = null;
        }

        camera = startCamera(CameraStandIn.NVT);
        // The card is removed before connecting, so the live view learns its state on load.
        camera.setSdCard(false);
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        waitFor("card state", () -> live.findViewById(R.id.btn_sd_state).isSelected());
        live.findViewById(R.id.btn_update).performClick();
        assertEquals(string(R.string.zallerix_no_card), dialogText(R.id.tv_detail));
    }

    private static JSONObject savedReply() {
        try {
            return ZALLERIX_DefaultSettings.loadFirmwareInfo(app(), MODEL);
        } catch (Exception e) {
            // Wrapped unchecked so that savedReply fits inside a BooleanSupplier.
            throw new IllegalStateException(e);
        }
    }

    /** The live view loads the card info with the camera's params; the mic button is set from the same load. */
    private static void waitForCardInfo(ZALLERIX_LiveviewActivity live) {
        // The mic button's state serves as the signal that the params load has finished.
        waitFor("camera params", () -> live.findViewById(R.id.btn_mic).isSelected());
    }

    /** Lets a worker thread that is about to post its result do so, and runs it. */
    private static void settle() throws InterruptedException {
        // 300 ms gives a worker thread time to post its result before the looper runs it.
        Thread.sleep(300);
        idle();
    }

    /** Like waitFor, but runs the main looper one task at a time, checking after each, so no shown state is skipped. */
    private static void stepUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            if (looper.isIdle()) {
                // While idle, the loop briefly sleeps so that worker threads can post.
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** The camera refuses the firmware (its card was taken out after the check): the popup says the upload failed. */
    @Test
    public void refusedUploadShowsFailure() throws Exception {
        offerNewVersion(CameraStandIn.NVT, Map.of("fw_main.bin", new byte[1000]));
        // The card goes after the check has passed, so only the upload can be refused.
        camera.setSdCard(false);
        inDialog(R.id.btn_confirm).performClick(); // download, then upload
        String failed = string(R.string.zallerix_update_upload_failed), uploaded = string(R.string.zallerix_update_uploaded);
        waitFor("the upload's end", () -> dialogText(R.id.tv_detail).equals(failed) || dialogText(R.id.tv_detail).equals(uploaded));
        assertEquals(failed, dialogText(R.id.tv_detail));
    }

    /** An upload ending in a network error (here with no popup listening) leaves the heartbeat on: a camera switched off is noticed. */
    @Test
    public void heartbeatGoesOnAfterAFailedUpload() throws Exception {
        camera = startCamera(CameraStandIn.MSTAR);
        connectToLiveview();
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        // Nothing listens on port 1, so the upload ends in a network error.
        ZALLERIX_PushServerHandler.getInstance(app()).uploadFirmware("http://" + HOST + ":1/cgi-bin/FWupload.cgi", file); // nothing listens
        // With the camera gone, only the heartbeat can mark the connection as lost.
        camera.stop();
        waitFor("the heartbeat's disconnect", () -> !ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
    }
}
