// Stand-in for the USB library's micro-USB connection
// (com.norlera.library.infrastructure.communication.ftdi.MicroUsbConnection), the link StConnection
// tries before FullUsbConnection. How the device is reached on that port is not shown by this
// repository, so this stand-in finds no device there: IsDeviceConnected() is false and StConnection
// goes on with FullUsbConnection. Every other call only logs that no micro-USB device is linked.
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;

import com.norlera.library.infrastructure.communication.ftdi.update.BootloaderAbstract;

public class MicroUsbConnection extends BootloaderAbstract {
    private static final String TAG = MicroUsbConnection.class.getSimpleName();
    private static final String NOT_LINKED = "No micro-USB device linked";

    @Override
    public void initialize(Context context, boolean enableLogging) {
        super.init(context, TAG, enableLogging);
    }

    @Override
    public boolean IsDeviceConnected() {
        return false;
    }

    @Override
    protected void cleanUp() {
        mExpectedResponseLength = 0;
        resetResponseBuffer();
    }

    @Override
    public void closeConnection(boolean flag) {
        stopReceivingMessages();
    }

    @Override
    public void enableLogger(boolean enabled) {
        if (mLog != null) {
            mLog.setEnabled(enabled);
        }
    }

    @Override
    public void openConnection() {
        logMessage(TAG, NOT_LINKED);
        if (mMessageListener != null) {
            mMessageListener.onConnectionFailure();
        }
    }

    @Override
    public void requestConnection() {
        openConnection();
    }

    @Override
    public void requestPermission() {
        logMessage(TAG, NOT_LINKED + ", no permission to ask");
    }

    @Override
    protected void sendBytes(byte[] bytes) {
        logMessage(TAG, NOT_LINKED + ", " + bytes.length + " bytes not sent");
    }

    @Override
    public void sendStCommand(String command) {
        super.sendStCommand(command);
        logMessage(TAG, NOT_LINKED + ", command not sent");
    }

    @Override
    public void startReceivingMessages() {
        mReadEnable.set(true);
    }

    @Override
    public void stopReceivingMessages() {
        mReadEnable.set(false);
    }

    @Override
    public void unRegisterReceivers() {
        // no receivers registered for the micro-USB port
    }

    @Override
    public void updateFirmware(int resourceId) {
        logMessage(TAG, NOT_LINKED + ", firmware not updated");
        sendStatus(3);
    }

    @Override
    public void updateFirmware(String fileName) {
        logMessage(TAG, NOT_LINKED + ", firmware not updated");
        sendStatus(3);
    }
}
