/*
 * Lists the engine-link Bluetooth device in use with its connection state, and the devices a scan
 * finds, and connects to one the user picks after a confirmation. While the screen is resumed, a
 * handler rereads the state every two seconds and the activity listens to the shared
 * BluetoothConnectionManager. Its callbacks are posted to the UI thread before they touch the
 * views or the two parallel lists behind the list view. The connecting flag covers the gap between
 * asking for a connection and the manager reporting one. Leaving always goes through
 * goToNextActivity, which finishes this screen.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;

import java.util.ArrayList;
import java.util.List;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The engine (ECM) devices of the ELD: the device in use and its state, and the Bluetooth
 * devices found by a scan. Choosing a found device connects the ELD to it; it is kept as the
 * ELD's device. Opened after the vehicle profile, from the main screen and the widget; the
 * screen before it is closed, so going on (or back) opens the main screen, or the login screen
 * when no driver is logged in (support).
 */
public class DeviceListActivity extends MyActivity implements IBluetoothListener {

    /**
     * Period of the state refresh loop: 2000 ms, so the status label lags a real change by at most
     * about two seconds unless a connect or disconnect callback redraws it sooner.
     */
    private static final long REFRESH_MILLIS = 2000;

    private TextView tvDeviceName, tvDeviceStatus, tvScanning;
    private Button btnScan, btnForget;
    private ListView lvDevices;
    /**
     * devices and deviceNames are parallel: name i, shown in the list, belongs to device i, which
     * is why a row click uses its position to index devices. The two lists must always be added to
     * and cleared together.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<String> deviceNames = new ArrayList<>();
    private ArrayAdapter<String> devicesAdapter;
    /**
     * True from the moment the user confirms a connection until showDeviceState sees the device
     * connected or Forget is pressed; it only selects the grey connecting status.
     */
    private boolean connecting = false;
    private final Handler handler = new Handler();
    /**
     * Reschedules itself after each run, so it loops until onPause removes it; onResume posts it
     * and onPause removes it, which keeps to one loop per resume.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showDeviceState();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    /**
     * Display name of a device, falling back to its address when the name is null or when reading
     * it throws SecurityException because Bluetooth permission is missing.
     */
    private static String getName(BluetoothDevice device) {
        try {
            return device.getName() != null ? device.getName() : device.getAddress();
        } catch (SecurityException ex) {
            return device.getAddress();
        }
    }

    /**
     * Binds views and handlers. It is called once from onCreate after setContentView, and must run
     * before onResume's refresh, since showDeviceState and the scan callbacks use the fields it
     * sets.
     */
    private void LoadingUI() {
        tvDeviceName = findViewById(R.id.tvDeviceName);
        tvDeviceStatus = findViewById(R.id.tvDeviceStatus);
        tvScanning = findViewById(R.id.tvScanning);
        btnScan = findViewById(R.id.btnScan);
        btnForget = findViewById(R.id.btnForget);
        lvDevices = findViewById(R.id.lvDevices);
        Button btnContinue = findViewById(R.id.btnContinue);

        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        lvDevices.setAdapter(devicesAdapter);

        // Scan, Forget and the device list only apply when the ECM link is configured as
        // Bluetooth; for other links only the name and status labels are used.
        boolean bluetoothLink = Utils.isBluetoothConfig();
        btnScan.setVisibility(bluetoothLink ? View.VISIBLE : View.GONE);
        btnForget.setVisibility(bluetoothLink ? View.VISIBLE : View.GONE);
        lvDevices.setVisibility(bluetoothLink ? View.VISIBLE : View.GONE);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });

        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing connecting before the redraw makes the status go straight to not
                // connected rather than staying on connecting.
                connecting = false;
                BluetoothConnectionManager.getInstance().disconnectDevice(true);
                showDeviceState();
            }
        });

        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds the index into devices, which is only valid while the two lists stay in
                // step.
                if (position < devices.size()) {
                    confirmConnect(devices.get(position));
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextActivity();
            }
        });
    }

    /**
     * Asks before connecting. On OK it stops discovery, releases a different device already held,
     * marks connecting and asks the manager to connect; the result arrives later through
     * onDeviceConnected or the refresh loop.
     */
    private void confirmConnect(final BluetoothDevice device) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.text_connect_device_question, getName(device)))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothConnectionManager manager = BluetoothConnectionManager.getInstance();
                        // Android recommends cancelling discovery before a connection attempt,
                        // since an ongoing scan slows it.
                        manager.cancelDiscovery();
                        // Another device in use is let go first
                        BluetoothDevice current = manager.getDevice();
                        // Devices are compared by address, so choosing the device already held
                        // again keeps it instead of disconnecting it first.
                        if (current != null && !current.getAddress().equals(device.getAddress())) {
                            manager.disconnectDevice(true);
                        }
                        connecting = true;
                        manager.connectDevice(device);
                        showDeviceState();
                    }
                })
                .show();
    }

    /**
     * Starts a fresh scan. If the adapter is off it only asks to enable it and shows a notice; the
     * scan then starts from onAdapterStateChanged once the adapter reports STATE_ON. Otherwise
     * both lists are emptied, any running discovery is cancelled and a new one is started, and
     * found devices come back through onDeviceFound.
     */
    private void startScan() {
        try {
            BluetoothConnectionManager manager = BluetoothConnectionManager.getInstance();
            if (!manager.isAdapterEnabled()) {
                manager.enableAdapter();
                tvScanning.setVisibility(View.VISIBLE);
                tvScanning.setText(getString(R.string.text_bluetooth_disabled));
                return;
            }
            devices.clear();
            deviceNames.clear();
            // The adapter has to be told that the backing list shrank, or the list view may keep
            // drawing rows that no longer exist.
            devicesAdapter.notifyDataSetChanged();
            if (manager.isDiscovering()) {
                manager.cancelDiscovery();
            }
            manager.startDiscovery();
        } catch (Exception ex) {
            // Bluetooth permission not granted
            FirebaseCrashlytics.getInstance().log("DeviceListActivity.startScan: " + ex.getMessage());
        }
    }

    /**
     * Redraws the device name and status from the managers' current state. It runs every two
     * seconds from refreshRunnable and after each connect or disconnect callback; any exception is
     * logged and the labels keep their last values.
     */
    private void showDeviceState() {
        try {
            boolean connected = ConnectionManager.getInstance().isDeviceConnected();
            // The name source depends on the link type. Bluetooth shows the held device, or a
            // no-device text, and enables Forget only when a device is held; two other named link
            // configs show no name; any other config says there is no device link.
            if (Utils.isBluetoothConfig()) {
                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                if (device != null) {
                    tvDeviceName.setText(getName(device));
                    btnForget.setEnabled(true);
                } else {
                    tvDeviceName.setText(getString(R.string.text_no_device_connected));
                    btnForget.setEnabled(false);
                }
                // A seen connection ends the connecting phase, so a later drop shows not connected
                // instead of connecting.
                if (connected) {
                    connecting = false;
                }
            } else if (Utils.isVeosphereConfig() || Utils.isFleetillaLXConfig()) {
                tvDeviceName.setText("");
            } else {
                tvDeviceName.setText(getString(R.string.text_no_device_link));
            }

            // Status precedence: connected in green, then connecting in grey, then not connected
            // in red.
            if (connected) {
                tvDeviceStatus.setText(getString(R.string.text_device_connected));
                tvDeviceStatus.setTextColor(Color.rgb(0, 153, 0));
            } else if (connecting) {
                tvDeviceStatus.setText(getString(R.string.text_device_connecting));
                tvDeviceStatus.setTextColor(Color.GRAY);
            } else {
                tvDeviceStatus.setText(getString(R.string.text_device_not_connected));
                tvDeviceStatus.setTextColor(Color.RED);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("DeviceListActivity.showDeviceState: " + ex.getMessage());
        }
    }

    /**
     * Goes to the main screen when a driver is active, else to login after clearing the
     * support-login flag. finish() removes this screen so it is not returned to.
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
     * Back takes the same route as Continue instead of popping to a previous screen.
     */
    @Override
    public void onBackPressed() {
        goToNextActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.text_title_devices));
        setContentView(R.layout.activity_device_list);
        LoadingUI();
    }

    /**
     * Registers for Bluetooth callbacks and scans only when nothing is connected yet, then starts
     * the refresh loop with an immediate first run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isBluetoothConfig()) {
            BluetoothConnectionManager.getInstance().addListener(this);
            if (!ConnectionManager.getInstance().isDeviceConnected()) {
                startScan();
            }
        }
        handler.post(refreshRunnable);
    }

    /**
     * Undoes onResume: stops the loop, cancels any scan so it does not keep running in the
     * background, and unregisters so callbacks no longer reach these views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
        if (Utils.isBluetoothConfig()) {
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            BluetoothConnectionManager.getInstance().removeListener(this);
        }
    }

    /* ecm.connection.IBluetoothListener */

    @Override
    public void onAdapterStateChanged(int state) {
        // Only the switch to STATE_ON matters here: it completes the enable request made by
        // startScan, whose scan is started on the UI thread.
        if (state == BluetoothAdapter.STATE_ON) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            });
        }
    }

    @Override
    public void onDeviceFound(final BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Discovery can report the same device more than once; contains() uses
                // BluetoothDevice equality, which compares addresses, so each device gets one row.
                if (device == null || devices.contains(device)) {
                    return;
                }
                // The type is derived from the display name, so a nameless device is typed by its
                // address string.
                Core.BTDeviceType deviceType = BluetoothConnectionManager.getInstance().getDeviceType(getName(device));
                // A Canadian rule set accepts only the device types allowed there
                if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada() && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                    return;
                }
                devices.add(device);
                // Row text is the name above the address on a second line; for a nameless device
                // both lines show the address.
                deviceNames.add(getName(device) + "\n" + device.getAddress());
                devicesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Bonding and name changes do not change anything on this screen.
     */
    @Override
    public void onDeviceBonded(BluetoothDevice device) {
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
    }

    /**
     * Connect and disconnect callbacks are posted to the UI thread before the views are redrawn.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDeviceState();
            }
        });
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDeviceState();
            }
        });
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {
    }

    /**
     * While discovery runs the Scan button is disabled, so no second scan can be started from it;
     * onDiscoveryFinished re-enables it and hides the notice.
     */
    @Override
    public void onDiscoveryStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvScanning.setVisibility(View.VISIBLE);
                tvScanning.setText(getString(R.string.text_scanning_devices));
                btnScan.setEnabled(false);
            }
        });
    }

    @Override
    public void onDiscoveryFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvScanning.setVisibility(View.GONE);
                btnScan.setEnabled(true);
            }
        });
    }
}
