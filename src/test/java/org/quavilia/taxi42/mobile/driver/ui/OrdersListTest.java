/*
 * Driver 101 is paused, so on line but offered nothing, and the GPS is at the station; the orders
 * screen is opened from main. Pager tabs 0 to 4 are read in turn: all orders, near, far, advance
 * and reserved. An advance order is reserved, then rejected back into the pool. Then 1002 is taken
 * from the all tab and becomes the driver's order with status 4. Every list read goes through
 * ids(), which switches the tab and waits for the expected count.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;

import java.util.ArrayList;
import java.util.List;

/** The order tabs by their rules, reserving an advance order, dropping it, taking one. */
public class OrdersListTest extends AppScenario {

    @Test
    public void tabsListThePoolAndOrdersAreTakenOrDropped() {
        synchronized (server) {
            server.driver("101").status = 7; // paused: on line, but offered nothing
        }
        MainActivity main = startAs("101", "1111");
        Driver d = server.driver("101");
        device.gps(56.1266, 40.4101, 0); // at the station
        main.findViewById(R.id.orders_button).performClick();
        OrdersActivity orders = await(OrdersActivity.class);

        assertEquals(7, ids(orders, 0, R.id.all_orders_list, 7).size());
        // The near tab holds orders within 5 km sorted nearest first, so this order follows from
        // the stub model's coordinates and the GPS fix.
        List<Integer> near = ids(orders, 1, R.id.near_orders_list, 6); // within 5 km, nearest first
        assertEquals(List.of(1002, 1007, 1001, 1004, 1003, 1006), near);
        // Only 1003 lies beyond 100 km of the station.
        assertEquals(List.of(1003), ids(orders, 2, R.id.for_orders_list, 1)); // beyond 100 km
        assertEquals(List.of(1004), ids(orders, 3, R.id.adv_orders_list, 1));

        // 1004 is the only advance order, so it sits at position 0.
        click(orders, R.id.adv_orders_list, 0); // taking an advance order reserves it
        TakeOrderActivity take = await(TakeOrderActivity.class);
        take.findViewById(R.id.button_10min).performClick();
        // The wait needs both one reservation on the server and the take screen closed back to the
        // orders list.
        assertTrue(waitFor(() -> d.reserved.size() == 1 && device.top() == orders));
        assertEquals(List.of(1004), ids(orders, 4, R.id.rsv_orders_list, 1));

        click(orders, R.id.rsv_orders_list, 0);
        TakeOrderActivity reserved = await(TakeOrderActivity.class);
        reserved.findViewById(R.id.button_reject).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // Rejecting a reserved order, once confirmed, empties the reservations and puts 1004 back
        // into the pool.
        assertTrue(waitFor(() -> d.reserved.isEmpty() && server.pool().stream().anyMatch(o -> o.id == 1004)));

        ids(orders, 0, R.id.all_orders_list, 7);
        // 1002's position in the all tab is looked up rather than assumed, since that tab is not
        // ordered by distance.
        click(orders, R.id.all_orders_list, ids(orders, 0, R.id.all_orders_list, 7).indexOf(1002));
        await(TakeOrderActivity.class).findViewById(R.id.button_10min).performClick();
        await(OrderActivity.class);
        // Taking a pool order makes it the current order with status 4.
        assertEquals(4, d.status);
        assertEquals(1002, d.order.id);
    }

    /** Shows the tab and waits until its list holds the given number of orders. */
    private List<Integer> ids(OrdersActivity orders, int tab, int listId, int count) {
        ((ViewPager) orders.findViewById(R.id.pager)).setCurrentItem(tab);
        // waitFor's result is not checked here, so a wrong count shows up later in the caller's
        // assert on the returned ids.
        ListView list = orders.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == count);
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            res.add(((DistributedCall) list.getAdapter().getItem(i)).getId());
        }
        return res;
    }

    private static void click(OrdersActivity orders, int listId, int position) {
        ListView list = orders.findViewById(listId);
        // The click passes a null view and id 0, so only the position picks the order.
        list.performItemClick(null, position, 0);
    }
}
