// Stand-in for the USB library's base connection (com.norlera.library.infrastructure.communication.ftdi.update.BootloaderAbstract),
// the superclass of FullUsbConnection and MicroUsbConnection. It holds the link state the
// connections share (USB manager, permission request, read switch, the bootloader response buffer
// and barrier, ESN, last command sent), passes device messages, progress and update status to
// StConnection's handler, and performs a firmware update through the device's STM32 system
// bootloader over the serial link, following the bootloader's published USART protocol (ST AN3155:
// 0x7F to start, each command byte followed by its complement, ACK 0x79 / NACK 0x1F): extended
// erase, write in blocks of Configs.Protocol.STM32_BYTE_COUNT bytes, read back and compare, go.
// The firmware file is an Intel HEX text file or a raw binary image for Configs.Constants.STM32_START_ADDRESS.
package com.norlera.library.infrastructure.communication.ftdi.update;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norlera.library.BootloaderCommands;
import com.norlera.library.Configs;
import com.norlera.library.StringUtilities;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.LogMessengerAbstract;
import com.norlera.library.infrastructure.models.IStMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BootloaderAbstract extends LogMessengerAbstract implements IUsbConnection {
    private static final String TAG = BootloaderAbstract.class.getSimpleName();

    private static final int RESPONSE_BUFFER_SIZE = 512;
    private static final long RESPONSE_TIMEOUT = 5 * 1000;      // ms, one bootloader answer
    private static final long ERASE_TIMEOUT = 60 * 1000;        // ms, mass erase of the sections
    private static final long NORMAL_MODE_TIMEOUT = 10 * 1000;  // ms, reports seen this recently: firmware running

    protected UsbManager mUsbManager;
    protected PendingIntent mPermissionIntent;
    protected boolean mPermissionRequestPending = false;
    protected final AtomicBoolean mReadEnable = new AtomicBoolean(false);

    // Bootloader answer being collected by the connection's read callback
    protected final ByteBuffer mResponseBuffer = ByteBuffer.allocate(RESPONSE_BUFFER_SIZE);
    protected int mByteCount = 0;
    protected int mExpectedResponseLength = 0;
    protected Command mCurrentCommand;
    protected final CyclicBarrier mCommandCyclicBarrier = new CyclicBarrier(2);

    protected String mEsn = "";
    protected long mLastReceivedStatusMessageTimestamp = 0;

    // Firmware to install: a raw resource or a file path
    protected int mFileResourceId = 0;
    protected String mFileName;

    private String mTag = TAG;
    private Handler mUpdateHandler;
    private String mLastSentCommand;
    private int mResendCommandCount = 0;
    private final List<WrittenBlock> mWrittenBlocks = new ArrayList<>();

    /**
     * A block of firmware written to the device, and what was read back from its address.
     */
    public static class WrittenBlock {
        final long address;
        final byte[] data;
        String readString;

        WrittenBlock(long address, byte[] data) {
            this.address = address;
            this.data = data;
        }

        public void setReadString(String readString) {
            this.readString = readString;
        }

        boolean matches() {
            if (readString == null) {
                return false;
            }
            String written = Arrays.toString(StringUtilities.getHexValues(data));
            // "[79, aa, bb, ...]": the ACK then the bytes read
            return readString.contains(written.substring(1, written.length() - 1));
        }
    }

    //---------------------------------------------------------------------------------------------
    // Connection specific
    protected abstract void cleanUp();

    public abstract void openConnection();

    public abstract void requestPermission();

    protected abstract void sendBytes(byte[] bytes);

    //---------------------------------------------------------------------------------------------
    protected void init(Context context, String tag, boolean enableLogging) {
        initialize(context);
        initializeLogger(enableLogging);
        mTag = tag;
    }

    @Override
    public void setUpdateHandler(Handler handler) {
        mUpdateHandler = handler;
    }

    @Override
    public boolean isInNormalMode() {
        return mLastReceivedStatusMessageTimestamp > 0
                && System.currentTimeMillis() - mLastReceivedStatusMessageTimestamp < NORMAL_MODE_TIMEOUT;
    }

    @Override
    public void sendStCommand(String command) {
        logMessage(mTag, "Command sent: " + command.trim());
    }

    public void sendStCommand(String command, boolean noChecksum) {
        logMessage(mTag, "Command sent" + (noChecksum ? " (no checksum): " : ": ") + command.trim());
    }

    @Override
    public String getLastSentCommand() {
        return mLastSentCommand;
    }

    @Override
    public void setLastSentCommand(String command) {
        mLastSentCommand = command;
    }

    @Override
    public void resetResendCommandCount() {
        mResendCommandCount = 0;
    }

    /**
     * Sends the last command again after the device answered "Error", at most
     * Configs.Constants.MAXIMUM_RESEND_COMMAND_ATTEMPTS times.
     */
    protected void resendLastCommand() {
        if (mLastSentCommand == null) {
            return;
        }
        if (mResendCommandCount >= Configs.Constants.MAXIMUM_RESEND_COMMAND_ATTEMPTS) {
            logMessage(mTag, "Command not resent, attempts exhausted: " + mLastSentCommand.trim());
            return;
        }
        mResendCommandCount++;
        logMessage(mTag, "Resending command (" + mResendCommandCount + "): " + mLastSentCommand.trim());
        sendStCommand(mLastSentCommand);
    }

    protected void setEsn(String esn) {
        if (esn != null && !esn.isEmpty()) {
            mEsn = esn;
        }
    }

    protected void resetResponseBuffer() {
        synchronized (mResponseBuffer) {
            Utilities.resetBuffer(mResponseBuffer);
            mByteCount = 0;
        }
    }

    protected void writeCommandResponse(byte[] response) {
        int length = Math.min(mByteCount, response.length);
        logMessage(mTag, "Bootloader answer to " + (mCurrentCommand != null ? mCurrentCommand.getName() : "?") + ": "
                + StringUtilities.getHexValueString(StringUtilities.concatenateBytes(response, 0, length)));
    }

    //---------------------------------------------------------------------------------------------
    // Messages to StConnection's handler
    protected void sendStMessage(IStMessage message) {
        Bundle data = new Bundle();
        data.putSerializable(Configs.Status.FirmwareUpgrade.Handler.MessageKeys.ST_MESSAGE, message);
        sendToHandler(Configs.Status.FirmwareUpgrade.Handler.MessageTypes.ST_MESSAGE_RECEIVED_MESSAGE, data);
    }

    protected void sendStatus(int status) {
        Bundle data = new Bundle();
        data.putInt(Configs.Status.FirmwareUpgrade.Handler.MessageKeys.FIRMWARE_UPDATE_STATUS, status);
        sendToHandler(Configs.Status.FirmwareUpgrade.Handler.MessageTypes.STATUS_CHANGE_MESSAGE, data);
    }

    protected void sendProgress(String description, int percentage) {
        Bundle data = new Bundle();
        data.putString(Configs.Status.FirmwareUpgrade.Handler.MessageKeys.PROGRESS_DESCRIPTION, description);
        data.putInt(Configs.Status.FirmwareUpgrade.Handler.MessageKeys.PROGRESS_PERCENTAGE, percentage);
        sendToHandler(Configs.Status.FirmwareUpgrade.Handler.MessageTypes.PROGRESS_MESSAGE, data);
    }

    private void sendToHandler(int what, Bundle data) {
        if (mUpdateHandler == null) {
            logMessage(mTag, "No update handler, message " + what + " dropped");
            return;
        }
        Message message = mUpdateHandler.obtainMessage(what);
        message.setData(data);
        mUpdateHandler.sendMessage(message);
    }

    //---------------------------------------------------------------------------------------------
    // Firmware update through the bootloader

    /**
     * Returns the next written block whose read-back is still missing; the connection's read
     * callback stores the answer of "Read System Memory Part 3" in it.
     */
    protected WrittenBlock getNextUnCheckedObject() {
        synchronized (mWrittenBlocks) {
            for (WrittenBlock block : mWrittenBlocks) {
                if (block.readString == null) {
                    return block;
                }
            }
        }
        logMessage(mTag, "Read answer without a block to check");
        return new WrittenBlock(-1, new byte[0]);
    }

    /**
     * Installs the firmware (mFileName or mFileResourceId); throws when a step fails.
     */
    protected void sendUpdateCommands() throws Exception {
        try {
            List<WrittenBlock> blocks = readFirmwareBlocks();
            int steps = blocks.size() * 2 + 3;
            int step = 0;
            synchronized (mWrittenBlocks) {
                mWrittenBlocks.clear();
            }

            sendCommand(BootloaderCommands.getInitializeCommand(), RESPONSE_TIMEOUT);
            sendProgress("Bootloader started", ++step * 100 / steps);

            eraseSections();
            sendProgress("Memory erased", ++step * 100 / steps);

            for (WrittenBlock block : blocks) {
                sendOpcode(Configs.Protocol.STM32_WRITE_COMMAND, BootloaderCommands.downloadCommandPart1());
                sendCommand(BootloaderCommands.downloadCommandPart2(block.address), RESPONSE_TIMEOUT);
                sendCommand(BootloaderCommands.downloadCommandPart3(block.data), RESPONSE_TIMEOUT);
                sendCommand(BootloaderCommands.downloadCommandPart4(block.data), RESPONSE_TIMEOUT);
                sendCommand(BootloaderCommands.downloadCommandPart5(block.data), RESPONSE_TIMEOUT);
                synchronized (mWrittenBlocks) {
                    mWrittenBlocks.add(block);
                }
                sendProgress("Writing 0x" + Long.toHexString(block.address), ++step * 100 / steps);
            }

            for (WrittenBlock block : blocks) {
                sendOpcode(Configs.Protocol.STM32_READ_COMMAND, BootloaderCommands.readSystemMemoryCommandPart1());
                sendCommand(BootloaderCommands.readSystemMemoryCommandPart2(block.address), RESPONSE_TIMEOUT);
                sendCommand(BootloaderCommands.readSystemMemoryCommandPart3(block.data.length - 1), RESPONSE_TIMEOUT);
                if (!block.matches()) {
                    throw new IOException("Verification failed at 0x" + Long.toHexString(block.address));
                }
                sendProgress("Verified 0x" + Long.toHexString(block.address), ++step * 100 / steps);
            }

            sendOpcode(Configs.Protocol.STM32_GO_COMMAND, BootloaderCommands.GoCommandPart1());
            sendCommand(BootloaderCommands.GoCommandPart2(), RESPONSE_TIMEOUT);
            sendProgress("Firmware started", 100);
        } finally {
            mCurrentCommand = null;
            mFileName = null;
            mFileResourceId = 0;
            cleanUp();
        }
    }

    private void eraseSections() throws IOException {
        int pages = Configs.Constants.NUMBER_OF_SECTIONS_TO_ERASE;
        byte[] count = {(byte) ((pages - 1) >> 8), (byte) (pages - 1)};
        byte[] pageNumbers = new byte[pages * 2];
        for (int i = 0; i < pages; i++) {
            pageNumbers[i * 2] = (byte) (i >> 8);
            pageNumbers[i * 2 + 1] = (byte) i;
        }
        byte checksum = Utilities.createChecksum(pageNumbers, Utilities.createChecksum(count));

        sendOpcode(Configs.Protocol.STM32_EER_COMMAND, BootloaderCommands.eraseMemorySectionsPart1());
        sendCommand(BootloaderCommands.eraseMemorySectionsPart2(count), RESPONSE_TIMEOUT);
        sendCommand(BootloaderCommands.eraseMemorySectionsPart3(pageNumbers), RESPONSE_TIMEOUT);
        sendCommand(BootloaderCommands.eraseMemorySectionsPart4(new byte[] {checksum}), ERASE_TIMEOUT);
    }

    /** Sends a bootloader command byte and its complement, then waits for the answer. */
    private void sendOpcode(byte opcode, Command command) throws IOException {
        transmit(command, new byte[] {opcode, (byte) ~opcode}, RESPONSE_TIMEOUT);
    }

    /** Sends the command's bytes, then waits for the answer. */
    private void sendCommand(Command command, long timeout) throws IOException {
        transmit(command, command.getData(), timeout);
    }

    private void transmit(Command command, byte[] bytes, long timeout) throws IOException {
        mCurrentCommand = command;
        mExpectedResponseLength = command.getExpectedResponseLength();
        resetResponseBuffer();
        mCommandCyclicBarrier.reset();

        sendBytes(bytes);
        if (mExpectedResponseLength <= 0) {
            return;
        }

        try {
            mCommandCyclicBarrier.await(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            mCommandCyclicBarrier.reset();
            throw new IOException(command.getName() + ": no ACK from bootloader");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(command.getName() + ": interrupted");
        } catch (BrokenBarrierException e) {
            throw new IOException(command.getName() + ": answer wait broken");
        }
    }

    //---------------------------------------------------------------------------------------------
    // Firmware file
    private List<WrittenBlock> readFirmwareBlocks() throws IOException {
        byte[] content = readFirmwareFile();
        long startAddress = Configs.Constants.STM32_START_ADDRESS;
        byte[] image = content;

        if (content.length > 0 && content[0] == ':') {
            long[] start = new long[1];
            image = parseIntelHex(new String(content, "US-ASCII"), start);
            startAddress = start[0];
        }
        if (image.length == 0) {
            throw new IOException("Firmware file is empty");
        }

        List<WrittenBlock> blocks = new ArrayList<>();
        int blockSize = Configs.Protocol.STM32_BYTE_COUNT;
        for (int offset = 0; offset < image.length; offset += blockSize) {
            int length = Math.min(blockSize, image.length - offset);
            // flash is written in words of 4 bytes: pad the last block with erased bytes
            byte[] data = new byte[(length + 3) / 4 * 4];
            Arrays.fill(data, (byte) 0xFF);
            System.arraycopy(image, offset, data, 0, length);
            blocks.add(new WrittenBlock(startAddress + offset, data));
        }
        return blocks;
    }

    private byte[] readFirmwareFile() throws IOException {
        InputStream in;
        if (mFileName != null && !mFileName.isEmpty()) {
            in = new FileInputStream(mFileName);
        } else if (mFileResourceId != 0) {
            in = mContext.getResources().openRawResource(mFileResourceId);
        } else {
            throw new IOException("No firmware file given");
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Reads an Intel HEX file into one image (gaps filled with 0xFF); start[0] receives its address.
     */
    private static byte[] parseIntelHex(String text, long[] start) throws IOException {
        List<Long> addresses = new ArrayList<>();
        List<byte[]> records = new ArrayList<>();
        long base = 0;
        long min = Long.MAX_VALUE;
        long max = 0;

        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.charAt(0) != ':' || line.length() < 11) {
                throw new IOException("Not an Intel HEX line: " + line);
            }
            byte[] record = StringUtilities.hexStringToByteArray(line.substring(1));
            int length = record[0] & 0xFF;
            if (record.length < length + 5 || sum(record) != 0) {
                throw new IOException("Bad Intel HEX record: " + line);
            }
            int offset = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            int type = record[3] & 0xFF;
            switch (type) {
                case 0x00: {
                    byte[] data = Arrays.copyOfRange(record, 4, 4 + length);
                    long address = base + offset;
                    addresses.add(address);
                    records.add(data);
                    min = Math.min(min, address);
                    max = Math.max(max, address + length);
                    break;
                }
                case 0x01:
                    break;
                case 0x02:
                    base = (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) * 16L;
                    break;
                case 0x04:
                    base = ((long) (((record[4] & 0xFF) << 8) | (record[5] & 0xFF))) << 16;
                    break;
                default:
                    // start address records (0x03, 0x05) carry nothing to write
                    break;
            }
        }

        if (records.isEmpty()) {
            start[0] = Configs.Constants.STM32_START_ADDRESS;
            return new byte[0];
        }

        byte[] image = new byte[(int) (max - min)];
        Arrays.fill(image, (byte) 0xFF);
        for (int i = 0; i < records.size(); i++) {
            byte[] data = records.get(i);
            System.arraycopy(data, 0, image, (int) (addresses.get(i) - min), data.length);
        }
        start[0] = min;
        return image;
    }

    /** Intel HEX check: all bytes of a record, checksum included, add up to 0 (mod 256). */
    private static int sum(byte[] record) {
        int total = 0;
        for (byte b : record) {
            total += b & 0xFF;
        }
        return total & 0xFF;
    }
}
