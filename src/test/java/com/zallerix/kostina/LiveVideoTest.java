package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.DisplayManager.DisplayManagerView;
import com.zallerix.kostina.DisplayManager.LuDisplayManager;
import com.zallerix.kostina.DisplayManager.LuMediaObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

import mykj.ppcstool.com.LuMediaDecoder;
import stubs.CameraStandIn;
import stubs.CameraVideoStream;

/** Issue 4: the live picture from the camera's stream to the drawn display, and the decode queue's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {
    /**
     * Three colours that differ by far more than near()'s tolerance of 3 per channel, so each
     * pushed frame can be told apart on screen.
     */
    static final int RED = 0xFFC03020, GREEN = 0xFF20B040, BLUE = 0xFF2040C0;
    /**
     * Frame size in pixels: an I420 frame of 16 x 8 is 16 * 8 * 3 / 2 = 192 bytes.
     */
    static final int W = 16, H = 8;

    CameraStandIn camera;
    LuDisplayManager manager;

    @After
    public void end() throws Exception {
        // Releases the decoder even when a test fails, so its decode thread does not run on into
        // the next test.
        if (manager != null) manager.deinitMediaDecoder();
        tearDown(camera);
    }

    @Test
    public void liveViewDrawsTheCamerasPicture() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        LuDisplayManager display = live.findViewById(R.id.display_manager);
        View loading = display.findViewById(R.id.loading_view);
        DisplayManagerView view = display.findViewById(R.id.display_view);

        waitFor("first frame", () -> loading.getVisibility() != View.VISIBLE);
        assertTrue(view.isShown());
        // Most of the picture is the stand-in's colour (a narrow bar of another colour moves across it).
        Bitmap drawn = draw(view);
        // Checks one row through the middle. More than three quarters of its width must match,
        // which leaves room for the moving bar.
        int y = drawn.getHeight() / 2, matching = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            if (near(CameraVideoStream.COLOR, drawn.getPixel(x, y))) matching++;
        }
        assertTrue(matching + " of " + drawn.getWidth(), matching > drawn.getWidth() * 3 / 4);
    }

    /** More than 30 queued video frames: other frames are dropped until a key frame, which is kept. */
    @Test
    public void fullQueueDropsFramesUntilKeyFrame() throws Exception {
        DisplayManagerView view = startDisplay();
        // Decoding is held so the queue fills before anything is drawn, and the queue's dropping
        // rule is what decides what shows.
        manager.pauseDecode(true);
        push(true, RED);
        for (int i = 0; i < 30; i++) push(false, RED);
        push(false, GREEN);   // 31 queued: dropped
        push(true, BLUE);     // a key frame is queued
        push(false, GREEN);   // still more than 30 queued: dropped
        manager.pauseDecode(false);

        waitFor("key frame drawn", () -> near(BLUE, centre(view)));
        // Gives the decode thread time to draw anything left. Blue still shows, so the green frame
        // pushed after the key frame was dropped.
        Thread.sleep(300);
        assertTrue(near(BLUE, centre(view)));
    }

    /** After a gap in frame numbers nothing is drawn until a key frame; then frames draw again. */
    @Test
    public void frameGapWaitsForKeyFrame() throws Exception {
        DisplayManagerView view = startDisplay();
        push(true, RED);
        waitFor("first key frame drawn", () -> near(RED, centre(view)));

        frame(false, GREEN);  // lost on the way: its number is skipped
        push(false, GREEN);
        push(false, GREEN);
        // Red still shows after this wait, so neither green frame was drawn while no key frame had
        // come.
        Thread.sleep(300);
        assertTrue(near(RED, centre(view)));

        push(true, BLUE);
        waitFor("key frame drawn", () -> near(BLUE, centre(view)));
        push(false, GREEN);
        waitFor("next frame drawn", () -> near(GREEN, centre(view)));
    }

    /** A display manager on a screen with its decoder running, as Liveview sets it up. */
    private DisplayManagerView startDisplay() {
        Activity screen = launch(Activity.class);
        manager = new LuDisplayManager(screen);
        screen.setContentView(manager);
        idle();
        manager.initMediaDecoder("rulesDevice");
        return manager.findViewById(R.id.display_view);
    }

    private void push(boolean key, int rgb) {
        manager.pushMediaData(frame(key, rgb));
    }

    /** A W x H I420 picture of one colour, as the stream reader wraps it. */
    private static LuMediaObject frame(boolean key, int rgb) {
        // I420 layout: W * H luma bytes, then a quarter-size U plane and a quarter-size V plane.
        // For 16 x 8 that is 128 + 32 + 32 bytes.
        byte[] yuv = new byte[W * H * 3 / 2];
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Integer RGB to YUV in the BT.601 studio range. For RED (r 192, g 48, b 32) Y is (12672 +
        // 6192 + 800 + 128) >> 8 = 77, plus 16, giving 93.
        java.util.Arrays.fill(yuv, 0, W * H, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
        java.util.Arrays.fill(yuv, W * H, W * H * 5 / 4, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
        java.util.Arrays.fill(yuv, W * H * 5 / 4, yuv.length, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
        return new LuMediaObject(yuv, yuv.length, W, H, "H264", true, key);
    }

    private static Bitmap draw(View view) {
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(View view) {
        Bitmap drawn = draw(view);
        return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
    }

    /** Same colour give or take rounding in the colour conversions. */
    private static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is never compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) > 3) return false;
        }
        return true;
    }

    /**
     * Stopping while the decode thread, past its running check, comes back for the empty queue's
     * lock: the thread still ends and releases the decoder.
     */
    @Test
    public void stopAsTheThreadComesBackForTheQueueReleasesTheDecoder() throws Exception {
        DisplayManagerView view = startDisplay();
        push(true, RED);
        waitFor("first frame drawn", () -> near(RED, centre(view)));
        push(false, GREEN);
        waitFor("second frame drawn", () -> near(GREEN, centre(view)));
        // Finds the decode thread by a frame of its stack. If none is running, get() throws and
        // the test fails.
        Thread decoder = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().endsWith("LuDecodeMediaRunable")))
                .findFirst().get();
        Object lock = field(field(manager, "mDecodeRunnable"), "mDataLock");
        LuMediaObject next = frame(false, BLUE);
        next.timestamp += 100; // paced: the thread sleeps outside the lock before coming back
        manager.pushMediaData(next);
        // The thread is in its pacing sleep, outside the lock.
        waitFor("pacing sleep", () -> decoder.getState() == Thread.State.TIMED_WAITING);
        // Holding the queue lock makes the waking thread block on it, so the stop lands just as it
        // comes back for the queue.
        synchronized (lock) {
            waitFor("thread at the lock", () -> decoder.getState() == Thread.State.BLOCKED);
            manager.deinitMediaDecoder();
        }
        // The 30 s cap keeps a hung thread from stalling the run. isAlive() then tells whether it
        // ended.
        decoder.join(30000);
        assertFalse(decoder.isAlive());
        // A buffer size of 0 for this device name means the decoder was released.
        assertEquals(0, LuMediaDecoder.getYUBBufferSize("rulesDevice"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own runtime class, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
