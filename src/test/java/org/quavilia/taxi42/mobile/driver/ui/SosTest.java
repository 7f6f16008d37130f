/*
 * A fake media info provider records every sound the app prepares. Driver 105's SOS is cleared
 * first, so the other-SOS button starts invisible. Raising 105's SOS shows the button, plays the
 * sos sound and lists one entry on SosesActivity. After that SOS is cleared and the app leaves and
 * returns, the list is empty. Then, with driver 101 on an order, the SOS button on OrderActivity
 * ignores a single tap, raises an SOS on a double tap and cancels it on one more tap.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Another driver's SOS shows and sounds; one's own is raised by a double tap and cancelled by a tap. */
public class SosTest extends AppScenario {

    @Test
    public void otherSosIsSeenAndOwnSosRaisedAndCancelled() {
        List<DataSource> played = new ArrayList<>();
        // The provider runs for each data source the app sets and answers with a duration of 300
        // ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        synchronized (server) {
            server.driver("105").sos = false;
            server.model.otherSos.clear();
        }
        MainActivity main = startAs("101", "1111");
        View otherSos = main.findViewById(R.id.other_sos_button);
        assertTrue(waitFor(() -> otherSos.getVisibility() == View.INVISIBLE));
        // Earlier sounds are dropped, so only those played after 105's SOS count.
        played.clear();
        synchronized (server) {
            server.driver("105").sos = true;
        }
        assertTrue(waitFor(() -> otherSos.getVisibility() == View.VISIBLE));
        // The expected source is the android.resource URI built from the package name and the raw
        // sos id.
        assertTrue(played.contains(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sos)));
        otherSos.performClick();
        SosesActivity soses = await(SosesActivity.class);
        ListView list = soses.findViewById(R.id.soses_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("Позывной 105: SOS, Соборная площадь", String.valueOf(list.getAdapter().getItem(0)));
        synchronized (server) {
            server.driver("105").sos = false;
        }
        device.home();
        device.returnToApp(); // the list is asked for anew
        // The adapter may be null or empty after the new request, and either shows that the
        // cleared SOS is gone.
        assertTrue(waitFor(() -> list.getAdapter() == null || list.getAdapter().getCount() == 0));

        // onOrder gives driver 101 order 1002 with status 4 and returns the server's record for
        // the driver.
        Driver d = WorkOrderTest.onOrder(this, 1002, 4); // the dispatcher gives an order: OrderActivity
        OrderActivity order = await(OrderActivity.class);
        View sos = order.findViewById(R.id.sos_button);
        sos.performClick(); // a lone tap is forgotten
        // After 1.5 s, the single tap has still set no SOS on the server.
        device.run(1500);
        assertFalse(d.sos);
        sos.performClick();
        sos.performClick();
        // Two taps in a row set both the server flag and the local my-99 state.
        assertTrue(waitFor(() -> d.sos && app.getStateManager().getDriverState().isMy99()));
        sos.performClick();
        // One tap while the SOS is active cancels it on the server.
        assertTrue(waitFor(() -> !d.sos));
    }
}
