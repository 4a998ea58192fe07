package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static com.zallerix.kostina.DeviceFilesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zallerix.kostina.Activity.ZALLERIX_DeviceFileActivity;
import com.zallerix.kostina.Activity.ZALLERIX_FileRootActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.CameraStandIn;

/** The refusals and failures the file screens rest on, with one camera. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFileRulesTest {
    private CameraStandIn camera;

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    @Test
    public void withNoCameraKnownParkingIsOffAndAFailedConnectOpensNoList() throws Exception {
        camera = startCamera(CameraStandIn.GUOKE);
        // Family 0 means no camera is kept, so the category tap below has to pick a family on its
        // own.
        ZALLERIX_DefaultSettings.setLastDeviceType(app(), 0); // nothing connected before
        ZALLERIX_FileRootActivity root = fileRoot();
        // This is checked before any tap, so it reflects the kept settings alone.
        assertFalse(root.findViewById(R.id.btn_parking).isEnabled());

        // type unknown and the phone's address names no family: only YiZhi is tried, which a GuoKe camera doesn't answer
        root.findViewById(R.id.btn_main_camera).performClick();
        // The loading dialog closes on either outcome; the guide text checked next tells that the
        // connect failed.
        waitFor("connect attempt", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        assertEquals(string(R.string.zallerix_guide_connect_device), dialogText(R.id.tv_detail));
        assertNull(shadowOf(root).getNextStartedActivity());
        assertEquals(0, ZALLERIX_RTSPDataCenter.shareInstance().deviceType);
        assertTrue(camera.requests().contains("GET /app/getdeviceattr"));
    }

    @Test
    public void downloadDeleteAndLockFailWhenTheCameraIsGone() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        ZALLERIX_DeviceFileActivity files = open(fileRoot(), 0).get();
        List<String> shown = names(files);

        // A throttle of 20_000, the same figure as DeviceFilesTest.SLOW, keeps the transfer
        // running long enough to stop the camera partway.
        camera.throttleVideos(20_000);
        row(files, 0).findViewById(R.id.btn_download).performClick();
        // Progress above 0 proves that bytes have flowed before the camera goes, so what follows
        // is a failure mid-transfer rather than a failed start.
        waitFor("progress", () -> progress(row(files, 0)) > 0);
        camera.stop(); // mid-transfer
        waitFor("download given up", () -> row(files, 0).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // After the failure the row is back in its idle state: the download button shows, the
        // share button is hidden, and no file has landed in the video folder.
        assertEquals(View.VISIBLE, row(files, 0).findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, row(files, 0).findViewById(R.id.btn_share).getVisibility());
        assertFalse(new File(ZALLERIX_FileManager.VIDEO_FILE_PATH + shown.get(0)).exists());
        // The partial copy in TMP_FILE_PATH is removed off the main thread, so this is a wait
        // rather than an assert.
        waitFor("partial file removed", () -> !new File(ZALLERIX_FileManager.TMP_FILE_PATH + shown.get(0)).exists());

        row(files, 0).findViewById(R.id.btn_delete).performClick();
        inDialog(R.id.btn_confirm).performClick();
        waitFor("delete attempt", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        // With the camera stopped, the confirmed delete ends in the delete-failed toast.
        assertEquals(string(R.string.zallerix_delete_failed), toast());

        row(files, 0).findViewById(R.id.btn_lock).performClick();
        waitFor("lock attempt", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        // The lock tap needs no confirmation and fails with the general operation-failed toast.
        assertEquals(string(R.string.zallerix_operation_failed), toast());
        // None of the three failures changes the list: the rows read as they did before the
        // download.
        assertEquals(shown, names(files));
    }

    @Test
    public void editAndDeleteActOnlyOnWhatTheUserChose() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        ZALLERIX_FileRootActivity root = fileRoot();
        ZALLERIX_DeviceFileActivity files = open(root, 0).get();
        List<String> shown = names(files);

        row(files, 0).findViewById(R.id.btn_delete).performClick();
        inDialog(R.id.btn_cancel).performClick(); // cancelled: kept
        assertTrue(camera.files().stream().anyMatch(f -> f.name.equals(shown.get(0))));
        assertEquals(shown, names(files));

        // Row 0 is downloaded first so that the edit tool's download check below has an
        // already-downloaded file to refuse.
        row(files, 0).findViewById(R.id.btn_download).performClick();
        waitFor("download", () -> row(files, 0).findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
        actionBar(files, R.id.btn_right).performClick(); // edit
        View tool = files.findViewById(R.id.layout_tool);
        assertEquals(View.VISIBLE, tool.getVisibility());
        // The reset clears the earlier delete question, so the null check below sees only a dialog
        // that the tool's delete might raise.
        ShadowDialog.reset();
        tool.findViewById(R.id.btn_delete).performClick(); // nothing chosen: no question
        assertNull(ShadowDialog.getLatestDialog());
        select(files, 0);
        tool.findViewById(R.id.btn_download).performClick(); // only a downloaded file chosen
        // A choice made only of downloaded files gets the did-download toast instead of a new
        // transfer.
        assertEquals(string(R.string.zallerix_did_download), toast());
        assertEquals(View.VISIBLE, tool.getVisibility()); // still editing
        actionBar(files, R.id.tv_cancel).performClick(); // done
        assertEquals(View.GONE, tool.getVisibility());
        files.onBackPressed();
        waitFor("DeviceFile finishes", files::isFinishing);

        // With the card gone the list is empty, so the edit button must leave the tool bar hidden.
        camera.setSdCard(false);
        ZALLERIX_DeviceFileActivity empty = open(root, 0).get();
        actionBar(empty, R.id.btn_right).performClick(); // nothing to edit
        assertEquals(View.GONE, empty.findViewById(R.id.layout_tool).getVisibility());
    }

    /** Mstar lists 50 a page: a page that fails after a full one ends that listing, and the next ones follow. */
    @Test
    public void mstarListingGoesOnWhenAPageFails() throws Exception {
        camera = startCamera(CameraStandIn.MSTAR);
        camera.addFiles("loop", 0, 48); // with the two seeded, a full page of front Normal files
        camera.drop("from=50");
        long videos = camera.files().stream().filter(f -> !f.isPhoto()).count();
        assertEquals(videos, names(open(fileRoot(), 0).get()).size());
    }
}
