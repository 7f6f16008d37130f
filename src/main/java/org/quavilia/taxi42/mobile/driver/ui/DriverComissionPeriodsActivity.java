/*
 * Lists the driver's commission periods fetched from the server and lets the driver buy one that
 * is not yet bought. When the activity starts it asks for the list. Each successful list response
 * rebuilds the ListView adapter, and any other successful response triggers another list request.
 * Bought rows show start and end times plus the cost, and unbought rows show a length in hours
 * plus the commission percent. Tapping an unbought row asks for confirmation and then sends a
 * purchase request carrying the period id.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.quavilia.taxi42.common.DriverComissionPeriod;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.DriverComissionPeriodsResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.util.Formatters;

public class DriverComissionPeriodsActivity extends StatusableActivity {

    /**
     * Set in onCreate and given a new adapter each time a list arrives; it stays null if onCreate
     * returned early.
     */
    private ListView periodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already called finish during its onCreate, the layout is not inflated
        // and periodsList is left unset.
        if(isFinishing()){
            return;
        }
        setContentView(R.layout.driver_comission_periods);
        periodsList = findViewById(R.id.comission_periods_list);
    }

    @Override
    protected void onActivityStartedAsync() {
        // Asks for the period list with a wait message; the answer is expected back through
        // ACTIVITY_COMMAND_LISTENER.
        commander().listDriverPeriods("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
    }


    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);
        // A period list is drawn directly. Any other successful response leads to a fresh list
        // request, so bought flags and costs are read again from the server.
        if(response instanceof DriverComissionPeriodsResponse){
            setDriverComissionPeriods(((DriverComissionPeriodsResponse) response).getDriverComissionPeriods());
        }else{
            commander().listDriverPeriods("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
        }
    }

    private void setDriverComissionPeriods(final List<DriverComissionPeriod> periods) {
        // The old adapter is dropped first, so a null or empty list leaves the ListView with no
        // rows rather than stale ones.
        periodsList.setAdapter(null);
        if (periods != null && !periods.isEmpty()) {

            ArrayAdapter<DriverComissionPeriod> adapter =
                    new ArrayAdapter<DriverComissionPeriod>(this, R.layout.driver_comission_period_list_item, periods) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Recycled rows are reused as they are; a new row is inflated with
                            // attachToRoot false so the ListView can attach it itself.
                            if (convertView == null) {
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                                        (Context.LAYOUT_INFLATER_SERVICE);
                                convertView = inflater.inflate(R.layout.driver_comission_period_list_item, parent, false);
                            }
                            TextView headerText = convertView.findViewById(R.id.header_text);
                            TextView periodText = convertView.findViewById(R.id.period_text);
                            TextView comissionText = convertView.findViewById(R.id.comission_text);
                            TextView priceText = convertView.findViewById(R.id.price_comission_text);
                            DriverComissionPeriod driverComissionPeriod = getItem(position);
                            // A null item leaves the row with whatever texts it already had.
                            if (driverComissionPeriod == null) {
                                return convertView;
                            }

                            headerText.setText(driverComissionPeriod.getName());
                            StringBuilder sb = new StringBuilder();
                            // There are three period texts. A bought period with a start time
                            // gives "С <start> до <end>". An unbought period with a start time
                            // gives "С <start> - " plus the formatted hour count. A period without
                            // a start time gives "С момента покупки - " plus the hour count.
                            if (driverComissionPeriod.hasStartDateTime()) {
                                sb.append("С " + Formatters.DATETIME_CLIENT_YYYY_MM_DD_HH_MM.get().format(driverComissionPeriod.getStartDt()));
                                if (driverComissionPeriod.isBought()) {
                                    sb.append(" до ");
                                    sb.append(Formatters.DATETIME_CLIENT_YYYY_MM_DD_HH_MM.get()
                                            .format(driverComissionPeriod.getEndDt()));
                                } else {
                                    sb.append(" - ");
                                    sb.append(Formatters.formatHours(driverComissionPeriod.getHoursCount()));
                                }
                            } else {
                                sb.append("С момента покупки - ");
                                sb.append(Formatters.formatHours(driverComissionPeriod.getHoursCount()));
                            }
                            periodText.setText(sb.toString());
                            // The two lower texts swap roles by state. A bought row shows
                            // "Стоимость: <cost>р." with the percent in priceText, while an
                            // unbought row shows "Комиссия: <percent>%" with the cost in
                            // priceText. The percent is the commission fraction times 100 rounded
                            // by Math.round, so 0.125 becomes 12.5 and then "13%".
                            if (driverComissionPeriod.isBought()) {
                                comissionText.setText("Стоимость: " + driverComissionPeriod.getCost() + "р.");
                                priceText.setText(Math.round(driverComissionPeriod.getComission() * 100.0) + "%");
                            } else {
                                comissionText.setText("Комиссия: " + Math.round(driverComissionPeriod.getComission() * 100.0) + "%");
                                priceText.setText(driverComissionPeriod.getCost() + "р.");
                            }

                            // Bought rows use the *_done color resources for all four texts, and
                            // unbought rows use the plain yellow and white ones.
                            headerText.setTextColor(driverComissionPeriod.isBought() ?
                                    getResources().getColor(R.color.t42_primary_yellow_done) :
                                    getResources().getColor(R.color.t42_primary_yellow));

                            periodText.setTextColor(driverComissionPeriod.isBought() ?
                                    getResources().getColor(R.color.t42_primary_white_done) :
                                    getResources().getColor(R.color.t42_primary_white));

                            comissionText.setTextColor(driverComissionPeriod.isBought() ?
                                    getResources().getColor(R.color.t42_primary_white_done) :
                                    getResources().getColor(R.color.t42_primary_white));

                            priceText.setTextColor(driverComissionPeriod.isBought() ?
                                    getResources().getColor(R.color.t42_primary_yellow_done) :
                                    getResources().getColor(R.color.t42_primary_yellow));
                            return convertView;
                        }
                    };
            periodsList.setAdapter(adapter);

            // The listener reads the period back from the adapter by position, so it acts on the
            // list currently set.
            periodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                           @Override
                                                           public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                               DriverComissionPeriod period = (DriverComissionPeriod) adapterView.getItemAtPosition(i);
                                                               if (period == null) {
                                                                   return;
                                                               }
                                                               // A bought period only produces a short toast. An
                                                               // unbought one opens a yes/no dialog naming the
                                                               // period and its cost, and the action passed to that
                                                               // dialog sends the purchase request.
                                                               if (period.isBought()) {
                                                                   Toast.makeText(DriverComissionPeriodsActivity.this, "Период уже приобретен Вами ранее", Toast.LENGTH_SHORT).show();
                                                               } else {
                                                                   Utils.newYesNoDialog(DriverComissionPeriodsActivity.this,
                                                                           "Покупка периода",
                                                                           "Потдтвердите покупку периода \"" + period.getName() + "\".\n" +
                                                                                   " С Вашего счета будет списано " + period.getCost() + "р.",
                                                                           "Купить", "Отмена", v -> {
                                                                               // The purchase is identified by the period id alone
                                                                               // and reports through the same listener as the list
                                                                               // request.
                                                                               commander().applyDriverComissionPeriods(period.getId(), "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
                                                                           }
                                                                   ).show();
                                                               }
                                                           }
                                                       }
            );
        }
    }
}
