/*
 * Checks that the main screen mirrors the stub server. The header shows the call name, the
 * balances and the state text, and badges show the counts of announcements and reserved orders.
 * The state dialog, opened from the state column, changes the driver's status on the server. That
 * status is then read back into the header text. Server data is changed under the server lock and
 * before startAs, so the first state the app receives already holds it.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;

/** The main menu's status header and badges, and the state dialog. */
public class MainTest extends AppScenario {

    @Test
    public void headerAndBadgesShowTheServersState() {
        synchronized (server) {
            // Reserving pool order 1004 for driver 101 before login is what makes the orders badge
            // read 1.
            server.driver("101").reserved.add(server.model.poolOrder(1004));
        }
        MainActivity main = startAs("101", "1111");
        assertEquals("101", text(main, R.id.call_name_text));
        assertEquals("1250.50", text(main, R.id.balance_text));
        assertEquals("300.00", text(main, R.id.bonus_balance));
        assertEquals("Не на смене", text(main, R.id.state_text));
        assertEquals("2", text(main, R.id.announcements_notification_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.announcements_notification).getVisibility());
        assertEquals("1", text(main, R.id.orders_notification_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.orders_notification).getVisibility());
    }

    /**
     * Opens the state dialog from the state column and clicks the row with the given view id.
     */
    private void choose(MainActivity main, int row) {
        main.findViewById(R.id.state_column).performClick();
        Dialog dialog = awaitDialog();
        dialog.findViewById(row).performClick();
    }

    @Test
    public void stateDialogTakesTheDriverOnLinePausesAndOffLine() {
        MainActivity main = startAs("101", "1111");

        choose(main, R.id.state_on_row);
        // The status change goes through the server, so the test waits for the header text; on
        // line maps to status 2, paused to 7 and off line to 1.
        waitFor(() -> "Готов к заказам".equals(text(main, R.id.state_text)));
        assertEquals(2, server.driver("101").status);
        // The place name is shown only once the driver is on line.
        assertEquals(View.VISIBLE, main.findViewById(R.id.place_name_text).getVisibility());
        assertEquals("Вокзал, 1км.", text(main, R.id.place_name_text));

        choose(main, R.id.state_paused_row);
        waitFor(() -> "Не назначать".equals(text(main, R.id.state_text)));
        assertEquals(7, server.driver("101").status);

        choose(main, R.id.state_off_row);
        waitFor(() -> "Не на смене".equals(text(main, R.id.state_text)));
        assertEquals(1, server.driver("101").status);
    }

    @Test
    public void cargoDriversStateRowKeepsTheStoredRadius() {
        MainActivity main = startAs("103", "3333"); // cargo: the radius is hidden
        choose(main, R.id.state_on_row);
        waitFor(() -> server.driver("103").status == 2);
        // Driver 103 never sees the radius control, so the stored auto-accept distance keeps its
        // value of 1 after going on line; 1e-6 is the float tolerance.
        assertEquals(1f, app.getSettingsManager().getSettings().getAutoAcceptDistance(), 1e-6);
    }
}
