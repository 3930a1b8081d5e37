/*
 * Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which no registry here serves:
 * a View that draws an animated loading indicator, its look picked by name with setIndicator.
 * Only the looks named in the app's loadingType array are drawn; any other name draws the first.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final long CYCLE_MS = 1000; // one full animation cycle

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String indicator;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** "BallPulseIndicator", "BallClipRotateIndicator" or "LineScaleIndicator". */
    public void setIndicator(String indicatorName) {
        indicator = indicatorName;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w > 0 && h > 0) {
            float phase = (SystemClock.uptimeMillis() % CYCLE_MS) / (float) CYCLE_MS; // 0..1
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if ("BallClipRotateIndicator".equals(indicator)) {
                // An open ring (three quarters of a circle) turning once per cycle.
                float stroke = Math.min(w, h) / 10f;
                float size = Math.min(w, h) - stroke;
                rect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                canvas.drawArc(rect, phase * 360f, 270f, false, paint);
            } else if ("LineScaleIndicator".equals(indicator)) {
                // Five vertical bars, each growing and shrinking a little after the one before.
                float slot = w / 5f;
                for (int i = 0; i < 5; i++) {
                    float half = h * wave(phase - i * 0.1f) / 2f;
                    float cx = slot * (i + 0.5f);
                    rect.set(cx - slot / 4f, h / 2f - half, cx + slot / 4f, h / 2f + half);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(rect, slot / 4f, slot / 4f, paint);
                }
            } else {
                // Default, BallPulseIndicator: three dots pulsing in turn.
                float maxRadius = Math.min(w / 6f, h / 2f) * 0.9f;
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < 3; i++) {
                    canvas.drawCircle(w / 6f + i * w / 3f, h / 2f,
                            maxRadius * wave(phase - i * 0.15f), paint);
                }
            }
            canvas.restore();
        }
        // Keep animating only while this view can actually be seen.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    /** A smooth pulse between 0.3 and 1 over one cycle, for a phase given in cycles. */
    private static float wave(float phase) {
        return 0.65f + 0.35f * (float) Math.cos(2 * Math.PI * phase);
    }
}
