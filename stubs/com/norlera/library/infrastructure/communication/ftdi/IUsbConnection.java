// Stand-in for the USB library's connection interface
// (com.norlera.library.infrastructure.communication.ftdi.IUsbConnection): what StConnection does
// with a USB link to the device (FullUsbConnection, MicroUsbConnection), and the listener through
// which the link reports to the app.
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.os.Handler;

import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;

public interface IUsbConnection {

    /**
     * What a USB link reports to the app.
     */
    interface MessageListener {
        void onConnectionSuccess();

        void onConnectionFailure();

        void onException(Exception e);

        void onStatusMessageReceived(IStMessage message);

        void onReportMessageErrorReceived();

        void onFirmwareUpdateProgress(UpdateProgressMessage message);

        void onFirmwareUpgradeStatusChange(int status);
    }

    void initialize(Context context, boolean enableLogging);

    boolean IsDeviceConnected();

    boolean isInNormalMode();

    void requestConnection();

    void closeConnection(boolean flag);

    void enableLogger(boolean enabled);

    void setMessageListener(MessageListener messageListener);

    void setUpdateHandler(Handler handler);

    void startReceivingMessages();

    void stopReceivingMessages();

    void unRegisterReceivers();

    void sendStCommand(String command);

    String getLastSentCommand();

    void setLastSentCommand(String command);

    void resetResendCommandCount();

    void updateFirmware(int resourceId);

    void updateFirmware(String fileName);
}
