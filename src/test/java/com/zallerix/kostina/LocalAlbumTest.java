/*
 * Puts camera files in place as a download leaves them (the file, its preview, the GPS text, the
 * database row and what the player will report), then reaches the album as the user does and
 * checks browsing, editing, deleting, sharing, saving, previewing and playback. The test keeps its
 * own stack of activity controllers: open pushes the screen the shown one started, back pops a
 * finished one, and end closes whatever is left. Screen contents are read back as short strings,
 * for example "[x] 09:15:00 0.1MB", so one assertion covers a whole page. Map, player and gallery
 * state is static and is reset before and after each test.
 */
package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.zallerix.kostina.Activity.ZALLERIX_FileRootActivity;
import com.zallerix.kostina.Activity.ZALLERIX_ImagePreviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_LocalAlbumActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.Activity.ZALLERIX_PlayBackActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_GPSInfoModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileDB;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.Tools.ZALLERIX_CoordinateUtil;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;
import com.zallerix.kostina.View.ZALLERIX_ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import stubs.GalleryStandIn;
import stubs.SampleMedia;
import stubs.ShadowMapFragment;

/**
 * The local album (issue 8): files put in place as the download path leaves them, reached the way
 * the user does (Main -> Files -> Saved files), then browsed, edited, deleted, shared, saved to the
 * gallery, previewed and played back with their GPS track.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    // videos: one day apart, two on the later day; a TS with a GPS track, a MOV and an MP4
    static final String TS = "20240304_183000.TS";
    /**
     * The album's times come from the timestamp passed to download, not from these names; the
     * names decide the folder (by the .JPG suffix) and the file names the tests look for.
     */
    static final String MOV = "20240305_091500.MOV";
    static final String MP4 = "20240305_114000.MP4";
    // photos, in the same two days
    static final String EARLY_PHOTO = "20240304_080000.JPG";
    static final String LATE_PHOTO = "20240305_100000.JPG";

    /** The screens the host has started, the shown one first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Installed fresh in start; its items list records each file the app saves to the gallery.
     */
    private GalleryStandIn gallery;

    /**
     * Map records and the player's static fields are cleared before the gallery is installed, so
     * nothing from an earlier test shows up here.
     */
    @Before
    public void start() {
        ShadowMapFragment.reset();
        dropPlayer();
        gallery = GalleryStandIn.install();
    }

    /**
     * Screens close newest first, as the host would tear them down. Then the player is released
     * and its statics cleared again, and shared teardown runs with no camera.
     */
    @After
    public void end() throws Exception {
        while (!screens.isEmpty()) {
            screens.pop().close();
        }
        Jzvd.releaseAllVideos();
        dropPlayer();
        tearDown(null);
    }

    /** The player library keeps its current video and surface in static fields, which outlast a test. */
    private static void dropPlayer() {
        Jzvd.CURRENT_JZVD = null;
        Jzvd.ON_PLAY_PAUSE_TMP_STATE = 0;
        JZMediaInterface.SAVED_SURFACE = null;
    }

    @Test
    public void browsesVideosAndPhotosInDateSectionsNewestFirst() throws Exception {
        // Two files on the earlier day and three on the later, out of order, so the listing's sort
        // is tested.
        download(TS, "2024-03-04 18:30:00", true);
        download(MOV, "2024-03-05 09:15:00", false);
        download(MP4, "2024-03-05 11:40:00", false);
        download(EARLY_PHOTO, "2024-03-04 08:00:00", false);
        download(LATE_PHOTO, "2024-03-05 10:00:00", false);

        ZALLERIX_LocalAlbumActivity album = openAlbum();
        assertEquals(string(R.string.zallerix_local_file), text(bar(album), R.id.tv_title));
        assertPage(album, 0);
        // Days are listed newest first and files within a day newest first; only video tiles carry
        // the " >" flag.
        assertEquals(Arrays.asList("# 2024-03-05", "11:40:00 0.1MB >", "09:15:00 0.1MB >", "# 2024-03-04", "18:30:00 0.1MB >"),
                shown(album));

        // The lock segment shows page 1, which holds the photos.
        click(album.findViewById(R.id.btn_segment_lock));
        assertPage(album, 1);
        assertEquals(Arrays.asList("# 2024-03-05", "10:00:00 0.0MB", "# 2024-03-04", "08:00:00 0.0MB"), shown(album));

        // A swipe toward the previous page returns to videos and one toward the next comes back to
        // photos, with the segment buttons following the pager.
        swipe(album.findViewById(R.id.viewpager), false);
        assertPage(album, 0);
        swipe(album.findViewById(R.id.viewpager), true);
        assertPage(album, 1);
        click(album.findViewById(R.id.btn_segment_video));
        assertPage(album, 0);
    }

    @Test
    public void anEmptyPageOffersNothingToPick() throws Exception {
        download(MP4, "2024-03-05 11:40:00", false);
        // a row whose file has gone from the phone is not listed
        ZALLERIX_LocalFileModel gone = download(MOV, "2024-03-05 09:15:00", false);
        // The row stays in the database, but its file is gone from disk.
        assertTrue(new File(gone.filePath).delete());

        ZALLERIX_LocalAlbumActivity album = openAlbum();
        assertEquals(Arrays.asList("# 2024-03-05", "11:40:00 0.1MB >"), shown(album));

        click(album.findViewById(R.id.btn_segment_lock));
        // With only videos stored, the photo page lists nothing.
        assertEquals(Arrays.asList(), shown(album));
        // edit mode is refused on the empty page
        click(bar(album).findViewById(R.id.btn_right));
        assertFalse(((ZALLERIX_ActionBar) bar(album)).isEdit());
        assertEquals(View.GONE, album.findViewById(R.id.layout_tool).getVisibility());
        // Edit mode was never entered, so the segment buttons stay enabled.
        assertTrue(album.findViewById(R.id.btn_segment_video).isEnabled());
    }

    @Test
    public void editModeShowsChecksSelectsAndClearsThemOnBothPages() throws Exception {
        download(TS, "2024-03-04 18:30:00", true);
        download(MOV, "2024-03-05 09:15:00", false);
        download(MP4, "2024-03-05 11:40:00", false);
        download(LATE_PHOTO, "2024-03-05 10:00:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        View bar = bar(album);

        click(bar.findViewById(R.id.btn_right));
        // In edit mode every file tile shows an unchecked box and hides its video flag.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.rl_edit).getVisibility());
        assertEquals(Arrays.asList("# 2024-03-05", "[ ] 11:40:00 0.1MB", "[ ] 09:15:00 0.1MB", "# 2024-03-04", "[ ] 18:30:00 0.1MB"),
                shown(album));
        assertEquals(View.VISIBLE, album.findViewById(R.id.layout_tool).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.tv_tip).getVisibility());
        // Delete stays disabled until something is checked, and the lock segment is disabled while
        // editing.
        assertFalse(album.findViewById(R.id.btn_delete).isEnabled());
        assertFalse(album.findViewById(R.id.btn_segment_lock).isEnabled());
        // the pages stay put while editing
        swipe(album.findViewById(R.id.viewpager), true);
        assertPage(album, 0);

        // Tapping a tile in edit mode toggles only that tile's check, and delete becomes enabled.
        tapFile(album, "09:15:00");
        assertEquals(Arrays.asList("# 2024-03-05", "[ ] 11:40:00 0.1MB", "[x] 09:15:00 0.1MB", "# 2024-03-04", "[ ] 18:30:00 0.1MB"),
                shown(album));
        assertTrue(album.findViewById(R.id.btn_delete).isEnabled());

        // The select label toggles: the first tap checks all and changes the label to the none
        // text; the second clears all and restores the all text.
        click(bar.findViewById(R.id.tv_edit_select));
        assertEquals(Arrays.asList("# 2024-03-05", "[x] 11:40:00 0.1MB", "[x] 09:15:00 0.1MB", "# 2024-03-04", "[x] 18:30:00 0.1MB"),
                shown(album));
        assertEquals(string(R.string.zallerix_none), text(bar, R.id.tv_edit_select));
        click(bar.findViewById(R.id.tv_edit_select));
        assertEquals(Arrays.asList("# 2024-03-05", "[ ] 11:40:00 0.1MB", "[ ] 09:15:00 0.1MB", "# 2024-03-04", "[ ] 18:30:00 0.1MB"),
                shown(album));
        assertEquals(string(R.string.zallerix_all), text(bar, R.id.tv_edit_select));
        assertFalse(album.findViewById(R.id.btn_delete).isEnabled());

        // select all, then leave: no page keeps a check
        click(bar.findViewById(R.id.tv_edit_select));
        // Cancelling with everything checked must clear the marks as well as hide them; checked()
        // reads the selected state even while the check is hidden.
        click(bar.findViewById(R.id.tv_edit_cancel));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.rl_normal).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.layout_tool).getVisibility());
        assertEquals(Arrays.asList("# 2024-03-05", "11:40:00 0.1MB >", "09:15:00 0.1MB >", "# 2024-03-04", "18:30:00 0.1MB >"),
                shown(album));
        assertEquals(Arrays.asList(false, false, false), checked(album));
        // The photo page, never touched, must also have no check left.
        click(album.findViewById(R.id.btn_segment_lock));
        assertPage(album, 1);
        assertEquals(Arrays.asList("# 2024-03-05", "10:00:00 0.0MB"), shown(album));
        assertEquals(Arrays.asList(false), checked(album));
    }

    @Test
    public void withNothingSelectedTheToolBarDoesNothing() throws Exception {
        download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(bar(album).findViewById(R.id.btn_right));
        // selecting and unselecting again leaves the tool bar off as well
        tapFile(album, "11:40:00");
        tapFile(album, "11:40:00");

        // The latest dialog and toast are taken before touching, so any new one would fail the
        // assertSame checks below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = toast();
        for (int id : new int[] {R.id.btn_delete, R.id.btn_share, R.id.btn_save}) {
            assertFalse(album.findViewById(id).isEnabled());
            // A real touch, unlike performClick, is dropped by a disabled view.
            touch(album.findViewById(id));
        }
        // LocalAlbumActivity has no message of its own here: willDeleteFiles etc. return at once
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertSame(message, toast());
        // Nothing was started, saved to the gallery or removed from the database.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(gallery.items.isEmpty());
        assertEquals(1, ZALLERIX_LocalFileDB.getInstance(app()).queryAll(true).size());
    }

    @Test
    public void deletesTheSelectedFilesAfterConfirming() throws Exception {
        ZALLERIX_LocalFileModel ts = download(TS, "2024-03-04 18:30:00", true);
        ZALLERIX_LocalFileModel mov = download(MOV, "2024-03-05 09:15:00", false);
        download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(bar(album).findViewById(R.id.btn_right));
        tapFile(album, "09:15:00");

        click(album.findViewById(R.id.btn_delete));
        // Delete asks first; cancelling keeps the row.
        assertEquals(string(R.string.zallerix_confirm_delete), dialogText(R.id.tv_detail));
        click(inDialog(R.id.btn_cancel));
        assertNotNull(ZALLERIX_LocalFileDB.getInstance(app()).queryFileByFileID(mov.fileID));

        click(album.findViewById(R.id.btn_delete));
        click(inDialog(R.id.btn_confirm));
        // Confirming removes the row, the file and its preview, but only for the checked file; the
        // other video's files stay.
        assertEquals(string(R.string.zallerix_delete_succeed), toast());
        assertEquals(Arrays.asList("# 2024-03-05", "[ ] 11:40:00 0.1MB", "# 2024-03-04", "[ ] 18:30:00 0.1MB"), shown(album));
        assertNull(ZALLERIX_LocalFileDB.getInstance(app()).queryFileByFileID(mov.fileID));
        assertFalse(new File(mov.filePath).exists());
        assertFalse(new File(mov.previewPath).exists());
        assertTrue(new File(ts.filePath).exists());
        assertTrue(new File(ts.previewPath).exists());

        // deleting the rest empties the page, which leaves edit mode
        click(bar(album).findViewById(R.id.tv_edit_select));
        click(album.findViewById(R.id.btn_delete));
        click(inDialog(R.id.btn_confirm));
        assertEquals(Arrays.asList(), shown(album));
        assertTrue(ZALLERIX_LocalFileDB.getInstance(app()).queryAll(true).isEmpty());
        assertFalse(new File(ts.filePath).exists());
        assertFalse(((ZALLERIX_ActionBar) bar(album)).isEdit());
        assertEquals(View.GONE, album.findViewById(R.id.layout_tool).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void sharesTheSelectedVideosAsMp4() throws Exception {
        ZALLERIX_LocalFileModel ts = download(TS, "2024-03-04 18:30:00", true);
        ZALLERIX_LocalFileModel mov = download(MOV, "2024-03-05 09:15:00", false);
        ZALLERIX_LocalFileModel mp4 = download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(bar(album).findViewById(R.id.btn_right));
        click(bar(album).findViewById(R.id.tv_edit_select));

        // Three videos go out in one multiple-send intent, in the order the page lists them,
        // newest first.
        click(album.findViewById(R.id.btn_share));
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // the MP4 as it is; the MOV and the TS converted through LuMediaDecoder.convertTSFile
        assertEquals(Arrays.asList(contentUri(mp4.filePath), contentUri(mov.convertMP4Path),
                contentUri(ts.convertMP4Path)), uris);
        // The brand tells the files apart: the MP4 keeps its own, while the converted copies carry
        // the brand the conversion writes.
        assertEquals("isom", brand(mp4.filePath));
        assertEquals("mp42", brand(mov.convertMP4Path));
        assertEquals("mp42", brand(ts.convertMP4Path));
    }

    @Test
    public void aVideoThatCannotBeConvertedIsSharedAsItIs() throws Exception {
        ZALLERIX_LocalFileModel ts = download(TS, "2024-03-04 18:30:00", false);
        // a recording cut short: LuMediaDecoder.convertTSFile fails on it
        byte[] bytes = Files.readAllBytes(new File(ts.filePath).toPath());
        // Dropping the last 100 bytes makes the file unconvertible.
        Files.write(new File(ts.filePath).toPath(), Arrays.copyOf(bytes, bytes.length - 100));
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(bar(album).findViewById(R.id.btn_right));
        tapFile(album, "18:30:00");

        click(album.findViewById(R.id.btn_share));
        Intent send = shared();
        // With one file and a failed conversion, the original goes out as a single stream and no
        // converted file is left behind.
        assertEquals(contentUri(ts.filePath), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(new File(ts.convertMP4Path).exists());
    }

    @Test
    public void savesTheSelectedVideoToTheGallery() throws Exception {
        ZALLERIX_LocalFileModel ts = download(TS, "2024-03-04 18:30:00", true);
        download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(bar(album).findViewById(R.id.btn_right));
        tapFile(album, "18:30:00");

        click(album.findViewById(R.id.btn_save));
        // Saving runs in the background, so the test waits for its toast.
        waitFor("save message", () -> string(R.string.zallerix_file_save_ok).equals(toast()));
        assertEquals(1, gallery.items.size());
        GalleryStandIn.Item saved = gallery.items.get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.table);
        // The gallery copy takes the video's base name with an MP4 extension, goes under DCIM, and
        // holds exactly the converted file's bytes.
        assertEquals("20240304_183000.MP4", saved.name());
        assertEquals("DCIM", saved.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("mp42", brand(ts.convertMP4Path));
        assertArrayEquals(Files.readAllBytes(new File(ts.convertMP4Path).toPath()), saved.bytes());
    }

    @Test
    public void photoPreviewOpensAtTheTappedPhotoPagesAndZooms() throws Exception {
        download(EARLY_PHOTO, "2024-03-04 08:00:00", false);
        download(LATE_PHOTO, "2024-03-05 10:00:00", false);
        // A third photo on the later day makes the tapped one sit in the middle, so paging both
        // ways can be checked.
        download("20240305_120000.JPG", "2024-03-05 12:00:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(album.findViewById(R.id.btn_segment_lock));

        tapFile(album, "10:00:00");
        ZALLERIX_ImagePreviewActivity preview = open(ZALLERIX_ImagePreviewActivity.class);
        // The title reads "position/count"; tapping the middle photo opens at 2 of 3.
        assertEquals("2/3", text(bar(preview), R.id.tv_title));
        ViewPager pager = preview.findViewById(R.id.viewpager);
        swipe(pager, true);
        assertEquals("3/3", text(bar(preview), R.id.tv_title));
        swipe(pager, false);
        // Two swipes back from 3/3 reach the first photo.
        swipe(pager, false);
        assertEquals("1/3", text(bar(preview), R.id.tv_title));

        ImageView photo = shownPhoto(pager);
        waitFor("photo", () -> photo.getDrawable() != null);
        // The scale once the photo has been fitted to the view, before any gesture.
        float fitted = scale(photo);
        // fingers 180 px apart (past the platform's minimum scaling span) spread to 310 px
        pinch(photo, 90, 155);
        // The span grows from 180 to 310 px, a ratio of about 1.72, so more than 1.4 times the
        // fitted scale shows the pinch zoomed.
        assertTrue(scale(photo) > 1.4f * fitted);
        // while zoomed a drag moves the photo, not the pages
        swipe(pager, true);
        assertEquals("1/3", text(bar(preview), R.id.tv_title));
    }

    @Test
    public void photoPreviewDeletesSharesAndSavesTheShownPhoto() throws Exception {
        ZALLERIX_LocalFileModel early = download(EARLY_PHOTO, "2024-03-04 08:00:00", false);
        ZALLERIX_LocalFileModel late = download(LATE_PHOTO, "2024-03-05 10:00:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        click(album.findViewById(R.id.btn_segment_lock));
        tapFile(album, "08:00:00");
        ZALLERIX_ImagePreviewActivity preview = open(ZALLERIX_ImagePreviewActivity.class);
        // The tapped photo is shown as 2 of 2.
        assertEquals("2/2", text(bar(preview), R.id.tv_title));

        // Share sends the single shown photo as an image.
        click(preview.findViewById(R.id.btn_share));
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(contentUri(early.filePath), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(preview.findViewById(R.id.btn_save));
        assertEquals(string(R.string.zallerix_file_save_ok), toast());
        // The save lands in the image table under the photo's own name with its bytes.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.items.get(0).table);
        assertEquals(EARLY_PHOTO, gallery.items.get(0).name());
        assertArrayEquals(Files.readAllBytes(new File(early.filePath).toPath()), gallery.items.get(0).bytes());

        click(preview.findViewById(R.id.btn_delete));
        click(inDialog(R.id.btn_cancel));
        assertTrue(new File(early.filePath).exists());
        click(preview.findViewById(R.id.btn_delete));
        click(inDialog(R.id.btn_confirm));
        assertEquals(string(R.string.zallerix_delete_succeed), toast());
        // After deleting, the preview moves to the remaining photo and counts 1 of 1.
        assertEquals("1/1", text(bar(preview), R.id.tv_title));
        assertNull(ZALLERIX_LocalFileDB.getInstance(app()).queryFileByFileID(early.fileID));
        assertFalse(new File(early.filePath).exists());
        assertFalse(new File(early.previewPath).exists());

        // deleting the last photo closes the preview; the album no longer lists either
        click(preview.findViewById(R.id.btn_delete));
        click(inDialog(R.id.btn_confirm));
        assertFalse(new File(late.filePath).exists());
        assertTrue(preview.isFinishing());
        // The finished preview is popped and the album comes back with nothing left to list.
        back();
        assertEquals(Arrays.asList(), shown(album));
    }

    @Test
    public void playsAVideoWithPlayPauseSeekBarAndTime() throws Exception {
        download(TS, "2024-03-04 18:30:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        tapFile(album, "18:30:00");
        ZALLERIX_PlayBackActivity playback = open(ZALLERIX_PlayBackActivity.class);
        // The title shows the file name, and the preview picture is hidden once playing.
        assertEquals(TS, text(bar(playback), R.id.tv_title));
        View play = playback.findViewById(R.id.btn_play);
        SeekBar seek = playback.findViewById(R.id.seek_progress);
        TextView time = playback.findViewById(R.id.tv_time);

        waitPlaying(playback);
        assertEquals(View.GONE, playback.findViewById(R.id.iv_preview).getVisibility());
        playFor(1000);
        // One second of a four-second video puts the seek bar at 25 and the time at 00:01/00:04.
        waitFor("00:01 shown", () -> time.getText().toString().equals("00:01/00:04") && seek.getProgress() >= 25);

        click(play);
        waitFor("pause", () -> !play.isSelected() && !player(playback).isPlaying());
        long paused = player(playback).getCurrentPosition();
        advance(1000);
        // While paused, one second of clock time leaves the position unchanged.
        assertEquals(paused, player(playback).getCurrentPosition());

        // A drag to 0.75 of the track gives progress 75, and the player seeks to 0.75 × 4000 =
        // 3000 ms.
        drag(seek, 0.75f);
        assertEquals(75, seek.getProgress());
        assertEquals("00:03/00:04", time.getText().toString());
        waitFor("seek to 3 s", () -> player(playback).getCurrentPosition() == 3000);

        click(play);
        waitFor("playing again", play::isSelected);
        // 1.5 s from 3 s passes the 4 s end, so play stops, the time and bar reset to zero and the
        // preview image shows again.
        playFor(1500);
        waitFor("end of the video", () -> !play.isSelected() && time.getText().toString().equals("00:00/00:00"));
        assertEquals(0, seek.getProgress());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.iv_preview).getVisibility());

        // this video has no GPS text: the map stays covered
        assertEquals(View.VISIBLE, playback.findViewById(R.id.rl_map_cover).getVisibility());
        assertTrue(ShadowMapFragment.polylines.isEmpty());
        assertTrue(ShadowMapFragment.markers.isEmpty());
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        tapFile(album, "11:40:00");
        ZALLERIX_PlayBackActivity playback = open(ZALLERIX_PlayBackActivity.class);
        waitPlaying(playback);

        click(playback.findViewById(R.id.btn_full));
        // The full-screen button only asks for landscape; rotate then applies the turn.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, playback.getRequestedOrientation());
        rotate("land");
        assertFalse(playback.getSupportActionBar().isShowing());
        assertEquals(View.GONE, playback.findViewById(R.id.layout_tool).getVisibility());
        assertEquals(View.GONE, playback.findViewById(R.id.rl_map).getVisibility());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.iv_land_back).getVisibility());
        // in landscape a tap on the video hides and shows the controls
        click(playback.findViewById(cn.jzvd.R.id.surface_container));
        assertEquals(View.GONE, playback.findViewById(R.id.ll_seek).getVisibility());
        click(playback.findViewById(cn.jzvd.R.id.surface_container));
        assertEquals(View.VISIBLE, playback.findViewById(R.id.ll_seek).getVisibility());

        // back first returns to portrait, then leaves
        playback.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, playback.getRequestedOrientation());
        rotate("port");
        assertFalse(playback.isFinishing());
        assertTrue(playback.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.layout_tool).getVisibility());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.rl_map).getVisibility());
        assertEquals(View.GONE, playback.findViewById(R.id.iv_land_back).getVisibility());
        // The second back finishes playback, and the same album instance comes back.
        playback.onBackPressed();
        assertTrue(playback.isFinishing());
        assertSame(album, back());
    }

    @Test
    public void playbackDeletesSharesAndSavesItsVideo() throws Exception {
        ZALLERIX_LocalFileModel ts = download(TS, "2024-03-04 18:30:00", true);
        download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        tapFile(album, "18:30:00");
        ZALLERIX_PlayBackActivity playback = open(ZALLERIX_PlayBackActivity.class);
        View play = playback.findViewById(R.id.btn_play);
        waitPlaying(playback);

        // Share sends the converted MP4 of the TS rather than the TS itself.
        click(playback.findViewById(R.id.btn_share));
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(contentUri(ts.convertMP4Path), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("mp42", brand(ts.convertMP4Path));

        click(playback.findViewById(R.id.btn_save));
        assertEquals(string(R.string.zallerix_file_save_ok), toast());
        assertEquals("20240304_183000.MP4", gallery.items.get(0).name());
        assertArrayEquals(Files.readAllBytes(new File(ts.convertMP4Path).toPath()), gallery.items.get(0).bytes());

        // delete pauses; cancelling plays on
        click(playback.findViewById(R.id.btn_delete));
        waitFor("pause", () -> !play.isSelected());
        click(inDialog(R.id.btn_cancel));
        waitFor("playing again", play::isSelected);
        click(playback.findViewById(R.id.btn_delete));
        click(inDialog(R.id.btn_confirm));
        assertEquals(string(R.string.zallerix_delete_succeed), toast());
        // Confirming ends playback with result code 1 and removes the video, its converted copy,
        // its preview and its GPS text, as well as the row.
        assertTrue(playback.isFinishing());
        assertEquals(1, shadowOf(playback).getResultCode());
        String gps = ZALLERIX_FileManager.GPS_FILE_PATH + TS + ".txt";
        for (String path : new String[] {ts.filePath, ts.convertMP4Path, ts.previewPath, gps}) {
            assertFalse(path, new File(path).exists());
        }
        assertNull(ZALLERIX_LocalFileDB.getInstance(app()).queryFileByFileID(ts.fileID));
        assertSame(album, back());
        // The album is back with only the remaining video.
        assertEquals(Arrays.asList("# 2024-03-05", "11:40:00 0.1MB >"), shown(album));
    }

    @Test
    public void drawsTheGpsTrackAndMovesItsMarkerWithPlayback() throws Exception {
        download(TS, "2024-03-04 18:30:00", true);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        tapFile(album, "18:30:00");
        ZALLERIX_PlayBackActivity playback = open(ZALLERIX_PlayBackActivity.class);

        // The track is drawn after loading, so the test waits for the single polyline.
        waitFor("track", () -> ShadowMapFragment.polylines.size() == 1);
        List<LatLng> track = ShadowMapFragment.polylines.get(0).points;
        // The drawn points equal those read from the GPS text file.
        assertEquals(ZALLERIX_CoordinateUtil.getPointsFormFile(ZALLERIX_FileManager.GPS_FILE_PATH + TS + ".txt").getPoints(), track);
        // the recorded track: one point a second from SampleMedia's start, moving north-east
        assertEquals(SampleMedia.SECONDS, track.size());
        for (int i = 0; i < track.size(); i++) {
            assertEquals(SampleMedia.LATITUDE + i * SampleMedia.STEP_DEGREES, track.get(i).latitude, 1e-6);
            assertEquals(SampleMedia.LONGITUDE + i * SampleMedia.STEP_DEGREES, track.get(i).longitude, 1e-6);
        }
        // Three markers in order: start, end, and the moving one, which begins at the first point.
        assertEquals(3, ShadowMapFragment.markers.size());
        ShadowMapFragment.MapMarker startMarker = ShadowMapFragment.markers.get(0);
        ShadowMapFragment.MapMarker endMarker = ShadowMapFragment.markers.get(1);
        ShadowMapFragment.MapMarker moving = ShadowMapFragment.markers.get(2);
        assertEquals(track.get(0), startMarker.getPosition());
        assertEquals(R.mipmap.zallerix_file_start, startMarker.iconResource);
        assertEquals(track.get(track.size() - 1), endMarker.getPosition());
        assertEquals(R.mipmap.zallerix_file_end, endMarker.iconResource);
        assertEquals(track.get(0), moving.getPosition());
        assertEquals(View.GONE, playback.findViewById(R.id.rl_map_cover).getVisibility());
        // The map moves once, to bounds that hold every point of the track.
        assertEquals(1, ShadowMapFragment.cameraMoves.size());
        for (LatLng point : track) {
            assertTrue(ShadowMapFragment.cameraMoves.get(0).bounds.contains(point));
        }

        waitPlaying(playback);
        // Each second of playback moves the marker to that second's track point, up to the last.
        for (int second = 1; second < track.size(); second++) {
            LatLng point = track.get(second);
            playFor(1000);
            waitFor("marker at second " + second, () -> point.equals(moving.getPosition()));
        }
    }

    // ---- putting files in place, as the download path does ----

    /**
     * Puts a camera file in place as ZALLERIX_DownloadManager.finishDownload leaves it: the file in
     * the video or image folder, its preview in the thumbnail folder, the GPS text through
     * parseGPSInfo (the GPSAnalysis shadow reads the video's track) and the DB row. A video also
     * gets what a device's decoder reports to the player.
     */
    private static ZALLERIX_LocalFileModel download(String name, String time, boolean withGps) throws Exception {
        // Only an upper-case .JPG suffix counts as a photo; anything else is treated as a video.
        boolean photo = name.endsWith(".JPG");
        // Parsed in the default time zone; the album shows times from this value.
        long timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time).getTime();
        String path = (photo ? ZALLERIX_FileManager.IMAGE_FILE_PATH : ZALLERIX_FileManager.VIDEO_FILE_PATH) + name;
        // The video's bytes are built from its timestamp, with or without a GPS track inside.
        byte[] bytes = photo ? SampleMedia.jpeg((int) (timestamp / 1000)) : SampleMedia.video(timestamp, withGps);
        Files.write(new File(path).toPath(), bytes);
        String previewPath = ZALLERIX_FileManager.THUMB_FILE_PATH + name;
        Files.write(new File(previewPath).toPath(), SampleMedia.jpeg(0x808080));
        // The model takes a card path as its file ID, the local paths, the timestamp, a fixed
        // "00:04" length, the byte size, and 4 for a photo or 0 for a video.
        ZALLERIX_LocalFileModel model = new ZALLERIX_LocalFileModel("/CARDV/" + name, name, path, previewPath,
                timestamp, "00:04", bytes.length, photo ? 4 : 0);
        // Writes the GPS text file when the video carries a track; the assertion below checks
        // exactly that.
        model.parseGPSInfo();
        ZALLERIX_LocalFileDB.getInstance(app()).insertModel(model);
        assertEquals(withGps, new File(ZALLERIX_FileManager.GPS_FILE_PATH + name + ".txt").exists());
        if (!photo) {
            // The player may open either the original or the converted MP4, so both paths get the
            // same report.
            decoderReports(path);
            decoderReports(model.convertMP4Path);
        }
        return model;
    }

    /**
     * What a device's decoder reports to the player for a sample video: its length, and its first
     * frame on the screen once playback starts (ShadowMediaPlayer fires events past their offset,
     * hence 1 ms).
     */
    private static void decoderReports(String path) {
        // The media lasts SampleMedia.SECONDS seconds, given in milliseconds, with no preparation
        // delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SampleMedia.SECONDS * 1000, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Keyed by file path, so only a player opened on this path gets the report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
    }

    // ---- the host's part: starting screens and coming back ----

    private Activity top() {
        // The deque's head is the screen on top.
        return screens.peek().get();
    }

    private ZALLERIX_LocalAlbumActivity openAlbum() {
        // Main is fully set up and pushed first; each later screen is started from the one it
        // opens from.
        screens.push(Robolectric.buildActivity(ZALLERIX_MainActivity.class).setup());
        click(top().findViewById(R.id.btn_file));
        click(open(ZALLERIX_FileRootActivity.class).findViewById(R.id.btn_saved_files));
        ZALLERIX_LocalAlbumActivity album = open(ZALLERIX_LocalAlbumActivity.class);
        // Lets the album's loading and first layout finish before tests read its grid.
        idle();
        return album;
    }

    /** Starts the screen the shown one asked for: the shown one pauses, the new one comes up, the old one stops. */
    private <T extends Activity> T open(Class<T> cls) {
        // Takes the intent the shown screen started for this class; the lifecycle order is pause
        // the shown screen, set up the new one, then stop the old.
        Intent intent = startedIntent(top(), cls);
        ActivityController<? extends Activity> under = screens.peek();
        under.pause();
        ActivityController<T> started = Robolectric.buildActivity(cls, intent).setup();
        under.stop();
        screens.push(started);
        idle();
        return started.get();
    }

    /** The shown screen has finished: the one under it comes back and the finished one ends. */
    private Activity back() {
        ActivityController<? extends Activity> done = screens.pop();
        // Requires the top screen to have finished already; the one under it restarts and resumes
        // before the finished one is stopped and destroyed.
        assertTrue(done.get().isFinishing());
        done.pause();
        screens.peek().restart().resume();
        done.stop().destroy();
        idle();
        return top();
    }

    /** The device turns to the orientation the screen asked for (PlayBack handles the change itself). */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // Passes the configuration as it stands after the qualifier change, then lets 200 ms run
        // for what the screen posts.
        screens.peek().configurationChange(app().getResources().getConfiguration());
        advance(200);
    }

    /** The share sheet the app asked for: the intent inside the chooser. */
    private static Intent shared() {
        // A one-element array lets the lambda hand the intent out. Started activities that are not
        // a chooser are skipped until one is.
        Intent[] chooser = new Intent[1];
        waitFor("share sheet", () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            while (i != null && !Intent.ACTION_CHOOSER.equals(i.getAction())) {
                i = shadowOf(app()).getNextStartedActivity();
            }
            chooser[0] = i;
            return i != null;
        });
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The content URI the app's FileProvider (manifest) gives out for a file. */
    private static Uri contentUri(String path) {
        // The authority must match the provider declared in the manifest, or the call throws.
        return FileProvider.getUriForFile(app(), "com.zallerix.kostina.fileprovider", new File(path));
    }

    /** The major brand of a video file (ftyp box). */
    private static String brand(String path) throws Exception {
        // In an MP4 file's first box, four size bytes and the four-byte "ftyp" type come before
        // the major brand, hence bytes 8 to 11.
        return new String(Files.readAllBytes(new File(path).toPath()), 8, 4, StandardCharsets.US_ASCII);
    }

    // ---- reading and touching the screens ----

    private static View bar(AppCompatActivity activity) {
        return activity.getSupportActionBar().getCustomView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertPage(ZALLERIX_LocalAlbumActivity album, int page) {
        assertEquals(page, ((ViewPager) album.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(page == 0, album.findViewById(R.id.btn_segment_video).isSelected());
        assertEquals(page == 1, album.findViewById(R.id.btn_segment_lock).isSelected());
    }

    private static GridView grid(ZALLERIX_LocalAlbumActivity album) {
        // Lets 50 ms of posted work run so the grid has laid out its cells before it is read.
        advance(50);
        return album.getCurrentAlbumFragment().mGridView;
    }

    /**
     * What the shown album page lists, top to bottom: "# date" for a section header, "time size"
     * for a file, with "[ ]" / "[x]" in front while its check shows and " >" after while its video
     * flag shows.
     */
    private static List<String> shown(ZALLERIX_LocalAlbumActivity album) {
        GridView grid = grid(album);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid cell wraps the row view as its first child.
            View cell = ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (cell.getTag() instanceof View) { // a section header row holds its header view
                rows.add("# " + text((View) cell.getTag(), R.id.tv_title));
            } else if (cell.findViewById(R.id.tv_time) != null) {
                View check = cell.findViewById(R.id.iv_check);
                // No mark while the check is hidden; otherwise "[x] " or "[ ] " by the check's
                // selected state.
                String mark = check.getVisibility() != View.VISIBLE ? "" : check.isSelected() ? "[x] " : "[ ] ";
                String flag = cell.findViewById(R.id.iv_video_flag).getVisibility() == View.VISIBLE ? " >" : "";
                rows.add(mark + text(cell, R.id.tv_time) + " " + text(cell, R.id.tv_size) + flag);
            }
        }
        return rows;
    }

    /** Whether each file of the shown page is drawn checked, shown or not. */
    private static List<Boolean> checked(ZALLERIX_LocalAlbumActivity album) {
        GridView grid = grid(album);
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header rows have no check view and are skipped, so the list holds files only.
            View check = grid.getChildAt(i).findViewById(R.id.iv_check);
            if (check != null) {
                checks.add(check.isSelected());
            }
        }
        return checks;
    }

    /** Taps the file whose tile shows this time. */
    private static void tapFile(ZALLERIX_LocalAlbumActivity album, String time) {
        GridView grid = grid(album);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView label = child.findViewById(R.id.tv_time);
            if (label != null && label.getText().toString().equals(time)) {
                // Item clicks go through the grid with the cell's adapter position and ID, as a
                // real tap's would.
                int position = grid.getPositionForView(child);
                grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        fail("no file at " + time);
    }

    /** A tap on a view; the app's reply (broadcasts, posts) runs before the next one, as on a device. */
    private static void click(View view) {
        // performClick returns false when no click handler ran, which fails the test.
        assertTrue(view.performClick());
        idle();
    }

    /** A finger's tap, which a disabled view ignores. */
    private static void touch(View view) {
        // A down and an up 50 ms apart at the view's centre, with no move in between.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger's swipe across a pager: toNext moves right to left. */
    private static void swipe(View pager, boolean toNext) {
        // From 90% to 10% of the width for the next page, reversed for the previous, in ten moves
        // 10 ms apart; then a second of frames lets the pager settle.
        float from = pager.getWidth() * (toNext ? 0.9f : 0.1f);
        float to = pager.getWidth() * (toNext ? 0.1f : 0.9f);
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        frames(pager.getRootView(), 1000);
    }

    /**
     * Lets time pass frame by frame, drawing the window each time as a device does (Robolectric
     * draws none), so scrolls that run in draw (ViewPager.computeScroll) move on.
     */
    private static void frames(View root, long millis) {
        // 1000 ms in 16 ms steps draws 63 frames, for done = 0, 16, …, 992.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long done = 0; done < millis; done += 16) {
            advance(16);
            root.draw(canvas);
        }
    }

    /** A finger's drag of the seek bar's thumb to this fraction of its track. */
    private static void drag(SeekBar seek, float fraction) {
        // Padding is excluded from the track. For a 400 px bar with 20 px padding each side, 0.75
        // gives 20 + 0.75 × 360 = 290.
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        float y = seek.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Two fingers spreading on a view from fromGap to toGap pixels apart on each side of its centre. */
    private static void pinch(View view, float fromGap, float toGap) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Finger 0 goes down, then finger 1 joins with pointer index 1 in the action; ten moves
        // widen the gap, then finger 1 lifts before finger 0.
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, cx, cy, fromGap));
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromGap));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(fingers(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 2, cx, cy, fromGap + (toGap - fromGap) * i / 10));
        }
        view.dispatchTouchEvent(fingers(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toGap));
        view.dispatchTouchEvent(fingers(t, t + 140, MotionEvent.ACTION_UP, 1, cx, cy, toGap));
        idle();
    }

    private static MotionEvent fingers(long down, long time, int action, int count, float cx, float cy, float gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The gap is on each side of the centre, so the fingers' span is twice the gap.
            coords[i].x = i == 0 ? cx - gap : cx + gap;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // No meta or button state, unit precision, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The photo of the page the preview shows. */
    private static ImageView shownPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge matches the pager's scroll offset is the one on screen.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.zoom_image_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Assumes the matrix scales both axes alike, so the x scale stands for the zoom.
        return values[Matrix.MSCALE_X];
    }

    // ---- the player ----

    private static MediaPlayer player(ZALLERIX_PlayBackActivity playback) {
        Jzvd video = playback.findViewById(R.id.jz_video);
        // The player view's media interface is expected to be a JZMediaSystem, and the cast fails
        // otherwise.
        return ((JZMediaSystem) video.mediaInterface).mediaPlayer;
    }

    /**
     * Waits for the video to play: the player prepares on its own thread, then shows its first
     * frame as time passes, a millisecond at a time here.
     */
    private static void waitPlaying(ZALLERIX_PlayBackActivity playback) throws InterruptedException {
        View play = playback.findViewById(R.id.btn_play);
        // The limit is wall-clock time, since the player prepares on its own thread; each pass
        // moves the clock 1 ms and sleeps 10 ms real time.
        long end = System.currentTimeMillis() + 30000;
        while (!play.isSelected()) {
            assertTrue("timed out waiting for playing", System.currentTimeMillis() < end);
            advance(1);
            Thread.sleep(10);
        }
    }

    /** Lets playback time pass in small steps, so the player's progress reports keep up. */
    private static void playFor(long millis) throws InterruptedException {
        // 100 ms of clock time per step with a 30 ms real sleep, so 1000 ms takes ten steps.
        for (long done = 0; done < millis; done += 100) {
            advance(100);
            Thread.sleep(30);
        }
    }

    // ---- the album's edit broadcasts, and the screen coming back ----

    /**
     * The edit and select-all broadcasts are the app's own: their receivers take none from other
     * apps, and one without its value reads as "no".
     */
    @Test
    public void editBroadcastsAreTheAppsOwnAndMayComeWithoutAValue() throws Exception {
        download(MP4, "2024-03-05 11:40:00", false);
        ZALLERIX_LocalAlbumActivity album = openAlbum();
        int receivers = 0;
        // Receivers are counted by the select-all action, and each must be registered as not
        // exported.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(ZALLERIX_LocalAlbumActivity.g_albumSelectAllIntent)) {
                receivers++;
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
            }
        }
        assertEquals(2, receivers);

        click(bar(album).findViewById(R.id.btn_right));
        tapFile(album, "11:40:00");
        // The broadcast carries no value, so the checked tile must be cleared, not all tiles
        // checked.
        app().sendBroadcast(new Intent(ZALLERIX_LocalAlbumActivity.g_albumSelectAllIntent));
        idle();
        assertEquals(Arrays.asList("# 2024-03-05", "[ ] 11:40:00 0.1MB"), shown(album));
    }

    /** The system recreates the album (dark mode or language changed): both pages and editing work again. */
    @Test
    public void theAlbumWorksAfterTheSystemRecreatesIt() throws Exception {
        download(MP4, "2024-03-05 11:40:00", false);
        download(LATE_PHOTO, "2024-03-05 10:00:00", false);
        openAlbum();
        // Recreating replaces the activity, so the album is read back from the controller
        // afterwards.
        screens.peek().recreate();
        idle();
        ZALLERIX_LocalAlbumActivity album = (ZALLERIX_LocalAlbumActivity) top();
        assertEquals(Arrays.asList("# 2024-03-05", "11:40:00 0.1MB >"), shown(album));

        click(bar(album).findViewById(R.id.btn_right));
        tapFile(album, "11:40:00");
        assertEquals(Arrays.asList("# 2024-03-05", "[x] 11:40:00 0.1MB"), shown(album));
        assertTrue(album.findViewById(R.id.btn_delete).isEnabled());
        click(bar(album).findViewById(R.id.tv_edit_cancel));
        click(album.findViewById(R.id.btn_segment_lock));
        assertEquals(Arrays.asList("# 2024-03-05", "10:00:00 0.0MB"), shown(album));
    }

    /** A void-fix line and one with a field that is no number cost only their own samples, in the model and on the map. */
    @Test
    public void gpsLinesWithEmptyOrNonNumericFieldsAreSkipped() throws Exception {
        ZALLERIX_LocalFileModel model = download(TS, "2024-03-04 18:30:00", true);
        File gps = new File(ZALLERIX_FileManager.GPS_FILE_PATH + TS + ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(gps.toPath()));
        // Both lines go right after the first line: one with a void fix and empty fields, one
        // whose sixth field is not a number.
        lines.add(1, "V20240304153001,,,,,0.00,0.00,0.000,0.000,0.000");
        lines.add(2, "A20240304153001,5545.0000,N,03736.6000,E,n/a,0.00,0.000,0.000,0.000");
        Files.write(gps.toPath(), lines);
        // Both parsers still yield one point per second, so the bad lines cost only themselves.
        assertEquals(SampleMedia.SECONDS, ZALLERIX_GPSInfoModel.gpsModelWithFilePath(model.filePath).coordList.size());
        assertEquals(SampleMedia.SECONDS, ZALLERIX_CoordinateUtil.getPointsFormFile(gps.getPath()).getPoints().size());
    }

    /** The album's queries (both pages, a lookup by fileID found or not) close every cursor they open. */
    @Test
    public void databaseQueriesCloseTheirCursors() throws Exception {
        List<Cursor> cursors = new ArrayList<>();
        // A separate database whose cursor factory records every cursor it makes.
        ZALLERIX_LocalFileDB db = new ZALLERIX_LocalFileDB(app(), "cursors.db", (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, 1);
        // The model comes from download, which has already filled the app's own database; this
        // stores it again here.
        db.insertModel(download(MP4, "2024-03-05 11:40:00", false));
        assertEquals(1, db.queryAll(true).size());
        assertEquals(0, db.queryAll(false).size());
        assertTrue(db.isDataExistsForFileID("/CARDV/" + MP4));
        assertFalse(db.isDataExistsForFileID("/CARDV/" + MOV));
        // Four queries, four cursors, and each must be closed afterwards.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** Reading a video's length, as a download does, leaves the video's file closed. */
    @Test
    public void readingAVideosLengthLeavesItsFileClosed() throws Exception {
        String path = download(MP4, "2024-03-05 11:40:00", false).filePath;
        // The canonical path is compared with the targets of this process's open file descriptors,
        // listed under /proc/self/fd on Linux.
        String real = new File(path).getCanonicalPath();
        ZALLERIX_FileManager.getLocalVideoDuration(path);
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertEquals(0, fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(real);
                } catch (IOException e) {
                    // A descriptor that closes while being read counts as not open.
                    return false;
                }
            }).count());
        }
    }
}
