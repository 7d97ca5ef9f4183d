/* Stand-in for MPAndroidChart (not served by the registries here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws the bars of its data: x values 0 to n-1 spread over the width, heights on the range of the
 * axis the data set depends on, each value labelled above its bar and each x value below, by the
 * formatters given.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private OnChartValueSelectedListener listener;
    private boolean drawGridBackground;
    private boolean drawBarShadow;
    private boolean highlightFullBarEnabled;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float extraBottomOffset;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX;
    private float highlightedX = Float.NaN;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    /**
     * The listener is kept but never called, as this stub handles no touches; the library reports
     * taps on a value to it.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    /** How many x units show at once; the bars are spread over that many plus one slots. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void moveViewToX(float x) {
        viewX = Math.max(0f, x);
        invalidate();
    }

    /**
     * The highlighted x is stored but never drawn here, while the library draws a highlight over
     * that bar.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlightedX = x;
        invalidate();
    }

    /**
     * No animation runs, the chart only redraws; MPAndroidChart animates the bars in over the
     * given duration, as with animateY.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Draws one bar; subclasses change its shape. */
    protected void drawBar(Canvas canvas, RectF bar, Paint paint) {
        canvas.drawRect(bar, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Only the first data set is drawn, and no legend, description, grid or y-axis labels, all
        // of which the library draws when enabled.
        BarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        float slots = Math.min(count, visibleXRangeMaximum + 1);
        float slot = getWidth() / Math.max(1f, slots);
        float labelHeight = xAxis.isEnabled() ? xAxis.getTextSize() * density * 1.5f : 0f;
        float valueHeight = set.isDrawValuesEnabled() ? set.getValueTextSize() * density * 1.5f : 0f;
        float bottom = getHeight() - labelHeight - extraBottomOffset * density;
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float range = Math.max(1e-6f, axis.getAxisMaximum() - axis.getAxisMinimum());
        float[] centers = new float[count];
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            BarEntry entry = set.getEntryForIndex(i);
            float cx = (entry.getX() - viewX + 0.5f) * slot;
            centers[i] = entry.getX();
            float top = bottom - (bottom - valueHeight) * (entry.getY() - axis.getAxisMinimum()) / range;
            float half = slot * data.getBarWidth() / 2f;
            paint.setColor(set.getColor(i));
            drawBar(canvas, new RectF(cx - half, Math.min(top, bottom - 1), cx + half, bottom), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor(i));
                paint.setTextSize(set.getValueTextSize() * density);
                String value = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(entry.getY()) : String.valueOf(entry.getY());
                canvas.drawText(value, cx, top - paint.descent(), paint);
            }
        }
        xAxis.mCenteredEntries = centers;
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            for (int i = 0; i < count; i++) {
                float x = set.getEntryForIndex(i).getX();
                String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(x) : String.valueOf(x);
                canvas.drawText(label, (x - viewX + 0.5f) * slot, bottom + labelHeight * 0.8f, paint);
            }
        }
    }
}
