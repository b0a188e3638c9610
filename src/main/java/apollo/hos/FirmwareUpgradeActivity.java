/*
 * Shows the connected engine device, its firmware version and whether an upgrade can start, and
 * runs the upgrade while tracking its progress from broadcasts. showDeviceState is the gate: it
 * resets the progress bar and button, and returns true only when a device is connected,
 * upgradeable and the stored check reports an upgrade. startUpgrade puts the UI in its in-progress
 * state before asking ConnectionManager to upgrade; after that, the receiver registered between
 * onStart and onStop drives the views. The upgrading flag keeps the button from starting a second
 * upgrade while one runs.
 */
package apollo.hos;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import bussinessLogic.ECMLinkUpgradeBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import modelClasses.ECMLinkUpgrade;

import utils.MyActivity;

/**
 * Firmware upgrade of the connected ECM device: the device, its firmware version and whether an
 * upgrade is available (stored by the daily check, ECMLinkUpgradeBL), and the upgrade with its
 * progress (broadcast ConnectionManager.ACTION_FIRMWARE_UPGRADE). From the main screen's upgrade
 * offer (no extras) the upgrade starts at once; from the menu (extra action = 1) the driver
 * starts it with the button. Without a connected device the screen says so.
 */
public class FirmwareUpgradeActivity extends MyActivity {

    private TextView tvDevice, tvVersion, tvState;
    private ProgressBar pbUpgrade;
    private Button btnUpgrade;
    /**
     * Set when an upgrade is started or an in-progress broadcast arrives; cleared on completion or
     * failure.
     */
    private boolean upgrading = false;
    /**
     * Tracks registration so that onStart and onStop register and unregister the receiver once
     * each.
     */
    private boolean receiverRegistered = false;

    /**
     * A broadcast without a state extra counts as in progress, and one without a progress extra as
     * 0%. Any state other than in progress or completed is treated as a failure, which re-enables
     * the button only while the device is still connected.
     */
    private final BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(ConnectionManager.EXTRA_FIRMWARE_UPGRADE_STATE, ConnectionManager.FIRMWARE_UPGRADE_IN_PROGRESS);
            int progress = intent.getIntExtra(ConnectionManager.EXTRA_FIRMWARE_UPGRADE_PROGRESS, 0);
            String error = intent.getStringExtra(ConnectionManager.EXTRA_FIRMWARE_UPGRADE_ERROR);
            if (state == ConnectionManager.FIRMWARE_UPGRADE_IN_PROGRESS) {
                upgrading = true;
                pbUpgrade.setVisibility(View.VISIBLE);
                pbUpgrade.setProgress(progress);
                tvState.setText(getString(R.string.text_firmware_upgrade_in_progress, progress));
                btnUpgrade.setEnabled(false);
            } else if (state == ConnectionManager.FIRMWARE_UPGRADE_COMPLETED) {
                upgrading = false;
                pbUpgrade.setVisibility(View.GONE);
                tvState.setText(getString(R.string.text_firmware_upgrade_completed));
                // The version is reread after completion, so the label follows what the device
                // reports after the upgrade.
                tvVersion.setText(BluetoothConnectionManager.getInstance().getFirmwareVersion());
                // Stays disabled after success; only a new showDeviceState pass could enable it
                // again.
                btnUpgrade.setEnabled(false);
            } else {
                upgrading = false;
                pbUpgrade.setVisibility(View.GONE);
                tvState.setText(getString(R.string.text_firmware_upgrade_failed, error != null ? error : ""));
                btnUpgrade.setEnabled(ConnectionManager.getInstance().isDeviceConnected());
            }
        }
    };

    /**
     * Available only when the stored record exists and its flag equals exactly 1.
     */
    private boolean isUpgradeAvailable() {
        ECMLinkUpgrade upgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
        return upgrade != null && upgrade.getUpgradeAvailable() == 1;
    }

    /**
     * Shows the device and its upgrade state; returns true when an upgrade can be started.
     */
    private boolean showDeviceState() {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
        // Starts from the nothing-to-do state; only the final success path enables the button.
        pbUpgrade.setVisibility(View.GONE);
        btnUpgrade.setEnabled(false);

        if (!connectionManager.isDeviceConnected()) {
            tvDevice.setText(getString(R.string.text_no_device_connected));
            tvVersion.setText("");
            tvState.setText("");
            return false;
        }

        String name;
        try {
            // The name falls back to the address when the device name is null, and to empty text
            // when there is no device object.
            name = device != null && device.getName() != null ? device.getName() : (device != null ? device.getAddress() : "");
        } catch (SecurityException ex) {
            name = device.getAddress();
        }
        tvDevice.setText(name);
        tvVersion.setText(BluetoothConnectionManager.getInstance().getFirmwareVersion());

        // The checks run in the order connected, upgradeable, available; the first one that fails
        // sets the message shown.
        if (!connectionManager.isDeviceUpgradeable()) {
            tvState.setText(getString(R.string.text_firmware_not_upgradeable));
            return false;
        }
        if (!isUpgradeAvailable()) {
            tvState.setText(getString(R.string.text_firmware_upgrade_not_available));
            return false;
        }
        tvState.setText(getString(R.string.text_firmware_upgrade_available));
        btnUpgrade.setEnabled(true);
        return true;
    }

    /**
     * Shows 0% before the call, so the screen reflects the start before the first progress
     * broadcast arrives.
     */
    private void startUpgrade() {
        upgrading = true;
        btnUpgrade.setEnabled(false);
        pbUpgrade.setVisibility(View.VISIBLE);
        pbUpgrade.setProgress(0);
        tvState.setText(getString(R.string.text_firmware_upgrade_in_progress, 0));
        ConnectionManager.getInstance().upgradeFirmware();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.text_title_firmware_upgrade));
        setContentView(R.layout.activity_firmware_upgrade);

        tvDevice = findViewById(R.id.tvFirmwareDevice);
        tvVersion = findViewById(R.id.tvFirmwareVersion);
        tvState = findViewById(R.id.tvFirmwareState);
        pbUpgrade = findViewById(R.id.pbFirmwareUpgrade);
        btnUpgrade = findViewById(R.id.btnUpgradeFirmware);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecks the device state at click time, so an upgrade does not start if the
                // device is no longer connected or no upgrade is available.
                if (!upgrading && showDeviceState()) {
                    startUpgrade();
                }
            }
        });

        // A missing action extra reads as 0, which counts as the main-screen offer and starts the
        // upgrade as soon as it is possible.
        boolean canUpgrade = showDeviceState();
        // The driver accepted the offer on the main screen
        if (canUpgrade && getIntent().getIntExtra("action", 0) != 1) {
            startUpgrade();
        }
    }

    /**
     * The receiver is only registered while the screen is started, so upgrade broadcasts sent
     * while it is stopped are not received.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ConnectionManager.ACTION_FIRMWARE_UPGRADE);
            // From API level TIRAMISU an export flag must be passed; RECEIVER_NOT_EXPORTED limits
            // the receiver to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(upgradeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(upgradeReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(upgradeReceiver);
            receiverRegistered = false;
        }
    }
}
