/*
 * Puts driver 101 on a pool order directly in the server's data. It then starts the app with a
 * stored login so that OrderActivity opens. The order is worked by tapping the screen's action
 * buttons, most of which are confirmed in a yes/no dialog. After each action the test waits until
 * the server's driver or order record shows the result. TaximeterTest also uses the static
 * onOrder, button and confirmIn.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.quavilia.taxi42.stub.dispatch.Order;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Working an order through OrderActivity's actions. */
public class WorkOrderTest extends AppScenario {

    @Test
    public void arrivedCallRequestSitAddonsTaximeterAndReceipt() {
        // With status 4, onOrder leaves the client-wait start unset, so the "arrived" step below
        // is what sets it.
        Driver d = onOrder(1002, 4); // fixed price 250
        synchronized (server) {
            d.lastOrder = new Order(); // an earlier finished trip, for the receipt
            d.lastOrder.id = 999;
        }
        OrderActivity order = startOnOrder();

        assertEquals(0xFF212121, button(order, "Соединить с клиентом").getCurrentTextColor());
        confirm(button(order, "Соединить с клиентом"));
        assertTrue(waitFor(() -> d.order.clientCalls == 1));
        confirm(button(order, "Подъехал"));
        assertTrue(waitFor(() -> d.status == 5));
        assertTrue(d.order.clientWaitStart > 0);
        confirm(button(order, "Посадка"));
        // The add-ons button is awaited as well, because the steps below press it.
        assertTrue(waitFor(() -> d.status == 15 && button(order, "Дополнительные услуги") != null));
        assertTrue(d.order.sitTime > 0);

        button(order, "Запрос в диспетчерскую").performClick();
        Dialog request = awaitDialog();
        ShadowToast.reset();
        request.findViewById(R.id.dreq_button_apply).performClick(); // nothing chosen
        assertEquals("Необходимо выбрать один из вариантов запроса", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) request.findViewById(R.id.dreq_rg)).check(1);
        confirm(request.findViewById(R.id.dreq_button_apply));
        // The server's requests must hold an entry equal to "2:", which is request id 2 with an
        // empty remark.
        assertTrue(waitFor(() -> d.requests.contains("2:")));

        button(order, "Дополнительные услуги").performClick();
        Dialog addons = awaitDialog();
        ListView items = addons.findViewById(R.id.opad_items_list);
        // Robolectric builds the list's child views here, so getChildAt works without a layout
        // pass.
        shadowOf(items).populateItems();
        ((CheckBox) items.getChildAt(1).findViewById(R.id.opa_name)).setChecked(true); // luggage
        addons.findViewById(R.id.opad_button_apply).performClick();
        // The luggage item checked at position 1 is expected to arrive as add-on id 2.
        assertTrue(waitFor(() -> d.order.addons.contains(2)));

        confirm(button(order, "Переключиться на таксометр"));
        // Switching to the taximeter clears the fixed price to -1 and removes this button from the
        // actions.
        assertTrue(waitFor(() -> d.order.price == -1 && button(order, "Переключиться на таксометр") == null));

        confirm(button(order, "Запрос чека (последний зав. заказ)"));
        assertTrue(waitFor(() -> d.receipts == 1));
    }

    @Test
    public void orderIsTakenOffOnlyWhenTheClientMissed() {
        Driver d = onOrder(1002, 5);
        OrderActivity order = startOnOrder();
        // While the order is in status 5, no take-off button is shown.
        assertNull(button(order, "Снять заказ"));
        synchronized (server) {
            d.status = 13; // the dispatcher: client not available
        }
        assertTrue(waitFor(() -> button(order, "Снять заказ") != null));
        confirm(button(order, "Снять заказ"));
        // Taking the order off returns the driver to status 2 with no order, counts one cancelled
        // trip and goes back to MainActivity.
        assertTrue(waitFor(() -> d.status == 2 && d.order == null));
        assertEquals(1, d.tripsCancelled);
        await(MainActivity.class);
    }

    /**
     * Moves pool order id to driver 101 under the server's lock, as if the driver had taken it.
     * The confirm time is set to now, and the client-wait start is set too unless the status is 4,
     * the one status that has no waiting client yet.
     */
    static Driver onOrder(AppScenario s, int id, int status) {
        Driver d = s.server.driver("101");
        synchronized (s.server) {
            Order o = s.server.model.poolOrder(id);
            s.server.pool().remove(o);
            d.order = o;
            d.status = status;
            long now = System.currentTimeMillis();
            o.confirmTime = now;
            if (status != 4) {
                o.clientWaitStart = now;
            }
        }
        return d;
    }

    private Driver onOrder(int id, int status) {
        return onOrder(this, id, status);
    }

    private OrderActivity startOnOrder() {
        storeLogin("101", "1111");
        device.start(WAIT);
        return await(OrderActivity.class);
    }

    /** The action button with this text, or null. */
    static Button button(OrderActivity order, String text) {
        // Only direct children of action_buttons are searched, with an exact text match. Returning
        // null lets callers assert that a button is absent.
        ViewGroup actions = order.findViewById(R.id.action_buttons);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View v = actions.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        return null;
    }

    /** Taps the view and confirms the dialog it opens. */
    void confirm(View v) {
        confirmIn(this, v);
    }

    /**
     * Static so that TaximeterTest can confirm through its own scenario. A null view fails at
     * once, which is how a missing button shows up.
     */
    static void confirmIn(AppScenario s, View v) {
        assertNotNull(v);
        v.performClick();
        s.awaitDialog().findViewById(R.id.yes_button).performClick();
    }
}
