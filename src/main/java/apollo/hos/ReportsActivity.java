/*
 * Shows the active driver's DVIR reports in a list and lets the driver start a new inspection.
 * LoadingUI sets up the list with an empty adapter in onCreate, and onResume refills it from
 * ReportBL every time the screen returns, so a report saved during an inspection appears on
 * return. With no active driver the screen closes into a fresh login task instead.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.ReportsAdapter;

import bussinessLogic.ReportBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.ReportService;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The DVIR reports of the active driver (ReportsAdapter: a row downloads and shows the report's
 * PDF). The button starts a new inspection (InspectionActivity, of the driver's default type).
 */
public class ReportsActivity extends MyActivity {

    private Driver activeDriver;
    private ReportsAdapter adapter;
    private TextView tvEmpty;

    private void LoadData() {
        List<ReportService> reports = ReportBL.getItems(activeDriver.getHosDriverId());
        // A null result is shown as an empty list with the empty-state text.
        if (reports == null) {
            reports = new ArrayList<>();
        }
        adapter.setReportServices(reports);
        tvEmpty.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void LoadingUI() {
        RecyclerView rvReports = findViewById(R.id.rvReports);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvReports.setLayoutManager(layoutManager);
        rvReports.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        // Starts empty; the rows arrive in onResume, which always follows onCreate.
        adapter = new ReportsAdapter(new ArrayList<ReportService>(), activeDriver);
        rvReports.setAdapter(adapter);

        tvEmpty = findViewById(R.id.tvEmptyReports);

        FloatingActionButton fab = findViewById(R.id.fabNewInspection);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ReportsActivity.this, InspectionActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The widget sets Launcher_Widget; without a screen below in the task, back would
        // otherwise leave the app, so login is opened instead.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Launcher_Widget")) {
            // Opened from the home screen widget, alone in its task
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            super.onBackPressed();
        }
        // Runs after both branches; in the normal case it follows the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setTitle(getString(R.string.text_reports));
            setContentView(R.layout.activity_reports);
            LoadingUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A report made meanwhile (new inspection) shows up
        if (adapter != null) {
            LoadData();
        }
    }
}
