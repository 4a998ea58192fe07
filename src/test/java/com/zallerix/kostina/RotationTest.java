/*
 * Checks that the live view and playback screens re-lay their video panel when the orientation
 * changes, without recreating the activity. The live view test reaches its screen by connecting to
 * a YiZhi camera from the main screen. The playback test writes a sample video and hands it over
 * through the static localModel before the screen is built. turnsWithTheScreen switches the
 * qualifiers, applies each change through the controller and checks the panel against the screen's
 * layout area.
 */
package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.Activity.ZALLERIX_PlayBackActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_LocalFileModel;
import com.zallerix.kostina.Tools.ZALLERIX_FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import stubs.CameraStandIn;
import stubs.SampleMedia;
import stubs.ShadowMapFragment;

/** Turning the phone re-lays the video panel: 16:10 at the top in portrait, the whole screen in landscape. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    CameraStandIn camera;
    ActivityController<ZALLERIX_PlayBackActivity> playback;

    @Before
    public void begin() {
        ShadowMapFragment.reset();
    }

    @After
    public void end() throws Exception {
        // Only the playback test sets this controller; it is closed before the rest of the
        // teardown.
        if (playback != null) playback.close();
        // The orientation is put back to portrait so a failed test does not leave landscape
        // behind.
        RuntimeEnvironment.setQualifiers("+port");
        tearDown(camera);
    }

    @Test
    public void liveviewPanelFollowsTheScreen() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_connect).performClick();
        // A controller, not just the activity, is needed so configuration changes can be sent to
        // it.
        ActivityController<ZALLERIX_LiveviewActivity> live = nextController(main, ZALLERIX_LiveviewActivity.class);
        turnsWithTheScreen(live, R.id.layout_display);
    }

    @Test
    public void playbackPanelFollowsTheScreen() throws Exception {
        // The same time goes into the sample video and into the file model.
        long time = System.currentTimeMillis();
        File video = new File(ZALLERIX_FileManager.VIDEO_FILE_PATH, "2024_0105_080000_001F.MP4");
        Files.write(video.toPath(), SampleMedia.video(time, false));
        ZALLERIX_PlayBackActivity.localModel = new ZALLERIX_LocalFileModel("id1", video.getName(), video.getPath(),
                ZALLERIX_FileManager.THUMB_FILE_PATH + video.getName(), time, "00:04", video.length(), 0);
        // setup() takes the activity through create, start and resume, and makes it visible.
        playback = Robolectric.buildActivity(ZALLERIX_PlayBackActivity.class).setup();
        turnsWithTheScreen(playback, R.id.rl_display);
    }

    /** Portrait 16:10 across the top; landscape (without restarting the screen) fills it; portrait again. */
    private static void turnsWithTheScreen(ActivityController<? extends Activity> controller, int panelId) {
        Activity screen = controller.get();
        View panel = screen.findViewById(panelId);
        View area = screen.findViewById(R.id.constraint_layout);
        // Runs pending work so the first layout pass has finished before sizes are read.
        idle();
        assertPortrait(panel, area);

        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity unless it handles the change itself.
        // assertSame proves the same instance stayed.
        controller.configurationChange();
        assertSame(screen, controller.get());
        idle();
        assertTrue(area.getWidth() > area.getHeight());
        assertEquals(area.getWidth(), panel.getWidth());
        // In landscape the panel fills the whole layout area.
        assertEquals(area.getHeight(), panel.getHeight());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle();
        assertPortrait(panel, area);
    }

    private static void assertPortrait(View panel, View area) {
        assertTrue(area.getHeight() > area.getWidth());
        assertEquals(0, panel.getTop());
        assertEquals(area.getWidth(), panel.getWidth());
        // Height must be within 1 px of width times 10/16. For a width of 320, that is 200.
        assertEquals(panel.getWidth() * 10 / 16.0, panel.getHeight(), 1);
    }
}
