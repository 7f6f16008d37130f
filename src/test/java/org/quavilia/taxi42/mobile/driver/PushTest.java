package org.quavilia.taxi42.mobile.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.ui.AppScenario;
import org.quavilia.taxi42.mobile.driver.ui.MainActivity;
import org.quavilia.taxi42.mobile.driver.ui.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message becomes a notification that opens the app; a new token is kept and sent at the next start. */
public class PushTest extends AppScenario {

    @Test
    public void messageBecomesNotificationAndNewTokenIsSentAtNextStart() throws Exception {
        startAs("101", "1111");
        assertNull(server.driver("101").pushId);
        // Firebase's part: the service as the system starts it, a new token, then messages
        FcmListenerService fcm = Robolectric.buildService(FcmListenerService.class).create().get();
        fcm.onNewToken("token-42");
        assertEquals("token-42", new SettingsManager(new Storage(app)).getSettings().getPushId());

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        fcm.onMessageReceived(new RemoteMessage.Builder("driver@fcm.googleapis.com").addData("txt", "без отправителя").build());
        assertEquals(0, notifications.size());
        fcm.onMessageReceived(new RemoteMessage.Builder("driver@fcm.googleapis.com")
                .addData("from", "/topics/drivers").addData("src", "Диспетчерская").addData("txt", "Вокзал свободен").build());
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Диспетчерская", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Вокзал свободен", n.extras.getString(Notification.EXTRA_TEXT));

        // the driver taps it: the app starts again and sends the new token
        int shown = device.screens.size();
        n.contentIntent.send();
        assertTrue(waitFor(() -> device.screens.subList(shown, device.screens.size()).contains(SplashActivity.class)
                && device.top() instanceof MainActivity));
        assertEquals("token-42", server.driver("101").pushId);
    }
}
