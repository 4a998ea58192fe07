package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.zallerix.kostina.DataCenter.ZALLERIX_NVTNetHandler;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.DataCenter.ZALLERIX_YiZhiDataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import stubs.CameraStandIn;

/** Issue 6, the settings jobs only some families have: the car number (YiZhi), the sync-time row (types 3 and 4), NVT's Wi-Fi name and password, YiZhi's Wi-Fi password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFamilyTest {
    CameraStandIn camera;

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    /** Types into the field one key at a time, so the field's own filters see each key. */
    private static void type(EditText input, String keys) {
        for (char c : keys.toCharArray()) {
            input.getText().append(String.valueOf(c));
        }
    }

    private void sendCarNumber(SettingsScreen screen, String keys) {
        screen.click(string(R.string.zallerix_setting_title_car_number_str));
        EditText input = (EditText) inDialog(R.id.et_input);
        // Clears the previous number so that only the new keys are sent.
        input.getText().clear();
        type(input, keys);
        inDialog(R.id.btn_confirm).performClick();
    }

    @Test
    public void carNumberIsFilteredUpperCasedAndSent() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());
        screen.tab(R.id.btn_segment_system);
        String enable = string(R.string.zallerix_setting_title_car_number_enable);
        String number = string(R.string.zallerix_setting_title_car_number_str);

        // the number's row shows only while the camera shows a number
        assertFalse(screen.switchOn(enable));
        assertFalse(screen.titles().contains(number));
        screen.flip(enable);
        // Waits for both the camera's flag and the refreshed list, since the switch change goes to
        // the camera asynchronously.
        waitFor("the number row", () -> "1".equals(camera.settings().get("carNumEnable")) && screen.titles().contains(number));

        // "ab-12" drops the hyphen and upper-cases the letters, leaving "AB12".
        sendCarNumber(screen, "ab-12");
        waitFor("AB12 sent", () -> "AB12".equals(camera.settings().get("carNumStr")) && screen.detail(number).equals("AB12"));
        assertEquals(string(R.string.zallerix_operation_succeed), toast());

        // Thirteen characters: only the first nine are kept, giving "ABCDE1234".
        sendCarNumber(screen, "abcde12345xyz");
        waitFor("nine kept", () -> "ABCDE1234".equals(camera.settings().get("carNumStr")) && screen.detail(number).equals("ABCDE1234"));
    }

    /** The row sends the phone's time again (connecting already synced it once). */
    private void syncTimeRowSetsTheCameraClock(int family, String syncRequest) throws Exception {
        camera = startCamera(family);
        SettingsScreen screen = SettingsScreen.open(connectToLiveview());
        // Connecting already sent one sync, so the count is taken after it and the row must add
        // exactly one request.
        waitFor("the sync on connect", () -> camera.clock() != null);
        long before = camera.requests().stream().filter(r -> r.contains(syncRequest)).count();

        screen.tab(R.id.btn_segment_system);
        // Cleared so that a toast from connecting cannot satisfy the wait below.
        ShadowToast.reset();
        screen.click(string(R.string.zallerix_setting_sync_time));
        waitFor("the sync toast", () -> string(R.string.zallerix_sync_time_succeed).equals(toast()));
        assertEquals(before + 1, camera.requests().stream().filter(r -> r.contains(syncRequest)).count());
        LocalDateTime clock = LocalDateTime.parse(camera.clock(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Within 5 s of the phone's clock; the camera's clock string is the failure message.
        assertTrue(camera.clock(), Duration.between(clock, LocalDateTime.now()).abs().getSeconds() < 5);
    }

    @Test
    public void syncTimeYiZhi() throws Exception {
        syncTimeRowSetsTheCameraClock(CameraStandIn.YIZHI, "/app/setsystime");
        // The raw offset in whole hours, for example 10800000 ms / 3600000 = 3. The raw offset
        // leaves out daylight saving, and integer division truncates half-hour zones.
        assertEquals(TimeZone.getDefault().getRawOffset() / 3600000, camera.timezone());
    }

    @Test
    public void syncTimeGuoKe() throws Exception {
        syncTimeRowSetsTheCameraClock(CameraStandIn.GUOKE, "property=TimeSettings");
    }

    /** NVT's Wi-Fi name and password (no screen sends them yet) reach the camera as typed, '&', '#', '+' and spaces too. */
    @Test
    public void nvtWifiNameAndPasswordKeepEveryCharacter() throws Exception {
        camera = startCamera(CameraStandIn.NVT);
        connectToLiveview();
        // 0 is the result the test expects for a successful change.
        assertEquals(0, ZALLERIX_RTSPDataCenter.shareInstance().modifyWiFIName("Car & Co #1", "a+b&c#d e"));
        assertEquals("Car & Co #1", camera.ssid());
        // The password is checked in the handler's stored Wi-Fi info rather than at the camera.
        assertEquals("a+b&c#d e", ZALLERIX_NVTNetHandler.shareInstance().getWiFiInfo().password);
    }

    /** No screen offers it yet: the YiZhi data center's Wi-Fi password change. */
    @Test
    public void yiZhiWifiPasswordArrivesAsTyped() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        // No live view is opened here; guessDeviceIP is the only setup before the password change.
        ZALLERIX_YiZhiDataCenter.guessDeviceIP(app());
        assertEquals(0, ZALLERIX_YiZhiDataCenter.updateWifiPassword("a&b#c+d e%"));
        assertEquals("a&b#c+d e%", camera.passphrase());
    }
}
