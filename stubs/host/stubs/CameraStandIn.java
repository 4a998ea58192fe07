/*
 * Stand-in for the Wi-Fi dash cam itself: its HTTP server on port 80 for one family at a time
 * (1 NVT/Novatek, 2 Mstar, 3 YiZhi, 4 GuoKe-Mstar, the ids of ZALLERIX_RTSPDataCenter), plus its
 * live video on port 554 through CameraVideoStream. It keeps the camera's state (settings,
 * recording, front/rear camera, SD card, the files in each folder and whether they are locked,
 * clock, uploaded firmware) and answers every request from that state in the family's own format,
 * so what the app changes is what it reads back.
 *
 * Run alone: mvn -B -q test-compile && java -cp target/test-classes:target/classes:$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout) stubs.CameraStandIn yizhi 127.0.0.1
 *            (family nvt|mstar|yizhi|guoke; host defaults to 127.0.0.1; ports 80 and 554)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraStandIn {
    public static final int NVT = 1, MSTAR = 2, YIZHI = 3, GUOKE = 4;
    public static final int HTTP_PORT = 80, RTSP_PORT = 554;
    /** NVT: "_NT96675" makes the app switch to playback before listing, "_2" shows the pipe button. */
    public static final String NVT_VERSION = "STANDIN_V1.0_NT96675_2";
    /** Mstar and GuoKe: "_2" means two cameras. YiZhi says so with camnum. */
    public static final String VERSION = "STANDIN_V1.0_2";
    public static final String YIZHI_VERSION = "STANDIN_V1.0";
    public static final String PASSPHRASE = "12345678";
    /** NVT upload folder, reported by cmd 9000 as a URL on the camera host. */
    public static final String NVT_UPLOAD_DIR = "Novatek";

    /** One setting: its key in the protocol, the name the app keys it by, values and labels. */
    public static final class Setting {
        public final String key, name, defaultValue;
        public final List<String> values, labels;

        Setting(String key, String name, List<String> values, List<String> labels, int defaultIndex) {
            this.key = key;
            this.name = name;
            this.values = values;
            this.labels = labels;
            this.defaultValue = values.get(defaultIndex);
        }
    }

    /** One file on the card. category is its own folder kind: loop, event, park or photo. */
    public static final class CameraFile {
        public final String name, category;
        public final int camera; // 0 front, 1 rear
        public final long time; // epoch ms
        public final boolean gps;
        public final byte[] data;
        public volatile boolean locked;

        CameraFile(String name, String category, int camera, long time, boolean gps, boolean locked, byte[] data) {
            this.name = name;
            this.category = category;
            this.camera = camera;
            this.time = time;
            this.gps = gps;
            this.locked = locked;
            this.data = data;
        }

        public boolean isPhoto() {
            return category.equals("photo");
        }
    }

    private static final List<String> CATEGORIES = List.of("loop", "event", "park", "photo");
    /** Folder per family for loop, event, park, photo, and last the locked one (null: none). */
    private static final String[][] FOLDERS = {null,
            {"MOVIE", "EVENT", "PARKING", "PHOTO", "MOVIE\\RO"},
            {"Normal", null, "Parking", "Photo", "Event"},
            {"loop", "event", "park", "event", "emr"},
            {"loop", "event", "park", "photo", "emr"}};
    private static final Map<String, String> GUOKE_DIRS = Map.of("loop", "Normal", "event", "Event",
            "park", "Parking", "photo", "Photo", "emr", "Emer");
    private static final String FAIL = "709\n?\n";

    private final int family;
    private final String host;
    private final List<Setting> menu = new ArrayList<>();
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<CameraFile> files = new ArrayList<>();
    private final Map<String, byte[]> firmware = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final long sdTotal;
    private boolean sdCard = true;
    private boolean recording;
    private long recordStart;
    private int camera;
    private int snapshots;
    private boolean firmwareApplied;
    private String clockDate, clockTime, mode = "";
    private int timezone;
    private String ssid, passphrase = PASSPHRASE;
    private int sequence;
    private volatile int videoRate; // bytes a second for video file bodies, 0: at once
    private volatile boolean okLine = true; // Mstar and GuoKe: "OK" in the replies
    private volatile String dropped; // requests with this text go unanswered

    private HttpServer server;
    private ServerSocket front;
    private ExecutorService pool;
    private CameraVideoStream video;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public CameraStandIn(int family, String host) {
        if (family < NVT || family > GUOKE) {
            throw new IllegalArgumentException("family " + family);
        }
        this.family = family;
        this.host = host;
        ssid = "STANDIN-" + List.of("NVT", "MSTAR", "YIZHI", "GUOKE").get(family - 1);
        // Mstar hands the sizes to Integer.valueOf, so its card stays below 2^31 bytes.
        sdTotal = family == MSTAR ? 2_000_000_000L : 32L << 30;
        if (family == NVT) {
            add("2002", "MOVIE_SIZE", 0, "1920x1080P30", "1280x720P30");
            add("2003", "MOVIE_CYCLIC_REC", 2, "OFF", "1MIN", "3MIN", "5MIN");
            add("2004", "MOVIE_WDR", 1, "OFF", "ON");
            add("2006", "MOVIE_MOTION_DET", 0, "OFF", "ON");
            add("2007", "MOVIE_AUDIO", 1, "OFF", "ON");
            add("2008", "MOVIE_DATEIMPRINT", 1, "OFF", "ON");
            add("2011", "GSENSOR", 2, "OFF", "LOW", "MIDDLE", "HIGH");
            add("2020", "RADAR", 0, "OFF", "ON"); // the settings screen's sub-unit switch
        } else if (family == MSTAR) {
            // the titles are the names ZALLERIX_RTSPParamModel.identifyDict maps to MOVIE_SIZE etc.
            add("VideoRes", "Resolution", 0, "1080P30", "720P30");
            add("VideoClipTime", "Looprecording", 2, "OFF", "1MIN", "3MIN", "5MIN");
            add("WDR", "WDR", 1, "OFF", "ON");
            add("MTD", "Motion Detection", 0, "OFF", "ON");
            add("SoundRecord", "Record Audio", 1, "OFF", "ON");
            add("TimeStamp", "Date Stamp", 1, "OFF", "ON");
            add("GSensor", "Gsensor", 2, "OFF", "LOW", "MIDDLE", "HIGH");
        } else if (family == GUOKE) {
            add("VideoRes", "Resolution", 0, "1080P30", "720P30");
            add("LoopingVideo", "Loop Recording", 1, "1MIN", "3MIN", "5MIN");
            add("SoundRecord", "Sound Record", 1, "OFF", "ON");
            add("GSensor", "G-Sensor", 2, "OFF", "LOW", "MIDDLE", "HIGH");
            add("VoiceSwitch", "Voice", 1, "OFF", "ON");
            add("PowerOnGSensor", "Parking G-Sensor", 1, "OFF", "LOW", "MIDDLE", "HIGH");
            add("Timelapse", "Time-lapse", 0, "OFF", "1SEC", "2SEC", "3SEC");
            add("TimelapseTime", "Time-lapse Time", 2, "6H", "12H", "24H", "48H");
        } else {
            add("rec_resolution", "rec_resolution", 0, "1080P", "720P");
            add("rec_split_duration", "rec_split_duration", 1, "1MIN", "3MIN", "5MIN");
            add("wdr", "wdr", 1, "off", "on");
            add("mic", "mic", 1, "off", "on");
            add("gsr_sensitivity", "gsr_sensitivity", 2, "off", "low", "middle", "high");
            add("back_mirror", "back_mirror", 0, "off", "video", "preview", "all");
            add("osd", "osd", 1, "off", "on");
            add("speaker", "speaker", 2, "off", "low", "middle", "high");
            add("boot_sound", "boot_sound", 1, "off", "on");
            add("key_tone", "key_tone", 1, "off", "on");
            add("screen_standby", "screen_standby", 1, "off", "1MIN", "3MIN", "5MIN");
            add("carNumEnable", "carNumEnable", 0, "off", "on");
        }
        resetSettings();
        seed();
    }

    /** Index values for NVT and YiZhi ("0", "1", ...), the labels themselves for Mstar and GuoKe. */
    private void add(String key, String name, int defaultIndex, String... labels) {
        List<String> vals = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            vals.add(family == NVT || family == YIZHI ? String.valueOf(i) : labels[i]);
        }
        menu.add(new Setting(key, name, vals, List.of(labels), defaultIndex));
    }

    private void resetSettings() {
        for (Setting s : menu) {
            values.put(s.key, s.defaultValue);
        }
        if (family == YIZHI) {
            values.put("carNumStr", ""); // free text, not in the menu
        }
    }

    /** A few files per folder, each 37 days and an hour after the one before. */
    private void seed() {
        long time = LocalDateTime.of(2024, 1, 5, 8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Object[][] seeds = { // category, camera, locked, gps
                {"loop", 0, false, true}, {"loop", 1, false, false}, {"loop", 0, false, false},
                {"event", 0, false, true}, {"park", 0, false, true}, {"park", 1, false, false},
                {"loop", 0, true, true}, {"loop", 1, true, false},
                {"photo", 0, false, false}, {"photo", 1, false, false}};
        for (Object[] s : seeds) {
            String category = (String) s[0];
            if (FOLDERS[family][CATEGORIES.indexOf(category)] != null) {
                addFile(category, (Integer) s[1], time, (Boolean) s[3], (Boolean) s[2]);
            }
            time += (37L * 24 + 1) * 3600_000L;
        }
    }

    private void addFile(String category, int cam, long time, boolean gps, boolean locked) {
        boolean photo = category.equals("photo");
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.ROOT).format(new Date(time))
                + String.format(Locale.ROOT, "_%03d%s", ++sequence, cam == 0 ? "F" : "R") + (photo ? ".JPG" : ".MP4");
        byte[] data = photo ? SampleMedia.jpeg(color(cam)) : SampleMedia.video(time, gps);
        files.add(new CameraFile(name, category, cam, time, gps, locked, data));
    }

    private static int color(int cam) {
        return cam == 0 ? 0x3060C0 : 0xC06030;
    }

    // ---- control ----

    /** Serves HTTP on host:80 and the live video on host:554. */
    public synchronized void start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CameraStandIn");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(host, 0), 50);
        server.createContext("/", this::handle);
        server.setExecutor(pool); // many at once: NVT's heartbeat runs beside 50 s requests
        server.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(host, HTTP_PORT), 50);
        pool.execute(this::accept);
        video = new CameraVideoStream(host, RTSP_PORT);
        video.start();
    }

    /** Closes every socket, so the app's next request is refused. */
    public void stop() {
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            close(s);
        }
        if (server != null) {
            server.stop(0);
        }
        if (video != null) {
            video.stop();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    // JDK's HttpServer answers 400 to a request line that is not a valid URI, but the app sends
    // some unencoded: OkHttp leaves the backslashes of NVT's "str=A:\CARDV\..." raw, and
    // HttpURLConnection those of a path. A camera takes them, so port 80 is a small relay that
    // percent-encodes such characters in the request line and passes all other bytes as they are.
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket app = front.accept();
                pool.execute(() -> relay(app));
            } catch (IOException | RejectedExecutionException e) {
                return; // stopped
            }
        }
    }

    private void relay(Socket app) {
        Socket cam = new Socket();
        open.add(app);
        open.add(cam);
        try {
            cam.connect(server.getAddress());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            InputStream in = app.getInputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                line.write(c);
            }
            String lost = dropped;
            if (lost != null && line.toString(StandardCharsets.ISO_8859_1).contains(lost)) {
                return; // closed unanswered
            }
            cam.getOutputStream().write(uriSafe(line.toString(StandardCharsets.ISO_8859_1).trim()));
            pool.execute(() -> pipe(app, cam)); // headers and body
            pipe(cam, app); // the reply; the server closes after it (Connection: close)
        } catch (IOException ignored) {
        } finally {
            close(app);
            close(cam);
            open.remove(app);
            open.remove(cam);
        }
    }

    private static byte[] uriSafe(String requestLine) {
        int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
        if (first < 0 || last <= first) {
            return (requestLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        }
        String target = requestLine.substring(first + 1, last);
        StringBuilder sb = new StringBuilder(requestLine.substring(0, first + 1));
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean badPercent = c == '%' && !(i + 2 < target.length() && isHex(target.charAt(i + 1)) && isHex(target.charAt(i + 2)));
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || badPercent) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return (sb + requestLine.substring(last) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- state for tests ----

    public int family() {
        return family;
    }

    public String host() {
        return host;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isMicOn() {
        String key = family == NVT ? "2007" : family == YIZHI ? "mic" : "SoundRecord";
        Setting s = setting(key);
        return s.labels.get(s.values.indexOf(values.get(key))).equalsIgnoreCase("ON");
    }

    /** 0 front, 1 rear. */
    public synchronized int cameraIndex() {
        return camera;
    }

    /** Current value of each setting by protocol key (NVT cmd, Mstar/GuoKe menu id, YiZhi name). */
    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(values);
    }

    public synchronized Map<String, String> defaultSettings() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Setting s : menu) {
            m.put(s.key, s.defaultValue);
        }
        if (family == YIZHI) {
            m.put("carNumStr", "");
        }
        return m;
    }

    public synchronized List<Setting> menu() {
        return new ArrayList<>(menu);
    }

    public synchronized List<CameraFile> files() {
        return new ArrayList<>(files);
    }

    /** The folder a file is listed in now: the family's locked folder while it is locked. */
    public synchronized String folder(CameraFile f) {
        return FOLDERS[family][f.locked ? 4 : CATEGORIES.indexOf(f.category)];
    }

    /** The path the camera lists for a file (NVT FPATH, Mstar/GuoKe name, YiZhi name). */
    public synchronized String path(CameraFile f) {
        String folder = folder(f);
        switch (family) {
            case NVT:
                return "A:\\CARDV\\" + folder + "\\" + f.name;
            case YIZHI:
                return "/mnt/card/" + folder + "/" + (f.isPhoto() ? "photo" : "video") + (f.camera == 0 ? "_front/" : "_back/") + f.name;
            case GUOKE:
                return "SD/" + GUOKE_DIRS.get(folder) + "/" + (f.camera == 0 ? "F/" : "R/") + f.name;
            default:
                return "/SD/" + folder + "/" + (f.camera == 0 ? "F/" : "R/") + f.name;
        }
    }

    public synchronized boolean hasSdCard() {
        return sdCard;
    }

    /** Takes the card out (files stay on it) or puts it back. */
    public synchronized void setSdCard(boolean present) {
        sdCard = present;
    }

    public synchronized long sdTotal() {
        return sdCard ? sdTotal : 0;
    }

    public synchronized long sdFree() {
        long used = 0;
        for (CameraFile f : files) {
            used += f.data.length;
        }
        return sdCard ? Math.max(0, sdTotal - used) : 0;
    }

    /** The camera clock as the app last set it, "yyyy-MM-dd HH:mm:ss" (null before any sync). */
    public synchronized String clock() {
        return clockDate == null ? null : clockDate + " " + (clockTime == null ? "00:00:00" : clockTime);
    }

    /** YiZhi's time zone in whole hours, as the app last set it. */
    public synchronized int timezone() {
        return timezone;
    }

    /** Uploaded firmware files by (upper-cased) file name. */
    public synchronized Map<String, byte[]> uploadedFirmware() {
        return new LinkedHashMap<>(firmware);
    }

    public synchronized boolean firmwareApplied() {
        return firmwareApplied;
    }

    public synchronized int snapshotCount() {
        return snapshots;
    }

    /** Serves video files at this many bytes a second (0: at once, the default), read anew for each chunk. */
    public void throttleVideos(int bytesPerSecond) {
        videoRate = bytesPerSecond;
    }

    /** Mstar and GuoKe: false leaves the "OK" line out of every reply, as some firmware does. */
    public void okLine(boolean sent) {
        okLine = sent;
    }

    /** Answers no request containing this text: its connection closes unanswered, as when the Wi-Fi drops it. */
    public void drop(String request) {
        dropped = request;
    }

    /** Adds this many files of a category and camera, a minute apart, older than every file seeded. */
    public synchronized void addFiles(String category, int cam, int count) {
        long time = LocalDateTime.of(2023, 1, 5, 8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 0; i < count; i++) {
            addFile(category, cam, time + i * 60_000L, false, false);
        }
    }

    /** The last mode command (playback, setting, work mode), e.g. "Playback=enter". */
    public synchronized String mode() {
        return mode;
    }

    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String passphrase() {
        return passphrase;
    }

    /** Every request received, "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- shared camera actions ----

    private Setting setting(String key) {
        for (Setting s : menu) {
            if (s.key.equals(key)) {
                return s;
            }
        }
        return null;
    }

    /** Sets a menu value, or YiZhi's free-text car number; false for an unknown key or value. */
    private boolean set(String key, String value) {
        Setting s = setting(key);
        if ((s == null || !s.values.contains(value)) && !(family == YIZHI && key.equals("carNumStr"))) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    /** Recording needs a card with room. */
    private boolean record(boolean on) {
        if (on && (!sdCard || sdFree() == 0)) {
            return false;
        }
        if (on && !recording) {
            recordStart = System.currentTimeMillis();
        }
        recording = on;
        return true;
    }

    private long recordMillis() {
        return recording ? System.currentTimeMillis() - recordStart : 0;
    }

    /** A snapshot is a new photo of the current camera. */
    private boolean snapshot() {
        if (!sdCard) {
            return false;
        }
        snapshots++;
        addFile("photo", camera, System.currentTimeMillis(), false, false);
        return true;
    }

    private boolean format() {
        if (!sdCard) {
            return false;
        }
        files.clear();
        return true;
    }

    private void setClock(String y, String mo, String d, String h, String mi, String s) {
        clockDate = y + "-" + mo + "-" + d;
        clockTime = h + ":" + mi + ":" + s;
    }

    private boolean lock(String anyPath, boolean lock) {
        CameraFile f = find(anyPath);
        if (f == null) {
            return false;
        }
        f.locked = lock;
        return true;
    }

    private boolean delete(String anyPath) {
        return files.remove(find(anyPath));
    }

    /** Finds a file by any form of its path: "\", "/" or "$" separators, optional "A:" and "SD/". */
    private CameraFile find(String anyPath) {
        String want = norm(anyPath);
        for (CameraFile f : files) {
            if (norm(path(f)).equals(want)) {
                return f;
            }
        }
        return null;
    }

    private static String norm(String p) {
        return p.replace('\\', '/').replace('$', '/').replaceFirst("^/*(A:)?/*(SD/)?", "");
    }

    /** Listed files (none without a card), newest first. */
    private List<CameraFile> listed(String folder, int cam) {
        List<CameraFile> list = new ArrayList<>();
        for (CameraFile f : sdCard ? files : List.<CameraFile>of()) {
            if ((folder == null || folder.equals(folder(f))) && (cam < 0 || f.camera == cam)) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparingLong((CameraFile f) -> f.time).reversed());
        return list;
    }

    private static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(ms));
    }

    private static long kb(CameraFile f) {
        return (f.data.length + 1023) / 1024;
    }

    // ---- HTTP ----

    private record Reply(int status, String type, byte[] body) {
        Reply(String type, String body) {
            this(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Reply NOT_FOUND = new Reply(404, "text/plain", new byte[0]);

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes(); // read before taking the state lock
            synchronized (this) {
                if (ex.getRequestMethod().equals("POST")) {
                    reply = upload(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else if (family == NVT) {
                    reply = nvt(path, q);
                } else if (family == YIZHI) {
                    reply = yizhi(path, q);
                } else {
                    reply = mstar(path, q);
                }
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            write(ex.getResponseBody(), reply);
        }
        ex.close();
    }

    /** A video file goes out in chunks of a twentieth of the throttle rate, 50 ms apart, while a throttle is set. */
    private void write(OutputStream out, Reply reply) throws IOException {
        for (int at = 0; at < reply.body.length; ) {
            int rate = reply.type.equals("video/mp4") ? videoRate : 0;
            int n = rate <= 0 ? reply.body.length - at : Math.min(Math.max(1, rate / 20), reply.body.length - at);
            out.write(reply.body, at, n);
            at += n;
            if (at < reply.body.length) {
                out.flush();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IOException(e); // stopped
                }
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A file's bytes, or a thumbnail: a photo is its own, a video gets a JPEG in its camera's colour. */
    private Reply file(CameraFile f, boolean thumb) {
        if (f == null || !sdCard) {
            return NOT_FOUND;
        }
        if (thumb && !f.isPhoto()) {
            return new Reply(200, "image/jpeg", SampleMedia.jpeg(color(f.camera)));
        }
        return new Reply(200, f.isPhoto() ? "image/jpeg" : "video/mp4", f.data);
    }

    /** Firmware upload: keeps the multipart part "fileupload1" under its file name (refused without a card). */
    private Reply upload(String path, String type, byte[] body) {
        boolean ours = family == NVT ? path.matches("/(" + NVT_UPLOAD_DIR + "/?)?")
                : family != YIZHI && path.equals("/cgi-bin/FWupload.cgi");
        if (!ours || type == null || !type.contains("boundary=")) {
            return NOT_FOUND;
        }
        if (!sdCard) {
            return new Reply(500, "text/plain", new byte[0]); // nowhere to keep the file
        }
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (int at = s.indexOf(boundary); at >= 0 && !s.startsWith("--", at + boundary.length()); ) {
            int start = s.indexOf("\r\n\r\n", at) + 4;
            int end = s.indexOf("\r\n" + boundary, start);
            String headers = s.substring(at + boundary.length(), start);
            if (headers.contains("name=\"fileupload1\"")) {
                Matcher m = fileName.matcher(headers);
                firmware.put(m.find() ? m.group(1) : "fileupload1", Arrays.copyOfRange(body, start, end));
            }
            at = end + 2;
        }
        return family == NVT ? new Reply("text/html", "<html><body>OK</body></html>") : new Reply("text/plain", "0\nOK\n");
    }

    // ---- NVT: GET /?custom=1&cmd=N[&par=V][&str=S], XML replies; files at /<FPATH> ----

    private Reply nvt(String path, Map<String, String> q) {
        String cmdStr = q.get("cmd");
        if (!path.equals("/")) {
            boolean thumb = "1".equals(q.get("custom")) && ("4001".equals(cmdStr) || "4002".equals(cmdStr));
            return file(find(path), thumb);
        }
        if (!"1".equals(q.get("custom")) || cmdStr == null) {
            return NOT_FOUND;
        }
        int cmd = Integer.parseInt(cmdStr);
        String par = q.get("par"), str = q.get("str");
        StringBuilder sb = new StringBuilder();
        switch (cmd) {
            case 3012:
                return nvtReply(cmd, 0, "<String>" + NVT_VERSION + "</String>\n");
            case 9000:
                return nvtReply(cmd, 0, "<String>http://" + host + "/" + NVT_UPLOAD_DIR + "</String>\n");
            case 3029:
                return xml("<LIST>\n<SSID>" + esc(ssid) + "</SSID>\n<PASSPHRASE>" + esc(passphrase) + "</PASSPHRASE>\n</LIST>\n");
            case 2019: {
                String url = "rtsp://" + host + "/xxxx.mov";
                return xml("<LIST>\n<MovieLiveViewLink>" + url + "</MovieLiveViewLink>\n<PhotoLiveViewLink>" + url
                        + "</PhotoLiveViewLink>\n</LIST>\n");
            }
            case 3016:
            case 3018:
                return nvtReply(cmd, 0, "");
            case 3001:
                mode = "3001=" + par;
                return nvtReply(cmd, 0, "");
            case 3014:
                for (Setting s : menu) {
                    sb.append("<Cmd>").append(s.key).append("</Cmd>\n<Status>").append(values.get(s.key)).append("</Status>\n");
                }
                return nvtReply(cmd, 0, sb.toString());
            case 3031:
                sb.append("<LIST>\n");
                for (Setting s : menu) {
                    sb.append("<Item>\n<Cmd>").append(s.key).append("</Cmd>\n<Name>").append(s.name).append("</Name>\n<MenuList>\n");
                    for (int i = 0; i < s.values.size(); i++) {
                        sb.append("<Option><Index>").append(s.values.get(i)).append("</Index><Id>").append(esc(s.labels.get(i)))
                                .append("</Id></Option>\n");
                    }
                    sb.append("</MenuList>\n</Item>\n");
                }
                return xml(sb.append("</LIST>\n").toString());
            case 3030: {
                Setting s = setting("2002");
                sb.append("<LIST>\n");
                for (int i = 0; i < s.values.size(); i++) {
                    sb.append("<Item><Name>").append(esc(s.labels.get(i))).append("</Name><Index>").append(s.values.get(i)).append("</Index></Item>\n");
                }
                return xml(sb.append("</LIST>\n").toString());
            }
            case 2001:
                return nvtReply(cmd, record("1".equals(par)) ? 0 : -26, ""); // -26: no card
            case 2016:
                return nvtReply(cmd, 0, "<Value>" + (recording ? 1 : 0) + "</Value>\n");
            case 2017:
                return nvtReply(cmd, recording && snapshot() ? 0 : -22, ""); // -22: wrong state
            case 3028:
                camera = 1 - camera;
                return nvtReply(cmd, 0, "");
            case 3024: // 0 no card, 1 ready, 3024 + 5 full
                return nvtReply(cmd, 0, "<Value>" + (!sdCard ? 0 : sdFree() > 0 ? 1 : 3029) + "</Value>\n");
            case 3017:
                return nvtReply(cmd, 0, "<Value>" + sdFree() + "</Value>\n");
            case 8106:
                return nvtReply(cmd, 0, "<Value>" + sdTotal() + "</Value>\n");
            case 3010:
                return nvtReply(cmd, format() ? 0 : -26, "");
            case 3011:
                resetSettings();
                return nvtReply(cmd, 0, "");
            case 3005:
            case 3006: {
                String[] p = str == null ? new String[0] : str.split("[-:]");
                if (p.length != 3) {
                    return nvtReply(cmd, -21, ""); // -21: bad parameter
                }
                if (cmd == 3005) {
                    clockDate = str;
                } else {
                    clockTime = str;
                }
                return nvtReply(cmd, 0, "");
            }
            case 3015:
                sb.append("<LIST>\n<ALLFile>\n");
                for (CameraFile f : listed(null, -1)) {
                    sb.append("<File>\n<NAME>").append(f.name).append("</NAME>\n<FPATH>").append(path(f)).append("</FPATH>\n<SIZE>")
                            .append(f.data.length).append("</SIZE>\n<TIMECODE>").append(f.time / 1000).append("</TIMECODE>\n<TIME>")
                            .append(time(f.time, "yyyy/MM/dd HH:mm:ss")).append("</TIME>\n<ATTR>").append(f.locked ? 33 : 32)
                            .append("</ATTR>\n</File>\n");
                }
                return xml(sb.append("</ALLFile>\n</LIST>\n").toString());
            case 4003:
                return nvtReply(cmd, str != null && delete(str) ? 0 : -1, ""); // -1: no such file
            case 3013:
                firmwareApplied = !firmware.isEmpty();
                return nvtReply(cmd, firmwareApplied ? 0 : -13, "");
            case 3003:
                ssid = str;
                return nvtReply(cmd, 0, "");
            case 3004:
                passphrase = str;
                return nvtReply(cmd, 0, "");
            default:
                if (setting(cmdStr) != null) {
                    return nvtReply(cmd, set(cmdStr, par) ? 0 : -21, "");
                }
                return nvtReply(cmd, -256, ""); // not supported
        }
    }

    private static Reply nvtReply(int cmd, int status, String extra) {
        return xml("<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + extra + "</Function>\n");
    }

    private static Reply xml(String body) {
        return new Reply("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + body);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Mstar and GuoKe: /cgi-bin/Config.cgi?action=A&property=P&value=V, "0\nOK\nkey=value" ----

    private Reply mstar(String path, Map<String, String> q) {
        switch (path) {
            case "/cgi-bin/Config.cgi":
                return cgi(q.getOrDefault("action", ""), q.get("property"), q.get("value"), q);
            case "/cammenu.xml": {
                StringBuilder sb = new StringBuilder("<camera>\n");
                for (Setting s : menu) {
                    sb.append("<menu id=\"").append(s.key).append("\" title=\"").append(esc(s.name)).append("\">");
                    for (String v : s.values) {
                        sb.append("<item id=\"").append(esc(v)).append("\">").append(esc(v)).append("</item>");
                    }
                    sb.append("</menu>\n");
                }
                return new Reply("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb + "</camera>\n");
            }
            case "/app/getfilelist":
                if (family == GUOKE) {
                    List<Object> info = new ArrayList<>();
                    for (String folder : List.of("loop", "event", "park", "emr", "photo")) {
                        List<Object> list = new ArrayList<>();
                        for (CameraFile f : listed(folder, -1)) {
                            list.add(obj("name", path(f), "createtime", f.time / 1000, "size", kb(f)));
                        }
                        info.add(list.isEmpty() ? obj("folder", folder) : obj("folder", folder, "files", list)); // an empty folder: no files
                    }
                    return new Reply("application/json", json(obj("result", 0, "info", info)));
                }
                return NOT_FOUND;
            default:
                return path.startsWith("/thumb/") ? file(find(path.substring(6)), true) : file(find(path), false);
        }
    }

    private Reply cgi(String action, String property, String value, Map<String, String> q) {
        if (property == null) {
            return new Reply("text/plain", FAIL);
        }
        switch (action) {
            case "get":
                if (property.equals("Video") && "capture".equals(value)) { // Mstar's snapshot uses get
                    return cgiResult(snapshot());
                }
                Map<String, String> props = properties(), found = new LinkedHashMap<>();
                String prefix = property.endsWith("*") ? property.substring(0, property.length() - 1) : null;
                props.forEach((k, v) -> {
                    if (prefix != null ? k.startsWith(prefix) : k.equals(property)) {
                        found.put(k, v);
                    }
                });
                if (found.isEmpty()) {
                    return new Reply("text/plain", FAIL);
                }
                StringBuilder lines = new StringBuilder(okLine ? "0\nOK\n" : "0\n");
                found.forEach((k, v) -> lines.append(k).append('=').append(v).append('\n'));
                return new Reply("text/plain", lines.toString());
            case "set":
                return cgiResult(cgiSet(property, value == null ? "" : value));
            case "setcamid":
                if (!property.equals("Camera.Preview.Source.1.Camid") || !List.of("front", "rear").contains(value)) {
                    return cgiResult(false);
                }
                camera = value.equals("front") ? 0 : 1;
                return cgiResult(true);
            case "del":
                return cgiResult(delete(property));
            case "dir":
            case "reardir": {
                List<CameraFile> list = listed(property, action.equals("dir") ? 0 : 1);
                int from = Integer.parseInt(q.getOrDefault("from", "0")), count = Integer.parseInt(q.getOrDefault("count", "50"));
                if (!"backward".equals(q.get("backward"))) {
                    Collections.reverse(list);
                }
                StringBuilder sb = new StringBuilder("<DCIM>\n");
                for (CameraFile f : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
                    sb.append("<file>\n<name>").append(path(f)).append("</name>\n<format>").append(f.isPhoto() ? "jpeg" : "mov")
                            .append("</format>\n<size>").append(f.data.length).append("</size>\n<attr>").append(f.locked ? "RO" : "RW")
                            .append("</attr>\n<time>").append(time(f.time, "yyyy-MM-dd HH:mm:ss")).append("</time>\n</file>\n");
                }
                sb.append("<amount>").append(list.size()).append("</amount>\n</DCIM>\n");
                return new Reply("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb);
            }
            default:
                return new Reply("text/plain", FAIL);
        }
    }

    private boolean cgiSet(String property, String value) {
        switch (property) {
            case "Video":
                return value.equals("record") ? record(!recording) : value.equals("capture") && snapshot();
            case "TimeSettings": {
                String[] p = value.split("\\$");
                if (p.length != 6) {
                    return false;
                }
                setClock(p[0], p[1], p[2], p[3], p[4], p[5]);
                return true;
            }
            case "SD0":
                return value.equals("format") && format();
            case "FactoryReset":
                resetSettings();
                return true;
            case "FWUpdate":
                firmwareApplied = !firmware.isEmpty();
                return firmwareApplied;
            case "lock":
            case "unlock":
                return lock(value, property.equals("lock"));
            case "Playback":
            case "Setting":
            case "APPInterface":
            case "Camera.Menu.APPConnection":
            case "streamstatus":
                mode = property + "=" + value;
                return true;
            default:
                return set(property, value);
        }
    }

    /** Everything "get" can read; a property ending in "*" reads all that start with it. */
    private Map<String, String> properties() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("Camera.Menu.FWversion", VERSION);
        for (Setting s : menu) {
            p.put("Camera.Menu." + s.key, values.get(s.key));
        }
        p.put("Camera.Preview.Source.1.Camid", camera == 0 ? "front" : "rear");
        p.put("Camera.Preview.RTSP.av", "1");
        if (family == MSTAR) {
            p.put("Camera.WIFISSID", ssid);
            p.put("Camera.Record.Total", String.valueOf(recording ? recordMillis() + 1000 : 0)); // ms, counting the running second
            p.put("Camera.SDFreeSpace", String.valueOf(sdFree()));
            p.put("Camera.SDTotalSpace", String.valueOf(sdTotal()));
        } else {
            p.put("Net.WIFI_AP.SSID", ssid);
            p.put("Camera.Preview.MJPEG.status.mode", "Videomode");
            p.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
            p.put("Camera.Menu.CardInfo.TotalSpace", String.valueOf(sdTotal() >> 20)); // MB
            p.put("Camera.Menu.CardInfo.FreeSpace", String.valueOf(sdFree() >> 20));
            p.put("Camera.Menu.CardInfo.RemainLifeTime", String.format(Locale.ROOT, "%.2f", sdFree() / (double) (1L << 30))); // GB
        }
        return p;
    }

    private Reply cgiResult(boolean ok) {
        return new Reply("text/plain", ok ? (okLine ? "0\nOK\n" : "0\n") : FAIL);
    }

    // ---- YiZhi: GET /app/<command>[?query], {"result":0,"info":...}; files at their path ----

    private Reply yizhi(String path, Map<String, String> q) {
        if (!path.startsWith("/app/")) {
            return file(find(path), false);
        }
        String param = q.get("param"), value = q.get("value"), file = q.get("file");
        switch (path.substring(5)) {
            case "getdeviceattr": // numbers as strings: the app reads every value with getString
                return yz(obj("softver", YIZHI_VERSION, "hwver", "STANDIN", "camnum", "2", "curcamid", String.valueOf(camera), "ssid", ssid));
            case "enterrecorder":
            case "exitrecorder":
                mode = path.substring(5);
                return yz("");
            case "setting":
            case "playback":
                mode = path.substring(5) + "=" + param;
                return yz("");
            case "getrecduration":
                return yz(obj("duration", recording ? recordMillis() / 1000 : -1));
            case "getparamvalue": {
                List<Object> list = new ArrayList<>();
                values.forEach((k, v) -> {
                    if ("all".equals(param) || k.equals(param)) {
                        list.add(obj("name", k, "value", v));
                    }
                });
                return yz(list);
            }
            case "getparamitems": {
                List<Object> list = new ArrayList<>();
                for (Setting s : menu) {
                    if ("all".equals(param) || s.key.equals(param)) {
                        List<Object> index = new ArrayList<>();
                        s.values.forEach(v -> index.add(Integer.valueOf(v)));
                        list.add(obj("name", s.key, "items", s.labels, "index", index));
                    }
                }
                if ("all".equals(param)) {
                    list.add(obj("name", "carNumStr")); // free text: no items to choose from
                }
                return yz(list);
            }
            case "setparamvalue":
                if ("rec".equals(param)) {
                    return yzResult(("1".equals(value) || "0".equals(value)) && record("1".equals(value)));
                } else if ("switchcam".equals(param)) {
                    if (!"0".equals(value) && !"1".equals(value)) {
                        return yzResult(false);
                    }
                    camera = Integer.parseInt(value);
                    return yz("");
                }
                return yzResult(param != null && value != null && set(param, value));
            case "snapshot":
                return yzResult(snapshot());
            case "getsdinfo": // MB
                return yz(obj("status", sdCard ? 0 : 1, "free", sdFree() >> 20, "total", sdTotal() >> 20));
            case "sdformat":
                return yzResult(format());
            case "reset":
                resetSettings();
                return yz("");
            case "settimezone":
                timezone = Integer.parseInt(q.getOrDefault("timezone", "0"));
                return yz("");
            case "setsystime": {
                String d = q.getOrDefault("date", "");
                if (!d.matches("\\d{14}")) {
                    return yzResult(false);
                }
                setClock(d.substring(0, 4), d.substring(4, 6), d.substring(6, 8), d.substring(8, 10), d.substring(10, 12), d.substring(12));
                return yz("");
            }
            case "getfilelist": {
                String folder = q.getOrDefault("folder", "");
                List<CameraFile> list = listed(folder, -1);
                int start = Math.min(Integer.parseInt(q.getOrDefault("start", "0")), list.size());
                int end = Math.max(start, Math.min(Integer.parseInt(q.getOrDefault("end", String.valueOf(list.size()))), list.size()));
                List<Object> page = new ArrayList<>();
                for (CameraFile f : list.subList(start, end)) {
                    page.add(obj("name", path(f), "size", kb(f), "createtime", f.time / 1000));
                }
                return yz(List.of(page.isEmpty() ? obj("folder", folder, "count", 0) : obj("folder", folder, "count", page.size(), "files", page)));
            }
            case "deletefile":
                return yzResult(file != null && delete(file));
            case "lockfile":
            case "unlockfile":
                return yzResult(file != null && lock(file, path.endsWith("/lockfile")));
            case "getthumbnail": {
                Reply r = file(file == null ? null : find(file), true);
                return r.status == 200 ? r : yzResult(false);
            }
            case "setwifi":
                if (q.containsKey("wifissid")) {
                    ssid = q.get("wifissid");
                }
                if (q.containsKey("wifipwd")) {
                    passphrase = q.get("wifipwd");
                }
                return yz("");
            case "wifireboot":
                return yz("");
            default:
                return yzResult(false);
        }
    }

    private static Reply yz(Object info) {
        return new Reply("application/json", json(obj("result", 0, "info", info)));
    }

    private static Reply yzResult(boolean ok) {
        return ok ? yz("") : new Reply("application/json", json(obj("result", -1, "info", "")));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        } else if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        } else if (o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws Exception {
        int family = args.length == 0 ? 0 : List.of("nvt", "mstar", "yizhi", "guoke").indexOf(args[0].toLowerCase(Locale.ROOT)) + 1;
        if (family == 0) {
            System.err.println("usage: CameraStandIn <nvt|mstar|yizhi|guoke> [host]");
            System.exit(2);
        }
        CameraStandIn camera = new CameraStandIn(family, args.length > 1 ? args[1] : "127.0.0.1");
        camera.start();
        Runtime.getRuntime().addShutdownHook(new Thread(camera::stop));
        System.out.println("CameraStandIn " + args[0] + " on http://" + camera.host + ":" + HTTP_PORT + " and rtsp://"
                + camera.host + ":" + RTSP_PORT + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
