/*
 * Hands ZALLERIX_FCMService tokens and messages directly, the way Firebase would. The first test
 * points the app's push server setting at a PushServerStandIn and connects an NVT camera. It then
 * checks that a new token is stored, registered with the camera's model and version, and answered
 * with an id the app saves. A later token must update that same user instead of adding another.
 * The second test checks that only a message with a notification payload posts a notification.
 */
package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zallerix.kostina.Push.ZALLERIX_FCMService;
import com.zallerix.kostina.Tools.ZALLERIX_DefaultSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.CameraStandIn;
import stubs.PushServerStandIn;

/** Issue 9: the push service's part, done by handing ZALLERIX_FCMService a token or a message as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Held in fields so end() can clean up; each stays null when a test does not start it.
     */
    CameraStandIn camera;
    PushServerStandIn server;

    @After
    public void end() throws Exception {
        tearDown(camera);
        if (server != null) server.stop();
    }

    @Test
    public void newTokenIsRegisteredOnceACameraIsConnectedThenUpdated() throws Exception {
        // Started on port 0, with the real address read back through getBaseUrl().
        server = new PushServerStandIn(HOST, 0);
        server.start();
        // The server address is stored before the camera connects and before any token arrives.
        ZALLERIX_DefaultSettings.setStringForKey(app(), server.getBaseUrl(), "g_pushServerKey");
        camera = startCamera(CameraStandIn.NVT);
        connectToLiveview();

        ZALLERIX_FCMService service = Robolectric.setupService(ZALLERIX_FCMService.class);
        // The token is stored at once, but registration happens later, hence the waitFor calls.
        service.onNewToken("token-1");
        assertEquals("token-1", ZALLERIX_DefaultSettings.getStringForKey(app(), "g_FCMTokenKey"));
        waitFor("registration", () -> !server.getUsers().isEmpty());
        PushServerStandIn.User user = server.getUsers().get(0);
        assertEquals("token-1", user.token);
        // The NVT version string splits at "_" into the model (part 0) and the version (part 1).
        String[] version = CameraStandIn.NVT_VERSION.split("_");
        assertEquals(version[0], user.model);
        assertEquals(version[1], user.version);
        // The server's user id must end up saved under g_pushAppidKey.
        waitFor("stored id", () -> user.id.equals(ZALLERIX_DefaultSettings.getStringForKey(app(), "g_pushAppidKey")));

        // A second token updates the registered user in place, so the server still holds one user.
        service.onNewToken("token-2");
        waitFor("update", () -> user.token.equals("token-2"));
        assertEquals(1, server.getUsers().size());
    }

    @Test
    public void notificationMessageIsPostedDataOnlyIsNot() {
        ZALLERIX_FCMService service = Robolectric.setupService(ZALLERIX_FCMService.class);
        NotificationManager manager = app().getSystemService(NotificationManager.class);

        // A data-only message must post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("1234@gcm.googleapis.com").addData("event", "parking").build());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // the keys firebase-messaging reads a notification payload from
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234");
        // With "gcm.notification.e" set to "1" the bundle reads as a notification message. Its
        // title and body become the posted title and text.
        bundle.putString("gcm.notification.e", "1");
        bundle.putString("gcm.notification.title", "Parking alert");
        bundle.putString("gcm.notification.body", "Impact detected");
        service.onMessageReceived(new RemoteMessage(bundle));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("FujidaPro", notification.getChannelId());
        assertEquals("Parking alert", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Impact detected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
