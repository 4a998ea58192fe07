package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.CameraStandIn.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zallerix.kostina.Activity.ZALLERIX_DeviceFileActivity;
import com.zallerix.kostina.Activity.ZALLERIX_FileRootActivity;
import com.zallerix.kostina.Activity.ZALLERIX_ImagePreviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_LocalAlbumActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.Activity.ZALLERIX_PlayBackActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubs.CameraStandIn;
import stubs.CameraStandIn.CameraFile;

/** The camera's files, per family: browse, download, delete, lock, preview, play, share, leave. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceFilesTest {
    /** FileRoot's category buttons by DeviceFile's fileType 0..4. */
    static final int[] CATEGORY_BUTTONS = {R.id.btn_main_camera, R.id.btn_external_camera, R.id.btn_block_video,
            R.id.btn_parking, R.id.btn_photos};
    /** Slow enough that a ~90 KB video takes seconds, so a running download can be watched. */
    private static final int SLOW = 20_000;

    /**
     * Each row is (family, label), and {1} names the run by its label.
     */
    @Parameters(name = "{1}")
    public static List<Object[]> families() {
        return List.of(new Object[] {NVT, "NVT"}, new Object[] {MSTAR, "Mstar"}, new Object[] {YIZHI, "YiZhi"},
                new Object[] {GUOKE, "GuoKe"});
    }

    private final int family;
    private CameraStandIn camera;

    /**
     * The label is accepted only because the runner passes the whole row.
     */
    public DeviceFilesTest(int family, String name) {
        this.family = family;
    }

    @Before
    public void start() throws Exception {
        camera = startCamera(family);
    }

    @After
    public void end() throws Exception {
        tearDown(camera);
        ZALLERIX_ImagePreviewActivity.g_didDeleteFile = false; // static, outlives the test
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnails' pixels are read
    public void browsesEachCategoryNewestFirst() {
        ZALLERIX_FileRootActivity root = fileRoot();
        // On FileRoot the data center has not connected yet; the first category tap connects, and
        // the check after the first open confirms the family.
        assertEquals(0, ZALLERIX_RTSPDataCenter.shareInstance().deviceType);
        // YiZhi has no parking list
        assertEquals(family != YIZHI, root.findViewById(R.id.btn_parking).isEnabled());
        for (int type = 0; type < 5; type++) {
            // Disabled categories are skipped, so for YiZhi type 3 is never opened.
            if (!root.findViewById(CATEGORY_BUTTONS[type]).isEnabled()) {
                continue;
            }
            ZALLERIX_DeviceFileActivity files = open(root, type).get(); // the first tap connects first
            assertEquals(family, ZALLERIX_RTSPDataCenter.shareInstance().deviceType);
            List<CameraFile> expected = expected(type);
            // The category number goes into the message, so a failure names both the family run
            // and the category.
            assertEquals("category " + type, names(expected), names(files));
            // The empty view must show exactly when the expected list is empty, and hide
            // otherwise.
            assertEquals(expected.isEmpty() ? View.VISIBLE : View.GONE, files.findViewById(R.id.emptyview).getVisibility());
            // Size and thumbnail are checked only for type 0, on its newest row.
            if (type == 0) { // a row's size and thumbnail (the camera's JPEG: front files blue, rear ones orange)
                CameraFile newest = expected.get(0);
                assertEquals(sizeText(newest), text(row(files, 0), R.id.tv_size));
                // The thumbnail loads off the main thread, so this polls until the ImageView holds
                // a BitmapDrawable and its centre pixel has the expected colour.
                waitFor("thumbnail of " + newest.name, () -> {
                    Drawable shown = ((ImageView) row(files, 0).findViewById(R.id.iv_preview)).getDrawable();
                    if (!(shown instanceof BitmapDrawable)) {
                        return false;
                    }
                    Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
                    int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    // Files from camera 0 must be strongly blue and weakly red, and the others the
                    // reverse; the thresholds 0x90 and 0x60 leave a margin for the JPEG's colour
                    // loss.
                    return newest.camera == 0 ? Color.blue(pixel) > 0x90 && Color.red(pixel) < 0x60
                            : Color.red(pixel) > 0x90 && Color.blue(pixel) < 0x60;
                });
                assertTrue(camera.requests().stream()
                        .anyMatch(r -> r.contains(newest.name) && (r.contains("thumb") || r.contains("cmd=400"))));
            }
            // Leaving before the next category makes each tap start a new DeviceFile, with the
            // root on top again.
            leave(files);
        }
        camera.setSdCard(false); // no files at all
        ZALLERIX_DeviceFileActivity files = open(root, 0).get();
        // The adapter's count is read directly, so an empty list is proved by zero rows, not by
        // the empty view alone.
        assertEquals(0, files.<ListView>findViewById(R.id.listview).getAdapter().getCount());
        assertEquals(View.VISIBLE, files.findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void downloadsWithProgressCancelsOnSecondTapAndLandsInTheAlbum() throws Exception {
        ZALLERIX_FileRootActivity root = fileRoot();
        ZALLERIX_DeviceFileActivity files = open(root, 0).get();
        // A video with GPS data is picked so that the GPS text written beside the download can be
        // checked afterwards.
        CameraFile video = expected(0).stream().filter(f -> f.gps && !f.isPhoto()).findFirst().get();
        int at = names(files).indexOf(video.name);
        File target = new File(ZALLERIX_FileManager.VIDEO_FILE_PATH + video.name);

        camera.throttleVideos(SLOW);
        row(files, at).findViewById(R.id.btn_download).performClick();
        waitFor("progress", () -> progress(row(files, at)) > 0);
        assertEquals(View.VISIBLE, row(files, at).findViewById(R.id.tv_progress).getVisibility());
        // The progress text must read as digits, a point, one digit and a percent sign, for
        // example "12.5%".
        assertTrue(text(row(files, at), R.id.tv_progress).matches("\\d+\\.\\d%"));

        row(files, at).findViewById(R.id.btn_download).performClick(); // second tap cancels
        // idle() lets the main looper apply what the cancel posted before the row is read.
        idle();
        assertEquals(View.GONE, row(files, at).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, row(files, at).findViewById(R.id.btn_download).getVisibility());
        // The partial copy in TMP_FILE_PATH is removed off the main thread, so this waits; the
        // final file must never have appeared.
        waitFor("partial file removed", () -> !new File(ZALLERIX_FileManager.TMP_FILE_PATH + video.name).exists());
        assertFalse(target.exists());

        camera.throttleVideos(0);
        row(files, at).findViewById(R.id.btn_download).performClick();
        waitFor("download", () -> row(files, at).findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(files, at).findViewById(R.id.btn_download).getVisibility());
        assertArrayEquals(video.data, Files.readAllBytes(target.toPath()));
        // The GPS text sits at GPS_FILE_PATH + "/" + the file name + ".txt", and it must not be
        // empty.
        File gps = new File(ZALLERIX_FileManager.GPS_FILE_PATH + "/" + video.name + ".txt");
        assertTrue("GPS text of " + video.name, gps.length() > 0);

        root.findViewById(R.id.btn_saved_files).performClick();
        ZALLERIX_LocalAlbumActivity album = next(root, ZALLERIX_LocalAlbumActivity.class);
        // The album must list exactly the one downloaded video, by its full path.
        assertEquals(List.of(target.getPath()),
                album.getCurrentAlbumFragment().getFiles().stream().map(m -> m.filePath).collect(Collectors.toList()));
    }

    @Test
    public void downloadsSeveralInEditModeQueuedOnesWait() throws Exception {
        ZALLERIX_DeviceFileActivity files = open(fileRoot(), 0).get();
        // These are the two newest videos; their positions are looked up by name, because for NVT
        // photos can sit between them in the list.
        List<CameraFile> videos = expected(0).stream().filter(f -> !f.isPhoto()).limit(2).collect(Collectors.toList());
        List<String> shown = names(files);
        int first = shown.indexOf(videos.get(0).name), second = shown.indexOf(videos.get(1).name);

        camera.throttleVideos(SLOW);
        actionBar(files, R.id.btn_right).performClick(); // edit
        select(files, first, second);
        files.findViewById(R.id.layout_tool).findViewById(R.id.btn_download).performClick();
        waitFor("first download running", () -> progress(row(files, first)) > 0);
        // The second file is queued rather than running: its time text shows the wait-download
        // string, while its progress bar is already visible.
        assertEquals(string(R.string.zallerix_wait_download), text(row(files, second), R.id.tv_time));
        assertEquals(View.VISIBLE, row(files, second).findViewById(R.id.progress_bar).getVisibility());

        // Lifting the throttle lets the running transfer finish and the queued one start.
        camera.throttleVideos(0);
        waitFor("both downloaded", () -> row(files, first).findViewById(R.id.btn_share).getVisibility() == View.VISIBLE
                && row(files, second).findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
        for (CameraFile f : videos) {
            assertArrayEquals(f.data, Files.readAllBytes(new File(ZALLERIX_FileManager.VIDEO_FILE_PATH + f.name).toPath()));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's own host mode (the launcher's): the photo is decoded for its thumbnail
    public void downloadsAPhotoOntoTheAlbumsPhotosPage() {
        if (family == MSTAR || family == NVT) {
            return; // Mstar lists no photos; NVT's lister gives every file type 0, so a photo is kept as a video
        }
        ZALLERIX_FileRootActivity root = fileRoot();
        ZALLERIX_DeviceFileActivity files = open(root, 4).get();
        CameraFile photo = expected(4).get(0);
        // The helper waits until the share button appears; leave() then puts FileRoot back on top
        // for the album button.
        download(files, photo);
        leave(files);

        root.findViewById(R.id.btn_saved_files).performClick();
        ZALLERIX_LocalAlbumActivity album = next(root, ZALLERIX_LocalAlbumActivity.class);
        // The album opens on another page; tapping btn_segment_lock moves to the page where the
        // photo should be, and idle() lets that page load.
        album.findViewById(R.id.btn_segment_lock).performClick();
        idle();
        assertEquals(List.of(ZALLERIX_FileManager.IMAGE_FILE_PATH + photo.name),
                album.getCurrentAlbumFragment().getFiles().stream().map(m -> m.filePath).collect(Collectors.toList()));
    }

    @Test
    public void deletesOneOrSeveral() {
        ZALLERIX_DeviceFileActivity files = open(fileRoot(), 0).get();
        List<CameraFile> shown = expected(0);

        row(files, 0).findViewById(R.id.btn_delete).performClick();
        // The single-row delete asks first, with the confirm-delete text in the dialog.
        assertEquals(string(R.string.zallerix_confirm_delete), dialogText(R.id.tv_detail));
        inDialog(R.id.btn_confirm).performClick();
        waitFor("deleted", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        assertEquals(string(R.string.zallerix_delete_succeed), toast());
        assertFalse(onCamera(shown.get(0)));
        // With files A, B, C, D and so on, deleting A shifts the list up by one.
        assertEquals(names(shown.subList(1, shown.size())), names(files));

        actionBar(files, R.id.btn_right).performClick(); // edit
        // After the first delete, positions 0 and 1 hold the original second and third files, so
        // the batch delete leaves shown from index 3 on.
        select(files, 0, 1);
        files.findViewById(R.id.layout_tool).findViewById(R.id.btn_delete).performClick();
        inDialog(R.id.btn_confirm).performClick();
        waitFor("deleted", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        assertFalse(onCamera(shown.get(1)));
        assertFalse(onCamera(shown.get(2)));
        assertEquals(names(shown.subList(3, shown.size())), names(files));
    }

    @Test
    public void locksIntoTheLockedCategoryAndUnlocksBack() {
        ZALLERIX_FileRootActivity root = fileRoot();
        ZALLERIX_DeviceFileActivity files = open(root, 0).get();
        // The first unlocked file is taken, so the lock tap locks rather than unlocks.
        CameraFile file = expected(0).stream().filter(f -> !f.locked).findFirst().get();
        int at = names(files).indexOf(file.name);

        row(files, at).findViewById(R.id.btn_lock).performClick();
        waitFor("lock done", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        if (family == NVT) { // NVT offers no locking: the data center answers -1
            assertEquals(string(R.string.zallerix_operation_failed), toast());
            assertFalse(file.locked);
            assertTrue(names(files).contains(file.name));
            return;
        }
        assertEquals(string(R.string.zallerix_file_lock_succeed), toast());
        assertTrue(file.locked);
        // shows() drops locked files from every category but 2, so the row leaves category 0 at
        // once.
        assertFalse(names(files).contains(file.name));
        leave(files);

        files = open(root, 2).get();
        int locked = names(files).indexOf(file.name);
        // A selected lock button marks a locked row.
        assertTrue(row(files, locked).findViewById(R.id.btn_lock).isSelected());
        row(files, locked).findViewById(R.id.btn_lock).performClick(); // in the locked list it unlocks
        waitFor("unlock done", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        assertEquals(string(R.string.zallerix_file_unlock_succeed), toast());
        assertFalse(file.locked);
        // Once unlocked, the file no longer belongs to type 2 and leaves that list.
        assertFalse(names(files).contains(file.name));
        leave(files);

        // The unlocked file is back among category 0's rows.
        assertTrue(names(open(root, 0).get()).contains(file.name));
    }

    @Test
    public void previewsCameraPhotosAndDeletesOne() {
        if (family == MSTAR) {
            return; // Mstar's lister reads Normal, Parking and Event only: it lists no photos
        }
        // The controller is kept so the list can be paused around the preview, then restarted to
        // reload.
        ActivityController<ZALLERIX_DeviceFileActivity> controller = open(fileRoot(), 4);
        ZALLERIX_DeviceFileActivity files = controller.get();
        List<CameraFile> shown = expected(4);
        ListView list = files.findViewById(R.id.listview);
        list.performItemClick(row(files, 0), 0, 0);
        // Pausing and stopping mirrors the preview covering the list, so restart().resume() later
        // runs the reload the way it does on a device.
        controller.pause().stop();
        ZALLERIX_ImagePreviewActivity preview = next(files, ZALLERIX_ImagePreviewActivity.class);
        // The title counts from 1, so the first photo reads "1/N" for N photos.
        assertEquals("1/" + shown.size(), title(preview));
        // A request naming the photo with neither marker is the full-size fetch, not a thumbnail.
        waitFor("the photo from the camera", () -> camera.requests().stream()
                .anyMatch(r -> r.contains(shown.get(0).name) && !r.contains("thumb") && !r.contains("cmd="))); // not a thumbnail

        preview.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1); // swipe to the next page
        assertEquals("2/" + shown.size(), title(preview));
        preview.findViewById(R.id.layout_tool).findViewById(R.id.btn_delete).performClick();
        inDialog(R.id.btn_confirm).performClick();
        waitFor("deleted", () -> string(R.string.zallerix_delete_succeed).equals(toast()));
        assertFalse(onCamera(shown.get(1)));
        // With 5 photos, deleting the 2nd leaves 4 and the title reads "2/4", the page that moved
        // into its place; with 2 photos it reads "1/1", the last page left.
        assertEquals(Math.min(2, shown.size() - 1) + "/" + (shown.size() - 1), title(preview)); // the page after, or the last

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        // Coming back runs the list's reload; its rows must then be the photos minus the deleted
        // one.
        controller.restart().resume(); // back on the list, it reloads
        waitFor("reload", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        List<CameraFile> left = new ArrayList<>(shown);
        left.remove(1);
        assertEquals(names(left), names(files));
    }

    @Test
    public void playsADownloadedVideoAndAsksToDownloadOthersFirst() {
        ZALLERIX_DeviceFileActivity files = open(fileRoot(), 0).get();
        List<CameraFile> videos = expected(0).stream().filter(f -> !f.isPhoto()).collect(Collectors.toList());
        // videos.get(1) stays on the camera only, while videos.get(0) is downloaded next.
        int notDownloaded = names(files).indexOf(videos.get(1).name);
        int downloaded = download(files, videos.get(0));
        ListView list = files.findViewById(R.id.listview);

        list.performItemClick(row(files, notDownloaded), notDownloaded, 0);
        // A file not yet downloaded is refused with the need-download toast, and no screen starts.
        assertEquals(string(R.string.zallerix_need_download), toast());
        assertNull(shadowOf(files).getNextStartedActivity());

        list.performItemClick(row(files, downloaded), downloaded, 0);
        ZALLERIX_PlayBackActivity play = next(files, ZALLERIX_PlayBackActivity.class);
        assertNotNull(play);
        // The static localModel must hold the downloaded copy's path under VIDEO_FILE_PATH.
        ZALLERIX_LocalFileModel model = ZALLERIX_PlayBackActivity.localModel;
        assertEquals(ZALLERIX_FileManager.VIDEO_FILE_PATH + videos.get(0).name, model.filePath);
    }

    @Test
    public void sharesADownloadedFileThroughTheChooser() throws Exception {
        ZALLERIX_DeviceFileActivity files = open(fileRoot(), 0).get();
        CameraFile video = expected(0).stream().filter(f -> !f.isPhoto()).findFirst().get();
        int at = download(files, video);

        row(files, at).findViewById(R.id.btn_share).performClick();
        // The share tap starts a chooser, which wraps an ACTION_SEND intent for the file.
        Intent chooser = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The stream is a content URI, so the file is shared through a provider rather than by a
        // file path.
        assertEquals("content", uri.getScheme());
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) { // what the receiver sees
            assertTrue(c.moveToFirst());
            assertEquals(video.name, c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.data.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void leavingCancelsDownloadsAndReturnsTheCameraToLive() {
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_connect).performClick();
        ActivityController<ZALLERIX_LiveviewActivity> liveview = nextController(main, ZALLERIX_LiveviewActivity.class);
        ZALLERIX_LiveviewActivity live = liveview.get();
        // A non-empty mode means live view has already sent the camera a mode command, so
        // recording is not started while that setup is still running.
        waitFor("live view's work mode", () -> !camera.mode().isEmpty());
        live.findViewById(R.id.btn_record).performClick();
        waitFor("recording", () -> camera.isRecording() && !ZALLERIX_LoadingDialog.getInstance().isShowing());
        live.findViewById(R.id.btn_file).performClick();
        ZALLERIX_FileRootActivity root = next(live, ZALLERIX_FileRootActivity.class);
        liveview.pause().stop(); // covered by the file screens
        ZALLERIX_DeviceFileActivity files = open(root, 0).get();
        // Opening the camera's files stops recording and sends the family's enter command.
        assertFalse(camera.isRecording()); // paused while browsing
        assertEquals(playbackMode(true), camera.mode());

        CameraFile video = expected(0).stream().filter(f -> !f.isPhoto()).findFirst().get();
        int at = names(files).indexOf(video.name);
        camera.throttleVideos(SLOW);
        row(files, at).findViewById(R.id.btn_download).performClick();
        waitFor("progress", () -> progress(row(files, at)) > 0);

        // The action bar's back button is tapped rather than onBackPressed, so this path is
        // covered too.
        actionBar(files, R.id.btn_back).performClick();
        waitFor("DeviceFile finishes", files::isFinishing);
        // Leaving sends the family's exit command and starts recording again, even though a
        // download was still running.
        assertEquals(playbackMode(false), camera.mode());
        assertTrue(camera.isRecording());
        // The running download is cancelled on leaving: its partial copy goes and no final file
        // appears.
        waitFor("partial file removed", () -> !new File(ZALLERIX_FileManager.TMP_FILE_PATH + video.name).exists());
        assertFalse(new File(ZALLERIX_FileManager.VIDEO_FILE_PATH + video.name).exists());
    }

    // ---- helpers ----

    /** Main -> Files. */
    static ZALLERIX_FileRootActivity fileRoot() {
        // Each call launches a new Main, so every test starts from the app's first screen.
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_file).performClick();
        return next(main, ZALLERIX_FileRootActivity.class);
    }

    /** Taps a category on FileRoot and waits until DeviceFile has listed the camera's files. */
    static ActivityController<ZALLERIX_DeviceFileActivity> open(ZALLERIX_FileRootActivity root, int type) {
        root.findViewById(CATEGORY_BUTTONS[type]).performClick();
        ActivityController<ZALLERIX_DeviceFileActivity> controller = nextController(root, ZALLERIX_DeviceFileActivity.class);
        // The loading dialog closing marks that the listing has ended; on the first open this same
        // wait also covers the connect.
        waitFor("the file list", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        return controller;
    }

    private static void leave(ZALLERIX_DeviceFileActivity files) {
        files.onBackPressed();
        // onBackPressed finishes the activity; the wait lets any work it posted run before the
        // next tap.
        waitFor("DeviceFile finishes", files::isFinishing);
    }

    /** Downloads a file through its row's button; returns its position. */
    private static int download(ZALLERIX_DeviceFileActivity files, CameraFile f) {
        int at = names(files).indexOf(f.name);
        row(files, at).findViewById(R.id.btn_download).performClick();
        // The share button appearing is the sign that the file has fully landed.
        waitFor("download of " + f.name, () -> row(files, at).findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
        return at;
    }

    /** Taps these rows in edit mode; the list redraws before the next tap, as on a device. */
    static void select(ZALLERIX_DeviceFileActivity files, int... positions) {
        for (int at : positions) {
            files.<ListView>findViewById(R.id.listview).performItemClick(row(files, at), at, 0);
            // row() idles and lays the list out again before each check, so iv_check is read on
            // the redrawn row.
            assertTrue(row(files, at).findViewById(R.id.iv_check).isSelected());
        }
    }

    /** Whether the family's list for this category takes the file, by the family's own rules. */
    private boolean shows(int type, CameraFile f) {
        // For example, for GuoKe an unlocked video in "park" shows only in type 3, and an unlocked
        // loop video only in type 0, never in type 1.
        switch (family) {
            case NVT:
                return true; // cmd 3015 lists every file, whatever the category
            case MSTAR:
                return !f.isPhoto(); // dir and reardir of Normal, Parking and Event, whatever the category
            default:
                // Locks are tested first, so type 2 takes locked files of any kind, photos
                // included, and every other type drops them.
                if (type == 2) {
                    return f.locked;
                } else if (f.locked) {
                    return false;
                } else if (type == 3) {
                    return f.category.equals("park");
                } else if (type == 4) {
                    return f.isPhoto();
                } else if (f.isPhoto()) {
                    return false;
                }
                // YiZhi splits by camera; GuoKe lists loop and event of both, and nothing as external
                return family == YIZHI ? f.camera == type : type == 0 && !f.category.equals("park");
        }
    }

    /** The camera's files of this category, newest first. */
    private List<CameraFile> expected(int type) {
        return camera.files().stream().filter(f -> shows(type, f)).sorted(Comparator.comparingLong((CameraFile f) -> f.time).reversed())
                .collect(Collectors.toList());
    }

    private boolean onCamera(CameraFile f) {
        return camera.files().stream().anyMatch(c -> c.name.equals(f.name));
    }

    /** The size as the row shows it: YiZhi and GuoKe report whole KB. */
    private String sizeText(CameraFile f) {
        // For 1,500 bytes, YiZhi and GuoKe give (1500 + 1023) / 1024 = 2, which is 2,048 bytes and
        // "2 KB", while the others round 1,500 / 1024.0 ≈ 1.46 to "1 KB"; 500 bytes gives "1 KB"
        // or "500 B".
        long bytes = family == YIZHI || family == GUOKE ? (f.data.length + 1023) / 1024 * 1024 : f.data.length;
        return bytes < 1024 ? bytes + " B" : Math.round(bytes / 1024.0) + " KB";
    }

    /** The last mode command the camera got on entering (true) or leaving the files. */
    private String playbackMode(boolean enter) {
        // The default case covers Mstar and GuoKe, which use the same capitalised command.
        switch (family) {
            case NVT:
                return enter ? "3001=2" : "3001=1";
            case YIZHI:
                return enter ? "playback=enter" : "playback=exit";
            default:
                return enter ? "Playback=enter" : "Playback=exit";
        }
    }

    private static List<String> names(List<CameraFile> files) {
        return files.stream().map(f -> f.name).collect(Collectors.toList());
    }

    /** Every row's name as the list shows it, top to bottom. */
    static List<String> names(ZALLERIX_DeviceFileActivity files) {
        // idle() lets pending list updates land first; getView with a null convertView builds each
        // row fresh, so rows scrolled out of view are read too.
        idle();
        ListView list = files.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        }
        return names;
    }

    /** The row at this position as the list shows it, scrolled into view. */
    static View row(ZALLERIX_DeviceFileActivity files, int position) {
        idle();
        ListView list = files.findViewById(R.id.listview);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // setSelection scrolls the wanted row into view; the layout below then makes the
            // change take effect at once.
            list.setSelection(position);
        }
        // Without this the scroll would only take effect on the next frame, and getChildAt would
        // still return the old children.
        if (list.isLayoutRequested()) { // lay the list out now rather than on the next frame
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Children are indexed from the first visible row, so position 12 with row 10 on top is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View actionBar(Activity activity, int id) {
        // The title bar is a custom view set on the support action bar, so its buttons are found
        // inside that view.
        return ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
    }

    private static String title(Activity activity) {
        // findViewById on a view matches the view itself when the id is its own, so the second
        // lookup returns the title TextView.
        return text(actionBar(activity, R.id.tv_title), R.id.tv_title);
    }

    @Test
    public void previewDeletesThePhotoShownAtTheConfirmThoughTheUserSwipesOn() {
        // This runs only for YiZhi.
        if (family != YIZHI) {
            return; // the preview's own threads, the same for each family that lists photos
        }
        ZALLERIX_DeviceFileActivity files = open(fileRoot(), 4).get();
        List<CameraFile> shown = expected(4);
        // The second photo, at position 1, is opened so the user can swipe back to position 0
        // while it is deleted.
        files.<ListView>findViewById(R.id.listview).performItemClick(row(files, 1), 1, 0);
        ZALLERIX_ImagePreviewActivity preview = next(files, ZALLERIX_ImagePreviewActivity.class);
        View delete = preview.findViewById(R.id.layout_tool).findViewById(R.id.btn_delete);

        // Clearing the toast makes the wait below end on this delete's outcome, not an earlier
        // one.
        ShadowToast.reset();
        delete.performClick();
        inDialog(R.id.btn_confirm).performClick();
        // The swipe comes after the confirm and before the camera answers, so the photo deleted
        // must be the one shown at the confirm, shown.get(1).
        preview.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(0); // swiped back while the camera deletes
        waitFor("deleted", () -> toast() != null);
        assertEquals(string(R.string.zallerix_delete_succeed), toast());
        assertFalse(onCamera(shown.get(1)));
        // the page swiped to still holds its photo: deleting it takes that one off the camera
        ShadowToast.reset();
        // The same tool button now deletes the page swiped to, shown.get(0).
        delete.performClick();
        inDialog(R.id.btn_confirm).performClick();
        waitFor("deleted", () -> toast() != null);
        assertEquals(string(R.string.zallerix_delete_succeed), toast());
        assertFalse(onCamera(shown.get(0)));
    }
}
