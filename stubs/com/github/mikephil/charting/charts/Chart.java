// Stand-in for MPAndroidChart's Chart base view (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): a plain android.view.View that keeps its ChartData and draws it in onDraw (subclasses draw
// the data itself), with a description text, a legend, a vertical build-up animation, highlights and
// touch gestures reported to an OnChartGestureListener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    protected float mPhaseY = 1f;
    protected Highlight[] mIndicesToHighlight;
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String mDescription = "";
    private float mDescriptionX = Float.NaN;
    private float mDescriptionY = Float.NaN;
    private final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private static final String NO_DATA_TEXT = "No chart data available.";
    private float mDragDecelerationFrictionCoef = 0.9f;
    private ValueAnimator mAnimator;
    private OnChartGestureListener mGestureListener;
    private GestureDetector mGestureDetector;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(dp(9f));
        mLegendPaint.setColor(Color.BLACK);
        mLegendPaint.setTextSize(dp(9f));
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the data to show and redraws the chart.
     */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String desc) {
        mDescription = desc != null ? desc : "";
        invalidate();
    }

    /**
     * Places the description text (its right end and baseline) at x, y in pixels; by default it
     * sits in the bottom right corner.
     */
    public void setDescriptionPosition(float x, float y) {
        mDescriptionX = x;
        mDescriptionY = y;
        invalidate();
    }

    public void setDescriptionColor(int color) {
        mDescPaint.setColor(color);
        invalidate();
    }

    /**
     * Description text size in dp (6..16).
     */
    public void setDescriptionTextSize(float size) {
        mDescPaint.setTextSize(dp(Math.max(6f, Math.min(16f, size))));
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Deceleration of a drag once the finger is lifted (0 stops at once, 1 never slows down); this
     * stand-in does not scroll its content, so the setting is kept only.
     */
    public void setDragDecelerationFrictionCoef(float newValue) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, newValue));
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    /**
     * Marks the given entries as selected; null clears every highlight.
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    protected boolean isHighlighted(int dataSetIndex, int xIndex) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getDataSetIndex() == dataSetIndex && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, Easing.EasingOption.Linear);
    }

    /**
     * Builds the data up from zero to its full height (or sweep, for a pie) over the given time.
     */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(Math.max(0, durationMillis));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = Easing.getInterpolation(easing, animation.getAnimatedFraction());
                invalidate();
            }
        });
        mPhaseY = 0f;
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        drawData(canvas);
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        drawDescription(canvas);
    }

    /**
     * Draws the data sets into the area the chart leaves for them.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * Height in pixels kept free at the bottom for the legend.
     */
    protected float getLegendHeight() {
        return mLegend.isEnabled() && mData != null ? mLegendPaint.getTextSize() * 2f : 0f;
    }

    /**
     * The legend rows: one label and colour per data set; subclasses may list other keys.
     */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            labels.add(set.getLabel() != null ? set.getLabel() : "");
            colors.add(set.getColor(0));
        }
    }

    private void drawLegend(Canvas canvas) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        float size = mLegendPaint.getTextSize();
        float x = getPaddingLeft() + size / 2f;
        float baseline = getHeight() - getPaddingBottom() - size / 2f;
        Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label == null || label.length() == 0) {
                continue;
            }
            box.setColor(colors.get(i));
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, box);
            x += size * 1.2f;
            canvas.drawText(label, x, baseline, mLegendPaint);
            x += mLegendPaint.measureText(label) + size;
        }
    }

    private void drawDescription(Canvas canvas) {
        if (mDescription.length() == 0) {
            return;
        }
        float x = Float.isNaN(mDescriptionX) ? getWidth() - getPaddingRight() - dp(10f) : mDescriptionX;
        float y = Float.isNaN(mDescriptionY) ? getHeight() - getPaddingBottom() - dp(10f) : mDescriptionY;
        canvas.drawText(mDescription, x, y, mDescPaint);
    }

    /**
     * Text drawn for an entry's value: the data set's formatter, or the value with one decimal.
     */
    protected String formatValue(DataSet<? extends Entry> set, float value) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    protected void applyValuePaint(DataSet<? extends Entry> set) {
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(dp(set.getValueTextSize()));
        mValuePaint.setTypeface(set.getValueTypeface());
    }

    /**
     * The detector is made on first touch, on the UI thread (a chart may be built on another thread).
     */
    private GestureDetector createGestureDetector() {
        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onChartSingleTapped(e);
                }
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mGestureListener != null) {
                    mGestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mGestureListener != null) {
                    mGestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureListener != null && mGestureDetector == null) {
            mGestureDetector = createGestureDetector();
        }
        if (mGestureListener != null && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
