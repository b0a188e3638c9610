// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): draws the entries of its PieDataSet as slices of a pie (a ring when the hole is on), with
// optional centre text and the slice values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String mCenterText;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private boolean mHoleTransparent = false;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues = false;

    public PieChart(Context context) {
        super(context);
        initPie();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPie();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPie();
    }

    private void initPie() {
        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setAlpha(105);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(dp(12f));
    }

    public void setCenterText(String text) {
        mCenterText = text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
        invalidate();
    }

    /**
     * Centre text size in dp.
     */
    public void setCenterTextSize(float size) {
        mCenterTextPaint.setTextSize(dp(size));
        invalidate();
    }

    public void setCenterTextTypeface(Typeface t) {
        mCenterTextPaint.setTypeface(t);
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    /**
     * When on, the hole shows what lies behind the chart instead of being filled white.
     */
    public void setHoleColorTransparent(boolean enable) {
        mHoleTransparent = enable;
        invalidate();
    }

    /**
     * Hole radius in percent of the pie radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    public void setTransparentCircleColor(int color) {
        int alpha = mTransparentCirclePaint.getAlpha();
        mTransparentCirclePaint.setColor(color);
        mTransparentCirclePaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Radius (percent of the pie radius) of the half-transparent ring drawn around the hole.
     */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
        invalidate();
    }

    /**
     * Angle (degrees, clockwise from 3 o'clock) where the first slice starts.
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
        invalidate();
    }

    /**
     * Whether the user may turn the pie by touch; this stand-in never turns it, so the setting is kept only.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * When on, slice values are drawn as their percentage of the total.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        List<String> xVals = mData.getXVals();
        for (Entry e : set.getYVals()) {
            int x = e.getXIndex();
            labels.add(x >= 0 && x < xVals.size() ? xVals.get(x) : "");
            colors.add(set.getColor(x));
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - getLegendHeight();
        float shiftMax = set != null ? dp(set.getSelectionShift()) : 0f;
        float radius = Math.min(right - left, bottom - top) / 2f - shiftMax;
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;

        // A transparent hole is cut out of a separate layer, so that what lies behind the chart shows through.
        boolean cutHole = mDrawHole && mHoleTransparent;
        int layer = cutHole ? canvas.saveLayer(cx - radius - shiftMax, cy - radius - shiftMax, cx + radius + shiftMax, cy + radius + shiftMax, null) : -1;

        if (set != null && set.getEntryCount() > 0) {
            float total = set.getYValueSum();
            float angle = mRotationAngle;
            RectF oval = new RectF();
            for (Entry e : set.getYVals()) {
                float sweep = total > 0f ? Math.abs(e.getVal()) / total * 360f * mPhaseY : 0f;
                float drawSweep = sweep - set.getSliceSpace();
                if (drawSweep > 0f) {
                    float shift = isHighlighted(0, e.getXIndex()) ? dp(set.getSelectionShift()) : 0f;
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float dx = (float) Math.cos(mid) * shift;
                    float dy = (float) Math.sin(mid) * shift;
                    mSlicePaint.setColor(set.getColor(e.getXIndex()));
                    oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
                    canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, drawSweep, true, mSlicePaint);
                }
                angle += sweep;
            }
        }

        if (mDrawHole) {
            float transparentRadius = radius * mTransparentCircleRadiusPercent / 100f;
            if (transparentRadius > holeRadius) {
                canvas.drawCircle(cx, cy, transparentRadius, mTransparentCirclePaint);
            }
            if (cutHole) {
                Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawCircle(cx, cy, holeRadius, clear);
                canvas.restoreToCount(layer);
            } else {
                canvas.drawCircle(cx, cy, holeRadius, mHolePaint);
            }
        }

        // Only the values are drawn on the slices. MPAndroidChart by default also draws each
        // slice's x label there, which this stub never does.
        if (set != null && set.isDrawValuesEnabled() && set.getEntryCount() > 0) {
            applyValuePaint(set);
            float total = set.getYValueSum();
            float angle = mRotationAngle;
            float labelRadius = mDrawHole ? (radius + holeRadius) / 2f : radius * 0.7f;
            for (Entry e : set.getYVals()) {
                float sweep = total > 0f ? Math.abs(e.getVal()) / total * 360f * mPhaseY : 0f;
                double mid = Math.toRadians(angle + sweep / 2f);
                float value = mUsePercentValues && total > 0f ? e.getVal() / total * 100f : e.getVal();
                String text = formatValue(set, value);
                if (mUsePercentValues && set.getValueFormatter() == null) {
                    text = text + " %";
                }
                float x = cx + (float) Math.cos(mid) * labelRadius;
                float y = cy + (float) Math.sin(mid) * labelRadius + mValuePaint.getTextSize() / 3f;
                canvas.drawText(text, x, y, mValuePaint);
                angle += sweep;
            }
        }

        if (mDrawCenterText && mCenterText != null && mCenterText.length() > 0) {
            String[] lines = mCenterText.split("\n");
            float lineHeight = mCenterTextPaint.getTextSize() * 1.2f;
            float y = cy - lineHeight * (lines.length - 1) / 2f + mCenterTextPaint.getTextSize() / 3f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mCenterTextPaint);
                y += lineHeight;
            }
        }
    }
}
