// Stand-in for the USB library's bootloader command (com.norlera.library.infrastructure.communication.ftdi.update.Command):
// one step of the bootloader dialogue - its name, the bytes to send and how many bytes the
// bootloader answers with (0: no answer expected).
package com.norlera.library.infrastructure.communication.ftdi.update;

public class Command {
    private final String mName;
    private final byte[] mData;
    private final int mExpectedResponseLength;

    public Command(String name, byte[] data, int expectedResponseLength) {
        mName = name;
        mData = (data != null) ? data : new byte[0];
        mExpectedResponseLength = expectedResponseLength;
    }

    public String getName() {
        return mName;
    }

    public byte[] getData() {
        return mData;
    }

    public int getExpectedResponseLength() {
        return mExpectedResponseLength;
    }

    @Override
    public String toString() {
        return mName;
    }
}
