/*
 * Stand-in for the MPAndroidChart library, which no package registry here serves: only the members
 * that CargoRatingActivity calls. It keeps what the app hands it and draws nothing.
 */
package com.github.mikephil.charting.components;

/** A horizontal line at a value, with a label. */
public class LimitLine {
    public enum LimitLabelPosition { LEFT_TOP }

    private final float limit;
    private final String label;
    private LimitLabelPosition labelPosition;
    private int textColor;
    private float textSize;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }



    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
