/* Stand-in for PulseView (not served by the registries here): only the members the app calls. */
package com.gigamole.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings of the pulse colour around an icon in the centre; the rings show once the pulse starts.
 * PulseMeasure says whether the rings grow to the view's width or its height.
 */
public class PulseView extends View {

    public enum PulseMeasure { WIDTH, HEIGHT }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pulseColor = Color.BLUE;
    private int pulseCount = 1;
    private PulseMeasure pulseMeasure = PulseMeasure.WIDTH;
    private int iconWidth;
    private int iconHeight;
    private Drawable icon;
    private boolean pulsing;

    /**
     * The attributes are passed on to View but not read, unlike the library, which takes its pulse
     * settings from XML attributes.
     */
    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPulseColor(int color) {
        pulseColor = color;
        invalidate();
    }

    public void setPulseCount(int count) {
        pulseCount = count;
        invalidate();
    }

    public void setPulseMeasure(PulseMeasure measure) {
        pulseMeasure = measure;
        invalidate();
    }

    public void setIconWidth(int width) {
        iconWidth = width;
        invalidate();
    }

    public void setIconHeight(int height) {
        iconHeight = height;
        invalidate();
    }

    public void setIconRes(int resId) {
        icon = getContext().getDrawable(resId);
        invalidate();
    }

    /**
     * Only makes the rings show, drawn still at once; the library's view animates the pulse
     * outward.
     */
    public void startPulse() {
        pulsing = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float max = (pulseMeasure == PulseMeasure.WIDTH ? getWidth() : getHeight()) / 2f;
        if (pulsing) {
            for (int i = pulseCount; i >= 1; i--) {
                paint.setColor(pulseColor);
                paint.setAlpha(255 * (pulseCount - i + 1) / (pulseCount + 1));
                canvas.drawCircle(cx, cy, max * i / pulseCount, paint);
            }
        }
        if (icon != null) {
            int w = Math.min(iconWidth > 0 ? iconWidth : icon.getIntrinsicWidth(), getWidth());
            int h = Math.min(iconHeight > 0 ? iconHeight : icon.getIntrinsicHeight(), getHeight());
            icon.setBounds((int) cx - w / 2, (int) cy - h / 2, (int) cx + w / 2, (int) cy + h / 2);
            icon.draw(canvas);
        }
    }
}
