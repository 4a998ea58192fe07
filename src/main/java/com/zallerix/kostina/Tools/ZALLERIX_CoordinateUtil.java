package com.zallerix.kostina.Tools;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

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
     * One point per sample line, in file order, so point i is the sample of second i. Lines have
     * the format ZALLERIX_GPSInfoModel.addCoordString reads,
     * "A|V&lt;time&gt;,ddmm.mmmm,N|S,dddmm.mmmm,E|W,speed,angle,x,y,z...", and the same lines are
     * skipped: those not starting with A or V, with fewer than 10 fields, or with a coordinate
     * that is not a number. The points are plain WGS-84 degrees, as Google Maps wants. A missing
     * file gives an empty, never null, result.
     */
    public static PolylineOptions getPointsFormFile(String path) {
        PolylineOptions options = new PolylineOptions();
        File file = new File(path);
        if (!file.exists()) {
            return options;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                LatLng point = pointFromLine(line);
                if (point != null) {
                    options.add(point);
                }
            }
        } catch (IOException e) {
            ZALLERIX_LogUtil.e(TAG, "read " + path + " failed", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ZALLERIX_LogUtil.d(TAG, path + ": " + options.getPoints().size() + " points");
        return options;
    }

    private static LatLng pointFromLine(String line) {
        if (line.length() == 0 || (line.charAt(0) != 'A' && line.charAt(0) != 'V')) {
            return null;
        }
        String[] fields = line.split(",");
        if (fields.length < 10) {
            return null;
        }
        try {
            double lat = degreesFromDegreeMinutes(Double.parseDouble(fields[1]));
            double lng = degreesFromDegreeMinutes(Double.parseDouble(fields[3]));
            // The sign comes only from the hemisphere letters.
            if (fields[2].equals("S")) {
                lat = -lat;
            }
            if (fields[4].equals("W")) {
                lng = -lng;
            }
            return new LatLng(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * ddmm.mmmm to degrees: 3109.182484 is 31 degrees 9.182484 minutes, so 31.153041.
     */
    private static double degreesFromDegreeMinutes(double value) {
        value = Math.abs(value);
        int degrees = (int) (value / 100);
        double minutes = value - degrees * 100;
        return degrees + minutes / 60.0;
    }
}
