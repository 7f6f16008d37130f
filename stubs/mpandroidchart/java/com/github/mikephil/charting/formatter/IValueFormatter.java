/*
 * Stand-in for the MPAndroidChart library, which no package registry here serves: only the members
 * that CargoRatingActivity calls. It keeps what the app hands it and draws nothing.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;

/** Labels a bar's value; the last argument stands for the chart's view port, which this stand-in has not. */
public interface IValueFormatter {
    String getFormattedValue(float value, BarEntry entry, int dataSetIndex, Object viewPortHandler);
}
