/*
 * The first test puts driver 101 on line and places the GPS at order 1002's pickup, so the app
 * offers that order. Rejecting it, once confirmed, returns 1002 to the pool, and the next nearest
 * order, 1007, is offered and accepted. The acceptance shows on the server as status 4 with a
 * confirm time. The second test opens the offer screen with no login or driver state, and
 * rejecting there just finishes the activity.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.robolectric.Robolectric;

/** An order offered near the driver's GPS position is rejected, the next one accepted. */
public class OfferTest extends AppScenario {

    @Test
    public void offeredOrderIsRejectedThenAnotherAccepted() {
        synchronized (server) {
            // Setting the on-line status before startAs lets offers begin as soon as the app has
            // its first state.
            server.driver("101").status = 2;
        }
        startAs("101", "1111");
        Driver d = server.driver("101");
        device.gps(56.1262, 40.4105, 0); // at order 1002's pickup, within the 1 km auto-accept radius
        AcceptOrderActivity offer = await(AcceptOrderActivity.class);
        assertEquals("Привокзальная площадь, 1", text(offer, R.id.order_from_text));
        offer.findViewById(R.id.button_reject).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // The test waits for both the offer screen to leave and 1002 to be back in the pool.
        assertTrue(waitFor(() -> device.top() != offer && server.pool().stream().anyMatch(o -> o.id == 1002)));

        AcceptOrderActivity next = await(AcceptOrderActivity.class); // 1007, the next nearest
        assertEquals("ул. Вокзальная, 2", text(next, R.id.order_from_text));
        next.findViewById(R.id.button_10min).performClick();
        await(OrderActivity.class);
        // Accepting with the 10-minute button makes 1007 the driver's order, and the server status
        // becomes 4.
        assertEquals(4, d.status);
        assertEquals(1007, d.order.id);
        assertTrue(d.order.confirmTime > 0);
    }

    @Test
    public void rejectBeforeAnyStateLeavesTheOffer() {
        // The activity is built on its own with no driver state, so reject has nothing to send and
        // only finishes it.
        AcceptOrderActivity offer = Robolectric.buildActivity(AcceptOrderActivity.class).setup().get();
        offer.findViewById(R.id.button_reject).performClick();
        assertTrue(offer.isFinishing());
    }
}
