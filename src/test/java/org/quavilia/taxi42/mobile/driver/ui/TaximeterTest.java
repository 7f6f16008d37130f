package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.robolectric.shadows.ShadowDialog;

/** GPS fixes move the taximeter; the returning distance corrects the fare; eo ends the order. */
public class TaximeterTest extends AppScenario {

    @Test
    public void fareFromGpsFixesReturningDistanceAndEndOfOrder() {
        Driver d = WorkOrderTest.onOrder(this, 1001, 5); // taximeter order, child seat add-on
        storeLogin("101", "1111");
        device.start(WAIT);
        OrderActivity order = await(OrderActivity.class);
        double lat = 56.1285, lon = 40.4030;
        device.gps(lat, lon, 0);
        device.run(1000); // the GPS reports at most every 300 ms
        WorkOrderTest.confirmIn(this, WorkOrderTest.button(order, "Посадка"));
        assertTrue(waitFor(() -> d.status == 15 && app.hasActiveTaximeter()));

        device.gps(lat, lon + 0.0002, 25); // moving off: the tick that ends a stop adds no distance
        device.run(3000);
        for (int i = 1; i <= 10; i++) { // east at 25 m/s, about 1.9 km a step: 18.6 km
            device.gps(lat, lon + 0.03 * i, 25);
            device.run(1100);
        }
        for (int i = 0; i < 20; i++) { // standing past the 15 s buffer
            device.gps(lat, lon + 0.3, 0);
            device.run(1000);
        }
        assertTrue(waitFor(() -> d.tripStand >= 15 && d.tripDistance > 18.5));
        assertEquals(18.6, d.tripDistance, 0.1); // the poll's distance, stand and price
        String fare = text(order, R.id.result_price_text);
        assertTrue(waitFor(() -> d.tripPrice != null && money(d.tripPrice) == money(fare)));

        Dialog corrected = complete(order); // 20 km from the nearest stand: grdist gives the way back
        assertTrue(text(corrected, R.id.dialog_text).contains("скорректирована"));
        corrected.findViewById(R.id.ok_button).performClick();
        String newFare = text(order, R.id.result_price_text);
        assertTrue(money(newFare) > money(fare));

        complete(order);
        await(MainActivity.class);
        assertEquals(2, d.status);
        assertEquals(money(newFare), d.lastOrder.finalPrice, 0);
        assertTrue(d.lastOrder.finalDistance > d.tripDistance + 15);
        assertEquals(1250.50 - d.lastOrder.commission, d.balance, 0.001);
        assertEquals(Math.round(d.lastOrder.finalPrice * 10) / 100.0, d.lastOrder.commission, 0.001);
    }

    private Dialog complete(OrderActivity order) {
        WorkOrderTest.button(order, "Завершить заказ").performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        waitFor(() -> device.top() != order || isDropOff(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean isDropOff(Dialog dialog) {
        return dialog.isShowing() && dialog.findViewById(R.id.dialog_header) != null && text(dialog, R.id.dialog_header).equals("Высадка");
    }

    private static double money(String text) {
        return Double.parseDouble(text.replace(',', '.').replaceAll("[^0-9.]", ""));
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
