/*
 * Shows the driver's cargo rating. Once the activity has started, it requests the rating data
 * through commander() with a wait message, and a successful CargoRatingResponse is rendered as a
 * bar chart, the current level name and the rejects rating. The content layout stays invisible
 * until applyRatingData completes, so missing levels or missing rating data leave it hidden, with
 * only a toast shown. Any other successful response closes the activity.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.CargoRatingResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class CargoRatingActivity extends StatusableActivity {

    private List<RatingLevelInfo> levelInfos;
    private DriverRatingInfo driverRatingInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity in its own onCreate, and in that
        // case no layout is set.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.cargo_rating_activity);
        // Kept hidden until applyRatingData has filled every view.
        findViewById(R.id.cargo_rating_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityStartedAsync() {
        commander().getCargoRatingInfo("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
    }

    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);
        if (response instanceof CargoRatingResponse) {
            CargoRatingResponse cargoRatingResponse = (CargoRatingResponse) response;
            applyRatingData(cargoRatingResponse.getRatingLevelInfos(), cargoRatingResponse.getDriverRatingInfo());
        } else {
            finish();
        }
    }

    private void applyRatingData(List<RatingLevelInfo> ratingLevelInfos, DriverRatingInfo driverRatingInfo) {
        if (ratingLevelInfos == null || ratingLevelInfos.isEmpty()) {
            Toast.makeText(this, "Отсутствуют уровни рейтинга", Toast.LENGTH_SHORT).show();
            return;
        }
        if (driverRatingInfo == null) {
            Toast.makeText(this, "Отсутствуют данные о рейтинге", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sorting by border value, highest first, makes the first level whose border does not
        // exceed the rating the highest level reached. Example: borders 500, 300 and 100 with
        // rating 350 select the 300 level; a rating below every border leaves the name empty.
        Collections.sort(ratingLevelInfos, (o1, o2) -> Integer.compare(o2.getBorderValue(), o1.getBorderValue()));
        TextView textCurrentLevelName = ((TextView) findViewById(R.id.cargo_rating_current_priority_name_text));
        String currentPriorityName = "";
        for (RatingLevelInfo ratingLevelInfo : ratingLevelInfos) {
            if (ratingLevelInfo.getBorderValue() <= driverRatingInfo.getRating()) {
                currentPriorityName = ratingLevelInfo.getName();
                break;
            }
        }
        textCurrentLevelName.setText(currentPriorityName);
        BarChart barChart = ((BarChart) findViewById(R.id.cargo_rating_bar_chart));
        barChart.setFocusable(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription(null);

        //легенда цветов
        Legend legend = barChart.getLegend();

        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);


        legend.setTextColor(Color.WHITE);


        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);

        legend.setWordWrapEnabled(true);
        legend.setXEntrySpace(16f);
        legend.setTextSize(12f);

        // These custom entries replace the automatic legend; their order and colors match bars 1
        // to 3 below.
        List<LegendEntry> legendEntries = new ArrayList<>();
        legendEntries.add(new LegendEntry("Лучший в службе за вчера", Legend.LegendForm.SQUARE,Float.NaN,Float.NaN,null, Color.parseColor("#B6141B")));
        legendEntries.add(new LegendEntry("Мой рейтинг на сегодня", Legend.LegendForm.SQUARE,Float.NaN,Float.NaN,null, Color.LTGRAY));
        legendEntries.add(new LegendEntry("Мой средний рейтинг за 30 смен", Legend.LegendForm.SQUARE,Float.NaN,Float.NaN,null, Color.parseColor("#759C26")));


        legend.setCustom(legendEntries);

        //ось х
        XAxis xAxis = barChart.getXAxis();
        xAxis.setEnabled(false);

        //ось у
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawLimitLinesBehindData(true);

        leftAxis.setAxisMinimum(0);
        // The top of the axis is the largest of the highest level border and the three ratings,
        // plus 100 of headroom; for example, a top border of 500 and a best rating of 620 give a
        // maximum of 720.
        leftAxis.setAxisMaximum(Math.max(ratingLevelInfos.get(0).getBorderValue(),
                Math.max(driverRatingInfo.getBestRating(),
                        Math.max(driverRatingInfo.getAverageRating(), driverRatingInfo.getRating()))) + 100);

        // Each level is drawn behind the bars as a horizontal line at its border, labelled with
        // its name.
        for (RatingLevelInfo levelInfo : ratingLevelInfos) {
            LimitLine limitLine = new LimitLine(levelInfo.getBorderValue(), levelInfo.getName());
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            limitLine.setTextColor(Color.WHITE);
            limitLine.setTextSize(12f);
            leftAxis.setDrawLimitLinesBehindData(true);
            leftAxis.addLimitLine(limitLine);
        }

        // Axis values are blanked, so only the limit line labels mark the scale.
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });


        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<BarEntry> values = new ArrayList<>();

        //первое значение служебное, его подпись не выводится
        BarEntry firstEntry = new BarEntry(0, driverRatingInfo.getBestRating());
        // Bar 0 has the best rating as its height but gets color 0, which is fully transparent,
        // and an empty value label, so only bars 1 to 3 are visible.
        values.add(firstEntry);
        values.add(new BarEntry(1, driverRatingInfo.getBestRating()));
        values.add(new BarEntry(2, driverRatingInfo.getRating()));
        values.add(new BarEntry(3, driverRatingInfo.getAverageRating()));


        BarDataSet barDataSet = new BarDataSet(values, null);
        // Colors apply to entries by index: transparent for the placeholder, then red for the best
        // rating, light gray for today's rating and green for the 30-shift average.
        barDataSet.setColors(0, Color.parseColor("#B6141B"), Color.LTGRAY, Color.parseColor("#759C26"));
        barDataSet.setValueTextSize(14);
        barDataSet.setLabel(null);
        // The placeholder is recognised by identity with firstEntry; all other values are rounded
        // to whole numbers.
        barDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> entry == firstEntry ? "" : String.valueOf(Math.round(value)));

        BarData data = new BarData(barDataSet);

        data.setValueTextSize(14f);
        data.setValueTextColor(Color.WHITE);

        barChart.setData(data);

        TextView rejectsRatingText = (TextView) findViewById(R.id.cargo_rating_rejects_rating_text);
        rejectsRatingText.setText(String.valueOf(driverRatingInfo.getRejectsRating()));
        // The layout is shown only after every view is filled; invalidate then redraws the chart
        // with the new data.
        findViewById(R.id.cargo_rating_layout).setVisibility(View.VISIBLE);
        barChart.invalidate();
    }
}
