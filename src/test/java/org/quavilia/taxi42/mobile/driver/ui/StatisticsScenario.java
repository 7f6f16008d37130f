package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.quavilia.taxi42.mobile.driver.R;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A driver on the statistics screen: its rows, their operation buttons and the dialogs these open. */
abstract class StatisticsScenario extends AppScenario {

    protected StatisticsActivity openStatistics(String callName, String password) {
        startAs(callName, password).findViewById(R.id.statistics_button).performClick();
        StatisticsActivity stats = await(StatisticsActivity.class);
        assertTrue("statistics listed", waitFor(() -> row(stats, "Баланс") != null));
        return stats;
    }

    /** The text of the row with this header as the list shows it now, or null. */
    protected static String row(StatisticsActivity stats, String header) {
        View v = rowView(stats, header);
        return v == null ? null : ((TextView) v.findViewById(R.id.text)).getText().toString();
    }

    private static View rowView(StatisticsActivity stats, String header) {
        ListView list = stats.findViewById(R.id.stats_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (header.equals(((TextView) v.findViewById(R.id.header)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the row shows the text (the list reloads after the screen's commands). */
    protected void awaitRow(StatisticsActivity stats, String header, String text) {
        waitFor(() -> text.equals(row(stats, header)));
        org.junit.Assert.assertEquals(header, text, row(stats, header));
    }

    /** Presses the row's operation button, which must be shown. */
    protected void operations(StatisticsActivity stats, String header) {
        View v = rowView(stats, header);
        assertNotNull(header, v);
        assertTrue(header + " has operations", v.findViewById(R.id.ops).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.ops_button).performClick();
    }

    /** Clicks a view of the dialog on screen and returns the dialog shown next. */
    protected Dialog choose(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The toast the click shows, at once or when the server answers. */
    protected String toastOf(View button) {
        ShadowToast.reset();
        button.performClick();
        return awaitToast();
    }

    /** Confirms the yes/no dialog on screen. */
    protected void yes() {
        Dialog dialog = awaitDialog();
        assertNotNull(dialog.findViewById(R.id.yes_button));
        dialog.findViewById(R.id.yes_button).performClick();
    }
}
