package ecm.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks of BluetoothConnectionManager: adapter state, discovery, bonding and connection
 * of the Bluetooth devices it sees.
 */
public interface IBluetoothListener {

    void onAdapterStateChanged(int state);

    void onDeviceFound(BluetoothDevice device);

    void onDeviceBonded(BluetoothDevice device);

    void onDeviceUnbonded(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onNameChanged(BluetoothDevice device, String name);

    void onDiscoveryStarted();

    void onDiscoveryFinished();
}
