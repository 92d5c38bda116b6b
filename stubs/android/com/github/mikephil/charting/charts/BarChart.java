// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Vertical bars, one group per x label and one bar per data set, with the value written at the end of
 * each bar. The left axis sets the value range (0 to the highest value plus its space on top).
 */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow = false;
    private boolean drawGridBackground = true;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** This stand-in never zooms; the app turns pinch zoom off. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Whether the bars grow from the left edge instead of from the bottom. */
    protected boolean isHorizontal() {
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        boolean horizontal = isHorizontal();
        List<String> xVals = data.getXVals();
        List<BarDataSet> dataSets = data.getDataSets();
        int groupCount = xVals.size();
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getEntries()) {
                groupCount = Math.max(groupCount, entry.getXIndex() + 1);
            }
        }
        if (groupCount == 0 || dataSets.isEmpty()) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        // room for the x labels
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextSize(dp(xAxis.getTextSize()));
        if (xAxis.isEnabled()) {
            if (horizontal) {
                float labelWidth = 0f;
                for (String label : xVals) {
                    labelWidth = Math.max(labelWidth, labelPaint.measureText(label == null ? "" : label));
                }
                labelWidth += dp(4f);
                if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) left += labelWidth; else right -= labelWidth;
            } else {
                float labelHeight = labelPaint.getFontSpacing() + dp(2f);
                if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= labelHeight; else top += labelHeight;
            }
        }
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, linePaint);
        }

        float maxValue = data.getYMax() * (1f + axisLeft.getSpaceTop() / 100f);
        if (maxValue <= 0f) {
            maxValue = 1f;
        }
        float valueLength = horizontal ? right - left : bottom - top;
        float groupLength = (horizontal ? bottom - top : right - left) / groupCount;
        float slotLength = groupLength / dataSets.size();

        for (int s = 0; s < dataSets.size(); s++) {
            BarDataSet set = dataSets.get(s);
            float barLength = slotLength * (1f - set.getBarSpacePercent() / 100f);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float slotStart = entry.getXIndex() * groupLength + s * slotLength + (slotLength - barLength) / 2f;
                // In this stub a negative value is clamped to an empty bar; MPAndroidChart draws
                // it below the zero line.
                float size = Math.max(0f, entry.getVal()) / maxValue * valueLength * phaseY;
                if (horizontal) {
                    rect.set(left, top + slotStart, left + size, top + slotStart + barLength);
                    if (drawBarShadow) drawShadow(canvas, left, rect.top, right, rect.bottom);
                } else {
                    rect.set(left + slotStart, bottom - size, left + slotStart + barLength, bottom);
                    if (drawBarShadow) drawShadow(canvas, rect.left, top, rect.right, bottom);
                }
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(rect, barPaint);

                String value = data.formatValue(entry.getVal());
                if (horizontal) {
                    valuePaint.setTextAlign(Paint.Align.LEFT);
                    float y = rect.centerY() - (valuePaint.ascent() + valuePaint.descent()) / 2f;
                    canvas.drawText(value, rect.right + dp(4f), y, valuePaint);
                } else {
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(value, rect.centerX(), rect.top - dp(4f), valuePaint);
                }
            }
        }

        // In this stub only the x axis is drawn: neither y axis gets labels, an axis line or grid
        // lines, and the right axis is never read. MPAndroidChart draws both y axes by default.
        if (xAxis.isEnabled()) {
            drawXAxis(canvas, xVals, groupLength, left, top, right, bottom, horizontal);
        }
    }

    private void drawShadow(Canvas canvas, float l, float t, float r, float b) {
        barPaint.setColor(Color.rgb(215, 215, 215));
        canvas.drawRect(l, t, r, b, barPaint);
    }

    private void drawXAxis(Canvas canvas, List<String> xVals, float groupLength,
                           float left, float top, float right, float bottom, boolean horizontal) {
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1f));
        linePaint.setColor(Color.GRAY);
        for (int i = 0; i < xVals.size(); i++) {
            String label = xVals.get(i) == null ? "" : xVals.get(i);
            float center = i * groupLength + groupLength / 2f;
            if (horizontal) {
                float y = top + center - (labelPaint.ascent() + labelPaint.descent()) / 2f;
                labelPaint.setTextAlign(atBottom ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label, atBottom ? left - dp(4f) : right + dp(4f), y, labelPaint);
            } else {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                float y = atBottom ? bottom - labelPaint.ascent() + dp(2f) : top - labelPaint.descent() - dp(2f);
                canvas.drawText(label, left + center, y, labelPaint);
            }
            if (xAxis.isDrawGridLinesEnabled() && i > 0) {
                float line = (horizontal ? top : left) + i * groupLength;
                if (horizontal) canvas.drawLine(left, line, right, line, linePaint);
                else canvas.drawLine(line, top, line, bottom, linePaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            if (horizontal) {
                float x = atBottom ? left : right;
                canvas.drawLine(x, top, x, bottom, linePaint);
            } else {
                float y = atBottom ? bottom : top;
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
    }
}
