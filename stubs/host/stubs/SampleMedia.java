/*
 * Stand-in for the dash cam's recorded media: the bytes of a sample video file and of a JPEG
 * photo, which the camera stand-in serves and the tests use.
 *
 * Video file layout (ISO-BMFF-style boxes: u32 size including the 8-byte header, 4-char type,
 * payload; integers big-endian), top level in this order:
 *   ftyp  major brand "isom" ("mp42" after LuMediaDecoder.convertTSFile), minor version,
 *         compatible brands;
 *   moov  holding mvhd (version 0: timescale 1000, duration in ms);
 *   luvh  u32 width, u32 height, u32 fps, u32 frame count, u64 start (epoch ms);
 *   lgps  (only with GPS) u32 count, then per record: u64 time (epoch ms), s32 latitude and
 *         s32 longitude (degrees * 1e7, negative = S/W), u32 speed (knots * 100),
 *         u32 course (degrees * 100), s16 x, y, z (acceleration, g * 1000);
 *   mdat  frame count I420 pictures of width * height * 3 / 2 bytes (those of CameraVideoStream).
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class SampleMedia {

    public static final int WIDTH = CameraVideoStream.WIDTH;
    public static final int HEIGHT = CameraVideoStream.HEIGHT;
    public static final int FPS = 5;
    public static final int SECONDS = 4;
    /** Where the GPS track starts; it then moves north-east, one record a second. */
    public static final double LATITUDE = 55.75;
    public static final double LONGITUDE = 37.61;
    public static final double STEP_DEGREES = 0.0001;
    public static final double SPEED_KNOTS = 12.5;
    public static final double COURSE_DEGREES = 45.0;

    private static final long SECONDS_1904_TO_1970 = 2082844800L;

    private SampleMedia() {
    }

    public static byte[] video(long startEpochMillis, boolean withGps) {
        int frames = FPS * SECONDS;
        try {
            Map<String, byte[]> boxes = new LinkedHashMap<>();
            boxes.put("moov", box("mvhd", mvhd(startEpochMillis, SECONDS * 1000L)));

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(WIDTH);
            h.writeInt(HEIGHT);
            h.writeInt(FPS);
            h.writeInt(frames);
            h.writeLong(startEpochMillis);
            boxes.put("luvh", header.toByteArray());

            if (withGps) {
                ByteArrayOutputStream gps = new ByteArrayOutputStream();
                DataOutputStream g = new DataOutputStream(gps);
                g.writeInt(SECONDS);
                for (int i = 0; i < SECONDS; i++) {
                    g.writeLong(startEpochMillis + i * 1000L);
                    g.writeInt((int) Math.round((LATITUDE + i * STEP_DEGREES) * 1e7));
                    g.writeInt((int) Math.round((LONGITUDE + i * STEP_DEGREES) * 1e7));
                    g.writeInt((int) Math.round(SPEED_KNOTS * 100));
                    g.writeInt((int) Math.round(COURSE_DEGREES * 100));
                    g.writeShort(0);
                    g.writeShort(0);
                    g.writeShort(1000);
                }
                boxes.put("lgps", gps.toByteArray());
            }

            ByteArrayOutputStream mdat = new ByteArrayOutputStream();
            for (int i = 0; i < frames; i++) {
                mdat.write(CameraVideoStream.frame(i, WIDTH, HEIGHT));
            }
            boxes.put("mdat", mdat.toByteArray());
            return file("isom", boxes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JPEG of one solid colour (0xRRGGBB). */
    public static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An ftyp box with the given major brand, followed by the boxes in order. */
    static byte[] file(String majorBrand, Map<String, byte[]> boxes) throws IOException {
        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(ftyp);
        f.write(fourcc(majorBrand));
        f.writeInt(0);
        f.write(fourcc("isom"));
        f.write(fourcc(majorBrand));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(box("ftyp", ftyp.toByteArray()));
        for (Map.Entry<String, byte[]> e : boxes.entrySet()) {
            out.write(box(e.getKey(), e.getValue()));
        }
        return out.toByteArray();
    }

    /** The top-level boxes of a file: type -> payload, in file order. */
    static LinkedHashMap<String, byte[]> readBoxes(byte[] data) throws IOException {
        LinkedHashMap<String, byte[]> boxes = new LinkedHashMap<>();
        ByteBuffer buf = ByteBuffer.wrap(data);
        while (buf.remaining() >= 8) {
            int size = buf.getInt();
            byte[] type = new byte[4];
            buf.get(type);
            if (size < 8 || size - 8 > buf.remaining()) {
                throw new IOException("bad box at " + (buf.position() - 8));
            }
            byte[] payload = new byte[size - 8];
            buf.get(payload);
            boxes.put(new String(type, StandardCharsets.US_ASCII), payload);
        }
        if (buf.hasRemaining()) {
            throw new IOException("trailing bytes");
        }
        return boxes;
    }

    static byte[] box(String type, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(payload.length + 8);
        d.write(fourcc(type));
        d.write(payload);
        return out.toByteArray();
    }

    private static byte[] fourcc(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] mvhd(long startEpochMillis, long durationMillis) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        int created = (int) (startEpochMillis / 1000 + SECONDS_1904_TO_1970);
        d.writeInt(0);                  // version 0, flags 0
        d.writeInt(created);            // creation time
        d.writeInt(created);            // modification time
        d.writeInt(1000);               // timescale
        d.writeInt((int) durationMillis);
        d.writeInt(0x00010000);         // rate 1.0
        d.writeShort(0x0100);           // volume 1.0
        d.write(new byte[10]);          // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]);          // pre_defined
        d.writeInt(1);                  // next track id
        return out.toByteArray();
    }
}
