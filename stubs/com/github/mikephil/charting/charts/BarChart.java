// Stand-in for MPAndroidChart's BarChart (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): draws each entry of its BarDataSets as a bar at its x position (series side by side).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint();
    private boolean mDrawBarShadow = true;

    public BarChart(Context context) {
        super(context);
        initBars();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBars();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBars();
    }

    private void initBars() {
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
    }

    /**
     * When on, a grey full-height bar is drawn behind every bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, RectF content, int xCount) {
        int setCount = Math.max(1, mData.getDataSetCount());
        float slot = content.width() / xCount;
        float groupWidth = slot * 0.8f;
        float barWidth = groupWidth / setCount;
        float zeroY = valueToPixelY(content, 0f);
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            BarDataSet set = mData.getDataSetByIndex(d);
            applyValuePaint(set);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getYVals().get(i);
                float left = content.left + slot * e.getXIndex() + slot * 0.1f + barWidth * d;
                float right = left + barWidth;
                if (mDrawBarShadow) {
                    canvas.drawRect(left, content.top, right, content.bottom, mShadowPaint);
                }
                float valueY = valueToPixelY(content, e.getVal() * mPhaseY);
                mBarPaint.setColor(set.getColor(i));
                // A highlighted bar is drawn here in its own colour faded to alpha 120, unlike the
                // library, which keeps the bar's colour and paints the data set's highlight colour
                // at that alpha over it.
                if (isHighlighted(d, e.getXIndex())) {
                    mBarPaint.setAlpha(120);
                }
                canvas.drawRect(left, Math.min(valueY, zeroY), right, Math.max(valueY, zeroY), mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(formatValue(set, e.getVal()), (left + right) / 2f, Math.min(valueY, zeroY) - dp(2f), mValuePaint);
                }
            }
        }
    }
}
