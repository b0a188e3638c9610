package com.norlera.library;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class that provides general helper methods.
 */
public class Utilities {

    /**
     * Converts a byte array into a regular int array, using a simple loop.
     *
     * @param byteArray Array to convert; each byte is read as unsigned.
     * @return int array representation of byteArray.
     */
    public static int[] byteArray2IntArray(byte[] byteArray) {
        int[] intArray = new int[byteArray.length];

        int i = 0;
        for (byte b: byteArray) {
            intArray[i++] = b & 0xFF;
        }

        return intArray;
    }

    private static void changeBrightnessValueGlobally(Context context, int brightness) {
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                brightness);
    }

    public static void changeCurrentWindowBrightness(final Window window, final int brightness) {
        if(window != null) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();

            layoutParams.screenBrightness = (brightness / 255f);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Method that xor's each byte of the byte array with 0, thereby creating a checksum.
     *
     * @param data Array to create checksum on.
     * @return Byte representing checksum of passed in byte array.
     */
    public static byte createChecksum(byte[] data) {
        return createChecksum(data, 0);
    }

    /**
     * Method that xor's each byte of the byte array with checksum, thereby creating a checksum.
     *
     * @param data Array to create checksum on.
     * @param checksum Base byte for the check sum.
     * @return Byte representing checksum of passed in byte array.
     */
    public static byte createChecksum(byte[] data, int checksum) {
        byte xor = (byte)checksum;

        for (byte b: data) {
            xor ^= b;
        }

        return xor;
    }

    public static int getCurrentBrightnessLevel(Context context) {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return brightness;
    }

    private static String getFormattedDateTime(String dateTimeFormat) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(dateTimeFormat, Locale.US);

        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = new Date(startTime.getTimeInMillis());

        return timeFormat.format(currentLocalTime);
    }

    /**
     * Formats the current date and time.
     * Note: this method uses TimeZone to get the current date in Greenwich.
     *
     * @return  String	Returns the formatted current date and time.
     */
    public static String getFormattedDatetime() {
        return getFormattedDateTime("");
    }

    public static String getTimeStamp() {
        return getFormattedDateTime("");
    }

    public static String getUpdateStatusText(int updateStatus) {
        switch(updateStatus) {
            case Configs.Status.FirmwareUpgrade.AVAILABLE:
                return "AVAILABLE";
            case Configs.Status.FirmwareUpgrade.CHECKING:
                return "CHECKING";
            case Configs.Status.FirmwareUpgrade.CHECK_FAILED:
                return "CHECK_FAILED";
            case Configs.Status.FirmwareUpgrade.DOWNLOAD_IN_PROGRESS:
                return "DOWNLOAD_IN_PROGRESS";
            case Configs.Status.FirmwareUpgrade.DOWNLOAD_FAILED:
                return "DOWNLOAD_FAILED";
            case Configs.Status.FirmwareUpgrade.DOWNLOAD_SUCCESSFUL:
                return "DOWNLOAD_SUCCESSFUL";
            case Configs.Status.FirmwareUpgrade.FAILED:
                return "FAILED";
            case Configs.Status.FirmwareUpgrade.NOT_NECESSARY:
                return "NOT_NECESSARY";
            case Configs.Status.FirmwareUpgrade.RESULT_FAILED:
                return "RESULT_FAILED";
            case Configs.Status.FirmwareUpgrade.RESULT_SENT:
                return "RESULT_SENT";
            case Configs.Status.FirmwareUpgrade.STARTED:
                return "STARTED";
            case Configs.Status.FirmwareUpgrade.SUCCESS:
                return "SUCCESS";
            default:
                return "UNKNOWN";
        }
    }

    public static byte[] removeFirstByte(byte[] originalByteArray) {
        byte[] newByteArray = new byte[originalByteArray.length - 1];
        System.arraycopy(originalByteArray, 1, newByteArray, 0, originalByteArray.length - 1);

        return newByteArray;
    }

    public static void resetBuffer(StringBuffer buffer) {
        buffer.delete(0, buffer.length());
    }

    public static void resetBuffer(ByteBuffer buffer) {
        buffer.clear();
        Arrays.fill(buffer.array(), (byte)0);
        buffer.clear();
    }

    public static void setBrightness(Context context, Window window, int brightness) {
        changeCurrentWindowBrightness(window, brightness);
        changeBrightnessValueGlobally(context, brightness);
    }

}
