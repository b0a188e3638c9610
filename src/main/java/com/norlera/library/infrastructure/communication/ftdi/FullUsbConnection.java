/*
 * Runs a USB serial link to one attached device through the felhr usbserial library, and handles
 * permission, attach and detach broadcasts and two ways of reading incoming bytes. initialize
 * picks a device. requestConnection then either opens it at once or asks the user for permission
 * and lets the permission receiver open it. openConnection configures the port and installs a read
 * callback. While mUseBootloaderMessageProcessor is false, that callback parses CRLF-terminated
 * text messages and answers some of them; during a firmware update it collects raw bootloader
 * replies and checks them for an ACK before meeting the command barrier.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;
import com.norlera.library.Commands;
import com.norlera.library.R;
import com.norlera.library.SmartBroadcastReceiver;
import com.norlera.library.StringUtilities;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.ftdi.update.BootloaderAbstract;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.StMessageBuilder;

import java.io.InterruptedIOException;
import java.nio.BufferOverflowException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullUsbConnection extends BootloaderAbstract {

	private static final String TAG = FullUsbConnection.class.getSimpleName();
	/**
	 * Used once in startUpdate and once in startFirmwareUpdate, so an update blocks its calling
	 * thread at least ten seconds before any update command goes out.
	 */
	private static final int SLEEP_MILLISECONDS = 5000;
	/**
	 * Set by the update thread and read by the USB read callback, so it is volatile and the
	 * callback sees the switch without locking; the finally block in startFirmwareUpdate resets it
	 * so text parsing resumes even if the update throws.
	 */
	private volatile boolean mUseBootloaderMessageProcessor = false;
    // Trim buffer for line by line reading
    private StringBuffer mReportBuffer = new StringBuffer(128);
	
	private UsbSerialDevice mUsbSerialDevice;
	private UsbDevice mUsbDevice;


	@Override
	public boolean IsDeviceConnected() {
		// True as soon as initialize or a broadcast has supplied a device, even if openConnection
		// has not yet opened the serial port.
		return mUsbDevice != null;
	}

	@Override
	protected void cleanUp() {
		// With an expected length of zero, the byte-count check in processBootloaderMessage passes
		// on the next chunk of any size.
		mExpectedResponseLength = 0;
		resetResponseBuffer();
	}

	@Override
	public void closeConnection(boolean flag) {
		// Only the port is closed and the receivers dropped; mUsbDevice is kept, so
		// IsDeviceConnected still reports true and a later requestConnection targets the same
		// device.
		if(mUsbSerialDevice != null)
		{
			mUsbSerialDevice.close();
			mUsbSerialDevice = null;
		}
        unRegisterReceivers();
	}

	@Override
	public void enableLogger(boolean enabled) {
		mLog.setEnabled(enabled);
	}

	@Override
	public void initialize(Context context, boolean enableLogging) {
		super.init(context, TAG, enableLogging);
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if(mUsbManager != null)
		{
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

			if(!deviceList.isEmpty())
			{
				// HashMap iteration order is unspecified, so with several devices attached the
				// chosen one is whichever key comes first; with none, mUsbDevice keeps its
				// previous value.
				mUsbDevice = deviceList.get(deviceList.keySet().toArray()[0]);
			}
		}
	}
	
	@Override
	public void openConnection() {
		UsbDeviceConnection usbConnection = null;

		if(mUsbDevice != null)
		{
			usbConnection = mUsbManager.openDevice(mUsbDevice);
			mUsbSerialDevice = UsbSerialDevice.createUsbSerialDevice(mUsbDevice, usbConnection);
			// Both the raw connection and the serial wrapper must exist; on failure the raw
			// connection is closed and the method returns without notifying the listener or
			// enabling reads.
			if(mUsbSerialDevice == null || usbConnection == null)
			{
				if(usbConnection != null)
				{
					usbConnection.close();
				}
				mUsbSerialDevice = null;
				return;
			}

			mUsbSerialDevice.open();
			// Port settings come from the fields set in LogMessengerAbstract.
			mUsbSerialDevice.setBaudRate(mBaudRate);
			mUsbSerialDevice.setDataBits(mDataBit);
			mUsbSerialDevice.setParity(mParity);
			mUsbSerialDevice.setFlowControl(mFlowControl);

			//creating a callback to read response from FTDI
			mUsbSerialDevice.read(new UsbSerialInterface.UsbReadCallback()
			{
				@Override
				public void onReceivedData(byte[] bytes) 
				{			
					// Chunks that arrive while mReadEnable is false, such as during the pause in
					// startUpdate, are discarded, not queued.
					if (mReadEnable.get())
					{
                        if(mUseBootloaderMessageProcessor)
                        {
                            processBootloaderMessage(bytes);
                        }
                        else
                        {
                            processStMessage(bytes);
                        }
					}
				}
			});
		}
        mMessageListener.onConnectionSuccess();
        startReceivingMessages();
	}

	@Override
	public void requestConnection() {
		//Reset response buffer
		resetResponseBuffer();

		// Registered before the device check, so even with no device present a later attach
		// broadcast sets mUsbDevice and calls this method again.
		registerAttachmentReceiver();
		
		if(mUsbDevice == null)
		{
			return;
		}

		//Ask permission for usb
		if(mUsbManager.hasPermission(mUsbDevice))
		{
			logMessage(TAG, "Accessory has permission");
			openConnection();
		}
		else
		{
			// Builds mPermissionIntent and registers the permission receiver; this must happen
			// before mUsbManager.requestPermission, which is given that intent.
			requestPermission();
			// Locks the same object that the receiver's onReceive synchronizes on, so the pending
			// flag is guarded by one monitor and repeated calls while a request is pending do not
			// issue a second request.
			synchronized (mUsbPermissionReceiver)
			{
				if(!mPermissionRequestPending)
				{
					Toast.makeText(mContext, "Request USB Permission", Toast.LENGTH_SHORT).show();
					mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
					mPermissionRequestPending = true;
				}
			}
		}
	}

	@Override
	public void requestPermission() {
		Intent permissionIntent = new Intent("com.norlera.USB_PERMISSION");
		permissionIntent.setPackage(mContext.getPackageName());
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
				permissionIntent, 0);
						
		IntentFilter request_permission_filter = new IntentFilter();
		request_permission_filter.addAction("com.norlera.USB_PERMISSION");

        mUsbPermissionReceiver.register(mContext, request_permission_filter);
	}

	@Override
	protected void sendBytes(byte[] bytes) {
		if(mUsbSerialDevice != null)
		{
			// Writes are silently skipped when no port is open.
			mUsbSerialDevice.write(bytes);
		}
	}

    protected void sendReportAck(int status)
    {
        // Example: ESN "123" and status 0 produce "ACK;123;AELD;0\r\n", sent through the overload
        // that takes noChecksum.
        sendStCommand(String.format(Locale.US, "ACK;%1$s;AELD;%2$d\r\n", mEsn, status), false);
    }

	@Override
	public void sendStCommand(String command) {
		if(mUsbSerialDevice != null)
		{
            super.sendStCommand(command);
			mUsbSerialDevice.write(command.getBytes());
		}
	}

	@Override
	public void sendStCommand(String command, boolean noChecksum)
	{
		if(mUsbSerialDevice != null)
		{
			super.sendStCommand(command, noChecksum);
			mUsbSerialDevice.write(command.getBytes());
		}
	}

	@Override
	public void startReceivingMessages() {
		// This flag is the gate the read callback checks before dispatching any chunk.
		this.mReadEnable.set(true);	
	}

	@Override
	public void stopReceivingMessages() {
		this.mReadEnable.set(false);
	}

    @Override
    public void unRegisterReceivers()
    {
        mUsbPermissionReceiver.unregister(mContext);
        mUsbAttachmentReceiver.unregister(mContext);
    }

    @Override
	public void updateFirmware(int resourceId) {
		startReceivingMessages();
		this.mFileResourceId = resourceId;
		startUpdate();
	}

	@Override
	public void updateFirmware(String fileName) {
		this.mFileName = fileName;
		startUpdate();		
	}

	private void processBootloaderMessage(byte[] bytes)
    {
        try
        {
            // Chunks accumulate until mExpectedResponseLength bytes have arrived; a put beyond the
            // buffer's capacity throws BufferOverflowException, and the catch below only logs the
            // chunk.
            mResponseBuffer.put(bytes);
            mByteCount += bytes.length;
            // Example: expecting 2 bytes, a 1-byte chunk leaves mByteCount at 1 and nothing
            // happens; the next 1-byte chunk raises it to 2 and the reply is checked.
            if (mByteCount >= mExpectedResponseLength)
            {
                writeCommandResponse(mResponseBuffer.array());
                // 121 (0x79) is the bootloader ACK byte
                if (mResponseBuffer.get(0) == 121 ||
                        (mResponseBuffer.array().length > 1 && mResponseBuffer.get(1) == 121))
                {
                    try
                    {
                        // The reply is kept, as a hex string on the next unchecked object, only
                        // for the command with this exact name.
                        if (mCurrentCommand != null &&
                                "Read System Memory Part 3".equals(mCurrentCommand.getName()))
                        {
                            String currentAddressResponse = StringUtilities.getHexValueString(mResponseBuffer.array());
                            getNextUnCheckedObject().setReadString(currentAddressResponse);
                        }
                        // Reached only after an ACK; the read thread blocks here until the other
                        // party arrives at mCommandCyclicBarrier.
                        mCommandCyclicBarrier.await();
                    }
                    catch (InterruptedException e)
                    {
                        logMessage(TAG, "Read interrupted, " + e.getMessage());
                    }
                    catch (BrokenBarrierException e)
                    {
                        logMessage(TAG, "Read barrier broken, " + e.getMessage());
                    }
                }
                else
                {
                    logMessage(TAG, "Command failed");
                }
            }
        }
        catch (BufferOverflowException e)
        {
            logMessage(TAG, "unable to write, " + new String(bytes));
        }
    }

    private void processStMessage(byte[] bytes)
    {

        // Decoded with the platform default charset, and the pattern is recompiled for every
        // chunk.
        String messageReceived = new String(bytes);
        // Matches a run from a '$' to the end of the line, or any text ending in "ELD" plus the
        // rest of the line; '.' stops at \r and \n, so one find never spans lines.
        Pattern st_message_pattern = Pattern.compile("(\\$.*)|(.*ELD).*");
        logMessage(TAG, "Response from device = " + messageReceived);
        // Add buffer the chars received until the finish the line r\n is present
        mReportBuffer.append(messageReceived);

        // if r\n found then the line message with the report is completed
        if (mReportBuffer.toString().contains("\r\n"))
        {
            // Example: buffer "$A\r\n$B" gives lastIndexOf 2 and lineEnd 4, so "$A\r\n" is parsed
            // and "$B" waits for the next chunk; several complete lines are parsed together.
            int lineEnd = mReportBuffer.lastIndexOf("\r\n") + 2;
            // process message
            if (mMessageListener != null)
            {
                try
                {
                    // Get buffer and split into individual report messages
                    String reportString = mReportBuffer.substring(0, lineEnd);

                    // The error path runs only when the whole completed text is exactly
                    // "Error\r\n"; an error line mixed with other lines goes through the regex
                    // instead.
                    if("Error\r\n".contentEquals(reportString))
                    {
                        mMessageListener.onReportMessageErrorReceived();

                        resendLastCommand();
                    }
                    else
                    {
                        Matcher matcher = st_message_pattern.matcher(reportString);

                        // Send each report message individually to the message listener
                        while (matcher.find())
                        {
                            // The pattern has two groups, so groupCount() - 1 is 1 and the loop
                            // runs once with i = 0, the whole match; lines that match neither
                            // alternative produce no message.
                            for (int i = 0; i < matcher.groupCount() - 1; i++)
                            {
                                IStMessage stMessage = StMessageBuilder.newMessage()
                                        .setStMessage(matcher.group(i))
                                        .build();

                                sendStMessage(stMessage);

                                if(stMessage instanceof ReportMessage)
                                {
                                    // Grab device id
                                    ReportMessage reportMessage = (ReportMessage)stMessage;
                                    // Each report's device ID goes to setEsn before any
                                    // acknowledgement is built from mEsn.
                                    setEsn(reportMessage.getDeviceId());

                                    if(reportMessage.getHeader().equals("AELD"))
                                    {
                                        // AELD reports are acknowledged with status 0 when the
                                        // checksum matches and 1 otherwise.
                                        sendReportAck(reportMessage.doesChecksumMatch() ? 0 : 1);

                                    }
                                }
                                else if(stMessage.toString().contains("REQTIME"))
                                {
                                    // A non-report message containing REQTIME is answered with a
                                    // set-date-time command carrying the current time.
                                    sendStCommand(Commands.getSetDateTimeCommand(Utilities.getFormattedDatetime()));
                                }
                            }
                        }
                    }
                }
                catch (ClassCastException e)
                {
                    logMessage(TAG, "Unable to parse message.", e);
                }
            }
            // The parsed prefix is removed even when no listener is set, so those lines are
            // dropped; only the partial tail after the last CRLF stays.
            mReportBuffer.delete(0, lineEnd);
            // Updated only when at least one complete line arrived, not on every chunk.
            mLastReceivedStatusMessageTimestamp = System.currentTimeMillis();
        }
    }
	
	private void registerAttachmentReceiver()
	{
		IntentFilter usb_attachment_filter = new IntentFilter();
		usb_attachment_filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
		usb_attachment_filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
		mUsbAttachmentReceiver.register(mContext, usb_attachment_filter);	
	}
	
	private void startUpdate()
	{
		try
		{
			// Reads stay off during the pause, so bytes arriving then are dropped, and the buffer
			// is cleared before reads resume.
			mReadEnable.set(false);		
			Thread.sleep(SLEEP_MILLISECONDS);
			resetResponseBuffer();
			mReadEnable.set(true);
			startFirmwareUpdate();	
			resetResponseBuffer();
		}
		catch(Exception e)
		{
            // Any exception, including an interrupted sleep, is only logged here, and no status is
            // sent from this method.
            logMessage(TAG, "Error uploading firmware:  " + e.toString());
		}
	}

	private void startFirmwareUpdate()
	{
		// Sends status 1 before the update, 2 after sendUpdateCommands returns normally and 3 if
		// any step throws.
		sendStatus(1);
		try
		{		
			// Switched before the pause so the replies to sendUpdateCommands reach
			// processBootloaderMessage rather than the text parser.
			mUseBootloaderMessageProcessor = true;

            Thread.sleep(SLEEP_MILLISECONDS);

			sendUpdateCommands();				

			sendStatus(2);
		}
		catch(Exception e)
		{
            logMessage(TAG, "Command execution failed", e);
			sendStatus(3);
		}	
        finally
        {
            mUseBootloaderMessageProcessor = false;
        }
	}
	
	private final SmartBroadcastReceiver mUsbPermissionReceiver = new SmartBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.norlera.USB_PERMISSION".equals(action)) {
				// Inside the anonymous class, this is the receiver object itself, the same monitor
				// that requestConnection locks.
				synchronized (this) {
					// mUsbDevice is replaced with the device from the broadcast before the grant
					// is checked, even when permission is denied.
					mUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						Toast.makeText(mContext, "USB Permission Granted", Toast.LENGTH_SHORT).show();
						openConnection();
					} else {
						Toast.makeText(mContext, "USB Permission Denied", Toast.LENGTH_SHORT).show();
						Log.d("LED", "permission denied for usb device " + mUsbDevice);
					}
					// Cleared for both outcomes so that a later requestConnection can ask again.
					mPermissionRequestPending = false;
				}
			}
		}
	};

private final SmartBroadcastReceiver mUsbAttachmentReceiver = new SmartBroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logMessage(TAG, "Broadcast received, action = " + action);
        if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            logMessage(TAG, "Device detached.");
            // On detach the port is closed and both references are cleared, then the listener gets
            // an InterruptedIOException, so mMessageListener must already be set.
            if (mUsbSerialDevice != null) {
                mUsbSerialDevice.close();
                mUsbSerialDevice = null;
            }
            mUsbDevice = null;
            mMessageListener.onException(new InterruptedIOException(context.getString(R.string.error_message_device_not_detected)));
        } else if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            mUsbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            logMessage(TAG, "Device attached.");
            // Reattaching runs the whole requestConnection path: it opens the device at once if
            // permission is held, or asks again otherwise.
            requestConnection();

        }
    }
};
}
