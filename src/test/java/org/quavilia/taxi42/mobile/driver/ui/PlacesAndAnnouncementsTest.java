/*
 * The places test counts cars at each stand from the driver records on the stub server. When those
 * records change under the lock, the open list updates without being reopened. The announcements
 * test checks that the badge shows 2 and the list holds 3 entries. The second entry's sender, date
 * and text must match the server record, and returning to main hides the badge. Rows are read
 * through the adapter's getView, not from the views on screen.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.DispatchModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The cars at each stand; the dispatcher's announcements. */
public class PlacesAndAnnouncementsTest extends AppScenario {

    @Test
    public void placesShowCarsCountedFromDriversEveryFiveSeconds() {
        startAs("101", "1111").findViewById(R.id.places_button).performClick();
        PlacesActivity places = await(PlacesActivity.class);
        // 102 free at the station, 105 paused on Cathedral square, 104 blocked, 101 off line
        assertTrue(waitFor(() -> count(places) == 5));
        assertEquals("ВОКЗАЛ 1", row(places, 0));
        assertEquals("СОБОРНАЯ ПЛОЩАДЬ 1", row(places, 1));
        assertEquals("ДОБРОСЕЛЬСКАЯ 0", row(places, 2));
        // 102 going off line empties the station, and 101 going on line at place 3 fills the third
        // row.
        synchronized (server) {
            server.driver("102").status = 1;
            server.driver("101").status = 2;
            server.driver("101").place = 3;
        }
        assertTrue(waitFor(() -> row(places, 0).equals("ВОКЗАЛ 0")));
        // This row is checked without a further wait because it comes from the same update as row
        // 0.
        assertEquals("ДОБРОСЕЛЬСКАЯ 1", row(places, 2));
    }

    @Test
    public void announcementsReadClearTheBadge() {
        MainActivity main = startAs("101", "1111");
        assertEquals(View.VISIBLE, main.findViewById(R.id.announcements_notification).getVisibility());
        assertEquals("2", text(main, R.id.announcements_notification_text));

        main.findViewById(R.id.announcements_button).performClick();
        AnnouncementsActivity list = await(AnnouncementsActivity.class);
        // The list holds three announcements while the badge showed two.
        assertTrue(waitFor(() -> count(list) == 3));
        ListView lv = list.findViewById(R.id.announcements_list);
        View second = lv.getAdapter().getView(1, null, lv);
        DispatchModel.Announcement a = server.driver("101").announcements.get(1);
        assertEquals("Старший смены", text(second, R.id.ann_sender));
        // The expected date uses the same pattern and the default time zone applied to the
        // server's timestamp.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(a.dt)), text(second, R.id.ann_date));
        assertEquals(a.text, text(second, R.id.ann_message));

        list.onBackPressed();
        await(MainActivity.class);
        // Leaving the list makes the badge disappear.
        assertTrue(waitFor(() -> main.findViewById(R.id.announcements_notification).getVisibility() == View.GONE));
    }

    private static int count(Activity a) {
        ListView lv = a.findViewById(a instanceof PlacesActivity ? R.id.places_list : R.id.announcements_list);
        // The adapter is null until the first data arrives; returning 0 lets waitFor poll from the
        // moment the screen opens.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static String row(PlacesActivity places, int i) {
        ListView lv = places.findViewById(R.id.places_list);
        View v = lv.getAdapter().getView(i, null, lv);
        // Joins the stand name and the car count with a space, as in "ВОКЗАЛ 1".
        return text(v, R.id.place_text) + " " + text(v, R.id.cars_count_text);
    }

    private static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
