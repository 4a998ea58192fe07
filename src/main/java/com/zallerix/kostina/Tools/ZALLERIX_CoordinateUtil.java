package com.zallerix.kostina.Tools;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zallerix.kostina.DataCenter.ZALLERIX_GPSDetailInfoModel;
import com.zallerix.kostina.DataCenter.ZALLERIX_GPSInfoModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a video's GPS text file into map points.
 */
public class ZALLERIX_CoordinateUtil {

    private static final String TAG = "ZALLERIX_CoordinateUtil";

    /**
     * One point per sample line, in file order, so point i is the sample of second i. Each line is
     * parsed by ZALLERIX_GPSInfoModel.addCoordString; a line with an empty field or one that is
     * not a number is skipped. The points are its plain WGS-84 ("google") degrees, as Google Maps
     * wants. A missing file gives an empty, never null, result.
     */
    public static PolylineOptions getPointsFormFile(String path) {
        PolylineOptions options = new PolylineOptions();
        File file = new File(path);
        if (!file.exists()) {
            return options;
        }

        ZALLERIX_GPSInfoModel gpsInfoModel = new ZALLERIX_GPSInfoModel();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                try {
                    gpsInfoModel.addCoordString(line);
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    // a line with an empty or non-numeric field (a void fix) is skipped
                }
            }
            // Points are added only after the whole file is read. An IOException during reading
            // therefore leaves the result empty.
            for (ZALLERIX_GPSDetailInfoModel info : gpsInfoModel.coordList) {
                options.add(new LatLng(info.getGoogleCoordinateLat(), info.getGoogleCoordinateLng()));
            }
        } catch (IOException e) {
            // The error is logged and the empty or partly built options are returned, never an
            // exception.
            ZALLERIX_LogUtil.e(TAG, "read " + path + " failed", e);
        } finally {
            if (br != null) {
                try {
                    // Closing happens in finally, so the reader is released on every path after it
                    // opened.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The logged count makes a file with no usable lines easy to spot.
        ZALLERIX_LogUtil.d(TAG, path + ": " + options.getPoints().size() + " points");
        return options;
    }
}
