package utils;

import android.content.Context;

import java.io.File;

/**
 * App-wide constants and enumerations.
 * Where a value is stored in the database or sent to the server as an ordinal or a code, the
 * order of the constants (or the code they carry) is the value that the code reads back.
 */
public class Core {

    // Speed (mph) from which the vehicle is considered in motion (FMCSA ELD: 5 mph)
    public static final Integer VELOCITY_IN_MOTION = 5;

    // Folder of the app's documents (reports, signatures, ELD files); the same folder as Utils.getAlbumStorageDirHOS()
    public static String STORAGE_PATH_HOS = getStoragePathHOS();

    static String getStoragePathHOS() {
        try {
            Context context = MyApplication.GetAppContext();
            if (context != null) {
                File base = context.getExternalFilesDir(null);
                if (base == null) {
                    base = context.getFilesDir();
                }
                return new File(base, "HOS").getAbsolutePath();
            }
        } catch (Exception e) {
            // the application is not set up yet: MyApplication.onCreate sets the path again
        }
        return null;
    }

    // FMCSA ELD event type (ordinal = code 1..7; Canadian ELD adds 8..10)
    public enum EventType {
        NONE(0),
        DUTY_STATUS(1),
        INTERMEDIATE_LOG(2),
        ALLOWED_CONDITIONS(3),
        CERTIFICATION(4),
        LOG_IN_OUT(5),
        ENGINE_ON_OFF(6),
        DIAGNOSTIC(7),
        DEFERRAL(8),
        CYCLE(9),
        JURISDICTION(10);

        private final int code;

        EventType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // Event type of a carrier edit / request kept in the event table (outside the ELD event types)
    public enum EventTypeAction {
        ADD_DUTY_STATUS(21),
        DELETE_DUTY_STATUS(22),
        ADD_ALLOWED_CONDITIONS(23),
        DELETE_ALLOWED_CONDITIONS(24),
        ASSIGN_UNIDENTIFIED_DUTY_STATUS(25),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(26),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER(27),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL(28);

        private final int value;

        EventTypeAction(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }

    // FMCSA ELD event record status (ordinal 1..4)
    public enum EventStatus {
        NONE,
        ACTIVE,
        INACTIVE_CHANGED,
        INACTIVE_CHANGED_REQUESTED,
        INACTIVE_CHANGED_REJECTED
    }

    // FMCSA ELD event record origin (ordinal 1..4)
    public enum EventOrigin {
        NONE,
        AUTOMATICALLY_RECORDED,
        EDITED_ENTERED_BY_DRIVER,
        EDIT_REQUESTED_BY_OTHER_DRIVER,
        ASSUMED_FROM_UNIDENTIFIED_DRIVER
    }

    // Canadian ELD off-duty time deferral event codes
    public enum EventCodeDeferral {
        NONE(0),
        DAY_1(1),
        DAY_2(2);

        private final int code;

        EventCodeDeferral(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // FMCSA ELD data diagnostic event codes; the last one (other) is not checked by the app
    public enum DiagnosticCode {
        POWER("1"),
        ENGINE_SYNC("2"),
        MISSING_DATA("3"),
        DATA_TRANSFER("4"),
        UNIDENTIFIED_DRIVING_RECORDS("5"),
        OTHER("6");

        private final String code;
        private int status;

        DiagnosticCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public static DiagnosticCode getDiagnosticCodeByCode(String code) {
            for (DiagnosticCode item : values()) {
                if (item.code.equals(code)) {
                    return item;
                }
            }
            return null;
        }
    }

    // FMCSA ELD malfunction codes; the last one (other) is not checked by the app
    public enum MalfunctionCode {
        POWER("P"),
        ENGINE_SYNC("E"),
        TIMING("T"),
        POSITIONING("L"),
        DATA_RECORDING("R"),
        DATA_TRANSFER("S"),
        OTHER("O");

        private final String code;
        private int status;

        MalfunctionCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public static MalfunctionCode getMalfunctionCodeByCode(String code) {
            for (MalfunctionCode item : values()) {
                if (item.code.equals(code)) {
                    return item;
                }
            }
            return null;
        }
    }

    // Operating zone (Canadian ELD event type 10 codes: 1 south of 60N, 2 north of 60N, 3 United States)
    public enum JurisdictionCoordinates {
        CANADA_SOUTH(1, "Canada South (south of latitude 60N)"),
        CANADA_NORTH(2, "Canada North (north of latitude 60N)"),
        USA(3, "United States"),
        ALASKA(4, "Alaska");

        private final int code;
        private final String value;

        JurisdictionCoordinates(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static JurisdictionCoordinates getJurisdictionByCode(int code) {
            for (JurisdictionCoordinates item : values()) {
                if (item.code == code) {
                    return item;
                }
            }
            return null;
        }
    }

    // Jurisdiction set in a duty status remark (same codes as JurisdictionCoordinates)
    public enum JurisdictionCode {
        USA(3);

        private final int code;

        JurisdictionCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // Login answer codes of the server (0: no answer)
    public enum LoginCodeType {
        LOGIN_SUCCESS(1),
        FORCED_LOGOUT_UNAUTHORIZED(2),
        LOGIN_SUCCESS_OPTIONAL_UPDATE(3),
        LOGIN_ERROR_REQUIRED_UPDATE(4);

        private final int code;

        LoginCodeType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // Motive of a row in the transfer table (ordinal sent to the server)
    public enum TransferMotive {
        ADD_EVENT,
        ADD_EDITED_EVENT,
        ADD_EVENT_BY_ECM,
        ADD_EVENT_BY_LOCATION,
        ADD_VIOLATION,
        DELETE_VIOLATIONS,
        DELETE_VIOLATIONS_BY_CODE,
        ADD_ASSETS,
        UPDATE_DRIVER,
        UPDATE_DRIVER_NEW,
        UPDATE_TOKEN,
        LOGOUT,
        IFTA_MILEAGE,
        IFTA_FUEL,
        SEND_APP_LOG_DATA,
        PROCESS_HOS_EVENT_TRANSFER,
        CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW,
        DOWNLOAD_DRIVERS_CMV,
        DOWNLOAD_DRIVERS_EVENTS_CMV,
        DOWNLOAD_DATA_FOR_UPDATE_VERSION,
        DOWNLOAD_TRANSFERS_BY_DRIVER,
        DOWNLOAD_DATE_FROM_SERVER,
        CHECK_UPDATE_APP,
        ADD_DRIVER_ACUM,
        UPDATE_HOS_CLIENT,
        ADD_NEW_VIN,
        ADD_DASHBOARD,
        ADD_FMCSA_RESPONSE,
        UPDATE_ELD_CONNECTION,
        ADD_SHIPMENT
    }

    // Sub-motive of a DOWNLOAD_DATA_FOR_UPDATE_VERSION answer
    public enum TransferSubMotive {
        NONE,
        MISSING_ASSET_INFO,
        RESTORED_REQUEST_EDIT_SERVER,
        DOWNLOAD_HOS_CLIENT
    }

    // Task of a row in the transfer table (column task, default 0: upload)
    public enum TypeTaskTransfer {
        UNLOAD,
        DOWNLOAD
    }

    // Status of an HOS transfer (column status, default 0)
    public enum TransferStatus {
        UNKNOWN,
        DOWNLOAD_COMPLETED,
        PROCESS_COMPLETED
    }

    // Type of an HOS transfer (carrier edits exchanged with the server)
    public enum TransferType {
        ADD_HOS_EVENT(1),
        EDIT_HOS_EVENT(2),
        DELETE_HOS_EVENT(3),
        ASSIGN_UNIDENTIFIED_HOS_EVENT(4),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(5),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER(6),
        RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER(7),
        ACCEPT_ADD_HOS_EVENT_SERVER(8),
        ACCEPT_EDIT_HOS_EVENT_SERVER(9),
        ACCEPT_DELETE_HOS_EVENT_SERVER(10),
        ACCEPT_ADD_HOS_EVENT_LOCAL(11),
        ACCEPT_EDIT_HOS_EVENT_LOCAL(12),
        ACCEPT_DELETE_HOS_EVENT_LOCAL(13),
        REJECT_HOS_EVENT(14);

        private final int code;

        TransferType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    // Type of a row in the schedule table
    public enum ScheduleType {
        POSSIBLE_VIOLATION,
        VIOLATION,
        INTERMDIATE_LOG,
        END_OF_DAY,
        DASHBOARD,
        POWER_DIAGNOSTIC,
        ENGINE_SYNC_DIAGNOSTIC,
        UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC,
        POWER_MALFUNCTION,
        ENGINE_SYNC_MALFUNCTION,
        DATA_RECORDING_MALFUNCTION,
        POSITIONING_MALFUNCTION,
        UPGRADE_FIRMWARE,
        DTC_REPORT,
        UPDATE_DATE,
        NOTIFICATION_ENGINE_SYNC,
        UPDATE_APP_VERSION,
        SEND_LOG_APP_DATA,
        CHECK_ENG_SYNC_ELD_BOOT
    }

    // Type of a row in the header table
    public enum HeaderType {
        EVENT
    }

    // Duty status buttons of the widget (the name is the intent action)
    public enum EventTypeWidget {
        OFF,
        SB,
        D,
        ON,
        PS,
        PU,
        YM
    }

    // ECM / ELD devices the app can connect to
    public enum BTDeviceType {
        UNKNOWN,
        AK,
        ATBS,
        AX,
        AX11,
        BLUE_LINK,
        ELD4U,
        GEOMETRIS,
        GNX,
        HARPBT_XIRGO_6300,
        KT,
        LAIRD,
        LMU,
        LMU3640,
        PT,
        PT40,
        SOLLARIA,
        STARTLINK,
        SYRUS,
        TELTONIKA,
        VNA,
        VT7,
        XIRGO_2500
    }

    // Vehicle bus of a DTC
    public enum ECMBusType {
        UNKNOWN,
        J1708,
        J1939,
        ODBII
    }

    // Source of a travelled distance
    public enum DistanceProvider {
        GPS,
        ECM
    }

    // Type of an asset (column type of assets)
    public enum AssetType {
        ASSET_TRACTOR,
        ASSET_TRAILER
    }

    // Kind of DVIR form (the name travels as the TypeOfReport extra)
    public enum DVIRType {
        UNITED_STATES,
        CRANE,
        CANADA_SCHEDULE_1,
        CANADA_SCHEDULE_2,
        CANADA_SCHEDULE_3,
        CANADA_QUEBEC_LIST_1,
        CANADA_QUEBEC_LIST_2,
        CANADA_QUEBEC_LIST_3
    }

    // Language of a DVIR form
    public enum DVIRLanguage {
        en,
        es,
        fr
    }

    // Kind of ELD report
    public enum ReportType {
        PRINT_DISPLAY_LOGS
    }

    // Motive of a system alert
    public enum SystemAlertMotive {
        RESERVED,
        EXEMPTION_DRIVER
    }

    // Action of a shipment received from the server
    public enum ShipmentAction {
        INSERT,
        UPDATE,
        DELETE
    }

    // Start of the driver's 24 hour period (0 midnight, 1 now)
    public enum Starting24hTime {
        MIDNIGHT,
        NOW
    }

    // Vehicle registration state / province (ordinal 0: none selected)
    public enum RegistrationStateCode {
        NONE,
        AL, AK, AZ, AR, CA, CO, CT, DE, DC, FL, GA, HI, ID, IL, IN, IA, KS, KY, LA, ME, MD, MA, MI, MN, MS, MO,
        MT, NE, NV, NH, NJ, NM, NY, NC, ND, OH, OK, OR, PA, RI, SC, SD, TN, TX, UT, VT, VA, WA, WV, WI, WY,
        AB, BC, MB, NB, NL, NS, NT, NU, ON, PE, QC, SK, YT
    }
}
