/* Stand-in for MPAndroidChart (not served by the registries here): only the members the app calls. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine;

    public YAxis() {
        axisMaximum = 100f;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
