/*
 * Shows the host LogbookTabActivity's active driver and date as a chart, with the distance driven
 * and the hours. refreshData builds a new chart each time it is called and puts it in place of the
 * old one. It also keeps the chart and the distance so the getters can return them, and shows the
 * distance in kilometers or miles according to the driver's unit setting.
 */
package apollo.hos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apollo.hos.LogbookTabActivity;
import apollo.hos.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import modelClasses.Driver;

import utils.Utils;

import utilsGraph.LogbookChart;

public class LogBookFragment extends Fragment {
    private TextView tvMiles;
    private TextView tvHours;
    private LinearLayout lineChart;
    private TextView tvDistanceUnit;
    /**
     * The layout's own unit label, saved so the miles case can put it back after a kilometers
     * label was shown.
     */
    private CharSequence defaultDistanceUnit;

    private LineChart graph;
    private double drivenDistance;

    public static LogBookFragment newInstance() {
        return new LogBookFragment();
    }

    public double getDrivenDistance() {
        return drivenDistance;
    }

    public LineChart getGraph() {
        return graph;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logbook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lineChart = view.findViewById(R.id.chart_layout);
        tvMiles = view.findViewById(R.id.tvMiles);
        tvHours = view.findViewById(R.id.tvHours);
        tvDistanceUnit = view.findViewById(R.id.tvDistanceUnit);
        // Captured before refreshData, which may overwrite the label.
        defaultDistanceUnit = tvDistanceUnit.getText();

        refreshData();
    }

    public void refreshData() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The host must be LogbookTabActivity; otherwise the cast fails and the error is
                // only logged.
                Driver activeDriver = ((LogbookTabActivity) activity).getActiveDriver();
                Date lastDate = ((LogbookTabActivity) activity).getLastDate().getTime();
                LogbookChart chart = new LogbookChart(activeDriver, lastDate);
                // Clearing the container first keeps exactly one chart in it after each refresh.
                lineChart.removeAllViews();
                graph = chart.getGraph();
                lineChart.addView(graph);
                drivenDistance = chart.getDrivenMiles();
                // distance unit code 2 means kilometers
                if (activeDriver.getDistanceUnitCode() == 2) {
                    tvDistanceUnit.setText(getString(R.string.kilometers));
                    // Converts first and then rounds, so the shown value is a whole number; for
                    // example 12.6 miles in the other branch shows as 13.
                    tvMiles.setText(String.valueOf(Math.round(Utils.ConvertMilesToKm(drivenDistance))));
                } else {
                    tvDistanceUnit.setText(defaultDistanceUnit);
                    tvMiles.setText(String.valueOf(Math.round(drivenDistance)));
                }
                tvHours.setText(chart.getHours());
            }
        } catch (Exception e) {
            // Any failure, such as a missing active driver, stops the refresh where it happened
            // and is only logged.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }
}
