/*
 * Draws a countdown dial: a ring, an arc swept clockwise from twelve o'clock by the stored radian,
 * and a filled knob at the arc's end. setCurrentRadian stores the angle and asks for a redraw, and
 * onDraw sizes everything from the current view size.
 */
package com.valvotra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The timer dial: a grey ring with a purple arc from the top, clockwise, up to the current
 * radian (0 to 2 pi), and a knob at the arc's end.
 */
public class CircleAlarmTimerView extends View {

    private float currentRadian = 0f;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleAlarmTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#6C5BD5"));
    }

    public void setCurrentRadian(float radian) {
        currentRadian = radian;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both sizes come from the shorter side: a 240 by 300 view gives stroke 20 and radius 100,
        // so the knob, of radius 20 on that circle, reaches 120, half that side.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawArc(bounds, -90f, (float) Math.toDegrees(currentRadian), false, arcPaint);
        // Subtracting π/2 turns the top-based angle into a canvas angle, so radian 0 puts the knob
        // at (cx, cy - radius).
        double end = currentRadian - Math.PI / 2;
        arcPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (radius * Math.cos(end)), cy + (float) (radius * Math.sin(end)), stroke, arcPaint);
        // Restores STROKE, which the next frame's arc needs from this shared paint.
        arcPaint.setStyle(Paint.Style.STROKE);
    }
}
