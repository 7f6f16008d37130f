/*
 * Fetches the list of other drivers' SOS entries once each time the activity starts and shows
 * their texts in a list. The request is sent with a wait message, and the success callback
 * replaces the adapter with one built from the reply's values.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.commands.SimpleClassifierResponse;

public class SosesActivity extends StatusableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class is already finishing the activity, the layout is not set.
        if (isFinishing())
            return;

        setContentView(R.layout.soses_activity);
    }

    @Override
    protected void onActivityStartedAsync() {
        // The request runs on every start, so the list is reloaded whenever the screen returns to
        // the foreground.
        commander().getOtherSoses("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
    }

    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);

        if (response instanceof SimpleClassifierResponse) {
            Map<Integer, String> soses = ((SimpleClassifierResponse) response).getClassifier();
            // A null or empty reply empties the list shown.
            if (soses == null || soses.isEmpty()) {
                ((ListView) findViewById(R.id.soses_list)).setAdapter(null);
                return;
            }

            // Only the map's values are shown; the integer keys are dropped, and the order follows
            // the map's own iteration order.
            ArrayList<String> sosesList = new ArrayList<>(soses.values());
            ((ListView) findViewById(R.id.soses_list)).setAdapter(
                new ArrayAdapter<String>(this,
                    R.layout.simple_text_list_item,
                    sosesList));
        }
    }
}
