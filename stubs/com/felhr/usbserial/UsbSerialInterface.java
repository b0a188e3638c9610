// Stand-in for felHR85 UsbSerial's UsbSerialInterface (com.felhr.usbserial, not served by the Maven
// registry): the operations of an opened USB serial device and the line setting constants.
package com.felhr.usbserial;

public interface UsbSerialInterface {

    int DATA_BITS_8 = 8;

    int STOP_BITS_1 = 1;

    int PARITY_EVEN = 2;

    int FLOW_CONTROL_OFF = 0;

    boolean open();

    void write(byte[] buffer);

    /**
     * Starts delivering received data to the callback; returns 0 once reading has started.
     */
    int read(UsbReadCallback mCallback);

    void close();

    void setBaudRate(int baudRate);

    void setDataBits(int dataBits);

    void setParity(int parity);

    void setFlowControl(int flowControl);

    interface UsbReadCallback {

        void onReceivedData(byte[] data);
    }
}
