// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// A chart here is a plain View that draws its data with Canvas.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/** Base of the charts: data, description, legend, and the animation phases the subclasses draw with. */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private String description = "";
    protected boolean highlightEnabled = true;
    protected boolean touchEnabled = true;
    private final Legend legend = new Legend();

    /** Animation phases, from 0 (nothing drawn yet) to 1 (fully drawn). */
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    /**
     * In this stub the highlight and touch flags are only stored, and no touch handling exists, so
     * taps do nothing. In MPAndroidChart, touch drives highlighting, dragging and scaling.
     */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * In this stub the legend is kept but never drawn, whereas MPAndroidChart draws it with the
     * chart.
     */
    public Legend getLegend() {
        return legend;
    }

    /** Grows the values from 0 along the value axis. */
    public void animateY(int durationMillis) {
        animatePhases(0, durationMillis);
    }

    /** Grows the values from 0 along both axes. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhases(durationMillisX, durationMillisY);
    }

    private void animatePhases(int durationMillisX, int durationMillisY) {
        if (durationMillisX > 0) {
            ValueAnimator animatorX = ValueAnimator.ofFloat(0f, 1f);
            animatorX.setDuration(durationMillisX);
            animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phaseX = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            phaseX = 0f;
            animatorX.start();
        }
        if (durationMillisY > 0) {
            ValueAnimator animatorY = ValueAnimator.ofFloat(0f, 1f);
            animatorY.setDuration(durationMillisY);
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phaseY = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            phaseY = 0f;
            animatorY.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        drawChart(canvas);
        if (!description.isEmpty()) {
            descriptionPaint.setColor(Color.BLACK);
            descriptionPaint.setTextSize(dp(9f));
            descriptionPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4f), getHeight() - getPaddingBottom() - dp(4f), descriptionPaint);
        }
    }

    /** Draws the data, which is set. */
    protected abstract void drawChart(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
