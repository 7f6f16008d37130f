/*
 * Puts driver 101 on order 1001 with the passenger already seated before the app starts, so
 * OrderActivity opens without any user action. The last pager tab lists orders near the
 * destination. Taking 1003 from that tab sets the server's nextOrder and shows the next-order
 * panel. Rejecting 1003 clears nextOrder, returns the order to the pool and brings the list back.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.quavilia.taxi42.stub.dispatch.Order;

/** On an order, the orders near its destination are listed, one is taken as next, then dropped. */
public class NextOrdersTest extends AppScenario {

    @Test
    public void nextOrderIsTakenAndDropped() {
        Driver d = server.driver("101");
        // The order leaves the pool and becomes the driver's current one; the confirm, client-wait
        // and sit times all set to now make it a trip with the passenger on board.
        synchronized (server) {
            Order o = server.model.poolOrder(1001);
            server.pool().remove(o);
            d.order = o;
            d.status = 15;
            o.confirmTime = o.clientWaitStart = o.sitTime = System.currentTimeMillis();
        }
        storeLogin("101", "1111");
        device.start(WAIT);
        OrderActivity order = await(OrderActivity.class);
        ViewPager pager = order.findViewById(R.id.pager);
        // The next-orders tab is the pager's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // the next-orders tab
        ListView list = order.findViewById(R.id.next_orders_list);
        // The list fills from the server only after the tab is shown, hence the wait.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0)); // near the destination
        assertEquals(1003, ((DistributedCall) list.getAdapter().getItem(0)).getId());

        list.performItemClick(null, 0, 0);
        await(TakeOrderActivity.class).findViewById(R.id.button_10min).performClick();
        // Both conditions must hold: the server has the next order, and the take screen has closed
        // back to the same OrderActivity.
        assertTrue(waitFor(() -> d.nextOrder != null && device.top() == order));
        assertEquals(1003, d.nextOrder.id);
        View panel = order.findViewById(R.id.next_order_info);
        assertTrue(waitFor(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals("ул. Горького, 85", text(order, R.id.next_order_info, R.id.order_from_text));

        order.findViewById(R.id.button_reject).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // Rejecting gives 1003 back to the pool as well as clearing nextOrder.
        assertTrue(waitFor(() -> d.nextOrder == null && server.model.poolOrder(1003) != null));
        assertTrue(waitFor(() -> panel.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE));
        assertNull(d.nextOrder);
    }

    /**
     * Looks the field up inside the given group, so a view with the same id elsewhere on the
     * screen is not read.
     */
    private static String text(OrderActivity a, int group, int id) {
        return ((android.widget.TextView) a.findViewById(group).findViewById(id)).getText().toString();
    }
}
