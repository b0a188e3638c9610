/*
 * Reads the last stored DTC report once in onCreate and renders its time, vehicle and codes as
 * two-line rows. onCreate sends the user to login when no driver is active, because LoadData needs
 * the driver's time zone. When no rows result, the empty message separates one case from the rest:
 * a connected device that cannot report codes.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bussinessLogic.DTCCodeBL;

import ecm.connection.ConnectionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The last engine trouble code (DTC) report the ECM device gave (DTCCodeBL): when and for which
 * vehicle it was read, and each code with its failure mode and count.
 */
public class DTCCodesActivity extends MyActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";

    private Driver activeDriver;

    private void LoadData() {
        // The report time prints in the driver's zone, on a 12-hour clock with AM/PM and the zone
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        TextView tvReportTime = findViewById(R.id.tvDtcReportTime);
        TextView tvReportVehicle = findViewById(R.id.tvDtcReportVehicle);
        TextView tvEmpty = findViewById(R.id.tvEmptyDtcCodes);
        ListView lvCodes = findViewById(R.id.lvDtcCodes);

        DTCReport report = DTCCodeBL.getLastDTCCodesReport();
        List<Map<String, String>> rows = new ArrayList<>();
        if (report != null) {
            // The report timestamp is in seconds and is scaled to milliseconds for Date.
            tvReportTime.setText(dateFormat.format(new Date(report.getTimestamp() * 1000L)));
            // The vehicle is the tractor number, then the VIN in parentheses when the VIN is
            // non-empty. Number T12 with VIN ABC gives "T12 (ABC)". A null number with that VIN
            // gives " (ABC)".
            String vehicle = (report.getTractorNumber() != null ? report.getTractorNumber() : "")
                    + (report.getTractorVin() != null && report.getTractorVin().length() > 0 ? " (" + report.getTractorVin() + ")" : "");
            tvReportVehicle.setText(vehicle);
            if (report.getCodes() != null) {
                for (DTCCodeReport code : report.getCodes()) {
                    Map<String, String> row = new HashMap<>();
                    // Optional names get a leading space only when present, so a title reads "SPN
                    // 100 Oil" or just "SPN 100".
                    String name = code.getDtcCodeName() != null && code.getDtcCodeName().length() > 0 ? " " + code.getDtcCodeName() : "";
                    row.put(KEY_TITLE, "SPN " + code.getDtcCodeId() + name);
                    String fmiDesc = code.getFmiDesc() != null && code.getFmiDesc().length() > 0 ? " " + code.getFmiDesc() : "";
                    // Example: FMI 3 with description "High" and count 2 gives "FMI 3 High  x2".
                    row.put(KEY_DETAIL, "FMI " + code.getFmi() + fmiDesc + "  x" + code.getCount());
                    rows.add(row);
                }
            }
        } else {
            // Without a report, both header lines are blanked.
            tvReportTime.setText("");
            tvReportVehicle.setText("");
        }

        lvCodes.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}));

        // The list is also empty when a report exists but its code list is null or empty.
        if (rows.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            // A disconnected device gives true and the no-report text. So does a connected device
            // that supports DTC. Only a connected device without DTC support gives false and the
            // not-supported text.
            boolean deviceReportsDTC = !ConnectionManager.getInstance().isDeviceConnected() || ConnectionManager.getInstance().deviceSupportsDTC();
            tvEmpty.setText(deviceReportsDTC ? getString(R.string.text_no_dtc_report) : getString(R.string.text_dtc_not_supported));
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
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
            setTitle(getString(R.string.text_title_dtc_codes));
            setContentView(R.layout.activity_dtc_codes);
            LoadData();
        }
    }
}
