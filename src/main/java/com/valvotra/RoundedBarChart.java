/*
 * Changes only how each bar is painted: a rounded rectangle in place of a square one.
 */
package com.valvotra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * The records chart: a BarChart whose bars have rounded tops.
 */
public class RoundedBarChart extends BarChart {

    public RoundedBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawBar(Canvas canvas, RectF bar, Paint paint) {
        // The radius is half the width, so a 20-px bar gets 10-px corners, bottom ones included.
        float radius = bar.width() / 2f;
        canvas.drawRoundRect(bar, radius, radius, paint);
    }
}
