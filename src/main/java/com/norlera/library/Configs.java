package com.norlera.library;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class that stores the various configuration strings for the library.
 */
public interface Configs {

    interface Actions {
        String FTDI_LOG_MESSAGE_ACTION = "Action_Ftdi_Broadcast";
    }

    /**
     * Class containing configuration strings relating to Constants.
     */
    public interface Constants {
        byte ACK = 0x79;
        String ACK_COMMAND = "";
        int ACK_RESPONSE_FAILURE = 1;
        int ACK_RESPONSE_SUCCESS = 0;
        String AELD_HEADER = "AELD";
        String LAST_SEND_COMMAND = "last send command";
        int MAXIMUM_RESEND_COMMAND_ATTEMPTS = 3;
        byte NACK = 0x1F;
        int NUMBER_OF_SECTIONS_TO_ERASE = 56;
        String REPORT_MESSAGE_ERROR = "Error" + '\r' + '\n';
        long STM32_START_ADDRESS = 0x8000000;

        /**
         * Interface of various regular expression pattern strings used by RegEx.
         */
        interface RegExPatterns {
            String COMMAND_RESPONSES = "";
            String REPORT_AND_COMMAND_RESPONSES = "";
            String REPORT_RESPONSES = "";
        }

        interface Messages {
            String ERROR_FORMAT = "Error";
            String REPORT_FORMAT = "";
            String VERSION_FORMAT = "";
        }

        /**
         * Interface containing the command names.
         */
        public interface Commands {
            String CHECK_FOR_UPDATE = "check_for_update";
            String CONNECT = "Connect";
            String DISCONNECT = "Disconnect";
            String LAST_UPDATE_STATUS = "last_update_status";
            String START_MESSAGES = "start_messages";
            String STOP_MESSAGES = "stop_messages";
        }
    }

    /**
     * Class containing configuration strings for intent extras.
     */
    public interface Extras {
        String FTDI_LOG_MESSAGE = "log_message";
    }

    /**
     * Class containing permission action strings.
     */
    public interface Permissions {
        String ACTION_USB_PERMISSION = "com.norlera.USB_PERMISSION";
    }

    /**
     * Class containing configuration strings related to the preferences
     * of the application.
     */
    public interface Preferences {
        String LAST_UPDATED_TIMESTAMP = "last_updated_timestamp";

        String SHARED_PREFERENCE_NAME = "st_shared_preferences";
    }

    /**
     * Class containing configuration strings relating to protocols.
     */
    public interface Protocol {
        /**
         * Interface for environment of operation
         * Defines constants for specifying specific environments of
         * operations.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({Environment.TEST, Environment.PRODUCTION}) @interface Environment {
            int PRODUCTION = 2;
            int TEST = 1;
        }

        int STM32_BYTE_COUNT = 128;
        byte STM32_EER_COMMAND = (byte)0x44;
        byte STM32_GET_COMMAND = (byte)0x00;
        byte STM32_GET_ID_COMMAND = (byte)0x02;
        byte STM32_GO_COMMAND = (byte)0x21;
        byte STM32_GVRP_COMMAND = (byte)0x01;
        byte STM32_READ_COMMAND = (byte)0x11;
        byte STM32_RESET_COMMAND = (byte)0x7F;
        byte STM32_WRITE_COMMAND = (byte)0x31;
    }

    /**
     * Class containing config strings relating to status of the connection and status of firmware
     * upgrade.
     */
    public interface Status {

        /**
         * Class for the firmware upgrade statuses.
         */
        public interface FirmwareUpgrade {

            int AVAILABLE = 5;
            int CHECKING = 4;
            int CHECK_FAILED = 10;
            int DOWNLOAD_IN_PROGRESS = 9;
            int DOWNLOAD_FAILED = 8;
            int DOWNLOAD_SUCCESSFUL = 7;
            int FAILED = 3;
            int NOT_NECESSARY = 6;
            int RESULT_FAILED = 12;
            int RESULT_SENT = 11;
            int STARTED = 1;
            int SUCCESS = 2;

            /**
             * Class for the message passed to the result handler, that passes along the
             * progress of the firmware update.
             */
            interface Handler {
                /**
                 * Interface for message type
                 * Defines the various different types of messages.
                 */
                interface MessageTypes {
                    int PROGRESS_MESSAGE = 1;
                    int STATUS_CHANGE_MESSAGE = 2;
                    int ST_MESSAGE_RECEIVED_MESSAGE = 3;
                }

                interface MessageKeys {
                    String FIRMWARE_UPDATE_STATUS = "FirmwareUpdateStatus";
                    String PROGRESS_DESCRIPTION = "ProgressDescription";
                    String PROGRESS_PERCENTAGE = "ProgressPercentage";
                    String ST_MESSAGE = "StMessage";
                }
            }

            /**
             * Interface for firmware upgrade result code
             * Defines the various firmware upgrade status codes.
             */
            @Retention(RetentionPolicy.SOURCE)
            @IntDef({STARTED, SUCCESS, FAILED, CHECKING, AVAILABLE,
                    NOT_NECESSARY, DOWNLOAD_SUCCESSFUL, DOWNLOAD_FAILED,
                    DOWNLOAD_IN_PROGRESS, CHECK_FAILED, RESULT_SENT, RESULT_FAILED
            })
            @interface UpdateResultCode {}
        }

        /**
         * Class for connection statuses.
         */
        public interface Connection {

            int NOT_CONNECTED = 1;
            int CONNECTED = 2;
        }
    }
}
