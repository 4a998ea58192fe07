package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    CameraStandIn camera;

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    @Test
    public void connectsToYiZhiAndShowsItsName() throws Exception {
        camera = startCamera(CameraStandIn.YIZHI);
        ZALLERIX_LiveviewActivity live = connectToLiveview();
        assertEquals(camera.ssid(), live.getSupportActionBar().getCustomView().findViewById(R.id.tv_title) == null ? null
                : ((android.widget.TextView) live.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
    }
}
