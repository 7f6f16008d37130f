/*
 * Runs the real taximeter under Robolectric, feeding it one GPS position and one second of
 * main-looper time per tick while the TimeUtils shift moves server time, then reads the
 * accumulated wait from its trip info.
 */
package org.quavilia.taxi42.mobile.driver.taximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.mobile.driver.Driver42a;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;
import org.quavilia.taxi42.stub.host.Device;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The taximeter's stand rules: the 15 s stand buffer, the manual stand of a fixed price, the pause. Server time moves 1 s a tick. */
@RunWith(RobolectricTestRunner.class)
public class TaximeterRulesTest {
    private final Driver42a app = (Driver42a) RuntimeEnvironment.getApplication();
    private final Device device = new Device(null);
    private TaximeterManager taximeter;
    private long shift;
    private double lat = 56.13;
    private double lon = 40.40;

    @Before
    public void sit() {
        // Location permissions are granted before reinit so the provider can take the device's
        // positions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        app.getLocationProvider().reinit(app);
        taximeter = app.taximeterManager();
        // The time shift is static, so it is zeroed before and after each test.
        TimeUtils.applyTimeShift(0);
    }

    @After
    public void clockBack() {
        TimeUtils.applyTimeShift(0);
    }

    private void start(int price) {
        DriverState state = new DriverState(15);
        state.setLight(true);
        // Price -1 starts a metered trip and 250 a fixed-price one, which manualStandMode confirms
        // below.
        state.setPrice(price);
        state.setOrderId(1);
        state.setTime(TimeUtils.serverTimeMillis());
        state.setTaximeterParams(new TaximeterParams(60, 2, 180, 5, 6, 18, null, 0, 0, 300, 15));
        device.gps(lat, lon, 0);
        taximeter.processStateChange(null, state);
    }

    /** Ticks of one second, with a GPS fix each: standing (0 m/s), slow (2 m/s) or fast (20 m/s). */
    private int ticks(int n, float speed) {
        for (int i = 0; i < n; i++) {
            // 0.016° of longitude is about 1 km at latitude 56, so a tick moves about as many
            // metres as the speed: 20 m at 20 m/s.
            lon += speed / 1000.0 * 0.016;
            device.gps(lat, lon, speed);
            // Each tick moves the shift another 1000 ms and idles the looper one second so the
            // taximeter's timers run.
            TimeUtils.applyTimeShift(shift -= 1000);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        return taximeter.getTripInfo().getWait();
    }

    @Test
    public void standShorterThanTheBufferIsFreeLongerIsChargedWhole() {
        start(-1);
        int w = ticks(3, 20);
        // 10 s of standing stays under the 15 s buffer and adds nothing.
        assertEquals(w, ticks(10, 0));
        // The move ends that stand, so it is never charged.
        assertEquals(w, ticks(1, 20));
        int d = taximeter.getTripInfo().getDistance();
        ticks(2, 20);
        assertTrue(taximeter.getTripInfo().getDistance() > d);
        w = taximeter.getTripInfo().getWait();
        // 20 s of standing passes the buffer, and all 20 s are charged, with 1 s of slack.
        assertEquals(w + 20, ticks(20, 0), 1);
    }

    @Test
    public void aFastMoveSouthOfTheEquatorIsNoStand() {
        lat = -33.9;
        start(-1);
        int w = ticks(3, 20);
        // At latitude -33.9 a degree of longitude is longer, so each tick moves about 30 m and
        // still counts as a move.
        assertEquals(w, ticks(20, 20));
    }

    @Test
    public void manualStandOfAFixedPriceCountsOnlyBetweenStartAndStop() {
        start(250);
        assertTrue(taximeter.manualStandMode());
        int w = ticks(5, 0);
        assertEquals(w, ticks(5, 0)); // no automatic stand
        taximeter.startStand();
        // Between startStand and stopStand every second of standing counts.
        assertEquals(w + 10, ticks(10, 0), 1);
        w = ticks(1, 2); // a slow move neither charges nor closes it
        assertTrue(taximeter.inStandingMode());
        taximeter.stopStand();
        // After stopStand, standing is free again.
        assertEquals(w, ticks(5, 0));
    }

    @Test
    public void pauseStopsTheStandUntilAFastMove() {
        start(-1);
        ticks(2, 20);
        taximeter.pause();
        int w = taximeter.getTripInfo().getWait();
        // While paused, 20 s of standing add nothing.
        assertEquals(w, ticks(20, 0));
        assertTrue(taximeter.paused());
        ticks(1, 20);
        // One fast tick ends the pause, after which standing is charged again.
        assertFalse(taximeter.paused());
        assertEquals(w + 20, ticks(20, 0), 1);
    }
}
