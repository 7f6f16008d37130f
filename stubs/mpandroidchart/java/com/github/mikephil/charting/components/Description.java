/*
 * Stand-in for the MPAndroidChart library, which no package registry here serves: only the members
 * that CargoRatingActivity calls. It keeps what the app hands it and draws nothing.
 */
package com.github.mikephil.charting.components;

/** A chart's description text; the app passes none. */
public class Description {
}
