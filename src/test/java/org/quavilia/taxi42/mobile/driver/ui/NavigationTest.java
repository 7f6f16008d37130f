package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.quavilia.taxi42.stub.dispatch.Order;

import java.util.Locale;

/** From the order's address, a navigation app that the server lists opens with the route. */
public class NavigationTest extends AppScenario {

    @Test
    public void orderAddressOpensListedNavigationApp() {
        // the device has Yandex Navigator and 2GIS, not Google Maps
        for (String pkg : new String[]{"ru.yandex.yandexnavi", "ru.dublgis.dgismobile"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        startAs("101", "1111");
        synchronized (server) {
            Driver d = server.driver("101");
            Order o = server.model.poolOrder(1002);
            server.pool().remove(o);
            o.confirmTime = System.currentTimeMillis();
            d.order = o;
            d.status = 4;
        }
        OrderActivity order = await(OrderActivity.class);

        // on the way to the client the route leads to the pickup address
        ListView methods = openMethods(order);
        assertEquals(3, methods.getAdapter().getCount());
        assertEquals("Яндекс Навигатор", row(methods, 0).getText().toString());
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("fa")); // Persian digits
        Intent nav = click(row(methods, 0));
        Locale.setDefault(locale);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("ru.yandex.yandexnavi", nav.getPackage());
        assertEquals("yandexnavi://build_route_on_map?lat_from=0&lon_from=0&lat_to=56.1262&lon_to=40.4105", nav.getDataString());

        // with the passenger in, to the destination
        synchronized (server) {
            server.driver("101").status = 15;
        }
        assertTrue(waitFor(() -> app.getStateManager().getDriverState().getState() == 15));
        assertEquals("dgis://2gis.ru/routeSearch/rsType/car/from/0,0/to/40.377,56.144",
                click(row(openMethods(order), 1)).getDataString());

        // an app that is not installed: its store page
        assertEquals("market://details?id=com.google.android.apps.maps", click(row(openMethods(order), 2)).getDataString());
    }

    private ListView openMethods(OrderActivity order) {
        order.findViewById(R.id.o_order_info).performClick();
        Dialog dialog = awaitDialog();
        return dialog.findViewById(R.id.navigation_methods_list);
    }

    private static TextView row(ListView list, int i) {
        return (TextView) list.getAdapter().getView(i, null, list);
    }

    /** Clicks a method and returns the intent that left the app. */
    private Intent click(TextView method) {
        int before = device.external.size();
        method.performClick();
        assertTrue(waitFor(() -> device.external.size() > before));
        return device.external.get(device.external.size() - 1);
    }
}
