package utilsGraph;

import android.graphics.Color;
import android.os.Looper;

import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.ListEventInDay;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The duty status graph of a driver's day (midnight to midnight in the driver's time zone): one
 * line across the OFF, SB, D and ON rows, minute by minute, up to now for the current day. It is
 * drawn into the given chart (or a new one), which the logbook screen shows and the PDF export
 * turns into an image. Also gives the miles driven that day and the hours of the day gone by.
 */
public class LogbookChart {

    private static final String TAG = LogbookChart.class.getSimpleName();
    private static final int MINUTES_PER_DAY = 24 * 60;

    // Graph rows, top to bottom: OFF, SB, D, ON.
    private static final float ROW_OFF = 4f;
    private static final float ROW_SB = 3f;
    private static final float ROW_D = 2f;
    private static final float ROW_ON = 1f;

    private final LineChart graph;
    private final Driver driver;
    private long startTimestamp;
    private long endTimestamp;

    public LogbookChart(Driver driver, Date date) {
        this(null, driver, date);
    }

    public LogbookChart(LineChart chart, Driver driver, Date date) {
        // A chart on screen is only drawn into from the main thread; off it a new chart is used.
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        this.graph = chart != null && (onMainThread || !chart.isAttachedToWindow()) ? chart : new LineChart(MyApplication.GetAppContext());
        this.driver = driver;
        setDay(date);
        drawGraph();
    }

    public LineChart getGraph() {
        return graph;
    }

    public double getDrivenMiles() {
        if (driver == null) {
            return 0;
        }
        return DataManager.getInstance().calcMilesAtDate(startTimestamp, endTimestamp, driver.getHosDriverId());
    }

    /**
     * Hours of the day gone by ("HH:MM"): the whole day for a past day, up to now for today.
     */
    public String getHours() {
        long nowTimestamp = Math.min(System.currentTimeMillis() / 1000, endTimestamp);
        float hours = (float) ((nowTimestamp - startTimestamp) / 3600.0);
        if (hours < 0) {
            hours = 0;
        }
        return new TimeFormatter().getFormattedValue(hours);
    }

    private void setDay(Date date) {
        TimeZone timeZone = driver != null ? TimeZone.getTimeZone(driver.TimeZone()) : TimeZone.getDefault();
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date != null ? date : new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTimestamp = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DATE, 1);
        endTimestamp = calendar.getTimeInMillis() / 1000;
    }

    private void drawGraph() {
        List<String> xVals = new ArrayList<>();
        for (int minute = 0; minute <= MINUTES_PER_DAY; minute++) {
            xVals.add(minute % 60 == 0 ? hourLabel(minute / 60) : "");
        }

        List<Entry> entries = new ArrayList<>();
        try {
            if (driver != null) {
                fillEntries(entries);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".drawGraph: " + e.getMessage());
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(Color.BLUE);
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);

        graph.setDescription("");
        graph.setDrawGridBackground(false);
        graph.getLegend().setEnabled(false);
        graph.getAxisRight().setEnabled(false);
        graph.getAxisLeft().setLabelCount(5);
        graph.getAxisLeft().setDrawGridLines(true);
        graph.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return rowLabel(value);
            }
        });
        XAxis xAxis = graph.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(59);
        graph.setData(new LineData(xVals, dataSet));
    }

    /**
     * Two entries at each change of status (old row, then new row) make the line step between rows.
     */
    private void fillEntries(List<Entry> entries) {
        ListEventInDay day = EventBL.GetEventsInDay(driver.getHosDriverId(), startTimestamp, endTimestamp);

        long nowTimestamp = System.currentTimeMillis() / 1000;
        if (nowTimestamp <= startTimestamp) {
            return;
        }
        int lastMinute = nowTimestamp >= endTimestamp ? MINUTES_PER_DAY : (int) ((nowTimestamp - startTimestamp) / 60);

        float row = day.getBeforeDay() != null ? rowOf(day.getBeforeDay()) : ROW_OFF;
        if (row == 0f) {
            row = ROW_OFF;
        }
        entries.add(new Entry(row, 0));

        if (day.getEventList() != null) {
            for (Event event : day.getEventList()) {
                if (event.getEventType() != Core.EventType.DUTY_STATUS.ordinal()) {
                    continue;
                }
                float newRow = rowOf(event);
                if (newRow == 0f || newRow == row) {
                    continue;
                }
                int minute = (int) ((event.getTimestamp() - startTimestamp) / 60);
                minute = Math.max(0, Math.min(lastMinute, minute));
                entries.add(new Entry(row, minute));
                entries.add(new Entry(newRow, minute));
                row = newRow;
            }
        }
        entries.add(new Entry(row, lastMinute));
    }

    private static float rowOf(Event event) {
        String status = EventBL.GetNewDutyStatus(event);
        if ("PS".equals(status)) {
            return ROW_ON;
        }
        status = EventBL.GetDutyStatus(status);
        if ("OFF".equals(status)) {
            return ROW_OFF;
        }
        if ("SB".equals(status)) {
            return ROW_SB;
        }
        if ("D".equals(status)) {
            return ROW_D;
        }
        if ("ON".equals(status)) {
            return ROW_ON;
        }
        return 0f;
    }

    private static String rowLabel(float value) {
        int row = Math.round(value);
        switch (row) {
            case 4:
                return "OFF";
            case 3:
                return "SB";
            case 2:
                return "D";
            case 1:
                return "ON";
            default:
                return "";
        }
    }

    /**
     * Hour labels of the ELD graph grid: M (midnight), 1-11, N (noon), 1-11, M.
     */
    private static String hourLabel(int hour) {
        if (hour == 0 || hour == 24) {
            return "M";
        }
        if (hour == 12) {
            return "N";
        }
        return String.valueOf(hour > 12 ? hour - 12 : hour);
    }
}
