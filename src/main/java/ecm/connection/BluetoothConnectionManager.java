/*
 * Routes Bluetooth work for a vehicle data device to the vendor driver that matches it. The saved
 * ELD record held by MySingleton supplies a device name and address, which this singleton caches;
 * the name picks a Core.BTDeviceType, and for some types the device's classic or LE type then
 * picks between two drivers. Connection, disconnection, status, DTC and firmware calls each repeat
 * that dispatch. A broadcast receiver handles discovery, bond, adapter and ACL events, connects
 * when the saved device is found, and forwards events to registered IBluetoothListener objects.
 * reconnectDevice counts its calls and retries only on every fourth one.
 */
package ecm.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import bussinessLogic.EldBL;

import ecm.processors.ak.AKGattBluetooth;
import ecm.processors.atbs.ATBSBluetoothClassicUtil;
import ecm.processors.ax.AXBluetoothUtil;
import ecm.processors.ax.AXGattBluetooth;
import ecm.processors.ax.ax11.AX11GattBluetooth;
import ecm.processors.bluelink.BlueLinkGattBluetooth;
import ecm.processors.eld4u.ELD4UGattBluetooth;
import ecm.processors.geometris.GeometrisGattBluetooth;
import ecm.processors.gnx.GNXGattBluetooth;
import ecm.processors.harpbt.HarpBTGattBluetooth;
import ecm.processors.harpbt.Xirgo2500GattBluetooth;
import ecm.processors.iosix.IOSIXSdkDriver;
import ecm.processors.kt.KTBluetoothUtil;
import ecm.processors.laird.LairdBluetoothUtil;
import ecm.processors.lmu.LMUBluetoothUtil;
import ecm.processors.lmu.lmu3640.LMU3640GattBluetooth;
import ecm.processors.pt.PTSdkDriver;
import ecm.processors.starlink.StarLinkGattBluetoothUtil;
import ecm.processors.syrus.SyrusGattBluetoothUtil;
import ecm.processors.teltonika.TeltonikaBluetoothClassicUtil;
import ecm.processors.vna.VNABluetoothUtil;
import ecm.processors.vna.VNAGattBluetoothUtil;

import java.util.ArrayList;
import java.util.List;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * One shared instance, obtained through getInstance. Its cached name and address start as empty
 * strings, and every getter treats an empty value as not yet loaded.
 */
public class BluetoothConnectionManager {

    /**
     * Created lazily by getInstance; nothing else assigns it.
     */
    private static BluetoothConnectionManager bluetoothConnectionManager = null;
    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();

    /**
     * Cached remote device; null means getDevice will rebuild it from the stored address.
     * connectDevice and the discovery receiver set it directly, and disconnectDevice clears it.
     */
    private BluetoothDevice deviceInfo = null;
    /**
     * Counts the reconnectDevice calls made while the adapter is on. It goes back to zero when it
     * reaches 4 and whenever disconnectDevice runs.
     */
    private int attemptsToReconnect;
    /**
     * Devices of a recognised type seen during the current scan. startDiscovery clears it, so each
     * device is reported to listeners once per scan.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Observers notified from the broadcast receiver; addListener keeps the entries unique.
     */
    private ArrayList<IBluetoothListener> listeners = new ArrayList<>();
    /**
     * An empty value means not loaded; getDeviceAddress then reads the address from the ELD
     * record.
     */
    private String deviceAddress = "";
    private String deviceName = "";

    /**
     * Asks the driver chosen from the saved device name whether it is connected. Returns false
     * when no device can be resolved, when the name maps to UNKNOWN, or when any call throws; a
     * thrown exception is logged. For VNA and AX the Android device type picks the classic or the
     * GATT driver.
     */
    public final boolean isDeviceConnected() {
        boolean isConnected = false;
        try {
            BluetoothDevice bluetoothDevice = getDevice();
            if(bluetoothDevice != null) {
                    // The type comes from the saved name, not from bluetoothDevice.getName(), so a
                    // device that no longer reports its name still maps to a driver.
                    Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
                    if (deviceType != Core.BTDeviceType.UNKNOWN) {
                        if (deviceType == Core.BTDeviceType.ATBS) {
                            isConnected = ATBSBluetoothClassicUtil.isConnected();
                        } else if (deviceType == Core.BTDeviceType.VNA) {
                            // Classic devices use the address-based helper; LE and dual-mode
                            // devices fall through to the GATT helper.
                            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                isConnected = VNABluetoothUtil.isConnected();
                            } else {
                                isConnected = VNAGattBluetoothUtil.isConnected();
                            }
                        } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                            isConnected = StarLinkGattBluetoothUtil.isConnected();
                        } else if(deviceType == Core.BTDeviceType.GNX) {
                            isConnected = GNXGattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.AX) {
                            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                isConnected = AXBluetoothUtil.isConnected();
                            } else {
                                isConnected = AXGattBluetooth.getInstance().isConnected();
                            }
                        } else if (deviceType == Core.BTDeviceType.AX11) {
                            isConnected = AX11GattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                            isConnected = PTSdkDriver.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.LMU) {
                            isConnected = LMUBluetoothUtil.isConnected();
                        } else if (deviceType == Core.BTDeviceType.LMU3640) {
                            isConnected = LMU3640GattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.LAIRD) {
                            isConnected = LairdBluetoothUtil.isConnected();
                        } else if (deviceType == Core.BTDeviceType.SYRUS) {
                            isConnected = SyrusGattBluetoothUtil.isConnected();
                        } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                            isConnected = IOSIXSdkDriver.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                            // Only classic Teltonika devices have a status helper; any other
                            // Teltonika device leaves the result at false.
                            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                isConnected = TeltonikaBluetoothClassicUtil.isConnected();
                            }
                        } else if (deviceType == Core.BTDeviceType.AK) {
                            isConnected = AKGattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.KT) {
                            isConnected = KTBluetoothUtil.isConnected();
                        }
                        else if(deviceType == Core.BTDeviceType.BLUE_LINK){
                            isConnected = BlueLinkGattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.GEOMETRIS){
                            isConnected = GeometrisGattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.ELD4U) {
                            isConnected = ELD4UGattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                            isConnected = HarpBTGattBluetooth.getInstance().isConnected();
                        } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                            isConnected = Xirgo2500GattBluetooth.getInstance().isConnected();
                        }
                    }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".isDeviceConnected(): " + ex.getMessage());
        }
        return isConnected;
    }

    /**
     * Tells the matching driver to disconnect, using the same name-based dispatch as
     * isDeviceConnected. Does nothing when no device resolves or the type is UNKNOWN, and logs
     * only the exception message on failure. The cached name, address and deviceInfo are left
     * unchanged, so the caller decides whether to forget the device.
     */
    private void closeDevice() {
        try {
            BluetoothDevice bluetoothDevice = getDevice();
            if(bluetoothDevice != null) {
                Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
                if (deviceType != Core.BTDeviceType.UNKNOWN) {
                    if (deviceType == Core.BTDeviceType.ATBS) {
                        ATBSBluetoothClassicUtil.disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.VNA) {
                        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            VNABluetoothUtil.disconnectDevice();
                        } else {
                            VNAGattBluetoothUtil.disconnectDevice();
                        }
                    } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                        StarLinkGattBluetoothUtil.disconnectDevice();
                    } else if(deviceType == Core.BTDeviceType.GNX) {
                        GNXGattBluetooth.getInstance().disconnect();
                    } else if (deviceType == Core.BTDeviceType.AX) {
                        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            AXBluetoothUtil.disconnectDevice();
                        } else {
                            AXGattBluetooth.getInstance().disconnect();
                        }
                    } else if (deviceType == Core.BTDeviceType.AX11) {
                        AX11GattBluetooth.getInstance().disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                        PTSdkDriver.getInstance().disconnectDevice();
                    }  else if (deviceType == Core.BTDeviceType.LMU) {
                        LMUBluetoothUtil.disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.LMU3640) {
                        LMU3640GattBluetooth.getInstance().disconnect();
                    } else if (deviceType == Core.BTDeviceType.LAIRD) {
                        LairdBluetoothUtil.disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.SYRUS) {
                        SyrusGattBluetoothUtil.disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                        IOSIXSdkDriver.getInstance().disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                        if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            TeltonikaBluetoothClassicUtil.disconnectDevice();
                        }
                    } else if (deviceType == Core.BTDeviceType.AK) {
                        AKGattBluetooth.getInstance().disconnectDevice();
                    } else if (deviceType == Core.BTDeviceType.KT) {
                        KTBluetoothUtil.disconnectDevice();
                    }
                    else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                        BlueLinkGattBluetooth.getInstance().disconnect();
                    } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                        GeometrisGattBluetooth.getInstance().disconnect();
                    } else if (deviceType == Core.BTDeviceType.ELD4U) {
                        ELD4UGattBluetooth.getInstance().disconnect();
                    } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                        HarpBTGattBluetooth.getInstance().disconnect();
                    } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                        Xirgo2500GattBluetooth.getInstance().disconnect();
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(ex.getMessage());
        }
    }

    /**
     * Returns the cached address and loads it from the ELD record when the cache is null or empty.
     * Any exception, for example when no ELD record exists, is swallowed, and the cached value is
     * returned even if it is still empty.
     */
    private String getDeviceAddress() {
        try {
            if (this.deviceAddress == null || this.deviceAddress.length() == 0) {
                this.deviceAddress = MySingleton.getInstance().getEld().getDeviceAddress();
            }
        } catch (Exception ex) {
        }
        return this.deviceAddress;
    }

    /**
     * Returns "" without touching the cache when MySingleton has no ELD record; otherwise fills an
     * empty cache from the record. Once the cache holds a name it is returned as is. A name
     * changed in the record is therefore not seen until disconnectDevice(true) clears the cache or
     * setDeviceName replaces it.
     */
    private String getDeviceName() {
        try {
            if(MySingleton.getInstance().getEld() == null) {
                return "";
            }
            if (this.deviceName == null || this.deviceName.length() == 0) {
                this.deviceName = MySingleton.getInstance().getEld().getDeviceName();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getDeviceName(" + this.deviceName + "): " + ex.getMessage());
        }
        return this.deviceName;
    }

    /**
     * Creates the singleton on the first call and warms the caches in order: name, then address,
     * then the BluetoothDevice, because getDevice needs the address. Later calls return the same
     * object without reloading anything. Exceptions during warm-up are logged and the instance is
     * still returned.
     */
    public static BluetoothConnectionManager getInstance() {
        try {
            if(bluetoothConnectionManager == null) {
                bluetoothConnectionManager = new BluetoothConnectionManager();
                bluetoothConnectionManager.deviceInfo = null;
                bluetoothConnectionManager.attemptsToReconnect = 0;
                bluetoothConnectionManager.getDeviceName();
                bluetoothConnectionManager.getDeviceAddress();
                bluetoothConnectionManager.getDevice();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return bluetoothConnectionManager;
    }

    /**
     * Updates the cache and the ELD record held by MySingleton, then passes that record to
     * EldBL.AddEld. A missing record throws here, and connectDevice catches and logs it.
     */
    private void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        MySingleton.getInstance().getEld().setDeviceAddress(deviceAddress);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    /**
     * Same sequence as setDeviceAddress, for the name: cache first, then the ELD record, then
     * EldBL.AddEld.
     */
    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        MySingleton.getInstance().getEld().setDeviceName(deviceName);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    /**
     * A listener that is already registered is ignored, so each listener is called once per event.
     */
    public void addListener(IBluetoothListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing on hardware without a Bluetooth adapter, where getDefaultAdapter returns null.
     */
    public final void cancelDiscovery() {
        if(BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    /**
     * Saves the given device as the current one and starts a connection through the driver picked
     * from the saved name, unless isDeviceConnected already reports a connection. A device with a
     * null or empty address is ignored. If the adapter is off, enable() is requested first; that
     * call returns before the adapter has finished turning on. Exceptions are logged.
     */
    public final void connectDevice(final BluetoothDevice bluetoothDevice) {
        try {
            if(!isAdapterEnabled()) {
                enableAdapter();
            }
            // The address and deviceInfo are stored before the name, so isDeviceConnected and
            // getDevice below already see this device.
            if (bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() > 0) {
                setDeviceAddress(bluetoothDevice.getAddress());
                deviceInfo = bluetoothDevice;
                    // A device that reports no name keeps the previously saved name, and that name
                    // still selects the driver. If no name was ever saved, the type is UNKNOWN and
                    // no branch below matches.
                    if (bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0) {
                        setDeviceName(bluetoothDevice.getName());
                    }
                    // Skips the driver call when the current driver already reports a connection,
                    // so no second connection is opened.
                    if (!isDeviceConnected()) {
                        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
                        // Example: a saved name "PT40-ABC" maps to PT40, which shares the
                        // PTSdkDriver branch with PT and receives the BluetoothDevice itself.
                        // Address-based helpers such as ATBS receive only the address string.
                        if (deviceType == Core.BTDeviceType.ATBS) {
                            ATBSBluetoothClassicUtil.connectDevice(bluetoothDevice.getAddress());
                        } else if (deviceType == Core.BTDeviceType.VNA) {
                            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                VNABluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                            } else {
                                VNAGattBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                            }
                        } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                            StarLinkGattBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                        } else if(deviceType == Core.BTDeviceType.GNX) {
                            GNXGattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.AX) {
                            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                AXBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                            } else {
                                AXGattBluetooth.getInstance().connect(bluetoothDevice);
                            }
                        } else if (deviceType == Core.BTDeviceType.AX11) {
                            AX11GattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                            PTSdkDriver.getInstance().connectDevice(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.LMU) {
                            LMUBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                        }  else if (deviceType == Core.BTDeviceType.LMU3640) {
                            LMU3640GattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.LAIRD) {
                            LairdBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                        } else if (deviceType == Core.BTDeviceType.SYRUS) {
                            SyrusGattBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                        } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                            IOSIXSdkDriver.getInstance().connectDevice(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                TeltonikaBluetoothClassicUtil.connectDevice(bluetoothDevice.getAddress());
                            }
                        } else if (deviceType == Core.BTDeviceType.AK) {
                            AKGattBluetooth.getInstance().connect(bluetoothDevice);
                        }  else if (deviceType == Core.BTDeviceType.KT) {
                            KTBluetoothUtil.connectDevice(bluetoothDevice.getAddress());
                        }
                        else if(deviceType == Core.BTDeviceType.BLUE_LINK){
                            BlueLinkGattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                            GeometrisGattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.ELD4U) {
                            ELD4UGattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                            HarpBTGattBluetooth.getInstance().connect(bluetoothDevice);
                        } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                            Xirgo2500GattBluetooth.getInstance().connect(bluetoothDevice);
                        }
                    }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connectDevice: " + ex.getMessage());
        }
    }

    /**
     * True for the six types whose drivers getDTCCodes calls: PT, PT40, SOLLARIA, GNX, AX and
     * AX11.
     */
    public boolean deviceSupportsDTC() {
        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
        return deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40 || deviceType == Core.BTDeviceType.SOLLARIA || deviceType == Core.BTDeviceType.GNX || deviceType == Core.BTDeviceType.AX || deviceType == Core.BTDeviceType.AX11;
    }

    /**
     * Resets the reconnect counter and closes the driver connection. With forgetDevice true it
     * also empties the cached name and address and writes the empty values to the ELD record
     * through EldBL.AddEld. After that, getDevice returns null and reconnectDevice makes no
     * further attempts. deviceInfo is cleared in both cases, so the next getDevice rebuilds it
     * from whatever address remains.
     */
    public final void disconnectDevice(boolean forgetDevice) {
        try {
            this.attemptsToReconnect = 0;
            closeDevice();
            if(forgetDevice) {
                this.deviceName = "";
                this.deviceAddress = "";
                MySingleton.getInstance().getEld().setDeviceName(this.deviceName);
                MySingleton.getInstance().getEld().setDeviceAddress(this.deviceAddress);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
            deviceInfo = null;
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".disconnectDevice(): " + ex.getMessage());
        }
    }

    /**
     * enable() only requests the change; the adapter reports completion later through
     * ACTION_STATE_CHANGED in the receiver below.
     */
    public final void enableAdapter() {
        if(BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
    }

    /**
     * Requests diagnostic trouble codes from the driver of a DTC-capable type; other types and a
     * missing device are ignored. The empty argument makes getDeviceType use the saved name. AX
     * always goes to the GATT driver here, whatever the device's classic or LE type.
     */
    public void getDTCCodes() {
        if(getDevice() != null) {
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                PTSdkDriver.getInstance().getDTCCodes();
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                IOSIXSdkDriver.getInstance().getDTCCodes();
            } else if (deviceType == Core.BTDeviceType.AX) {
                AXGattBluetooth.getInstance().getDTCCodes();
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().getDTCCodes();
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().getDTCCodes();
            }
        }
    }

    /**
     * Resolves the saved address to a BluetoothDevice once and caches the result. Returns null
     * when no address is stored or the lookup throws. getRemoteDevice throws
     * IllegalArgumentException for a malformed address, and a missing adapter causes a
     * NullPointerException; both are swallowed, so the next call tries again.
     */
    public BluetoothDevice getDevice() {
        if(deviceInfo == null) {
            String auxDeviceAddress = getDeviceAddress();
            if(auxDeviceAddress != null && auxDeviceAddress.length() > 0) {
                try {
                    deviceInfo = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(auxDeviceAddress);
                }
                catch (Exception e) {

                }
            }
        }
        return deviceInfo;
    }

    /**
     * Maps a device name to a type using fixed prefixes and exact names, checked top to bottom,
     * with the first match winning. A longer prefix must therefore stay above any shorter one it
     * overlaps. An unmatched name, or one that is still empty after the fallback, yields UNKNOWN.
     */
    public Core.BTDeviceType getDeviceType(String deviceNameAux) {
        Core.BTDeviceType ret = Core.BTDeviceType.UNKNOWN;
        // Falls back to the stored device name when no name is given
        String name = deviceNameAux;
        try {
            if(name == null || name.length() == 0) {
                name = getDeviceName();
            }
            if (name != null && name.length() > 0) {
                // Checked before AX, because a name such as "AX11-7" also starts with "AX".
                if (name.startsWith("AX11")) {
                    return Core.BTDeviceType.AX11;
                } else if (name.startsWith("AX") || "BT_BLE".equals(name)) {
                    return Core.BTDeviceType.AX;
                } else if (name.startsWith("BT")) {
                    return Core.BTDeviceType.ATBS;
                } else if (name.startsWith("RNBT") || name.startsWith("VNA")) {
                    return Core.BTDeviceType.VNA;
                } else if (name.equals("StarLink")) {
                    return Core.BTDeviceType.STARTLINK;
                } else if (name.startsWith("GENX")) {
                    return Core.BTDeviceType.GNX;
                }
                else if (name.startsWith("PT40")) {
                    return Core.BTDeviceType.PT40;
                }
                else if(name.startsWith("PT") || name.startsWith("HOS-Reporter")) {
                    return Core.BTDeviceType.PT;
                } else if (name.equals("APOLLOELD3640") || name.equals("ELD3640")) {
                    return Core.BTDeviceType.LMU3640;
                }
                else if (name.startsWith("LMU") || name.startsWith("ApolloELD")) {
                    return Core.BTDeviceType.LMU;
                }
                else if (name.startsWith("TR")) {
                    return Core.BTDeviceType.LAIRD;
                }
                else if (name.startsWith("Syrus")) {
                    return Core.BTDeviceType.SYRUS;
                }
                else if (name.startsWith("SollaRia")) {
                    return Core.BTDeviceType.SOLLARIA;
                }
                else if (name.startsWith("FM3001")) {
                    return Core.BTDeviceType.TELTONIKA;
                }
                else if (name.startsWith("AK")) {
                    return Core.BTDeviceType.AK;
                }
                else if (name.startsWith("BlueLink")) {
                    return Core.BTDeviceType.BLUE_LINK;
                }
                else if (name.startsWith("WQ")) {
                    return Core.BTDeviceType.GEOMETRIS;
                }
                else if (name.startsWith("ELD4U")) {
                    return Core.BTDeviceType.ELD4U;
                }
                else if (name.startsWith("HarpBT")) {
                    return Core.BTDeviceType.HARPBT_XIRGO_6300;
                }
                else if (name.startsWith("ELD ")) {
                    return Core.BTDeviceType.XIRGO_2500;
                }
            }
        }
        catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getDeviceType(" + name + "): " + ex.getMessage());
        }
        // Reached only when no branch returned, that is, for unknown names or after a logged
        // exception.
        return ret;
    }

    /**
     * Only the PT, PT40 and SOLLARIA SDK drivers report a version; every other type, and any
     * exception, yields "".
     */
    public String getFirmwareVersion() {
        String firmwareVersion = "";
        try {
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                firmwareVersion = PTSdkDriver.getInstance().getFirmwareVersion();
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                firmwareVersion = IOSIXSdkDriver.getInstance().getFirmwareVersion();
            }
        }
        catch (Exception ex) {

        }
        return firmwareVersion;
    }

    /**
     * False both when the hardware has no adapter and when the adapter is off.
     */
    public final boolean isAdapterEnabled() {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Covers the same types that getFirmwareVersion, isUpgradeFirmwareAvailable and
     * upgradeFirmware handle.
     */
    public boolean isDeviceUpgradeable() {
        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
        return deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.SOLLARIA || deviceType == Core.BTDeviceType.PT40;
    }

    public final boolean isDiscovering() {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isDiscovering();
    }

    /**
     * Asks the SDK driver of a PT, PT40 or SOLLARIA device. Other types and failures give false;
     * failures go to Logcat rather than the log file.
     */
    public boolean isUpgradeFirmwareAvailable() {
        boolean upgradeFirmwareAvailable = false;
        try {
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                upgradeFirmwareAvailable = PTSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                upgradeFirmwareAvailable = IOSIXSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            }
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return upgradeFirmwareAvailable;
    }

    /**
     * Counts calls and makes one reconnection attempt on every fourth call. If the adapter is off,
     * the call only requests enable() and is not counted. Example: starting from 0, calls one to
     * three raise the counter to 3 and do nothing else. The fourth call raises it to 4, resets it
     * to 0 and, if the saved device is not connected, either connects directly or starts
     * discovery.
     */
    public final void reconnectDevice() {
        try {
            if(!isAdapterEnabled()){
                enableAdapter();
            }
            else {
                this.attemptsToReconnect++;
                BluetoothDevice bluetoothDevice = getDevice();
                boolean isConnected = isDeviceConnected();
                String deviceAddress = getDeviceAddress();
                // The counter resets whether or not an attempt is made, so the next attempt is
                // again four calls away.
                if(this.attemptsToReconnect >= 4) {
                    this.attemptsToReconnect = 0;
                    if (!isConnected && deviceAddress != null && deviceAddress.length() > 0 && bluetoothDevice != null) {
                        // The type comes from the name the device reports; a null name makes
                        // getDeviceType fall back to the saved name.
                        Core.BTDeviceType deviceType = getDeviceType(bluetoothDevice.getName());
                        if(deviceType != Core.BTDeviceType.UNKNOWN) {
                            // GNX devices and devices that report no name are not connected
                            // directly. Discovery starts instead, and the receiver's ACTION_FOUND
                            // branch connects once the saved address or name is seen.
                            if (deviceType == Core.BTDeviceType.GNX || bluetoothDevice.getName() == null || bluetoothDevice.getName().length() == 0) {
                                startDiscovery();
                            } else {
                                connectDevice(bluetoothDevice);
                            }
                        }
                    }
                }
                // Uses the isConnected value sampled before any attempt above, so a connection
                // started during this call is only noticed on a later one. For a connected ATBS
                // device, every counted call replays the ATBS connected handler.
                if(isConnected && deviceAddress != null && deviceAddress.length() > 0 && bluetoothDevice != null) {
                    Core.BTDeviceType deviceType = getDeviceType("");
                    if(deviceType == Core.BTDeviceType.ATBS) {
                        ATBSBluetoothClassicUtil.onDeviceConnected(bluetoothDevice);
                    }
                }
            }
        }
        catch (Exception ex) {
            Utils.CreateLogFile(TAG+".reconnectDevice(): "+ex.getMessage());
        }
    }

    /**
     * Removing a listener that was never registered has no effect; ArrayList.remove just returns
     * false.
     */
    public void removeListener(IBluetoothListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatches adapter and device broadcasts by action. Every branch that uses a device ignores
     * one with an empty address, and every such branch except ACL_DISCONNECTED also requires a
     * non-empty name.
     */
    public final BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() > 0 && bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0) {
                    // A match on either the address or the name counts as the saved device. A
                    // device found under a new address but with the saved name is adopted, and
                    // connectDevice then saves its new address.
                    if(bluetoothDevice.getAddress().equals(getDeviceAddress()) || bluetoothDevice.getName().equals(getDeviceName())) {
                        deviceInfo = bluetoothDevice;
                        // Discovery is cancelled before connecting, because a running scan
                        // competes with connection setup. The connect call is posted to the main
                        // looper, so it runs on the main thread after this callback returns.
                        cancelDiscovery();
                        Handler handler = new Handler(MyApplication.GetAppContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                connectDevice(bluetoothDevice);
                            }
                        });
                    }
                    // Listing is separate from the match above: any recognised type is reported,
                    // except a Teltonika device that is not classic, which matches the only
                    // Teltonika path the drivers use.
                    Core.BTDeviceType deviceType = getDeviceType(bluetoothDevice.getName());
                    if (deviceType != Core.BTDeviceType.UNKNOWN) {
                        if (deviceType != Core.BTDeviceType.TELTONIKA || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            // BluetoothDevice equality compares addresses, so a device reported
                            // again during the same scan is not announced twice.
                            if (!devices.contains(bluetoothDevice)) {
                                devices.add(bluetoothDevice);
                                for (IBluetoothListener listener : listeners) {
                                    listener.onDeviceFound(bluetoothDevice);
                                }
                            }
                        }
                    }
                }
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                for(IBluetoothListener listener : listeners){
                    listener.onDiscoveryStarted();
                }
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                for(IBluetoothListener listener : listeners){
                    listener.onDiscoveryFinished();
                }
            }
            else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // BluetoothAdapter.ERROR is the fallback when the extra is missing, and it is
                // forwarded to listeners like any other state.
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                for(IBluetoothListener listener : listeners){
                    listener.onAdapterStateChanged(adapterState);
                }
            }
            else if(BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() > 0 && bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0) {
                    // The new name comes from EXTRA_NAME; the saved device name is not updated
                    // here.
                    String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    for(IBluetoothListener listener : listeners){
                        listener.onNameChanged(bluetoothDevice, name);
                    }
                }
            }
            else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() > 0 && bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0) {
                    // -1 is the fallback for a missing extra. Neither -1 nor BOND_BONDING reaches
                    // any listener callback.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    for(IBluetoothListener listener : listeners){
                        switch (bondState) {
                            case BluetoothDevice.BOND_NONE:
                                listener.onDeviceUnbonded(bluetoothDevice);
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                listener.onDeviceBonded(bluetoothDevice);
                                break;
                        }
                    }
                }
            }
            else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("BT", "android.bluetooth.device.action.ACL_CONNECTED");
                // Acts only on the saved address. The device must also report a name, because its
                // type is derived from that name.
                if (bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() > 0 && bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 0 && bluetoothDevice.getAddress().equals(getDeviceAddress())) {

                    Core.BTDeviceType deviceType = getDeviceType(bluetoothDevice.getName());
                    // VNA needs a bonded classic device, and ATBS a bonded classic or dual-mode
                    // one, before their driver handlers run. Listeners are notified in every case
                    // that passes the address check.
                    if (deviceType == Core.BTDeviceType.VNA && bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        VNABluetoothUtil.onDeviceConnected(bluetoothDevice);
                    } else if (deviceType == Core.BTDeviceType.ATBS && (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        ATBSBluetoothClassicUtil.onDeviceConnected(bluetoothDevice);
                    }
                    for (IBluetoothListener listener : listeners) {
                        listener.onDeviceConnected(bluetoothDevice);
                    }
                }
            }
            else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("BT", "android.bluetooth.device.action.ACL_DISCONNECTED");
                // No name check here, so the saved device is handled even if it no longer reports
                // a name. closeDevice shuts down the driver side but keeps the saved address,
                // which lets reconnectDevice retry.
                if (bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().length() > 0 && bluetoothDevice.getAddress().equals(getDeviceAddress())) {
                    closeDevice();
                    for (IBluetoothListener listener : listeners) {
                        listener.onDeviceDisconnected(bluetoothDevice);
                    }
                }
            }
        }
    };

    /**
     * Clearing the list first means devices seen in an earlier scan are reported to listeners
     * again.
     */
    public final void startDiscovery() {
        devices.clear();
        if(BluetoothAdapter.getDefaultAdapter() != null){
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
        }
    }

    /**
     * Starts an upgrade only for PT, PT40 and SOLLARIA. Other types and exceptions are ignored
     * without logging; isDeviceUpgradeable reports the same set of types.
     */
    public void upgradeFirmware() {
        try {
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                PTSdkDriver.getInstance().upgradeFirmware();
            }
            else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                IOSIXSdkDriver.getInstance().upgradeFirmware();
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Returns the device's Bluetooth address for every type except PT and PT40, which return the
     * serial number from PTSdkDriver instead. Returns "" when no device resolves.
     */
    public String getMacAddress() {
        String macAddress = "";
        BluetoothDevice device = getDevice();
        if(device != null) {
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType != Core.BTDeviceType.PT && deviceType != Core.BTDeviceType.PT40) {
                macAddress = device.getAddress();
            } else {
                macAddress = PTSdkDriver.getInstance().getSerialNumber();
            }
        }
        return macAddress;
    }
}
