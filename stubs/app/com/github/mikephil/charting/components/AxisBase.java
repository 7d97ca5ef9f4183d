/* Stand-in for MPAndroidChart (not served by the registries here): only the members the app calls. */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /** The label positions of the last layout; the app's x formatter reads it. */
    public float[] mCenteredEntries = new float[]{};
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected boolean drawAxisLine = true;
    protected boolean granularityEnabled;
    protected float axisMinimum = 0f;
    protected float axisMaximum = 0f;
    protected float gridLineWidth = 1f;
    protected int gridColor = 0xFFAAAAAA;
    protected DashPathEffect gridDashPathEffect;
    protected int labelCount = 6;
    protected ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /**
     * Unless set, the minimum and maximum stay 0 here, where the library computes them from the
     * data.
     */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        gridDashPathEffect = effect;
    }

    /**
     * The force flag is ignored; in the library it makes the axis show exactly this many evenly
     * spaced labels.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
