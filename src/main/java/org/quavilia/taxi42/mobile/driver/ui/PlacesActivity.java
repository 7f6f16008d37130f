/*
 * Polls the server for car counts per place every few seconds while the activity is started and
 * shows them as a list of place names with counts. The runnable task sends the request, and the
 * success or error callback schedules the next run, so only one request cycle is ever pending. The
 * first request after each start shows a wait message. After the first classifier reply the
 * polling turns silent. Stopping the activity removes the pending task, which ends the loop.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.commands.SimpleClassifierResponse;

public class PlacesActivity extends StatusableActivity {
    /**
     * Backing list of the list adapter, created together with the adapter in setPlaces and
     * refilled in place on every reply.
     */
    List<Map<String, String>> data = null;

    /**
     * Delay in milliseconds between the end of one count request and the next.
     */
    public static final long COUNTS_PERIOD = 5000;
    /**
     * False until the first classifier reply after a start. While true, requests go out without a
     * wait message and errors are not shown again.
     */
    private boolean silentMode = false;

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // If another command is still running, this run is skipped and retried after 6000 ms
            // (5000 + 1000) instead of queuing a second request.
            if (commander().inProgress()) {
                handler().postDelayed(task, COUNTS_PERIOD + 1000);
                return;
            }

            commander().getCarCounts(silentMode ? null : "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma_places);
    }

    @Override
    protected void onActivityStarted() {
        super.onActivityStarted();
        // Each start shows the wait message and any error once more before polling goes quiet
        // again.
        silentMode = false;
    }

    @Override
    protected void onActivityStartedAsync() {
        task.run();
    }

    @Override
    protected void onActivityStopped() {
        super.onActivityStopped();
        // Removing the pending runnable is what stops the polling loop; without it the task would
        // keep requesting counts after the activity stops.
        handler().removeCallbacks(task);
    }

    @Override
    protected void commandError(Response response) {
        // Only the first classifier error after a start is reported. Polling continues on the
        // normal period either way, so a failing server is retried every 5 s.
        if (response instanceof SimpleClassifierResponse) {
            if (!silentMode) {
                super.commandError(response);
                silentMode = true;
            }

            handler().postDelayed(task, COUNTS_PERIOD);
        } else {
            super.commandError(response);
        }
    }

    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);

        if (response instanceof SimpleClassifierResponse) {
            // The first successful reply also switches to silent mode, so later polls show no wait
            // dialog.
            if (!silentMode)
                silentMode = true;

            setPlaces(((SimpleClassifierResponse) response).getClassifier());

            handler().postDelayed(task, COUNTS_PERIOD);
        }
    }

    /**
     * Rebuilds the list from the classifier's full place list, taking each place's count from the
     * reply; a null or empty reply leaves the current list as it is.
     */
    private void setPlaces(Map<Integer, String> counts) {
        if (counts == null || counts.isEmpty())
            return;

        ListView listView = (ListView) findViewById(R.id.places_list);
        SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
        // The adapter is created on the first non-empty reply and bound to data; later calls reuse
        // it and only replace the list contents.
        if (adapter == null) {
            data = new ArrayList<>();

            adapter = new SimpleAdapter(this, data, R.layout.place_info,
                new String[] {"place_name", "car_count"},
                new int[] {R.id.place_text, R.id.cars_count_text});
            listView.setAdapter(adapter);
        }

        data.clear();
        adapter = (SimpleAdapter) listView.getAdapter();
        Map<Integer, String> places = application().getClassifierManager().getPlaces();
        for (Integer placeId : places.keySet()) {
            String countS = counts.get(placeId);
            // A missing or empty count is taken as 0 for this check, so such places are still
            // listed; only negative counts hide a place, e.g. "-1" is skipped while "3" is shown.
            int count = countS == null || countS.isEmpty() ? 0 : Integer.parseInt(countS);
            if (count < 0)
                continue;

            Map<String, String> place = new HashMap<>();
            place.put("place_name", places.get(placeId).toUpperCase());
            // The raw count string from the reply is displayed, not the parsed number.
            place.put("car_count", counts.get(placeId));
            data.add(place);
        }

        adapter.notifyDataSetChanged();
    }
}
