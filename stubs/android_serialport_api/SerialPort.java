// Stand-in for android_serialport_api.SerialPort (the serial-port module whose native part is not in this
// repository): opens a serial device file (e.g. /dev/ttyS3) for reading and writing with plain file
// streams. The line speed is set with the system's stty tool when it is available; without the native
// part the open flags are not applied.
package android_serialport_api;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private static final String TAG = "SerialPort";

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("No read/write access to " + device.getAbsolutePath());
        }
        configure(device, baudrate);
        mFileInputStream = new FileInputStream(device);
        mFileOutputStream = new FileOutputStream(device);
    }

    /**
     * Sets the raw mode and line speed of the tty.
     */
    private static void configure(File device, int baudrate) {
        try {
            Process process = new ProcessBuilder("stty", "-F", device.getAbsolutePath(), String.valueOf(baudrate), "raw", "-echo")
                    .redirectErrorStream(true)
                    .start();
            if (process.waitFor() != 0) {
                Log.w(TAG, "stty could not set " + baudrate + " baud on " + device.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.w(TAG, "stty not available: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "close input: " + e.getMessage());
        }
        try {
            mFileOutputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "close output: " + e.getMessage());
        }
    }
}
