/*
 * Runs as a bound Android service that owns one BLE GATT connection, writes commands to its TX
 * characteristic and turns RX notifications into whole frames. GATT callbacks, which arrive off
 * the main thread, report events as local broadcasts; the receiver registered in onCreate relays
 * them to the EldboxCallBack given to setCallBack and keeps the bleGatt, isConnect and saved-MAC
 * state. Notification bytes go to MyHandler on its own HandlerThread, which buffers them and
 * broadcasts each complete 0x55 0xFA frame. mStatus becomes STATE_CONNECTED only after service
 * discovery, and every request method checks it before writing. An optional timer rescans every
 * ten seconds to reconnect to the saved address.
 */
package com.android.eldbox_api;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.api.EncodeUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleService extends Service {
    /**
     * Gates logging of every written packet in onCharacteristicWrite.
     */
    public static final Boolean Debug = false;
    private static final UUID UUID_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    /**
     * sendMessage writes to TX. After discovery, notifications are enabled on RX, and
     * UUID_DESCRIPTER is the descriptor written with ENABLE_NOTIFICATION_VALUE.
     */
    private static final UUID UUID_CHARACTERISTICTX = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CHARACTERISTICRX = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID3 = UUID.fromString("00001003-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID4 = UUID.fromString("00001004-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID5 = UUID.fromString("00001005-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_DESCRIPTER = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String TAG = "BleService";
    private LocalBinder iBinder = new LocalBinder();
    private BluetoothGatt bleGatt;
    /**
     * Set to STATE_CONNECTED only in onServicesDiscovered and back to disconnected on a drop, so a
     * link whose services are not yet discovered still fails every request check.
     */
    private int mStatus = BluetoothProfile.STATE_DISCONNECTED;
    private Timer autoConnectTimer;
    private MyHandler myHandler;
    private EncodeUtil encodeUtil = new EncodeUtil();
    private HandlerThread handlerThread;
    /**
     * Set by the connected broadcast and cleared by the disconnected one; the auto-connect timer
     * skips scanning while it is true.
     */
    private boolean isConnect = false;
    private BluetoothDevice device;
    private EldboxCallBack mEldboxCallBack;
    private int linkId = 0;

    public BleService() {
    }

    /**
     * Returns a new array holding bt1 then bt2, e.g. [1,2] and [3] give [1,2,3]; neither input is
     * changed.
     */
    private byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    //刷新缓存表
    private void refreshCache() {
        if (bleGatt == null) return;
        try {
            // The GATT cache refresh is a hidden method, so it is looked up by reflection; any
            // failure is only logged.
            Method localMethod = bleGatt.getClass().getMethod("refresh");
            localMethod.invoke(bleGatt);
        } catch (Exception localException) {
            Log.e("refreshServices()", "An exception occured while refreshing device");
        }
    }

    public void connectDevice(BluetoothDevice device) {
        try {
            // Any previous connection is torn down first; when bleGatt is null the exception is
            // swallowed and the new connection still proceeds.
            bleGatt.disconnect();
            bleGatt.close();
            bleGatt = null;
            mStatus = BluetoothProfile.STATE_DISCONNECTED;
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BLE.ACTION_GATT_DISCONNECTED").putExtra("BLE.EXTRA_LINK", linkId));
        } catch (Exception ignored) {
        }
        linkId++;
        this.device = device;
        // The connectGatt overload that takes a transport is public only from API 23, so older
        // releases reach it by reflection to force TRANSPORT_LE; autoConnect is false in both
        // paths.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                Method connectGatt = device.getClass().getDeclaredMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                bleGatt = (BluetoothGatt) connectGatt.invoke(device, getApplicationContext(), false, new BleGattCallBack(), BluetoothDevice.TRANSPORT_LE);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            bleGatt = device.connectGatt(getApplicationContext(), false, new BleGattCallBack(), BluetoothDevice.TRANSPORT_LE);
            bleGatt.connect();
        }
    }

    public void disConnect() {
        try {
            bleGatt.disconnect();
            bleGatt.close();
            mStatus = BluetoothProfile.STATE_DISCONNECTED;
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BLE.ACTION_GATT_DISCONNECTED").putExtra("BLE.EXTRA_LINK", linkId));
        } catch (Exception ignored) {
        }
    }

    public BluetoothDevice getDevice() {
        // During connection or after a drop this returns null even though device still holds the
        // last target.
        if (mStatus == BluetoothProfile.STATE_CONNECTED) {
            return device;
        } else {
            return null;
        }
    }

    /**
     * Reads the address saveMac stored in the private "Device" preferences; null until a first
     * connection has completed.
     */
    String getSavedMac() {
        SharedPreferences sharedPreferences = getSharedPreferences("Device", MODE_PRIVATE);
        return sharedPreferences.getString("mac", null);
    }

    public int getState() {
        return mStatus;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        // These are the four actions the GATT callback and MyHandler broadcast;
        // LocalBroadcastManager delivers them to the receiver on the main thread.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BLE.ACTION_GATT_CONNECTED");
        filter.addAction("BLE.ACTION_GATT_DISCONNECTED");
        filter.addAction("BLE.ACTION_DATA_AVAILABLE");
        filter.addAction("BLE.ACTION_DATA_WRITE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        super.onCreate();
        // Frame reassembly runs on this dedicated thread, so the GATT callback only posts the
        // bytes.
        handlerThread = new HandlerThread("handler");
        handlerThread.start();
        myHandler = new MyHandler(handlerThread.getLooper());
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws on a broadcast without an action; each case forwards to the
            // callback only when one is set.
            switch (Objects.requireNonNull(intent.getAction())) {
                case "BLE.ACTION_DATA_WRITE":
                    byte[] writeData = intent.getByteArrayExtra("BLE.EXTRA_DATA");
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onWrite(writeData);
                    }
                    break;
                case "BLE.ACTION_GATT_CONNECTED":
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onConnected();
                    }
                    // Saving the address here is what lets startAutoConnect find this device again
                    // after a later drop.
                    saveMac(device.getAddress());
                    isConnect = true;
                    break;
                case "BLE.ACTION_DATA_AVAILABLE":
                    byte[] receiveData = intent.getByteArrayExtra("BLE.EXTRA_DATA");
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onReceiveData(receiveData);
                    }
                    break;
                case "BLE.ACTION_GATT_DISCONNECTED":
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onDisconnected();
                    }
                    // The current link's GATT is closed and nulled, so the next link must be
                    // opened by connectDevice; a drop of an earlier link leaves bleGatt alone.
                    if (intent.getIntExtra("BLE.EXTRA_LINK", -1) == linkId && bleGatt != null) {
                        bleGatt.disconnect();
                        bleGatt.close();
                        refreshDeviceCache();
                        bleGatt = null;
                    }
                    isConnect = false;
                    break;
            }
        }
    };

    private BroadcastReceiver autoConnectReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) return;
                    // Only a found device whose address equals the saved MAC triggers
                    // connectDevice; with no saved MAC, equals(null) is false.
                    if (device.getAddress().equals(getSavedMac())) {
                        connectDevice(device);
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        // The teardown steps share one try block, so an exception in one skips those after it;
        // System.exit then ends the whole process after the service is destroyed.
        handlerThread.quit();
        try {
            bleGatt.disconnect();
            bleGatt.close();
            refreshDeviceCache();
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            unregisterReceiver(autoConnectReceive);
            if (autoConnectTimer != null) {
                autoConnectTimer.cancel();
                autoConnectTimer = null;
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
        System.exit(0);
    }

    /**
     * Hex dump for the debug log: each byte as unpadded lowercase hex plus a space, e.g. {0x0A,
     * 0x55} gives "a 55 ".
     */
    public String readByte(byte[] b) {
        StringBuilder d = new StringBuilder();
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        while (in.available() > 0) {
            d.append(Integer.toHexString(in.read())).append(" ");
        }

        return d.toString();
    }

    /**
     * Returns the hidden refresh method's own result; false when there is no GATT, the method is
     * missing or the call throws.
     */
    public boolean refreshDeviceCache() {
        if (bleGatt != null) {
            try {
                Method localMethod = bleGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    return ((Boolean) localMethod.invoke(bleGatt));
                }
            } catch (Exception localException) {
            }
        }
        return false;
    }

    @Deprecated
    public boolean requestDataSync(int startIndex) {
        // Like the other request and set methods, this returns false without writing unless
        // services are discovered; true means the command went to sendMessage, not that the device
        // answered.
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else {
            sendMessage(Eldbox_api.requestDataSyncByAddr(startIndex));
            return true;
        }
    }

    public boolean requestDataSync(int turn, int index) throws Exception {
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else {
            sendMessage(Eldbox_api.requestDataSync(turn, index));
            return true;
        }
    }

    public boolean requestSleepDelay() {
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else {
            sendMessage(Eldbox_api.requestSleepDelay());
            return true;
        }
    }

    public boolean requestTimeSync(long timeStamp) {
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else {
            sendMessage(Eldbox_api.requestTimeSync(timeStamp));
            return true;
        }
    }

    public boolean requestVersion() {
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else {
            sendMessage(Eldbox_api.requestDeviceVersion());
            return true;
        }
    }

    void saveMac(String mac) {
        SharedPreferences.Editor editor = getSharedPreferences("Device", MODE_PRIVATE).edit();
        editor.putString("mac", mac);
        editor.apply();
    }

    public void sendMessage(byte[] data) {
        // Precondition: bleGatt is open and its services are discovered, because the service and
        // characteristic lookups are used without null checks. Completion comes back through
        // onCharacteristicWrite as BLE.ACTION_DATA_WRITE.
        BluetoothGattCharacteristic gattCharacteristic = bleGatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTICTX);
        gattCharacteristic.setValue(data);
        bleGatt.writeCharacteristic(gattCharacteristic);
    }

    public void setCallBack(EldboxCallBack mEldboxCallBack) {
        this.mEldboxCallBack = mEldboxCallBack;
    }

    /**
     * Accepts only 1 to 100 minutes; 0 or 101 return false without writing.
     */
    public boolean setSleepDelay(int minute) {
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else if (minute < 1) {
            return false;
        } else if (minute > 100) {
            return false;
        } else {
            sendMessage(Eldbox_api.setSleepDelay(minute));
            return true;
        }
    }

    @Deprecated
    public boolean setStorageMode(boolean pause) {
        if (mStatus != BluetoothProfile.STATE_CONNECTED) {
            return false;
        } else {
            sendMessage(Eldbox_api.setStorageMode(pause));
            return true;
        }
    }

    /**
     * Starts at most once until stopAutoConnect clears the timer, and only with a saved MAC. After
     * one second and then every ten, it restarts discovery unless connected; cancelling a running
     * scan first makes each tick a fresh scan whose ACTION_FOUND results reach autoConnectReceive.
     */
    public void startAutoConnect() {
        if (autoConnectTimer != null) return;
        if (getSavedMac() == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(autoConnectReceive, filter);
        autoConnectTimer = new Timer();
        autoConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isConnect) return;
                if (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().isDiscovering()) {
                    ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().cancelDiscovery();
                }
                ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().startDiscovery();
            }
        }, 1000, 10000);
    }

    /**
     * Unregisters only when the timer exists, matching startAutoConnect, the one place the
     * receiver is registered.
     */
    public void stopAutoConnect() {
        if (autoConnectTimer != null) {
            autoConnectTimer.cancel();
            autoConnectTimer = null;
            unregisterReceiver(autoConnectReceive);
        }
    }

    /**
     * Lets a client bound through onBind call this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private class BleGattCallBack extends BluetoothGattCallback {
        private final int id = linkId;

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // The notified bytes reach MyHandler as message 0 (Data_Receive), so buffering and
            // splitting happen in order on the handler thread.
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", characteristic.getValue());
            Message message = new Message();
            message.setData(bundle);
            message.what = 0;
            myHandler.sendMessage(message);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Broadcasts the written value whatever status the stack reports.
            Intent intent = new Intent("BLE.ACTION_DATA_WRITE");
            intent.putExtra("BLE.EXTRA_DATA", characteristic.getValue());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            if (BleService.Debug) {
                Log.i(TAG, "send   " + readByte(characteristic.getValue()));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Waits 600 ms on the callback thread before discovering services; mStatus
                    // stays unchanged until onServicesDiscovered.
                    SystemClock.sleep(600);
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // The broadcast goes out before this local cleanup; the receiver then also
                    // closes and nulls bleGatt.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BLE.ACTION_GATT_DISCONNECTED").putExtra("BLE.EXTRA_LINK", id));
                    mStatus = newState;
                    try {
                        gatt.disconnect();
                        gatt.close();
                        refreshDeviceCache();
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Marks the link connected whatever the discovery status, then enables RX
            // notifications 100 ms later on a separate Timer; if the service, characteristic or
            // descriptor is absent the exception is dropped and notifications stay off.
            mStatus = BluetoothProfile.STATE_CONNECTED;
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BLE.ACTION_GATT_CONNECTED"));
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic characteristic = null;
                    try {
                        characteristic = gatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTICRX);
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_DESCRIPTER);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } catch (Exception ignored) {
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(timerTask, 100);
        }
    }

    class MyHandler extends Handler {
        private static final int Data_Receive = 0;
        /**
         * Bytes not yet part of a complete frame, kept across messages.
         */
        byte[] data = new byte[0];

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Data_Receive:
                    data = byteMerger(data, msg.getData().getByteArray("data"));
                    boolean head = false;//true代表开始截取新的数据
                    boolean finish = false;
                    int index = 0;
                    int currentEnd = 0;
                    int currentStart = 0;
                    // A frame starts with 0x55 0xFA, its third byte is a length, and the frame
                    // spans length + 5 bytes. Example: header at index 2 with length 3 gives
                    // currentEnd 10, so bytes 2 to 9 are broadcast once the buffer holds at least
                    // 10 bytes.
                    for (int i = 0; i < data.length - 1; i++) {
                        if (!head)
                            if (data[i] == (byte) 0x55 && data[i + 1] == (byte) 0xfa) { //判断数据包头
                                index = i;
                                head = true;
                            }
                        if (head) {
                            // head stays set while the frame is incomplete, so later iterations
                            // keep testing the same index instead of seeking a new header.
                            if (data.length > index + 2)
                                if (data.length >= 5 + index + (data[index + 2] & 0xff)) { //判断数据是否截取完整
                                    finish = true;
                                    currentEnd = 5 + index + (data[index + 2] & 0xff);
                                }
                        }
                        if (head && finish) {
                            final byte[] frame = new byte[currentEnd - index];
                            currentStart = index;
                            System.arraycopy(data, currentStart, frame, 0, frame.length);
                            Intent intent = new Intent("BLE.ACTION_DATA_AVAILABLE");
                            intent.putExtra("BLE.EXTRA_DATA", frame);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            head = false;
                            finish = false;
                            i = currentEnd - 1;
                        }
                    }
                    // Bytes before the end of the last broadcast frame are dropped and the rest
                    // kept; if no frame completed, currentEnd is 0 and the whole buffer waits for
                    // the next notification.
                    byte[] temp = new byte[data.length - currentEnd];
                    System.arraycopy(data, currentEnd, temp, 0, temp.length);
                    data = temp;
                    break;
            }
        }
    }
}
