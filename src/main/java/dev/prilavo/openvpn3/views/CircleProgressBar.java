/*
 * A view that draws a grey ring and a coloured arc over it, starting at the top. The arc's length
 * follows a progress value from 0 to 100. The progress can be set directly or animated there over
 * half a second.
 */
package dev.prilavo.openvpn3.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The connection's progress, 0 to 100, drawn as an arc over a grey ring.
 */
public class CircleProgressBar extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Percent of the full circle; the value is not clamped, so 150 would draw more than a full
     * turn.
     */
    private float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.RED);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * ObjectAnimator finds setProgress and getProgress by the property name "progress", so
     * renaming either breaks the animation. Given one value, it starts from the current progress.
     */
    public void setProgressWithAnimation(float progress) {
        ObjectAnimator.ofFloat(this, "progress", progress).setDuration(500).start();
    }

    public void setColor(int color) {
        arc.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side: a 200 by 300 view gets 20, and its oval is
        // inset 20 on every side so the stroke stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ring.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(bounds, ring);
        // -90 degrees is the top and the sweep runs clockwise: progress 25 sweeps 90 degrees, to
        // the right-hand side.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arc);
    }
}
