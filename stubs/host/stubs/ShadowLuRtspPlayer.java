/*
 * Stand-in for the native RTSP client in libLuMediaDecoder behind mykj.ppcstool.com.LuRtspPlayer
 * (a Robolectric shadow; the library is served by no registry). It reads the camera stand-in's
 * video stream (CameraVideoStream, whose header describes the wire format) from the URL's host and
 * port, 554 when the URL names none.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import mykj.ppcstool.com.LuRtspPlayer;

@Implements(value = LuRtspPlayer.class, isInAndroidSdk = false)
public class ShadowLuRtspPlayer {

    private static final int DEFAULT_PORT = 554;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static volatile Socket sSocket = null;
    private static volatile DataInputStream sInput = null;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Returns 0 when the stream is open, -1 otherwise. */
    @Implementation
    protected static synchronized int openRtspUrl(String url, int modeId) {
        close();
        try {
            URI uri = URI.create(url);
            int port = uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort();
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(("PLAY " + url + " " + modeId + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            sInput = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            sSocket = socket;
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * Blocks for the next frame: fills width, height and type (10 key frame, 11 other) and copies
     * the frame into data (cut to data.length). Returns the frame length, 0 when no stream is open,
     * -1 when the stream ended.
     */
    @Implementation
    protected static int getMediaData(int[] width, int[] height, int[] type, byte[] data) {
        DataInputStream in = sInput;
        if (in == null) {
            try {
                Thread.sleep(20);   // nothing open: don't let the reader loop spin
            } catch (InterruptedException ignored) {
            }
            return 0;
        }
        try {
            if (in.readInt() != CameraVideoStream.MAGIC) {
                close();
                return -1;
            }
            type[0] = in.readInt();
            width[0] = in.readInt();
            height[0] = in.readInt();
            int length = in.readInt();
            int copied = Math.min(length, data.length);
            in.readFully(data, 0, copied);
            in.skipBytes(length - copied);
            return copied;
        } catch (IOException e) {
            close();
            return -1;
        }
    }

    /** Ends the stream; a getMediaData blocked on it returns -1. */
    @Implementation
    protected static int closeRtsp() {
        close();
        return 0;
    }

    @Implementation
    protected static int doCloseRtsp() {
        close();
        return 0;
    }

    @Implementation
    protected static String getVersion() {
        return "LuRtspPlayer stand-in 1.0";
    }

    @Resetter
    public static void reset() {
        close();
    }

    private static void close() {
        Socket socket = sSocket;
        sSocket = null;
        sInput = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
