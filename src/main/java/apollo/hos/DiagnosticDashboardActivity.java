/*
 * Shows the engine link's device and connection state, the last odometer and engine-hours
 * readings, and an active or inactive row for every diagnostic and malfunction code except OTHER.
 * LoadData rebuilds all of it from shared state and the logged events. refreshRunnable repeats it
 * every five seconds while the screen is resumed, starting as soon as onResume posts it. The row
 * lists are cleared and re-inflated on each pass rather than updated in place.
 */
package apollo.hos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bussinessLogic.EventBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.ELD;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The diagnostic and malfunction state of the ELD: the engine (ECM) link with its last readings,
 * and each data diagnostic and compliance malfunction with whether it is active. Opened after the
 * vehicle profile, from the main screen, the widget and the engine synchronization
 * notification; going on (or back) opens the main screen, or the login screen when no driver is
 * logged in (support).
 */
public class DiagnosticDashboardActivity extends MyActivity {

    /**
     * 5000 ms between reloads; each reload runs two event queries and re-inflates every row.
     */
    private static final long REFRESH_MILLIS = 5000;

    private TextView tvEcmDevice, tvEcmStatus, tvOdometer, tvEngineHours;
    private LinearLayout llDiagnostics, llMalfunctions;
    private final Handler handler = new Handler();
    /**
     * Self-rescheduling loop; the removeCallbacks in onPause is what stops it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            LoadData();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    /**
     * Maps a diagnostic code to its label resource; any code not listed, OTHER included, gets the
     * generic other text.
     */
    private int getDiagnosticName(Core.DiagnosticCode code) {
        switch (code) {
            case POWER:
                return R.string.text_diagnostic_power;
            case ENGINE_SYNC:
                return R.string.text_diagnostic_engine_sync;
            case MISSING_DATA:
                return R.string.text_diagnostic_missing_data;
            case DATA_TRANSFER:
                return R.string.text_diagnostic_data_transfer;
            case UNIDENTIFIED_DRIVING_RECORDS:
                return R.string.text_diagnostic_unidentified;
            default:
                return R.string.text_diagnostic_other;
        }
    }

    /**
     * Same mapping for malfunction codes; unlisted codes fall back to the generic other label.
     */
    private int getMalfunctionName(Core.MalfunctionCode code) {
        switch (code) {
            case POWER:
                return R.string.text_malfunction_power;
            case ENGINE_SYNC:
                return R.string.text_malfunction_engine_sync;
            case TIMING:
                return R.string.text_malfunction_timing;
            case POSITIONING:
                return R.string.text_malfunction_positioning;
            case DATA_RECORDING:
                return R.string.text_malfunction_data_recording;
            case DATA_TRANSFER:
                return R.string.text_malfunction_data_transfer;
            default:
                return R.string.text_malfunction_other;
        }
    }

    /**
     * Inflates one two-line row: the name, then Active in red or Inactive in green, and appends it
     * to the container.
     */
    private void addRow(LinearLayout container, String name, boolean active) {
        View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, container, false);
        TextView text1 = row.findViewById(android.R.id.text1);
        TextView text2 = row.findViewById(android.R.id.text2);
        text1.setText(name);
        text2.setText(active ? getString(R.string.text_active) : getString(R.string.text_inactive));
        text2.setTextColor(active ? Color.RED : Color.rgb(0, 153, 0));
        container.addView(row);
    }

    /**
     * Reads everything fresh on each call. An exception anywhere is logged and ends the pass, so
     * views updated after the failing step keep their previous content.
     */
    private void LoadData() {
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            boolean connected = ConnectionManager.getInstance().isDeviceConnected();
            String deviceName = "";
            // A device name is only looked up for a Bluetooth link with a held device: it prefers
            // the stored ELD's device name and falls back to the Bluetooth address. With any other
            // link, or with no device, the empty string selects the no-device text.
            if (Utils.isBluetoothConfig() && BluetoothConnectionManager.getInstance().getDevice() != null) {
                ELD eld = MySingleton.getInstance().getEld();
                deviceName = eld != null && eld.getDeviceName() != null ? eld.getDeviceName() : BluetoothConnectionManager.getInstance().getDevice().getAddress();
            }
            tvEcmDevice.setText(deviceName.length() > 0 ? deviceName : getString(R.string.text_no_device_connected));
            if (connected) {
                tvEcmStatus.setText(getString(R.string.text_device_connected));
                tvEcmStatus.setTextColor(Color.rgb(0, 153, 0));
            } else {
                tvEcmStatus.setText(getString(R.string.text_device_not_connected));
                tvEcmStatus.setTextColor(Color.RED);
            }

            double odometer = Utils.GetLastReadOdometer();
            // The odometer reading is in miles. A driver whose distance unit code is 2 sees it
            // converted to kilometers; everyone else, including no active driver, sees miles. Both
            // use one decimal in US locale, so 1234.56 prints as 1234.6 with a dot separator.
            if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
                tvOdometer.setText(String.format(Locale.US, "%.1f %s", Utils.ConvertMilesToKm(odometer), getString(R.string.kilometers)));
            } else {
                tvOdometer.setText(String.format(Locale.US, "%.1f %s", odometer, getString(R.string.miles)));
            }
            tvEngineHours.setText(String.format(Locale.US, "%.1f", Utils.GetElapsedEngineHours()));

            // Without an active driver, 0 is passed as the driver id.
            List<Core.DiagnosticCode> diagnostics = EventBL.GetDiagnosticsLogged(mobileId, activeDriver != null ? activeDriver.getHosDriverId() : 0);
            llDiagnostics.removeAllViews();
            // Rows follow the enum's declaration order with OTHER skipped; a code shows as active
            // only if it appears in the logged list. The label is the code text, two spaces, then
            // the name.
            for (Core.DiagnosticCode code : Core.DiagnosticCode.values()) {
                if (code != Core.DiagnosticCode.OTHER) {
                    addRow(llDiagnostics, code.getCode() + "  " + getString(getDiagnosticName(code)), diagnostics.contains(code));
                }
            }

            // Malfunctions are queried by mobile id only, not per driver as the diagnostics are.
            List<Core.MalfunctionCode> malfunctions = EventBL.GetMalfunctionsLogged(mobileId);
            llMalfunctions.removeAllViews();
            for (Core.MalfunctionCode code : Core.MalfunctionCode.values()) {
                if (code != Core.MalfunctionCode.OTHER) {
                    addRow(llMalfunctions, code.getCode() + "  " + getString(getMalfunctionName(code)), malfunctions.contains(code));
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("DiagnosticDashboardActivity.LoadData: " + ex.getMessage());
        }
    }

    /**
     * Exits to the main screen when a driver is active, otherwise to login with the support flag
     * cleared. finish() keeps this screen from being returned to.
     */
    private void goToNextActivity() {
        Intent intent;
        if (MySingleton.getInstance().getActiveDriver() != null) {
            intent = new Intent(this, PrincipalActivity.class);
        } else {
            // No driver: a support technician set the vehicle up, and is done
            MySingleton.getInstance().setLoginSupport(false);
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Back follows Continue instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        goToNextActivity();
    }

    /**
     * Only binds views and the Continue handler; the first LoadData happens when onResume posts
     * the refresh loop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.text_title_diagnostics));
        setContentView(R.layout.activity_diagnostic_dashboard);

        tvEcmDevice = findViewById(R.id.tvEcmDevice);
        tvEcmStatus = findViewById(R.id.tvEcmStatus);
        tvOdometer = findViewById(R.id.tvOdometer);
        tvEngineHours = findViewById(R.id.tvEngineHours);
        llDiagnostics = findViewById(R.id.llDiagnostics);
        llMalfunctions = findViewById(R.id.llMalfunctions);

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refreshRunnable);
    }

    /**
     * Stopping the loop here means no reloads run while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
    }
}
