// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Slices of a single data set, clockwise from the rotation angle (degrees, 0 = three o'clock), optionally
 * around a hole with a center text. Each slice shows its value (or its percentage); with touch and rotation
 * enabled the pie turns with the finger.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private boolean holeTransparent = false;
    private float holeRadius = 50f;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private boolean drawSliceText = true;
    private boolean drawCenterText = true;
    private String centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private int[] highlighted;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    private float touchStartAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        this.holeTransparent = enabled;
    }

    /** Radius of the hole, in percent of the pie radius. */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle % 360f;
    }

    /** Whether the x label of a slice is written under its value. */
    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public String getCenterText() {
        return centerText;
    }

    public void setCenterText(String text) {
        this.centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    /** Text size of the center text, in dp. */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    /** Pulls the slices of these x indices out of the pie; null highlights none. */
    public void highlightValues(int[] xIndices) {
        this.highlighted = xIndices;
        invalidate();
    }

    /**
     * Here dragging only turns the pie and a tap only calls performClick, so touching a slice
     * never highlights it; the library's own touch listener also highlights the tapped slice, and
     * slices are highlighted here only through highlightValues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !rotationEnabled) {
            return super.onTouchEvent(event);
        }
        float angle = angleOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = angle - rotationAngle;
                return true;
            case MotionEvent.ACTION_MOVE:
                setRotationAngle(angle - touchStartAngle);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float angleOf(float x, float y) {
        double dx = x - getWidth() / 2.0;
        double dy = y - getHeight() / 2.0;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (data.getDataSets().isEmpty()) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = set.getYValueSum();

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float shift = dp(8f); // room for pulled out slices
        float radius = Math.min(width, height) / 2f - shift;
        if (radius <= 0f) {
            return;
        }
        float holeR = drawHole ? radius * holeRadius / 100f : 0f;

        if (total > 0f) {
            float angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float sliceAngle = entry.getVal() / total * 360f;
                if (sliceAngle > 0f) {
                    float gap = sliceAngle > set.getSliceSpace() ? set.getSliceSpace() : 0f;
                    float start = angle + gap / 2f;
                    float sweep = (sliceAngle - gap) * phaseY;
                    float mid = (float) Math.toRadians(start + sweep / 2f);
                    float offset = isHighlighted(entry.getXIndex()) ? shift : 0f;
                    float cx = centerX + (float) Math.cos(mid) * offset;
                    float cy = centerY + (float) Math.sin(mid) * offset;

                    outer.set(cx - radius, cy - radius, cx + radius, cy + radius);
                    path.reset();
                    if (holeR > 0f) {
                        inner.set(cx - holeR, cy - holeR, cx + holeR, cy + holeR);
                        path.arcTo(outer, start, sweep, true);
                        path.arcTo(inner, start + sweep, -sweep, false);
                    } else {
                        path.moveTo(cx, cy);
                        path.arcTo(outer, start, sweep, false);
                    }
                    path.close();
                    slicePaint.setStyle(Paint.Style.FILL);
                    slicePaint.setColor(set.getColor(i));
                    canvas.drawPath(path, slicePaint);

                    // value (and label) in the middle of the slice
                    float textRadius = holeR > 0f ? (radius + holeR) / 2f : radius * 0.65f;
                    float tx = cx + (float) Math.cos(mid) * textRadius;
                    float ty = cy + (float) Math.sin(mid) * textRadius;
                    String value = usePercentValues
                            ? new DecimalFormat("0.0").format(entry.getVal() / total * 100f) + " %"
                            : data.formatValue(entry.getVal());
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(value, tx, ty - (valuePaint.ascent() + valuePaint.descent()) / 2f, valuePaint);
                    List<String> xVals = data.getXVals();
                    if (drawSliceText && entry.getXIndex() < xVals.size() && xVals.get(entry.getXIndex()) != null) {
                        canvas.drawText(xVals.get(entry.getXIndex()), tx, ty + valuePaint.getFontSpacing(), valuePaint);
                    }
                }
                angle += sliceAngle * phaseX;
            }
        }

        if (holeR > 0f) {
            if (!holeTransparent) {
                slicePaint.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, holeR, slicePaint);
            }
            if (drawCenterText && !centerText.isEmpty()) {
                centerTextPaint.setColor(centerTextColor);
                centerTextPaint.setTextSize(dp(centerTextSize));
                centerTextPaint.setTextAlign(Paint.Align.CENTER);
                String[] lines = centerText.split("\n");
                float lineHeight = centerTextPaint.getFontSpacing();
                float y = centerY - lineHeight * (lines.length - 1) / 2f - (centerTextPaint.ascent() + centerTextPaint.descent()) / 2f;
                for (String line : lines) {
                    canvas.drawText(line, centerX, y, centerTextPaint);
                    y += lineHeight;
                }
            }
        }
    }

    private boolean isHighlighted(int xIndex) {
        if (!highlightEnabled || highlighted == null) {
            return false;
        }
        for (int index : highlighted) {
            if (index == xIndex) {
                return true;
            }
        }
        return false;
    }
}
