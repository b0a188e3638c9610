/*
 * Activity that draws the active driver's inspection reports as a dashboard and starts new
 * inspections. On each resume it reloads the driver's reports into the shared reports field.
 * setupChart and setupCharPie then both read that field through getEntriesForChart, which counts
 * reports per calendar day. Three cards open other screens, and the floating button opens a dialog
 * that picks a report type and starts the inspection screen with it. The logout menu item polls
 * every five seconds until no reports are pending, then runs a logout task. That task reports back
 * through onLogout or onLogoutFailure.
 */
package apollo.hos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import bussinessLogic.ReportBL;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateLogoutTaskController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import modelClasses.ReportService;

import services.ReportTransferService;

import tasks.LogoutTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements the logout delegate so the LogoutTaskController started in executeLogout can call
 * back into this screen. onCarrierEdit and onAnotherDriverLogged do nothing here.
 */
public class DashboardDVIRActivity extends MyActivity implements IDelegateLogoutTaskController {
    private FloatingActionButton fab;
    private BarChart mChart;
    private LinearLayout llChartContainer;
    private PieChart pChart;
    private View mLyLoadingReport;
    private View mLyOptionsReports;
    private AlertDialog alertDialog;
    /**
     * Counts polling passes of the logout runnable. It is reset to 0 each time the logout item is
     * chosen, and polling gives up once it reaches 10.
     */
    private int logoutWaitingTries = 0;
    /**
     * Created during construction, so it posts to the main thread's looper and the polling
     * runnable runs on the UI thread. onDestroy clears it so no pass runs after the screen is
     * gone.
     */
    private final Handler handlerLogout = new Handler();
    private LogoutTaskController logoutTaskController;
    /**
     * Spinner shown by executeLogout while the logout task runs. Both logout callbacks dismiss it
     * before acting.
     */
    private ProgressDialog dialog;
    private TextView buttonI;
    Runnable runnable;
    /**
     * Filled in onResume before either chart is built. getEntriesForChart reads it; if it were
     * still null there, the caught exception would leave the chart data empty.
     */
    List<ReportService> reports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvir_report);

        mLyLoadingReport = findViewById(R.id.ly_loading_reports);
        mLyOptionsReports = findViewById(R.id.ly_options);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        llChartContainer = (LinearLayout) findViewById(R.id.llchart1);

        // The same per-day counts feed both the bar chart and the pie chart.
        mChart = (BarChart) findViewById(R.id.chart1);
        pChart = findViewById(R.id.chartPie);

        View viewInfo = findViewById(R.id.cv_info);
        View viewInspection = findViewById(R.id.cv_inspection);
        View viewReports = findViewById(R.id.cv_reports);

        TextView title = (TextView) viewInfo.findViewById(R.id.title);
        title.setText(getString(R.string.text_reports));
        TextView subtitle = (TextView) viewInfo.findViewById(R.id.subtitle);
        subtitle.setText(getString(R.string.text_lastest_reports));

        title = (TextView) viewReports.findViewById(R.id.title);
        title.setText(getString(R.string.text_vehicle_and_trailer_information));

        title = (TextView) viewInspection.findViewById(R.id.title);
        title.setText(getString(R.string.title_activity_new_inspection));

        // The info card opens the report list.
        TextView button = (TextView) viewInfo.findViewById(R.id.button);
        button.setText(getString(R.string.text_view));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardDVIRActivity.this, ReportsActivity.class);
                DashboardDVIRActivity.this.startActivity(intent);

            }
        });

        // The vehicle and trailer card opens the vehicle profile screen.
        button = (TextView) viewReports.findViewById(R.id.button);
        button.setText(getString(R.string.text_view));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardDVIRActivity.this, VehicleProfileActivity.class);
                DashboardDVIRActivity.this.startActivity(intent);

            }
        });

        // The inspection card also opens ReportsActivity; new inspections start from the floating
        // button instead.
        buttonI = (TextView) viewInspection.findViewById(R.id.button);
        buttonI.setText(getString(R.string.text_view));
        buttonI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardDVIRActivity.this, ReportsActivity.class);
                DashboardDVIRActivity.this.startActivity(intent);

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDVIR();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause and onResume set this flag to true and onDestroy sets it back to false, so the
        // singleton can tell whether this screen is still alive.
        MySingleton.getInstance().setFlagStartActivity(false);
        // Passing null removes every pending post, including a logout polling pass that is waiting
        // for its five-second delay.
        handlerLogout.removeCallbacksAndMessages(null);
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    @Override
    public void onLogout() {
        // Called by the logout task on success. The login screen is started with NEW_TASK and
        // CLEAR_TASK so it replaces the whole back stack, and this activity finishes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogoutFailure() {
        // On failure the driver stays on this screen with the spinner gone and a toast explaining
        // that logout could not be done.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCarrierEdit() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        try {
            // Any exception while starting logout is swallowed, and the item still counts as
            // handled because the method returns true.
            switch (item.getItemId()) {
                case R.id.LogoutMenu: {
                    // The report service is started first so pending reports have a chance to be
                    // sent while polling waits on them.
                    Utils.StartReportService();
                    // This progress dialog is not cancelable. Only the polling runnable dismisses
                    // it, either after giving up or just before the logout task starts.
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.data_to_transfer_dvir));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    logoutWaitingTries = 0;
                    runnable = getRunnable(progressDialog);
                    // A delay of 0 makes the first pass run on the next loop turn. Later passes
                    // are posted by the runnable itself.
                    handlerLogout.postDelayed(runnable, 0);
                    break;
                }
            }
        }catch (Exception ex){

        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The logout item is visible only when Utils.isDVIRConfig() is true; any other menu item
        // is left unchanged.
        boolean logoutEnabled = Utils.isDVIRConfig();

        if (menu != null) {
            int s = menu.size();
            for (int i = 0; i < s; i++) {
                MenuItem item = menu.getItem(i);

                switch (item.getItemId()) {
                    case R.id.LogoutMenu:
                        if (!logoutEnabled) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }

                        break;
                }
            }
        }
        return true;
    }

    public static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the first grant result is read. requestPermission asks for fine location alone, so
        // that entry is the fine-location answer.
        switch(requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean Location = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (Location) {
                        Utils.GetCurrentLocationDVIR();
                    }
                }
                break;
        }
    }

    /**
     * Permission is requested only when both fine and coarse location are denied. With coarse
     * alone granted, the location is fetched straight away.
     */
    private void GetLocationForDVIR(){
        try {
            Context context = MyApplication.GetAppContext();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(context);
                return;
            }else{
                // Exceptions from the permission check or the location fetch are swallowed, so
                // onResume continues either way.
                Utils.GetCurrentLocationDVIR();
            }
        }catch (Exception ex){

        }
    }

    private void requestPermission(Context context) {
        // The request is made only on API 23 or later, and only for fine location. On older
        // versions nothing is asked and no location is fetched on this pass.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        // Marks this screen as the foreground activity and closes any report-type dialog that is
        // still open from before the pause.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        // Reports must be loaded before setupChart and setupCharPie, because both read this field.
        // super.onResume runs only after the charts and the location request.
        reports = ReportBL.getItems(MySingleton.getInstance().getActiveDriver().getHosDriverId());
        setupChart();
        setupCharPie();
        GetLocationForDVIR();
        super.onResume();
    }

    /**
     * Builds one pie slice per day, but labels slices by position instead of by date. For example,
     * three days give entries at x-indices 0, 1 and 2, labelled with the vehicle text plus "1",
     * "2" and "3".
     */
    private void setupCharPie() {
        Map<String, Integer> stringIntegerMap = getEntriesForChart();
        ArrayList<String> xValues = new ArrayList<>();

        ArrayList<Entry> yValues = new ArrayList<>();

        int index = 0;
        for (Map.Entry<String, Integer> item : stringIntegerMap.entrySet()) {
            index++;
            // index is incremented before use, so the entry index is index-1 (zero-based) while
            // the label number is index (one-based).
            yValues.add(new Entry(item.getValue(), index-1));
            xValues.add(getString(R.string.text_vehicle) +index);
        }

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        dataSet.setValueTextColor(getColor(R.color.checkBoxColorTint));

        // This chart API pairs the label list with the data set by x-index, so both lists must
        // stay the same length and in the same order.
        PieData data = new PieData(xValues, dataSet);
        pChart.setData(data);
        pChart.setDescription("");
        pChart.animateY(2500);
    }

    private void setupChart() {

        // Shows the chart and the options and hides the loading view. These visibility changes
        // happen before the data is built.
        llChartContainer.setVisibility(View.VISIBLE);

        mChart.setVisibility(View.VISIBLE);

        mLyLoadingReport.setVisibility(View.GONE);
        mLyOptionsReports.setVisibility(View.VISIBLE);


        // Each axis label is floored to a whole number so that report counts never show fractions.
        // For example, 2.7 is shown as "2".
        mChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) Math.floor(value));
            }
        });
        mChart.getAxisRight().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) Math.floor(value));
            }
        });
        // Two labels per y-axis keeps the scale to a minimum and a maximum.
        mChart.getAxisLeft().setLabelCount(2);
        mChart.getAxisRight().setLabelCount(2);

        mChart.setDescription("");
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(8);

        mChart.getAxisLeft().setDrawGridLines(false);


        mChart.animateY(2500);

        mChart.getLegend().setEnabled(false);

        // Bar data: one entry per day, counting the reports of that day
        Map<String, Integer> stringIntegerMap = getEntriesForChart();
        ArrayList<String> xValues = new ArrayList<>();

        ArrayList<BarEntry> yValues = new ArrayList<>();
        List<BarDataSet> dataSets = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, Integer> item : stringIntegerMap.entrySet()) {

            // Each bar's value is that day's count and its x-index is its position. The date
            // string is attached as the entry's data and also used as its x label.
            yValues.add(new BarEntry(item.getValue(), index, item.getKey()));
            // Dates come from a TreeMap in yyyy-MM-dd form, whose text order is also calendar
            // order, so the bars run from oldest to newest.
            xValues.add(item.getKey());
            index++;
        }

        BarDataSet set2 = new BarDataSet(yValues, getString(R.string.text_data_set));
        set2.setColors(ColorTemplate.VORDIPLOM_COLORS);
        set2.setDrawValues(false);

        dataSets.add(set2);

        BarData data = new BarData(xValues, dataSets);

        mChart.setData(data);

        // invalidate forces a redraw with the new data after setData.
        mChart.invalidate();
    }

    /**
     * One polling pass of the logout flow. Each pass re-reads pending reports, changes any with a
     * wifi-only value of 1 to 0 and saves them, and starts the transfer service if it is idle. It
     * then either waits or logs out.
     */
    private Runnable getRunnable(final ProgressDialog progressDialog) {
        return new Runnable() {
            public void run() {
                List<ReportService> reports = ReportBL.GetPendingReports();
                int size = 0;
                if(reports != null && reports.size() > 0){
                    for(ReportService item : reports){
                        if(item.getWifiOnly() == 1){
                            item.setWifiOnly(0);
                            ReportBL.updateDVIRReport(item);
                        }
                    }

                    // The transfer runs on a new thread, and only when the service is running and
                    // not already sending. This avoids starting a second send on top of one
                    // already in progress.
                    if (reports.size() > 0 && ReportTransferService.isRunning()
                            && !ReportTransferService.isIsSendingData()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ReportTransferService.runService();
                            }
                        }).start();
                    }
                    // size stays 0 when the pending list is null or empty, and that leads straight
                    // to logout.
                    size += reports.size();
                }

                // While reports remain, the pass re-posts itself every 5000 ms. The counter
                // reaches 1 through 9 on the first nine passes, and on the tenth pass (about 45
                // seconds after the first) it hits 10. At that point polling stops with a toast
                // and no logout.
                if (size > 0) {
                    logoutWaitingTries++;
                    if (logoutWaitingTries < 10) {
                        // Inside the anonymous Runnable, this is the runnable itself, so the same
                        // pass is scheduled again.
                        handlerLogout.postDelayed(this, 5000);// Try again
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(DashboardDVIRActivity.this, getString(R.string.cannot_logout),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Logout begins only after no report is pending; the transfer dialog is
                    // dismissed first so two dialogs never stack.
                    executeLogout();
                }
            }
        };
    }

    /**
     * Shows a non-cancelable spinner and starts the logout task with this activity as its
     * listener. The task's outcome arrives in onLogout or onLogoutFailure, which both close this
     * spinner.
     */
    private void executeLogout() {
        dialog = new ProgressDialog(DashboardDVIRActivity.this);
        dialog.setMessage(getString(R.string.logging_out));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();

        logoutTaskController = new LogoutTaskController();
        logoutTaskController.setListener((IDelegateLogoutTaskController) this);
        logoutTaskController.execute(2);
    }

    /**
     * Counts reports per day in a sorted map keyed by yyyy-MM-dd. Timestamps are multiplied by
     * 1000, so they are read as seconds and turned into milliseconds. Days follow the device's
     * default time zone.
     */
    private Map<String, Integer> getEntriesForChart() {
        Map<String, Integer> list = new TreeMap<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // An exception stops the loop but keeps the counts made so far, so the charts get a
        // partial map rather than none. An empty list gives an empty map.
        try {
            ReportService reportService;
            String date;

            for (int i = 0; i < reports.size(); i++) {
                reportService = reports.get(i);
                date = sdf.format(new Date(reportService.getTimestamp() * 1000L));
                // A new day starts at 1 and a repeated day is incremented. For example, two
                // reports on one day and one on the next give two keys with values 2 and 1.
                list.put(date, !list.containsKey(date) ? 1 : list.get(date) + 1);
            }
        } catch (Exception ex) {
        }

        return list;
    }

    @Override
    public void onAnotherDriverLogged() {
    }

    /**
     * Builds the report-type chooser. It preselects the first Canadian schedule when the driver's
     * rule set is Canadian, and the United States option otherwise.
     */
    private void showDialogDVIR() {
        try {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewInflated = li.inflate(R.layout.custom_list_dvir, null, false);

            final RadioButton rbUnitedStates = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_eu);
            final RadioButton rbCanadaS1 = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_canada1);
            final RadioButton rbCanadaS2 = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_canada_shcedule_2);
            final RadioButton rbCanadaS3 = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_canada_shcedule_3);
            final RadioButton rbCanadaQuebec = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_canada2);
            final LinearLayout llQuebecOptions = (LinearLayout)viewInflated.findViewById(R.id.llQuebecOptions);
            final RadioButton rb_dvir_list_1 = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_list_1);
            final RadioButton rb_dvir_list_2 = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_list_2);
            final RadioButton rb_dvir_list_3 = (RadioButton) viewInflated.findViewById(R.id.rb_dvir_list_3);
            final RadioButton rbCrane = (RadioButton)viewInflated.findViewById(R.id.rb_dvir_crane);

            // Checking the Quebec option preselects list 1 and shows the list choices, so a Quebec
            // type always has a list. Unchecking it hides them again.
            rbCanadaQuebec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        rb_dvir_list_1.setChecked(true);
                        llQuebecOptions.setVisibility(View.VISIBLE);
                    }else{
                        llQuebecOptions.setVisibility(View.GONE);
                    }
                }
            });

            boolean isUnitedStates = !Utils.isCanada(MySingleton.getInstance()
                    .getActiveDriver().getRuleSet());
            if (!isUnitedStates) {
                rbCanadaS1.setChecked(true);
            } else {
                rbUnitedStates.setChecked(true);
            }

            // The crane option appears only when Utils.isSkyLabConfig() returns true.
            if(Utils.isSkyLabConfig()){
                rbCrane.setVisibility(View.VISIBLE);
            }else{
                rbCrane.setVisibility(View.GONE);
            }

            // Closes any earlier instance so repeated taps on the floating button never stack
            // dialogs.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            // The positive button gets a null listener here and a real one after show, because
            // getButton returns the button only once the dialog is shown. With that listener set,
            // OK no longer dismisses the dialog on its own.
            alertDialog = new AlertDialog.Builder(DashboardDVIRActivity.this).setView(viewInflated).setTitle(getString(R.string.list_dvir_title))
                    .setPositiveButton(getString(R.string.ok),null).setNegativeButton(getString(R.string.cancel),null).create();

            alertDialog.show();
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Button pButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts as UNITED_STATES and then runs through the options in order, so the
                    // last checked option wins. The Quebec list choices count only while the
                    // Quebec option is checked. For example, Quebec with list 2 checked gives
                    // CANADA_QUEBEC_LIST_2.
                    String reportType = Core.DVIRType.UNITED_STATES.name();
                    if (rbUnitedStates != null && rbUnitedStates.isChecked()) {
                        reportType = Core.DVIRType.UNITED_STATES.name();
                    }

                    if (rbCrane != null && rbCrane.isChecked()) {
                        reportType = Core.DVIRType.CRANE.name();
                    }

                    if (rbCanadaS1 != null && rbCanadaS1.isChecked()) {
                        reportType = Core.DVIRType.CANADA_SCHEDULE_1.name();
                    }

                    if (rbCanadaS2 != null && rbCanadaS2.isChecked()) {
                        reportType = Core.DVIRType.CANADA_SCHEDULE_2.name();
                    }

                    if (rbCanadaS3 != null && rbCanadaS3.isChecked()) {
                        reportType = Core.DVIRType.CANADA_SCHEDULE_3.name();
                    }

                    if(rbCanadaQuebec!=null && rbCanadaQuebec.isChecked()){
                        if (rb_dvir_list_1 != null && rb_dvir_list_1.isChecked()) {
                            reportType = Core.DVIRType.CANADA_QUEBEC_LIST_1.name();
                        }

                        if (rb_dvir_list_2 != null && rb_dvir_list_2.isChecked()) {
                            reportType = Core.DVIRType.CANADA_QUEBEC_LIST_2.name();
                        }

                        if (rb_dvir_list_3 != null && rb_dvir_list_3.isChecked()) {
                            reportType = Core.DVIRType.CANADA_QUEBEC_LIST_3.name();
                        }
                    }

                    Intent intent = new Intent(DashboardDVIRActivity.this, InspectionActivity.class);
                    // The chosen type is passed as the enum constant's name under the key
                    // "TypeOfReport".
                    intent.putExtra("TypeOfReport", reportType);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any failure while building the dialog is logged to Crashlytics by its message, and
            // no dialog is shown.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }
}
