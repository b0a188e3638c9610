/*
 * Builds a read-only list of label and value rows about the app and this device, filled once when
 * the screen is created. LoadData clears the container and then adds rows in a fixed order. The
 * first rows come from the app version and the singleton's mobile id, then the ELD information
 * looked up for the active driver. When a named engine device is stored, its connection state and
 * firmware version follow. addRow drops any value that is null or empty, so missing data just
 * gives fewer rows.
 */
package apollo.hos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import apollo.hos.eld.EldDataManager;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.ELDInformation;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The identity of this ELD: app version, ELD (mobile) id, the provider and model data of the ELD
 * for the active driver's rule set (EldDataManager), and the engine device it uses.
 */
public class AboutEldActivity extends MyActivity {

    /**
     * Holds the rows. It is assigned in onCreate after setContentView, and that must happen before
     * any addRow call.
     */
    private LinearLayout llRows;

    private void addRow(String label, String value) {
        // An empty value skips the whole row rather than showing a label with nothing under it.
        if (value == null || value.length() == 0) {
            return;
        }
        // attachToRoot is false, so the row gets llRows' layout params but is only attached by the
        // addView below.
        View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, llRows, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(label);
        ((TextView) row.findViewById(android.R.id.text2)).setText(value);
        llRows.addView(row);
    }

    private void LoadData() {
        // Clearing first means a second LoadData call does not duplicate rows.
        llRows.removeAllViews();
        // Version and sub-version are joined directly, with no separator between them.
        addRow(getString(R.string.text_app_version), Utils.GetVersionCode() + Utils.GetSubVersionCode());
        addRow(getString(R.string.text_eld_mobile_id), MySingleton.getInstance().getMobileId());

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);
        addRow(getString(R.string.text_eld_provider), eldInformation.getEldProvider());
        addRow(getString(R.string.text_eld_identifier), eldInformation.getEldIdentifier());
        addRow(getString(R.string.text_device_name), eldInformation.getDeviceName());
        addRow(getString(R.string.text_model_identifier), eldInformation.getModelIdentifier());

        ELD eld = MySingleton.getInstance().getEld();
        // The ECM device and firmware rows appear only when a stored ELD has a non-empty device
        // name. Otherwise neither row is added.
        if (eld != null && eld.getDeviceName() != null && eld.getDeviceName().length() > 0) {
            String state = ConnectionManager.getInstance().isDeviceConnected() ? getString(R.string.text_device_connected) : getString(R.string.text_device_not_connected);
            addRow(getString(R.string.text_ecm_device), eld.getDeviceName() + " (" + state + ")");
            addRow(getString(R.string.text_firmware_version), BluetoothConnectionManager.getInstance().getFirmwareVersion());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.text_title_about_eld));
        setContentView(R.layout.activity_about_eld);
        llRows = findViewById(R.id.llAboutEldRows);
        LoadData();
    }
}
