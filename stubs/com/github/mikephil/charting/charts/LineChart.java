// Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): draws each LineDataSet as a line joining its entries in x order, with optional circles at
// the entries and their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        initLines();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLines();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLines();
    }

    private void initLines() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Entries run from the left edge (x index 0) to the right edge (last x index).
     */
    @Override
    protected float indexToPixelX(RectF content, int index, int count) {
        if (count <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * index / (count - 1);
    }

    @Override
    protected void drawSeries(Canvas canvas, RectF content, int xCount) {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            LineDataSet set = mData.getDataSetByIndex(d);
            List<Entry> entries = new ArrayList<>(set.getYVals());
            // Entries are sorted by x index here before the line is drawn, unlike the library,
            // which draws a set's entries in list order and expects them to be added already
            // sorted.
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return a.getXIndex() - b.getXIndex();
                }
            });
            mLinePaint.setColor(set.getColor(0));
            mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = indexToPixelX(content, e.getXIndex(), xCount);
                float y = valueToPixelY(content, e.getVal() * mPhaseY);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, mLinePaint);

            applyValuePaint(set);
            mCirclePaint.setColor(set.getColor(0));
            for (Entry e : entries) {
                float x = indexToPixelX(content, e.getXIndex(), xCount);
                float y = valueToPixelY(content, e.getVal() * mPhaseY);
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, dp(4f), mCirclePaint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(formatValue(set, e.getVal()), x, y - dp(6f), mValuePaint);
                }
            }
        }
    }
}
