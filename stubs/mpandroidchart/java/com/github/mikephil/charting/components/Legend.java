/*
 * Stand-in for the MPAndroidChart library, which no package registry here serves: only the members
 * that CargoRatingActivity calls. It keeps what the app hands it and draws nothing.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores the settings: each enum holds one constant where MPAndroidChart's have several, and
 * form starts null rather than the library's SQUARE.
 */
public class Legend {
    public enum LegendForm { SQUARE }
    public enum LegendDirection { LEFT_TO_RIGHT }
    public enum LegendOrientation { HORIZONTAL }
    public enum LegendVerticalAlignment { BOTTOM }

    private boolean enabled = true;
    private LegendForm form;
    private LegendDirection direction;
    private LegendOrientation orientation;
    private LegendVerticalAlignment verticalAlignment;
    private int textColor;
    private boolean wordWrapEnabled;
    private float xEntrySpace;
    private float textSize;
    private List<LegendEntry> entries = new ArrayList<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setDirection(LegendDirection direction) {
        this.direction = direction;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries;
    }

}
