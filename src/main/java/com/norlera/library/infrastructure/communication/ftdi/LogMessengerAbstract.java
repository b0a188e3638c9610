/*
 * Holds the listener, logger, context and serial-port settings shared by the USB connection
 * classes, plus a helper that writes each log line to the Logger and also broadcasts it inside the
 * app. mContext and mLog must be set, for example through initialize, before logMessage runs,
 * since it dereferences both.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.felhr.usbserial.UsbSerialInterface;
import com.norlera.library.tools.Logger;

public abstract class LogMessengerAbstract {
	protected IUsbConnection.MessageListener mMessageListener;
	protected Logger mLog;
	protected Context mContext;
    public IUsbConnection.MessageListener getMessageListener() {
		return mMessageListener;
	}
	/**
	 * The port is configured from these defaults: 115200 baud, 8 data bits, even parity, no flow
	 * control.
	 */
	protected int mBaudRate = 115200;
	protected int mDataBit = UsbSerialInterface.DATA_BITS_8;
	protected int mStopBit = UsbSerialInterface.STOP_BITS_1;
	protected int mParity = UsbSerialInterface.PARITY_EVEN;
	protected int mFlowControl = UsbSerialInterface.FLOW_CONTROL_OFF;

    protected void initialize(Context context)
    {
        mContext = context;
        // Logging starts disabled; initializeLogger(true) fetches a Logger with logging enabled.
        initializeLogger(false);
    }

	protected void initializeLogger(boolean enableLogging)
	{
		mLog = Logger.getInstance(enableLogging, true);
	}

    protected void logMessage(String tag, String log_message)
    {
        logMessage(tag, log_message, null);
    }
    protected void logMessage(String tag, String log_message, Exception e)
    {
        if(e != null)
        {
            mLog.Log(tag, log_message, e);
            // The stack trace is appended only to the broadcast text; the Logger receives the
            // exception object separately.
            log_message = log_message + " Exception: " + Log.getStackTraceString(e);
        }
        else
        {
            mLog.Log(tag, log_message);
        }

        // The broadcast is limited to this app's package and carries the text under "log_message".
        Intent intent = new Intent("Action_Ftdi_Broadcast");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("log_message", log_message);
        mContext.sendBroadcast(intent);
    }

	public void setMessageListener(IUsbConnection.MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}
}
