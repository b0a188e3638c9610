// Stand-in for MPAndroidChart's BarLineChartBase (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): the common part of bar and line charts: a plotting area framed by an x axis (labelled with
// the data's x values) and a left and right value axis, with optional grid lines and grid background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawGridBackground = true;
    private boolean mPinchZoom = false;

    public BarLineChartBase(Context context) {
        super(context);
        initAxes();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAxes();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAxes();
    }

    private void initAxes() {
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStrokeWidth(1f);
        mAxisLabelPaint.setColor(Color.BLACK);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /**
     * Whether a pinch would zoom both axes together; this stand-in does not zoom, so the setting is kept only.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /**
     * The value range runs from the data's minimum (or 0 when every value is positive) to its
     * maximum, with 1 used when the maximum is not above 0, and no extra space above the top
     * value. The library's value axes add such space above the top value by default.
     */
    protected float getYChartMax() {
        float max = mData.getYMax();
        return max > 0f ? max : 1f;
    }

    protected float getYChartMin() {
        return Math.min(0f, mData.getYMin());
    }

    /**
     * Pixel height of a value inside the plotting area.
     */
    protected float valueToPixelY(RectF content, float value) {
        float min = getYChartMin();
        float max = getYChartMax();
        return content.bottom - (value - min) / (max - min) * content.height();
    }

    /**
     * Pixel x of the centre of x position index, out of count positions.
     */
    protected float indexToPixelX(RectF content, int index, int count) {
        float slot = content.width() / Math.max(1, count);
        return content.left + slot * (index + 0.5f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int xCount = Math.max(1, mData.getXRange());
        float min = getYChartMin();
        float max = getYChartMax();

        mAxisLabelPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float leftOffset = mAxisLeft.isEnabled() ? axisLabelWidth(mAxisLeft, min, max) + dp(8f) : dp(8f);
        mAxisLabelPaint.setTextSize(dp(mAxisRight.getTextSize()));
        float rightOffset = mAxisRight.isEnabled() ? axisLabelWidth(mAxisRight, min, max) + dp(8f) : dp(8f);
        mAxisLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mXAxis.isEnabled() ? mAxisLabelPaint.getTextSize() + dp(6f) : 0f;
        boolean xOnTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;

        RectF content = new RectF(
                getPaddingLeft() + leftOffset,
                getPaddingTop() + dp(8f) + (xOnTop ? xLabelHeight : 0f),
                getWidth() - getPaddingRight() - rightOffset,
                getHeight() - getPaddingBottom() - getLegendHeight() - dp(8f) - (xOnTop ? 0f : xLabelHeight));
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }

        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }

        drawYAxis(canvas, content, mAxisLeft, true, min, max);
        drawYAxis(canvas, content, mAxisRight, false, min, max);
        drawXAxis(canvas, content, xCount, xOnTop);

        drawSeries(canvas, content, xCount);
    }

    /**
     * Draws the data sets inside the plotting area.
     */
    protected abstract void drawSeries(Canvas canvas, RectF content, int xCount);

    private float axisLabelWidth(YAxis axis, float min, float max) {
        float width = 0f;
        int n = axis.getLabelCount();
        for (int i = 0; i < n; i++) {
            float value = min + (max - min) * i / (n - 1);
            width = Math.max(width, mAxisLabelPaint.measureText(axis.getFormattedLabel(value)));
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, boolean left, float min, float max) {
        if (!axis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(dp(axis.getTextSize()));
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? content.left - dp(4f) : content.right + dp(4f);
        int n = axis.getLabelCount();
        for (int i = 0; i < n; i++) {
            float value = min + (max - min) * i / (n - 1);
            float y = valueToPixelY(content, value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, mGridPaint);
            }
            canvas.drawText(axis.getFormattedLabel(value), x, y + mAxisLabelPaint.getTextSize() / 3f, mAxisLabelPaint);
        }
        float axisX = left ? content.left : content.right;
        canvas.drawLine(axisX, content.top, axisX, content.bottom, mGridPaint);
    }

    private void drawXAxis(Canvas canvas, RectF content, int xCount, boolean onTop) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        List<String> xVals = mData.getXVals();
        int step = mXAxis.getSpaceBetweenLabels() + 1;
        float y = onTop ? content.top - dp(4f) : content.bottom + mAxisLabelPaint.getTextSize() + dp(2f);
        for (int i = 0; i < xCount; i++) {
            float x = indexToPixelX(content, i, xCount);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, mGridPaint);
            }
            if (i % step == 0 && i < xVals.size() && xVals.get(i) != null) {
                canvas.drawText(xVals.get(i), x, y, mAxisLabelPaint);
            }
        }
        float axisY = onTop ? content.top : content.bottom;
        canvas.drawLine(content.left, axisY, content.right, axisY, mGridPaint);
    }
}
