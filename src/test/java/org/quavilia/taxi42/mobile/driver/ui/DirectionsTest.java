/*
 * Drives the directions screen against the stub dispatch server. A new direction is checked field
 * by field and is stored but not selected while the driver is off line. Once the driver is free,
 * the direction is selected, deselected, edited and deleted. Each step reopens DirectionsActivity
 * from the screen on top, because selecting, deselecting and editing return to MainActivity while
 * deleting keeps the list open. Results are read in two places: the server's Driver record and a
 * DirectionsManager built afresh over Storage.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.Direction;
import org.quavilia.taxi42.mobile.driver.DirectionsManager;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Storage;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.robolectric.shadows.ShadowToast;

/** A list of destinations; one of them set for auto-dispatch (only while free) or cleared. */
public class DirectionsTest extends AppScenario {

    @Test
    public void keepSetAndClearDirections() {
        MainActivity main = startAs("101", "1111");
        // The server's record for this driver; its dirTown, dirStreet and dirHouse fields hold
        // what the app last sent as the selected direction.
        Driver d = server.driver("101");
        DirectionsActivity dirs = openDirections();

        // a new direction: the dialog refuses an empty town, street, house in turn
        dirs.findViewById(R.id.new_direction_button).performClick();
        Dialog dialog = awaitDialog();
        // The auto-select box starts ticked, so the apply that finally passes validation also
        // tries to select, and that attempt gives the off-line refusal.
        assertTrue(((CheckBox) dialog.findViewById(R.id.direction_auto_select_checkbox)).isChecked());
        // apply returns the toast that its click produced; the empty fields are refused in the
        // order town, street, house, so filling each one moves the refusal on to the next.
        assertEquals("Необходимо указать город", apply(dialog));
        ((EditText) dialog.findViewById(R.id.direction_town_edit)).setText("Владимир");
        assertEquals("Необходимо указать улицу", apply(dialog));
        ((EditText) dialog.findViewById(R.id.direction_street_edit)).setText("Гагарина");
        assertEquals("Необходимо указать дом", apply(dialog));
        ((EditText) dialog.findViewById(R.id.direction_house_edit)).setText("3");
        // kept, but not selected while off line
        assertTrue(apply(dialog).startsWith("Для выбора направления автораздачи необходимо быть на линии"));
        // The pause gives any request time to reach the server before the test checks that nothing
        // was selected there.
        device.run(500);
        assertNull(d.dirTown);
        // The refused selection still leaves the direction in the list.
        assertEquals(1, ((ListView) dirs.findViewById(R.id.directions_list)).getCount());
        dirs.onBackPressed();

        // Status 2 is the on-line state that MainTest reaches through the state dialog; it is
        // written under the server's lock because the stub server runs in parallel with the app.
        synchronized (server) {
            d.status = 2;
        }
        await(MainActivity.class);
        // The app learns of the new status only from the server, so the test waits for the local
        // state to report free before reopening the list.
        waitFor(() -> app.getStateManager().getDriverState().isFree());
        dirs = openDirections();
        assertEquals(View.GONE, row(dirs, 0).findViewById(R.id.checked_container).getVisibility());
        // With nothing selected, the item menu hides its deselect entry.
        Dialog menu = itemMenu(dirs, 0);
        assertEquals(View.GONE, menu.findViewById(R.id.direction_ops_deselect_container).getVisibility());
        menu.findViewById(R.id.direction_ops_select_container).performClick();
        main = await(MainActivity.class);
        assertEquals("Владимир Гагарина 3", d.dirTown + " " + d.dirStreet + " " + d.dirHouse);
        assertEquals(View.VISIBLE, main.findViewById(R.id.directions_notification).getVisibility());

        // the state brings the direction back: the list shows it ticked; deselecting clears it
        dirs = openDirections();
        // row inflates a fresh view from the adapter, so the header is "street, house" and the
        // text is the town, both taken from the stored direction.
        View row = row(dirs, 0);
        assertEquals("Гагарина, 3", ((TextView) row.findViewById(R.id.header)).getText().toString());
        assertEquals("Владимир", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.checked_container).getVisibility());
        itemMenu(dirs, 0).findViewById(R.id.direction_ops_deselect_container).performClick();
        main = await(MainActivity.class);
        assertNull(d.dirTown);
        assertEquals(View.GONE, main.findViewById(R.id.directions_notification).getVisibility());

        // edit, selected again at once
        dirs = openDirections();
        itemMenu(dirs, 0).findViewById(R.id.direction_ops_edit).performClick();
        dialog = awaitDialog();
        assertEquals("3", ((EditText) dialog.findViewById(R.id.direction_house_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.direction_house_edit)).setText("5");
        ((CheckBox) dialog.findViewById(R.id.direction_auto_select_checkbox)).setChecked(true);
        dialog.findViewById(R.id.apply_direction_button).performClick();
        main = await(MainActivity.class);
        assertEquals("5", d.dirHouse);
        // stored() reads from storage rather than the running screen, so this proves the edit was
        // saved over the one entry.
        assertEquals(new Direction("Владимир", "Гагарина", "5"), stored().getDirections().get(0));

        // deleting the selected direction clears it on the server; the screen stays
        dirs = openDirections();
        itemMenu(dirs, 0).findViewById(R.id.direction_ops_delete).performClick();
        awaitDialog().findViewById(R.id.yes_button).performClick();
        // waitFor's result is asserted, so a delete that never reaches the server fails here
        // instead of hanging.
        assertTrue(waitFor(() -> d.dirTown == null));
        device.run(500);
        // Unlike select and deselect, deleting leaves DirectionsActivity on top.
        assertEquals(dirs, device.top());
        assertEquals(0, ((ListView) dirs.findViewById(R.id.directions_list)).getAdapter().getCount());
        assertTrue(stored().getDirections().isEmpty());
    }

    /**
     * Clicks directions_button on whatever activity is on top, so the caller must be on
     * MainActivity; the 300 ms run gives the list time to fill.
     */
    private DirectionsActivity openDirections() {
        device.top().findViewById(R.id.directions_button).performClick();
        DirectionsActivity dirs = await(DirectionsActivity.class);
        device.run(300);
        return dirs;
    }

    /** Clicks apply and returns the toast it shows. */
    private static String apply(Dialog dialog) {
        // Clearing the toast record first keeps an earlier message from being returned for this
        // click.
        ShadowToast.reset();
        dialog.findViewById(R.id.apply_direction_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static View row(DirectionsActivity dirs, int i) {
        ListView list = dirs.findViewById(R.id.directions_list);
        // Passing a null convertView makes the adapter build a new row view from its current data.
        return list.getAdapter().getView(i, null, list);
    }

    private Dialog itemMenu(DirectionsActivity dirs, int i) {
        ListView list = dirs.findViewById(R.id.directions_list);
        // Clicks the row at position i, with i as the id as well, and returns the menu dialog that
        // the click opens.
        list.performItemClick(row(dirs, i), i, i);
        return awaitDialog();
    }

    /** The directions as a new start of the app reads them. */
    private DirectionsManager stored() {
        // A new manager over a new Storage sees only what was persisted, not the state held by the
        // running activities.
        return new DirectionsManager(new Storage(app));
    }
}
