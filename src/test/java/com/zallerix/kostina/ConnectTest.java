package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Iterator;

import stubs.CameraStandIn;

/** Issue 5's connect cases that need no family: no family kept yet, no camera answering, waiting for the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private CameraStandIn camera;

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    @Test
    public void withNoFamilyKeptTriesYiZhi() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        // 0: no family kept.
        ZALLERIX_DefaultSettings.setLastDeviceType(app(), 0);

        ZALLERIX_LiveviewActivity live = connectToLiveview();
        TextView title = live.getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
        // Liveview's title shows the camera's SSID.
        assertEquals(camera.ssid(), title.getText().toString());
        // The family that answered is kept for the next connect.
        assertEquals(CameraStandIn.YIZHI, ZALLERIX_DefaultSettings.getLastDeviceType(app()));
    }

    @Test
    public void noCameraAnsweringShowsWifiGuide() {
        // The camera host points at this machine's test address, where nothing answers.
        ZALLERIX_DefaultSettings.setStringForKey(app(), HOST, ZALLERIX_RTSPDataCenter.g_cameraHostKey);
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_connect).performClick();
        ZALLERIX_LoadingDialog loading = ZALLERIX_LoadingDialog.getInstance();
        // The loading dialog shows at once, while the connect still runs.
        assertTrue(loading.isShowing());

        waitFor("connect to fail", () -> !loading.isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(string(R.string.zallerix_guide_connect_device), dialogText(R.id.tv_detail));
        assertFalse(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
        // A failed connect starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        inDialog(R.id.btn_confirm).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // Confirming opens the system's Wi-Fi settings and closes the guide.
        assertFalse(guide.isShowing());
    }

    /** Mobile data going while a connect waits for the camera's Wi-Fi to be reported does not end the wait: the app binds to that Wi-Fi. */
    @Test
    public void connectWaitsForTheWifiPastMobileData() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.100")); // on an NVT camera's Wi-Fi
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
        ConnectivityManager system = app().getSystemService(ConnectivityManager.class);
        // a data center of its own: the shared one keeps its network requests from earlier tests
        ZALLERIX_RTSPDataCenter center = new ZALLERIX_RTSPDataCenter();
        center.initDataCenter(app());
        center.requestNetworks();
        // the system holds the two callbacks in no order; mobile data comes up, on whichever is the cellular one
        Iterator<ConnectivityManager.NetworkCallback> registered = shadowOf(system).getNetworkCallbacks().iterator();
        // other keeps the first callback so the two can be swapped.
        ConnectivityManager.NetworkCallback mobile = registered.next(), wifi = registered.next(), other = mobile;
        Network mobileNet = ShadowNetwork.newInstance(1), wifiNet = ShadowNetwork.newInstance(2);
        mobile.onAvailable(mobileNet);
        // A null cellular socket factory means the callback given mobile data was the Wi-Fi one.
        // Mobile data is then taken back and offered to the other callback.
        if (center.getCellularSocketFactory() == null) { // that was the Wi-Fi's callback: its network goes again
            mobile.onLost(mobileNet);
            mobile = wifi;
            wifi = other;
            mobile.onAvailable(mobileNet);
        }

        // rebindNetwork blocks while it waits, so it runs on its own thread.
        Thread connect = new Thread(() -> center.rebindNetwork(false));
        connect.start();
        // TIMED_WAITING shows the connect has reached its timed wait. A loss before that point
        // would test something else.
        waitFor("the wait for the Wi-Fi", () -> connect.getState() == Thread.State.TIMED_WAITING);
        mobile.onLost(mobileNet);
        // 300 ms lets the loss be handled before the Wi-Fi comes, so the wait has to outlast it.
        Thread.sleep(300);
        wifi.onAvailable(wifiNet);
        // The join returns once the connect has bound, or has given up.
        connect.join();
        assertEquals(wifiNet, system.getBoundNetworkForProcess());
    }

    @Test
    public void aReplyWithoutOkLineFailsTheConnect() throws Exception {
        camera = startCamera(CameraStandIn.GUOKE);
        camera.okLine(false); // the version comes, but no "OK"
        launch(ZALLERIX_MainActivity.class).findViewById(R.id.btn_connect).performClick();
        // Without the OK line the connect fails just as with no answer.
        waitFor("connect to fail", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
        assertEquals(string(R.string.zallerix_guide_connect_device), dialogText(R.id.tv_detail));
        assertFalse(ZALLERIX_RTSPDataCenter.shareInstance().isConnected);
    }
}
