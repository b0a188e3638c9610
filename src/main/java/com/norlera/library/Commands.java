package com.norlera.library;

/**
 * Class that provides methods to create the text commands sent to the device.
 */
public class Commands {
    private static final String ACK_SETTING = "";
    private static final String CLEAR_MESSAGE = "CLRMEM";
    public static final String DATE_TIME_NEEDED = "REQTIME";
    private static final String GET_CAN_BAUD_RATE = "CAN_BAUD";
    public static final String GET_DATE_TIME = "DATETIME";
    private static final String MEMORY_RECORDING_SETTING = "SETMEM";
    private static final String ODOMETER = "ODOMETER";
    private static final String RESET = "RESET";
    private static final String GET_RS232_BAUD_RATE = "RS232_BAUD";
    private static final String GET_VEHICLE_PROTOCOL = "V_PROT";
    private static final String GET_VERSION = "REQVER";
    public static final String GET_VIN = "";
    private static final String GO_DOWNLOAD = "GoDLOAD";

    private static final String CARRIAGE_RETURN = "\r\n";

    private static final String PREFIX = "$";


    /**
     * Format a command to issue.
     *
     * @param command The command.
     */
    private static String createCommand(String command) {
        return createCommand(command, "");
    }

    /**
     * Format a command to issue.
     *
     * @param command The command.
     * @param parameters The parameters for the command.
     */
    private static String createCommand(String command, String parameters) {

        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX);
        sb.append(command);

        if(!parameters.equals("")) {
            sb.append("=");
            sb.append(parameters);
        }

        sb.append(CARRIAGE_RETURN);
        return sb.toString();
    }

    public static String getClearMemoryCommand() {
        return createCommand(CLEAR_MESSAGE);
    }

    public static String getGetAckSettingCommand() {
        return createCommand(ACK_SETTING);
    }

    public static String getGetCanBaudRateCommand() {
        return createCommand(GET_CAN_BAUD_RATE);
    }

    public static String getGetDateTimeCommand() {
        return createCommand(GET_DATE_TIME);
    }

    public static String getGetMemoryRecordingSettingCommand() {
        return createCommand(MEMORY_RECORDING_SETTING);
    }

    public static String getGetOdometerCommand() {
        return createCommand(ODOMETER);
    }

    public static String getGetResetCommand() {
        return createCommand(RESET);
    }

    public static String getGetRs232BaudRateCommand() {
        return createCommand(GET_RS232_BAUD_RATE);
    }

    public static String getGetVehicleProtocolCommand() {
        return createCommand(GET_VEHICLE_PROTOCOL);
    }

    public static String getGetVinCommand() {
        return createCommand(GET_VIN);
    }

    public static String getGoDownloadCommand() {
        return createCommand(GO_DOWNLOAD);
    }

    public static String getSetAckSettingCommand(String ackSetting) {
        return createCommand(ACK_SETTING, ackSetting);
    }

    public static String getSetCanBaudRateCommand(String canBaudRateSetting) {
        return createCommand(GET_CAN_BAUD_RATE, canBaudRateSetting);
    }

    public static String getSetDateTimeCommand(String setDateTimeValue) {

        if (null != setDateTimeValue) {
            setDateTimeValue = setDateTimeValue.toUpperCase();
        }
        return createCommand(GET_DATE_TIME, setDateTimeValue);
    }

    public static String getSetMemoryRecordingSettingCommand(String memoryRecordingValue) {
        return createCommand(MEMORY_RECORDING_SETTING, memoryRecordingValue);
    }

    public static String getSetOdometerCommand(String odometerSetting) {
        return createCommand(ODOMETER, odometerSetting);
    }

    public static String getSetRs232BaudRateCommand(String rs232BaudRateSetting) {
        return createCommand(GET_RS232_BAUD_RATE, rs232BaudRateSetting);
    }

    public static String getSetVehicleProtocolCommand(String vehicleProtocolSetting) {
        return createCommand(GET_VEHICLE_PROTOCOL, vehicleProtocolSetting);
    }

    public static String getSetVinCommand(String setVinSetting) {

        if (null != setVinSetting) {
            setVinSetting = setVinSetting.toUpperCase();
        }
        return createCommand(GET_VIN, setVinSetting);
    }

    public static String getVersionCommand() {
        return createCommand(GET_VERSION);
    }

}
