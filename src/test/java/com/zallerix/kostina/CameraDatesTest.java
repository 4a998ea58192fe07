package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDataCenter;
import com.zallerix.kostina.DataCenter.ZALLERIX_RTSPDeviceFileModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.CameraStandIn;

/**
 * The times the camera gives its files (each family in its own form: text in one of two patterns,
 * or seconds) come out of the data center's file lists as the file's moment, "yyyy-MM-dd HH:mm:ss"
 * and its day.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CameraDatesTest {

    /**
     * The pattern {1} labels each run by the second element of its row, so a report shows
     * "[GuoKe]" rather than the family's number.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> families() {
        return Arrays.asList(new Object[][] {
                {CameraStandIn.NVT, "NVT"}, {CameraStandIn.MSTAR, "Mstar"},
                {CameraStandIn.YIZHI, "YiZhi"}, {CameraStandIn.GUOKE, "GuoKe"}});
    }

    private final int family;
    private CameraStandIn camera;

    /**
     * The runner passes both elements of a row, so the label must be accepted here even though
     * only the family is kept.
     */
    public CameraDatesTest(int family, String name) {
        this.family = family;
    }

    @After
    public void end() throws Exception {
        tearDown(camera);
    }

    @Test
    public void fileTimesReadAsTheCameraGaveThem() throws Exception {
        camera = startCamera(family);
        ZALLERIX_RTSPDataCenter center = ZALLERIX_RTSPDataCenter.shareInstance();
        // The listing below runs on this same thread right after this call, so the test relies on
        // the connect having ended by the time doConnectDevice returns.
        center.doConnectDevice(center.connectDevice(family));

        int checked = 0;
        for (int type : new int[] {ZALLERIX_BasicFileModel.ZALLERIX_FileType_main_camera, ZALLERIX_BasicFileModel.ZALLERIX_FileType_photos}) {
            List<ZALLERIX_RTSPDeviceFileModel> listed = center.loadDeviceFiles(type);
            for (ZALLERIX_RTSPDeviceFileModel model : listed) {
                CameraStandIn.CameraFile file = camera.files().stream()
                        .filter(f -> model.fileName.endsWith(f.name)).findFirst().orElseThrow();
                // A SimpleDateFormat with no zone of its own formats in the JVM's default zone, so
                // the app must read the camera's time in that zone too; Locale.ROOT keeps the
                // digits plain.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(file.time));
                assertEquals(file.name, file.time, model.timestamp);
                assertEquals(file.name, time, model.fileTime);
                // The day is the first ten characters of the moment, the yyyy-MM-dd part.
                assertEquals(file.name, time.substring(0, 10), model.fileDate);
                checked++;
            }
        }
        // More than one file must have been checked, so an empty listing, or one with a single
        // entry, fails instead of passing with nothing compared.
        assertTrue(checked > 1);
    }
}
