/*
 * Checks background behaviour against the server: server-side changes reach the main screen
 * through the poll with sounds and routing, a paused poll discards its reply, the service runs
 * only in the background, and installed forbidden packages are reported.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.service.Driver42aService;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

/** The 5-second poll, its sounds and routing, the foreground service, forbidden apps. */
public class BackgroundTest extends AppScenario {

    @Test
    public void pollKeepsStateCurrentPlaysSoundsAndRoutes() {
        MainActivity main = startAs("101", "1111");
        AtomicInteger sounds = new AtomicInteger();
        // Each MediaPlayer creation counts as one sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        synchronized (server) {
            server.driver("101").balance = 77;
            server.driver("101").status = 7;
        }
        // Balance 77 shows as "77.00", with two decimals.
        assertTrue(waitFor(() -> "77.00".equals(text(main, R.id.balance_text))));
        assertEquals("Не назначать", text(main, R.id.state_text));
        assertTrue(sounds.get() > 0);

        synchronized (server) {
            server.driver("101").status = 8;
        }
        // Status 8 sends the app back to the login screen.
        await(LoginActivity.class);
    }

    @Test
    public void pausedPollDropsTheStateOfARequestUnderWay() {
        startAs("101", "1111");
        synchronized (server) {
            server.driver("101").balance = 77;
        }
        // Pausing right after the poll starts drops its reply, so the balance keeps 1250.50 from
        // the first state instead of 77.
        app.resumeBackgroundStateRetriever(); // sends a poll at once
        app.pauseBackgroundStateRetriever();
        device.run(2000);
        assertEquals(1250.50f, app.getStateManager().getDriverState().getBalance(), 0.001f);
    }

    @Test
    public void serviceRunsOnlyWhileTheAppIsInTheBackground() {
        startAs("101", "1111");
        String service = Driver42aService.class.getName();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        device.home();
        // Leaving for the home screen starts the service with one notification.
        assertTrue(waitFor(() -> device.services.containsKey(service)));
        assertEquals(1, shadowOf(notifications).size());

        device.returnToApp();
        // Coming back stops it.
        assertTrue(waitFor(() -> !device.services.containsKey(service)));
    }

    @Test
    public void installedForbiddenAppsAreReported() {
        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = "com.lexa.fakegps";
        shadowOf(app.getPackageManager()).installPackage(fakeGps);
        startAs("101", "1111");
        // Only installed forbidden packages are sent: the emulator package is not installed and is
        // not reported.
        assertTrue(waitFor(() -> server.driver("101").reportedForbiddenApps.contains("com.lexa.fakegps")));
        assertFalse(server.driver("101").reportedForbiddenApps.contains("com.rosteam.gpsemulator"));
    }
}
