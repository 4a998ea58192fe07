/*
 * Stand-in for the dash cam's live video stream (the RTSP server at the live-view URL's host and
 * port). It streams raw I420 pictures instead of H.264; the LuRtspPlayer stand-in
 * (ShadowLuRtspPlayer) is its client.
 *
 * Wire format (TCP, integers big-endian):
 *   client -> server: one ASCII line "PLAY <url> <mode>\n";
 *   server -> client: frames until either side closes, each
 *     int magic 0x4C555646 ("LUVF"), int type (10 key frame, 11 other frame),
 *     int width, int height, int length, then length bytes of I420 (Y plane, then U, then V).
 * Every client gets its own stream: key frame first and then every KEY_INTERVAL frames, FPS
 * frames a second. Each picture is COLOR with a BAR_COLOR vertical bar that moves 2 pixels a frame.
 */
package stubs;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraVideoStream {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public static final int FPS = 15;
    public static final int KEY_INTERVAL = 15;
    /** The colour that fills most of every picture. */
    public static final int COLOR = 0xFF3060C0;
    /** The colour of the moving bar. */
    public static final int BAR_COLOR = 0xFFFFFFFF;
    public static final int BAR_WIDTH = 6;

    static final int MAGIC = 0x4C555646;
    static final int TYPE_KEY_FRAME = 10;
    static final int TYPE_OTHER_FRAME = 11;

    private final String mHost;
    private final int mPort;
    private ServerSocket mServer = null;
    private final List<Socket> mClients = new CopyOnWriteArrayList<>();

    public CameraVideoStream(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void start() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName(mHost), mPort));
        Thread accept = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket client = mServer.accept();
                    mClients.add(client);
                    Thread t = new Thread(() -> serve(client), "CameraVideoStream-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // server closed
                }
            }
        }, "CameraVideoStream-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The bound port (useful when started on port 0). */
    public int getPort() {
        return mServer.getLocalPort();
    }

    public void stop() {
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket client : mClients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        mClients.clear();
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                // the request line ("PLAY <url> <mode>") only opens the stream
            }
            if (c == -1) {
                return;
            }
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
            for (int i = 0; !client.isClosed(); i++) {
                byte[] frame = frame(i, WIDTH, HEIGHT);
                out.writeInt(MAGIC);
                out.writeInt(i % KEY_INTERVAL == 0 ? TYPE_KEY_FRAME : TYPE_OTHER_FRAME);
                out.writeInt(WIDTH);
                out.writeInt(HEIGHT);
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
                Thread.sleep(1000 / FPS);
            }
        } catch (IOException | InterruptedException e) {
            // client gone or server stopped
        } finally {
            mClients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Picture number index: COLOR with a BAR_COLOR bar at x = 2 * index (wrapping), as I420. */
    static byte[] frame(int index, int width, int height) {
        int barX = (index * 2) % width;
        byte[] yuv = new byte[width * height * 3 / 2];
        int uOffset = width * height;
        int vOffset = uOffset + width * height / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = (x - barX + width) % width < BAR_WIDTH ? BAR_COLOR : COLOR;
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int ci = (y / 2) * (width / 2) + x / 2;
                    yuv[uOffset + ci] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[vOffset + ci] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
