/*
 * Stand-in for liblugps behind com.rensabex.gps.GPSAnalysis (a Robolectric shadow; the library is
 * served by no registry). StartVideoAnalysis reads the GPS records of a camera video file
 * (SampleMedia's layout, box "lgps") and writes them one per line in the format
 * ZALLERIX_GPSInfoModel.addCoordString reads:
 *   A<yyyyMMddHHmmss UTC>,<ddmm.mmmmmm>,<N|S>,<dddmm.mmmmmm>,<E|W>,<knots>,<course>,<x>,<y>,<z>
 * A file without records gives no output file.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.rensabex.gps.GPSAnalysis;

@Implements(value = GPSAnalysis.class, isInAndroidSdk = false)
public class ShadowGPSAnalysis {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** iVideoType (mov 0, mp4 1, ts 2) names the container; the camera stand-in's files share one. Returns the number of records written, or -1. */
    @Implementation
    protected int StartVideoAnalysis(byte[] pPathFile, byte[] pPathOutputFile, int iVideoType) {
        try {
            File in = new File(new String(pPathFile, StandardCharsets.UTF_8));
            byte[] lgps = SampleMedia.readBoxes(Files.readAllBytes(in.toPath())).get("lgps");
            if (lgps == null) {
                return -1;
            }
            ByteBuffer buf = ByteBuffer.wrap(lgps);
            int count = buf.getInt();
            if (count <= 0) {
                return -1;
            }
            SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            File out = new File(new String(pPathOutputFile, StandardCharsets.UTF_8));
            try (PrintWriter w = new PrintWriter(out, "UTF-8")) {
                for (int i = 0; i < count; i++) {
                    long millis = buf.getLong();
                    double lat = buf.getInt() / 1e7;
                    double lon = buf.getInt() / 1e7;
                    double knots = buf.getInt() / 100.0;
                    double course = buf.getInt() / 100.0;
                    double x = buf.getShort() / 1000.0;
                    double y = buf.getShort() / 1000.0;
                    double z = buf.getShort() / 1000.0;
                    w.print(String.format(Locale.US, "A%s,%.6f,%s,%.6f,%s,%.2f,%.2f,%.3f,%.3f,%.3f\n",
                            time.format(new Date(millis)),
                            nmea(lat), lat < 0 ? "S" : "N",
                            nmea(lon), lon < 0 ? "W" : "E",
                            knots, course, x, y, z));
                }
            }
            return count;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    // Degrees to NMEA's (d)ddmm.mmmm: whole degrees * 100 + minutes.
    private static double nmea(double degrees) {
        double abs = Math.abs(degrees);
        double whole = Math.floor(abs);
        return whole * 100 + (abs - whole) * 60;
    }
}
