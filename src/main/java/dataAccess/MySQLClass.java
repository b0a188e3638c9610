/*
 * Stores the app's records in one local SQLite database and gives the rest of the program insert,
 * update, delete and query methods for each table. A single shared helper, handed out by
 * getInstance, owns the file: onCreate builds the full current schema, and onUpgrade brings an
 * older file forward by calling upgrade once per version in ascending order. Writes convert model
 * objects to ContentValues, and reads turn each cursor row back into a model object. An event is
 * stored as a header row plus event rows that share hosHeaderId, so most event queries join the
 * two and filter on header fields such as timestamp, hosDriverId and mobileId. Most methods catch
 * their own exceptions and return an empty list, null, 0 or nothing instead of throwing, and many
 * also log the message.
 */
package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import utils.MyApplication;
import utils.Utils;
import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.Header;
import modelClasses.HosClient;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;
import modelClasses.responses.HOSTransfer;
import android.database.Cursor;
import modelClasses.CMV;
import utils.Core;
import bussinessLogic.DriverBL;
import ecm.data.ECMDoubleValue;
import java.util.Date;

/**
 * Manages the local SQLite database: singleton access, table teardown, and the seeding
 * of the lookup and client tables.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * File name of the database; SQLiteOpenHelper keeps it in the app's private database
     * directory, and every caller of getInstance shares this one file.
     */
    private static final String DATABASE_NAME = "hosCompliance.db";
    /**
     * Schema version given to SQLiteOpenHelper. When it is higher than the version recorded in the
     * file, onUpgrade runs the upgrade steps from the recorded version plus one up to this value.
     * A new schema change therefore needs a higher number here and a matching case in upgrade, and
     * a fresh install skips all steps because onCreate builds the full schema. The highest case in
     * upgrade is 43, the same as this value.
     */
    private static int DATABASE_VERSION = 43;

    /// Definition of the constructor with parameters
    private MySQLClass ( Context context ) {

        // The null cursor factory gives the default cursors. The file is not opened here. It is
        // opened on the first getReadableDatabase or getWritableDatabase call, and that call is
        // when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /// With this method we drop the local tables includes in the local database.
    private void DropTables(final SQLiteDatabase database) {

        // Each drop uses IF EXISTS, so a table the file never had is skipped without error. That
        // covers a first run and a database that never reached the version which adds the table.
        // onCreate calls this first so it can also rebuild a file that already holds tables.
        database.execSQL("DROP TABLE IF EXISTS " + "header");
        database.execSQL("DROP TABLE IF EXISTS " + "event");
        database.execSQL("DROP TABLE IF EXISTS " + "shipment");
        database.execSQL("DROP TABLE IF EXISTS " + "driverAcum");
        database.execSQL("DROP TABLE IF EXISTS " + "driver");
        database.execSQL("DROP TABLE IF EXISTS " + "violation");
        database.execSQL("DROP TABLE IF EXISTS " + "notification");
        database.execSQL("DROP TABLE IF EXISTS " + "schedule");
        database.execSQL("DROP TABLE IF EXISTS " + "transfer");
        database.execSQL("DROP TABLE IF EXISTS " + "vehicleProfile");
        database.execSQL("DROP TABLE IF EXISTS " + "eld");
        database.execSQL("DROP TABLE IF EXISTS " + "ecmLinkUpgrade");
        database.execSQL("DROP TABLE IF EXISTS " + "dvirReport");
        database.execSQL("DROP TABLE IF EXISTS " + "dtcReport");
        database.execSQL("DROP TABLE IF EXISTS " + "dtcCodeReport");
        database.execSQL("DROP TABLE IF EXISTS " + "dtcFMI"); //Fault Mode Indicator
        database.execSQL("DROP TABLE IF EXISTS " + "assets");
        database.execSQL("DROP TABLE IF EXISTS " + "driverCMV");
        database.execSQL("DROP TABLE IF EXISTS " + "coDriver");
        database.execSQL("DROP TABLE IF EXISTS " + "hosTransfer");
        database.execSQL("DROP TABLE IF EXISTS " + "hosClient");
        // The geolocation table name comes from MyConfig, the same constant the CREATE statement
        // and FillGeolocationTable use, so a rename there keeps all three in step.
        database.execSQL("DROP TABLE IF EXISTS " + MyConfig.table_Geolocation);
    }

    /// This method is to define and load all Fault Mode Indicators related to the DTCs.
    private void FillDTCFMITable(final SQLiteDatabase database){

        // SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing, and
        // that result is not checked. A rejected row, such as a duplicate id, is skipped and the
        // loop goes on, so this catch is reached only by unexpected exceptions, which are dropped
        // without a log.
        try {

            /// Creating the auxiliary list
            List<String> fmiList = new ArrayList<>();
            // The position of each entry in this list becomes its dtcFMIId below, so order
            // matters. The first entry gets id 0, the fourth, Voltage Above Normal, gets id 3, and
            // the last of the 22 entries gets id 21. Inserting or reordering entries shifts every
            // later id and changes what GetFMIDescription returns for ids already stored in
            // dtcCodeReport.
            fmiList.add("High – most severe (3)");
            fmiList.add("Low – most severe (3)");
            fmiList.add("Erratic, Intermittent, or Incorrect");
            fmiList.add("Voltage Above Normal");
            fmiList.add("Voltage Below Normal");
            fmiList.add("Current Below Normal");
            fmiList.add("Current Above Normal");
            fmiList.add("Not Responding Properly");
            fmiList.add("Abnormal Frequency, Pulse Width, or Period");
            fmiList.add("Abnormal Update Rate");
            fmiList.add("Abnormal Rate of Change");
            fmiList.add("Other Failure Mode");
            fmiList.add("Failure");
            fmiList.add("Out of Calibration");
            fmiList.add("Special Instruction");
            fmiList.add("High – least severe (1)");
            fmiList.add("High – moderate severity (2)");
            fmiList.add("Low – least severe (1)");
            fmiList.add("Low – moderate severity (2)");
            fmiList.add("Data Error");
            fmiList.add("Data Drifted High");
            fmiList.add("Data Drifted Low");

            /// Sweeping the list.
            for ( int i = 0; i < fmiList.size(); i++ ) {

                ContentValues values = new ContentValues();
                // dtcFMIId is the table's INTEGER PRIMARY KEY, so running this fill twice on one
                // table would collide on every id. Both callers, version 17 and onCreate, call it
                // right after creating an empty dtcFMI table.
                values.put("dtcFMIId", i);
                values.put("dtcFMIDesc", fmiList.get(i));
                database.insert("dtcFMI", null, values);
            }
        }
        catch ( Exception ex ) {
        }
    }

    /// Loads the Canadian place names (assets/geolocation.csv: name, generic term, province,
    /// latitude, longitude) that describe a location in Canada.
    private void FillGeolocationTable(final SQLiteDatabase database) {
        // The CSV comes from the app's bundled assets, opened through the application context that
        // MyApplication supplies rather than a context passed in. It is decoded as UTF-8, so names
        // with non-ASCII letters keep them. try-with-resources closes the reader even when a line
        // throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MyApplication.GetAppContext().getAssets().open("geolocation.csv"), StandardCharsets.UTF_8))) {
            // This first readLine consumes the header row and drops its value. The loop's own
            // readLine then starts at the first data row. With an empty file both reads return
            // null and nothing is inserted.
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                // A plain comma split handles no quoting, so each line must hold at least five
                // fields in the order name, generic term, province, latitude, longitude. A short
                // line throws ArrayIndexOutOfBoundsException and a non-numeric coordinate throws
                // NumberFormatException. Either one reaches the catch below, which ends the load
                // at that line and keeps the rows already inserted.
                String[] fields = line.split(",");
                ContentValues values = new ContentValues();
                values.put(MyConfig.column_GeographicalName, fields[0]);
                values.put(MyConfig.column_GenericTerm, fields[1]);
                values.put(MyConfig.column_Province, fields[2]);
                // Coordinates are parsed to doubles before storing, so a field of 45.5 is stored
                // as the REAL 45.5, which GetGeoLocations reads back with getDouble.
                values.put(MyConfig.column_Latitude, Double.parseDouble(fields[3]));
                values.put(MyConfig.column_Longitude, Double.parseDouble(fields[4]));
                database.insert(MyConfig.table_Geolocation, null, values);
            }
        } catch (Exception ex) {
            // Only the message is logged and nothing is rethrown, so onCreate and the version 43
            // step go on with whatever rows were inserted.
            Utils.CreateLogFile("MySQLClass.FillGeolocationTable: " + ex.getMessage());
        }
    }

    /// This method copies the client fields from the local driver table
    /// into the hosClient table.
    private void FillHosClientTable(final SQLiteDatabase database){

        String mySqlCode = "";

        try {

            // INSERT OR IGNORE skips any driver row whose hosClientId is already in hosClient.
            // When several drivers share a client, the first row the SELECT yields supplies the
            // carrier fields and the rest are dropped, and with no drivers nothing is inserted.
            // timeZone, canadaEnabled and workOrderEnabled are not copied and take their defaults.
            // driver must still have the carrier columns when this runs, which is why version 34
            // calls it before rebuilding driver without them.
            mySqlCode = "INSERT OR IGNORE INTO hosClient(hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, " +
                    "ecmAutomatic, forceVehicleSelection, forceECMLinkConnection) " +
                    "SELECT hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, " +
                    "ecmAutomatic, forceVehicleSelection, forceECMLinkConnection FROM driver";

            // The INSERT ... SELECT is one statement, so it copies every eligible row or fails as
            // a whole.
            database.execSQL(mySqlCode);
        }
        catch ( Exception ex ) {

            // A failure, for example a driver table without one of the listed columns, is only
            // logged. hosClient is left empty and the upgrade step goes on.
            Utils.CreateLogFile("MySQLClass.FillHosClientTable: " + ex.getMessage());
        }
    }

    /**
     * The single helper for the whole process, created on the first getInstance call and reused
     * afterwards.
     */
    private static MySQLClass instance;
    /**
     * synchronized stops two threads from each building a helper on first use. Only the first
     * call's context reaches the constructor. Later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized MySQLClass getInstance( Context context ) {

        if ( instance == null ) {

            instance = new MySQLClass( context );
        }
        return instance;
    }

    /**
     * Applies the one schema change that brings the database to version mversion. onUpgrade calls
     * it once per version in ascending order, so each case may assume every lower case has already
     * run. ALTER TABLE ADD throws when the column already exists, so isFieldExist guards let a
     * case run after an earlier step added the same column. Version 7 creates starting24hTime, for
     * example, and version 10 checks for it. A throw ends the rest of that case, because onUpgrade
     * catches per call.
     */
    private void upgrade(SQLiteDatabase database, int mversion){

            // There is no default branch, so a version number without a case, such as 25, leaves
            // the schema unchanged.
            switch (mversion){

                case 7:
                    // Version 7 reshapes driver with the usual SQLite rebuild: create driverTemp
                    // with the new column list, copy the shared columns, drop the old table and
                    // rename the copy. carrierAddress, starting24hTime and adverseConditions are
                    // not in the copied list, so existing rows get their defaults of '', 0 and 0.
                    String script2 =
                            "CREATE TABLE driverTemp ("+
                                    "hosDriverId integer PRIMARY KEY, "+
                                    "hosClientId integer not null, "+
                                    "hosUserName text not null, "+
                                    "hosPassword text not null, "+
                                    "carrierName text not null, "+
                                    "carrierId text not null, "+
                                    "carrierAddress text not null default '', "+
                                    "firstName text not null, "+
                                    "lastName text not null, "+
                                    "ruleSet integer not null, "+
                                    "ruleSetName text not null, "+
                                    "timeZone text not null, "+
                                    "active integer not null, "+
                                    "personalUse integer not null, "+
                                    "yardMove integer not null, "+
                                    "exemption integer not null, "+
                                    "startedLogin integer not null, "+
                                    "licenseState text not null, "+
                                    "licenseNumber text not null, "+
                                    "logged integer not null, "+
                                    "eldOperatingMode integer not null default 0, "+
                                    "starting24hTime integer not null default 0, "+
                                    "adverseConditions integer default 0)";
                    database.execSQL(script2);
                    // The SELECT names eldOperatingMode, so the old driver table must already have
                    // that column. If the copy throws, the drop and rename below do not run and
                    // the original driver table keeps its data.
                    database.execSQL("INSERT INTO driverTemp "+
                            "(hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,"+
                            "lastName,ruleSet,ruleSetName,timeZone,active,personalUse,"+
                            "yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode) "+
                            "select hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,"+
                            "lastName,ruleSet,ruleSetName,timeZone,active,personalUse,"+
                            "yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode from driver");
                    // The old table is dropped only after the copy succeeded, and the rename then
                    // gives the new table the name every query uses.
                    database.execSQL("DROP TABLE IF EXISTS driver");
                    database.execSQL("ALTER TABLE driverTemp RENAME TO driver");
                    break;
                case 8:
                    // Version 8 adds five eld columns. language defaults to 'en' for the existing
                    // row, and the two device columns are filled just below.
                    database.execSQL("ALTER TABLE eld ADD language text default 'en'");
                    database.execSQL("ALTER TABLE eld ADD mobileId text");
                    database.execSQL("ALTER TABLE eld ADD odometer_delta integer");
                    database.execSQL("ALTER TABLE eld ADD device_address text");
                    database.execSQL("ALTER TABLE eld ADD device_name text");
                    // The Bluetooth name and address come from values the app saved through Utils,
                    // so the eld row keeps the device already known once these settings live in
                    // the table.
                    String deviceName = Utils.GetValue("bluetoothName");
                    String deviceAddress= Utils.GetValue("bluetoothAddress");
                    // No WHERE clause, so every eld row gets the same address and name. The two
                    // values are bound as arguments rather than written into the SQL text.
                    String script = "UPDATE eld SET device_address= ?, device_name= ?";
                    database.execSQL(script, new Object[]{deviceAddress, deviceName});
                    break;
                case 9:
                    // Version 9 adds the two unit codes with default 1 to driver, then rebuilds
                    // header and event so their columns match the layout onCreate uses.
                    database.execSQL("ALTER TABLE driver ADD distanceUnitCode integer default 1");
                    database.execSQL("ALTER TABLE driver ADD fuelUnitCode integer default 1");
                    /*
                     * Rebuild the header table with its new columns
                     */
                    database.execSQL("ALTER TABLE header RENAME TO " + MyConfig.table_header_temp);
                    // hosHeaderId keeps AUTOINCREMENT, and the INSERT below copies the old ids
                    // explicitly. Every event row therefore still points at its header, and new
                    // headers keep numbering after the highest copied id.
                    database.execSQL("CREATE TABLE header ("+
                            "hosHeaderId integer PRIMARY KEY AUTOINCREMENT, "+
                            "mobileId text not null, "+
                            "hosClientId integer, "+
                            "timestamp integer, "+
                            "hosDriverId integer, "+
                            "hosCoDriverId integer, "+
                            "tractorNumber text, "+
                            "tractorPlate text default '', "+
                            "trailerNumber text, "+
                            "trailerPlate text default '', "+
                            "tractorVin text, "+
                            "city text, "+
                            "state text, "+
                            "latitude text not null, "+
                            "longitude text not null, "+
                            "vehicleMiles double default 0, "+
                            "type integer, "+
                            "visualVehicleMile double default 0, "+
                            "offsetVehicleMile double default 0, "+
                            "trailer2Number text default '', "+
                            "trailer2Plate text default '', "+
                            "hosEventId integer default 0 ,"+
                            "hosAssetId integer default 0 )");
                    // Only columns the old header had are copied. tractorPlate, trailerPlate,
                    // trailer2Number, trailer2Plate, hosEventId and hosAssetId take their
                    // defaults, and the visual and offset miles start at 0.
                    database.execSQL("INSERT INTO header("+
                            "hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, "+
                            "tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type) "+
                            "SELECT "+
                            "hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, "+
                            "tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type FROM "+
                            MyConfig.table_header_temp);
                    // The temporary table is dropped only after the copy, so a failed copy leaves
                    // the old rows under the temporary name.
                    database.execSQL("DROP TABLE " + MyConfig.table_header_temp);
                    /*
                     * Rebuild the event table with its new columns
                    */
                    database.execSQL("ALTER TABLE event RENAME TO " + MyConfig.table_event_temp);
                    // Same rename, create, copy and drop for event. event has no key of its own
                    // and is linked to header only through hosHeaderId, so that column must be
                    // copied unchanged.
                    database.execSQL("CREATE TABLE event ("+
                            "hosHeaderId integer, "+
                            "oldDriverStatus text, "+
                            "newDriverStatus text, "+
                            "verifiedTime integer default 0, "+
                            "clientData0 integer default 0, "+
                            "clientData1 integer default 0, "+
                            "eventSequenceId integer, "+
                            "eventStatus integer, "+
                            "eventOrigin integer, "+
                            "eventType integer, "+
                            "eventCode integer, "+
                            "elapsedEngineHours double not null default 0, "+
                            "distanceLastCoordinates real, "+
                            "driverLocationDesc text, "+
                            "drivenMiles double default 0, "+
                            "onAcum integer default 0, "+
                            "dAcum integer default 0, "+
                            "resetType integer default 0, "+
                            "offAcum integer default 0, "+
                            "durationTime integer default 0, "+
                            "onDuty integer default 0, "+
                            "onDuty24H integer default 0, "+
                            "offDuty integer default 0, "+
                            "offDuty24H integer default 0, "+
                            "driving integer default 0, "+
                            "driving24H integer default 0, "+
                            "diagnosticIndicator integer default 0, "+
                            "malFunctionIndicator integer default 0, "+
                            "diagnosticMalFunctionCode text, "+
                            "dataCheckValue text default 00, "+
                            "exemption integer not null default 0, "+
                            "remark text, "+
                            "editedTime integer default 0, "+
                            "adverseConditions integer default 0, "+
                            "offAcumUSA double default 0, "+
                            "rightOffDuty double default 0, "+
                            "offDutyTimeDeferred integer not null default 0, "+
                            "hosRuleSetId integer not null default 0, "+
                            "jurisdictionCode integer not null default 0, "+
                            "hosEventReferenceId integer not null default 0, "+
                            "additionalData text not null default '' )");
                    // The copy lists the 33 columns the old event table had. adverseConditions,
                    // offAcumUSA, rightOffDuty and the newer columns through additionalData take
                    // their defaults on existing rows.
                    database.execSQL("INSERT INTO event("+
                            "hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, clientData1, "+
                            "eventSequenceId, eventStatus, eventOrigin, eventType, eventCode, elapsedEngineHours, "+
                            "distanceLastCoordinates, driverLocationDesc, drivenMiles ,onAcum, dAcum, resetType, offAcum, "+
                            "durationTime, onDuty, onDuty24H, offDuty, offDuty24H, driving, driving24H, diagnosticIndicator ,"+
                            "malFunctionIndicator, diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime) "+
                            "SELECT "+
                            "hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, clientData1, "+
                            "eventSequenceId, eventStatus, eventOrigin, eventType, eventCode, elapsedEngineHours, "+
                            "distanceLastCoordinates, driverLocationDesc, drivenMiles ,onAcum, dAcum, resetType, offAcum, "+
                            "durationTime, onDuty, onDuty24H, offDuty, offDuty24H, driving, driving24H, diagnosticIndicator ,"+
                            "malFunctionIndicator, diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime FROM "+
                            MyConfig.table_event_temp);
                    database.execSQL("DROP TABLE " + MyConfig.table_event_temp);

                    // log_ecm_data is added to eld in the same step and is 0 for the existing row.
                    database.execSQL("ALTER TABLE eld ADD log_ecm_data integer default 0");
                    break;

                case 10:
                    /*Add Starting 24h
                    *
                    */
                    if (!isFieldExist(database, "driver", "starting24hTime")) {
                        // The check is needed because the version 7 rebuild already created
                        // starting24hTime. Without it this ALTER would throw and end the case
                        // before automatic_location is added.
                        database.execSQL("ALTER TABLE driver ADD starting24hTime integer default 0");
                    }
                    // automatic_location is 0 for the existing eld row.
                    database.execSQL("ALTER TABLE eld ADD automatic_location integer default 0");
                    break;

                case 11:
                    /*Add adverse conditions
                     *Add carrier address
                     */
                    database.execSQL("ALTER TABLE driver ADD adverseConditions integer default 0");
                    database.execSQL("ALTER TABLE driver ADD carrierAddress text default ''");

                    database.execSQL("ALTER TABLE event ADD adverseConditions integer default 0");

                    break;

                case 12:
                    // offAcumUSA is stored as a double and is 0 for every existing event.
                    database.execSQL("ALTER TABLE event ADD offAcumUSA double default 0");

                    break;

                case 13:
                    // Add driver ruleset timestamp
                    database.execSQL("ALTER TABLE driver ADD ruleSetTimestamp long default 0");

                    // Shipment pickup and delivery details
                    database.execSQL("ALTER TABLE shipment ADD pickupTimestamp long default 0");
                    // Each text column in this group defaults to '', so every existing shipment
                    // gets empty pickup and delivery details and a lastModified of 0.
                    database.execSQL("ALTER TABLE shipment ADD pickupBayAssignment text default ''");
                    database.execSQL("ALTER TABLE shipment ADD pickupRecommendedParking text default ''");
                    database.execSQL("ALTER TABLE shipment ADD pickupNotes text default ''");
                    database.execSQL("ALTER TABLE shipment ADD deliveryTimestamp long default 0");
                    database.execSQL("ALTER TABLE shipment ADD deliveryBayAssignment text default ''");
                    database.execSQL("ALTER TABLE shipment ADD deliveryRecommendedParking text default ''");
                    database.execSQL("ALTER TABLE shipment ADD deliveryNotes text default ''");
                    database.execSQL("ALTER TABLE shipment ADD lastModified long default 0");
                    database.execSQL("ALTER TABLE shipment ADD description text default ''");
                    break;

                case 14:
                    //DVIR
                    String scriptDVIR="CREATE TABLE dvirReport("+
                            "DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                            "hosDriverId integer not null default 0,"+
                            "timestamp integer not null default 0,"+
                            "PDFFileName text not null default '',"+
                            "tractorNumber text not null default '',"+
                            "trailerNumber text not null default '',"+
                            "Condition integer not null default 0,"+
                            "remark text not null default '',"+
                            "AppVersion text not null default '',"+
                            "FileStatus integer not null default 0,"+
                            "WifiOnly integer not null default 0,"+
                            "PDFFileNameFull text not null default '',"+
                            "hosAssetId integer not null default 0,"+
                            "hosClientId integer not null default 0,"+
                            "hosClientTimeZoneId integer not null default 0,"+
                            "firstName text not null default '',"+
                            "lastName text not null default '',"+
                            "DefectiveItems text not null default '')";
                    // Version 14 creates dvirReport with every column, including hosAssetId
                    // through DefectiveItems. Versions 36 and 38 add those columns only when
                    // absent, so after this step they find them and skip.
                    database.execSQL(scriptDVIR);

                    // Five vehicleProfile columns for the tractor's plate and registration and for
                    // the first trailer's VIN, plate and registration, each defaulting to ''.
                    database.execSQL("ALTER TABLE vehicleProfile ADD tractorLicensePlate text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD tractorRegistration text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerVin text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration text default ''");

                    database.execSQL("ALTER TABLE driver ADD wifi int default 0");
                    break;
                case 15:
                    // rightOffDuty is checked because the version 9 event rebuild already declared
                    // it. The home base and driverAcum columns below are added unconditionally.
                    if (!isFieldExist(database, "event", "rightOffDuty")) {
                        database.execSQL("ALTER TABLE event ADD rightOffDuty double default 0");
                    }
                    database.execSQL("ALTER TABLE driver ADD homeBaseAddress text not null default ''");
                    database.execSQL("ALTER TABLE driver ADD homeBaseLatitude double not null default 0");
                    database.execSQL("ALTER TABLE driver ADD homeBaseLongitude double not null default 0");

                    // Existing driverAcum rows get longHaulTimestamp 0 and vioHomeBase 0.
                    database.execSQL("ALTER TABLE driverAcum ADD longHaulTimestamp long not null default 0");
                    database.execSQL("ALTER TABLE driverAcum ADD vioHomeBase integer not null default 0");
                    break;

                case 16:
                    // Add driver home base name
                    database.execSQL("ALTER TABLE driver ADD homeBaseName text not null default ''");
                    break;

                case 17:
                    // Add driver DTC codes flag
                    database.execSQL("ALTER TABLE driver ADD dtcCodes int not null default 0");

                    // Add DTC report log
                    database.execSQL(
                        "CREATE TABLE dtcReport ("+
                                "dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                "timestamp integer not null default 0,"+
                                "hosClientId integer not null default 0,"+
                                "hosDriverId integer not null default 0,"+
                                "hosCoDriverId integer not null default 0,"+
                                "tractorNumber text not null default '',"+
                                "tractorVin text not null default '',"+
                                "busType integer not null default 0)"
                    );

                    // Add DTC code report log
                    database.execSQL(
                            "CREATE TABLE dtcCodeReport ("+
                                    "dtcReportId integer not null,"+
                                    "dtcCode text not null default '',"+
                                    "dtcCodeName text not null default '',"+
                                    "dtcFMIId integer not null default -1,"+
                                    "dtcFMIDesc text not null default '',"+
                                    "dtcCount integer not null default 0,"+
                                    "timestamp long not null default 0)"
                    );

                    // Add DTC FMI codes
                    database.execSQL(
                            "CREATE TABLE dtcFMI ("+
                                    "dtcFMIId INTEGER PRIMARY KEY,"+
                                    "dtcFMIDesc text not null default '')"
                    );

                    // The FMI table is filled in the same step that creates it, because onCreate
                    // does not run for an upgraded database and this is the only path that seeds
                    // dtcFMI on such a file.
                    FillDTCFMITable(database);
                    break;

                case 18:
                    // Existing transfer rows get motive -1 and timestamp 0, so
                    // GetTransfersByMotive returns them only when asked for motive -1.
                    database.execSQL("ALTER TABLE transfer ADD motive integer not null default -1");
                    database.execSQL("ALTER TABLE transfer ADD timestamp integer not null default 0");
                    break;

                case 19:
                    // Both header mileage columns were already declared by the version 9 rebuild,
                    // hence the checks. The two vehicleProfile columns below are new in this step
                    // and are added directly.
                    if (!isFieldExist(database, "header", "visualVehicleMile")) {
                        database.execSQL("ALTER TABLE header ADD visualVehicleMile double not null default 0");
                    }
                    if (!isFieldExist(database, "header", "offsetVehicleMile")) {
                        database.execSQL("ALTER TABLE header ADD offsetVehicleMile double not null default 0");
                    }
                    database.execSQL("ALTER TABLE vehicleProfile ADD visualVehicleMile double not null default 0");
                    database.execSQL("ALTER TABLE vehicleProfile ADD offsetVehicleMile double not null default 0");
                    break;

                case 20:
                    database.execSQL("ALTER TABLE header ADD tractorPlate text not null default ''");
                    database.execSQL("ALTER TABLE header ADD trailerPlate text not null default ''");
                    break;

                case 21:
                    database.execSQL("ALTER TABLE vehicleProfile ADD ecmVehicleMile double not null default 0");
                    break;

                case 22:
                    // lastVehicleMilesValue and lastVehicleMilesTimestamp together hold one ECM
                    // mileage reading. AddVehicleProfile splits it into these columns, and
                    // GetVehicleProfile rebuilds it as an ECMDoubleValue.
                    database.execSQL("ALTER TABLE vehicleProfile ADD lastVehicleMilesValue double not null default 0");
                    database.execSQL("ALTER TABLE vehicleProfile ADD lastVehicleMilesTimestamp long not null default 0");
                    break;

                case 23:
                    database.execSQL("ALTER TABLE driver ADD ecmAutomatic integer not null default 0");
                    break;

                case 24:
                    // Only recreate the tables on Fleetilla LX.
                    if (Utils.isFleetillaLXConfig()){
                        onCreate(database);
                    }
                    break;

                case 26:
                    //Asset management
                    String Assets="CREATE TABLE assets ("+
                            "assetId integer PRIMARY KEY, "+
                            "hosClientId integer not null, "+
                            "number text, "+
                            "vin text, "+
                            "plate text, "+
                            "registrationState text, "+
                            "type integer default 0, "+
                            "timestamp integer not null default 0, "+
                            "ecmAddress text not null default '' )";
                    // assets is created here already holding ecmAddress, which version 33 adds
                    // only when absent.
                    database.execSQL(Assets);

                    database.execSQL("ALTER TABLE driver ADD forceVehicleSelection integer not null default 0");

                    // Existing transfers get task 0, the value GetTransfersByTypeOfTask filters
                    // on.
                    database.execSQL("ALTER TABLE transfer ADD task integer not null default 0");

                    // CMV List of Drivers logged
                    database.execSQL("CREATE TABLE driverCMV "+
                                "(driverId integer PRIMARY KEY AUTOINCREMENT, "+
                                "hosDriverId integer not null, "+
                                "firstName text not null, "+
                                "lastName text not null, "+
                                "lastDrivingTime  long not null default 0 )");

                    // Add asset trailers
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_2 text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_2 text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_2 text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration_2 text default ''");
                    database.execSQL("ALTER TABLE header ADD trailer2Number text default ''");
                    database.execSQL("ALTER TABLE header ADD trailer2Plate text default ''");
                    database.execSQL("ALTER TABLE header ADD hosEventId integer default 0");
                    break;

                case 27:
                    // Add event Id to header table
                    if (!isFieldExist(database, "header", "hosEventId")) {
                        // hosEventId may already exist from the version 9 header rebuild or from
                        // version 26, so it is added only when missing. GetEventByHosEventId
                        // filters the header side of the join on it.
                        database.execSQL("ALTER TABLE header ADD hosEventId integer default 0");
                    }
                    break;

                case 28:
                    // Add app version to eld table
                    if (!isFieldExist(database, "eld", "version_app")) {
                        // Existing eld rows get version_app 167 here, while a table built by
                        // onCreate defaults it to 0. AddELD always writes the value, so these
                        // defaults matter only for rows written before this step.
                        database.execSQL("ALTER TABLE eld ADD version_app integer default 167");
                        database.execSQL("ALTER TABLE eld ADD version_timestamp long default 0");
                    }
                    break;

                case 29:
                    // Add time stamp in table report
                    if (!isFieldExist(database, "dtcCodeReport", "timestamp")) {
                        // dtcCodeReport already has timestamp when version 17 created it, so the
                        // check skips it then.
                        database.execSQL("ALTER TABLE dtcCodeReport ADD timestamp long not null default 0");
                    }
                    break;


                case 30:
                    // Add allow exemption selection
                    if (!isFieldExist(database, "driver", "allowExemptionSelection")) {
                        database.execSQL("ALTER TABLE driver ADD allowExemptionSelection integer not null default 0");
                    }
                    break;

                case 31:
                    // Add off duty 2H daily acum
                    if (!isFieldExist(database, "driverAcum", "off2HDailyAcum")) {
                        database.execSQL("ALTER TABLE driverAcum ADD off2HDailyAcum double not null default 0");
                    }
                    break;

                case 32:
                    // Change violation table
                    database.execSQL("DROP TABLE IF EXISTS violation");
                    String violation = "CREATE TABLE violation ("+
                                    "localViolationId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                                    "hosDriverId integer not null, "+
                                    "timestamp integer not null,"+
                                    "violationTimestamp integer not null, "+
                                    "violationCode integer not null, "+
                                    "violation text not null, "+
                                    "hosViolationId integer not null default 0)";
                    database.execSQL(violation);
                    break;

                case 33:
                    // Add ecm address and forced ECM link connection
                    if (!isFieldExist(database, "assets", "ecmAddress")) {
                        // assets was created with ecmAddress in version 26, so this check usually
                        // skips. The two forceECMLinkConnection flags are new columns on driver
                        // and eld.
                        database.execSQL("ALTER TABLE assets ADD ecmAddress text not null default ''");
                    }

                    if (!isFieldExist(database, "driver", "forceECMLinkConnection")) {
                        database.execSQL("ALTER TABLE driver ADD forceECMLinkConnection integer not null default 0");
                    }

                    if (!isFieldExist(database, "eld", "forceECMLinkConnection")) {
                        database.execSQL("ALTER TABLE eld ADD forceECMLinkConnection integer not null default 0");
                    }
                    break;
                   
                // Version 34 makes many guarded column additions, then replaces coDriver,
                // hosTransfer and hosClient and rebuilds driver without its carrier columns. The
                // order matters: hosClient is filled from driver before driver loses those
                // columns.
                case 34:
                // Add Off DutyTime Deferred
                if (!isFieldExist(database, "event", "offDutyTimeDeferred")) {
                    database.execSQL("ALTER TABLE event ADD offDutyTimeDeferred integer not null default 0");
                }

                // Add Rule Set Id
                if (!isFieldExist(database, "event", "hosRuleSetId")) {
                    database.execSQL("ALTER TABLE event ADD hosRuleSetId integer not null default 0");
                }

                // Add Off DutyTime Deferred
                if (!isFieldExist(database, "driverAcum", "offDutyTimeDeferred")) {
                    database.execSQL("ALTER TABLE driverAcum ADD offDutyTimeDeferred integer not null default 0");
                }

                // Add Personal Use Daily
                if (!isFieldExist(database, "driverAcum", "puDailyAcum")) {
                    database.execSQL("ALTER TABLE driverAcum ADD puDailyAcum double not null default 0");
                }

                // Add Personal Use Daily Timestamp
                if (!isFieldExist(database, "driverAcum", "pu24HTimestamp")) {
                    database.execSQL("ALTER TABLE driverAcum ADD pu24HTimestamp long not null default 0");
                }

                // Add Jurisdictions
                if (!isFieldExist(database, "driver", "jurisdictionCode")) {
                    database.execSQL("ALTER TABLE driver ADD jurisdictionCode integer not null default 0");
                }

                // Add Jurisdictions Event Table
                if (!isFieldExist(database, "event", "jurisdictionCode")) {
                    database.execSQL("ALTER TABLE event ADD jurisdictionCode integer not null default 0");
                }

                // Add Reason Exemption
                if (!isFieldExist(database, "driver", "reasonExemption")) {
                    database.execSQL("ALTER TABLE driver ADD reasonExemption text not null default ''");
                }

                // Add Event Reference Id
                if (!isFieldExist(database, "event", "hosEventReferenceId")) {
                    database.execSQL("ALTER TABLE event ADD hosEventReferenceId integer not null default 0");
                }

                // Add Additional data in event
                if (!isFieldExist(database, "event", "additionalData")) {
                    database.execSQL("ALTER TABLE event ADD additionalData text not null default ''");
                }
                
                //CoDriver
                database.execSQL("DROP TABLE IF EXISTS coDriver");
                String coDriverRecord = "CREATE TABLE coDriver (" +
                        "driverId integer PRIMARY KEY AUTOINCREMENT, " +
                        "hosDriverId integer not null, " +
                        "hosUserName text not null, " +
                        "firstName text not null, " +
                        "lastName text not null" +
                        " )";
                database.execSQL(coDriverRecord);

                // HOS transfer
                database.execSQL("DROP TABLE IF EXISTS hosTransfer");
                // hostTransferId is a plain INTEGER PRIMARY KEY without AUTOINCREMENT. A row
                // inserted with an id keeps that id, which DeleteHOSTransferByTransferId and
                // GetHOSTransfer look up, and a row inserted without one gets the next rowid.
                String hostTransfer = "CREATE TABLE hosTransfer (" +
                        "hostTransferId integer PRIMARY KEY, " +
                        "hosDriverId integer not null default 0, " +
                        "type integer not null default 0, " +
                        "jsonData text not null default '', " +
                        "status integer not null default 0" +
                        " )";
                database.execSQL(hostTransfer);

                // Add host client id - Add host asset id
                if (!isFieldExist(database, "vehicleProfile", "hosClientId")) {
                    // vehicleProfile's hosClientId and hosAssetId are 0 for an existing profile
                    // until AddVehicleProfile writes real values.
                    database.execSQL("ALTER TABLE vehicleProfile ADD hosClientId integer not null default 0");
                }
                if (!isFieldExist(database, "vehicleProfile", "hosAssetId")) {
                    database.execSQL("ALTER TABLE vehicleProfile ADD hosAssetId integer not null default 0");
                }

                // hosClient is dropped and recreated before the fill, so FillHosClientTable starts
                // from an empty table and its OR IGNORE only settles duplicates among driver rows.
                database.execSQL("DROP TABLE IF EXISTS hosClient");
                // canadaEnabled and workOrderEnabled declare the quoted default '0'. With the
                // columns' integer affinity SQLite stores that as the integer 0. timeZone is an
                // integer column here, so the text timeZone that version 36 can add is skipped on
                // this table by its check.
                String scriptHosClient=
                        "CREATE TABLE hosClient ("+
                                "hosClientId integer PRIMARY KEY, "+
                                "carrierName text not null default '', "+
                                "carrierId text not null default '', "+
                                "carrierAddress text not null default '', "+
                                "dtcCodes integer not null default 0 ,"+
                                "ecmAutomatic integer not null default 0 ,"+
                                "forceVehicleSelection integer not null default 0 ,"+
                                "forceECMLinkConnection integer not null default 0 , "+
                                "timeZone integer not null default 0 , "+
                                "canadaEnabled integer not null default '0' ,"+
                                "workOrderEnabled integer not null default '0' )";
                database.execSQL(scriptHosClient);
                // Must run before the rebuild below. It reads carrierId, carrierName,
                // carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection and
                // forceECMLinkConnection from driver, and the rebuilt table no longer has them.
                FillHosClientTable(database);

                // Rebuild the driver table without the carrier columns
                String scriptDriver2="CREATE TABLE driverTempClient ("+
                        "hosDriverId integer PRIMARY KEY, "+
                        "hosClientId integer not null, "+
                        "hosUserName text not null, "+
                        "hosPassword text not null, "+
                        "firstName text not null, "+
                        "lastName text not null, "+
                        "ruleSet integer not null, "+
                        "ruleSetName text not null, "+
                        "timeZone text not null, "+
                        "active integer not null, "+
                        "personalUse integer not null, "+
                        "yardMove integer not null, "+
                        "exemption integer not null, "+
                        "startedLogin integer not null, "+
                        "licenseState text not null, "+
                        "licenseNumber text not null, "+
                        "logged integer not null, "+
                        "distanceUnitCode integer not null default 1, "+
                        "fuelUnitCode integer not null default 1, "+
                        "eldOperatingMode integer not null default 0, "+
                        "starting24hTime integer not null default 0, "+
                        "adverseConditions integer default 0, "+
                        "ruleSetTimestamp long default 0, "+
                        "wifi int default 0, "+
                        "homeBaseAddress text not null default '', "+
                        "homeBaseLatitude double not null default 0, "+
                        "homeBaseLongitude double not null default 0, "+
                        "homeBaseName text not null default '' ,"+
                        "allowExemptionSelection integer not null default 0 , " +
                        "jurisdictionCode integer not null default 0 , " +
                        "reasonExemption text not null default '' " +
                        ")";
                // The new driver table keeps every column except the carrier ones, which now live
                // in hosClient keyed by hosClientId.
                database.execSQL(scriptDriver2);

                // Copy the driver data
                String scriptDriver3="INSERT INTO driverTempClient("+
                        "hosDriverId, hosClientId, hosUserName, hosPassword, "+
                        "firstName, lastName, ruleSet, ruleSetName, timeZone, active, personalUse, yardMove, "+
                        "exemption, startedLogin ,licenseState, licenseNumber ,logged, distanceUnitCode ,fuelUnitCode, "+
                        "eldOperatingMode ,starting24hTime, adverseConditions ,ruleSetTimestamp, wifi ,"+
                        "homeBaseAddress, homeBaseLatitude ,homeBaseLongitude, homeBaseName ,"+
                        "allowExemptionSelection, jurisdictionCode ,reasonExemption) "+
                        "SELECT "+
                        "hosDriverId, hosClientId, hosUserName, hosPassword, "+
                        "firstName, lastName, ruleSet, ruleSetName, timeZone, active, personalUse, yardMove, "+
                        "exemption, startedLogin ,licenseState, licenseNumber ,logged, distanceUnitCode ,fuelUnitCode, "+
                        "eldOperatingMode ,starting24hTime, adverseConditions ,ruleSetTimestamp, wifi ,"+
                        "homeBaseAddress, homeBaseLatitude ,homeBaseLongitude, homeBaseName ,"+
                        "allowExemptionSelection, jurisdictionCode ,reasonExemption FROM driver";
                // The SELECT names allowExemptionSelection, jurisdictionCode and reasonExemption,
                // which version 30 and the guarded additions earlier in this case have made sure
                // exist, so the copy can read them.
                database.execSQL(scriptDriver3);
                // As in version 7, the old table is dropped only after the copy succeeded, and the
                // new table then takes its name.
                database.execSQL("DROP TABLE IF EXISTS driver");
                database.execSQL("ALTER TABLE driverTempClient RENAME TO driver");


                // Add host asset id For all devices
                if (!isFieldExist(database, "header", "hosAssetId")) {
                    // hosAssetId is added to header only when absent, since the version 9 rebuild
                    // already declared it.
                    database.execSQL("ALTER TABLE header ADD hosAssetId integer  default 0");
                }
                break;

                case 35:
                    /*
                     * Add the last sequence id to the eld table
                     */
                    int lastSequence=GetLastEventSequenceId(Utils.GetMobileIdValue(),database);
                    if (!isFieldExist(database, "eld", "last_sequence_id")) {
                        // The number is joined into the DDL because a column DEFAULT must be a
                        // constant. A maximum of 57 gives every existing eld row last_sequence_id
                        // 57, while a table built by onCreate defaults it to 0.
                        String lastIDReset = "ALTER TABLE eld ADD last_sequence_id integer not null default " + lastSequence;
                        database.execSQL(lastIDReset);
                    }
                    break;

                case 36:
                    //Update table DVIR
                    if (!isFieldExist(database, "dvirReport", "hosAssetId")) {
                        // dvirReport got these five columns when version 14 created it, so each
                        // check normally finds the column and skips.
                        database.execSQL("ALTER TABLE dvirReport ADD hosAssetId integer not null default 0");
                    }

                    if (!isFieldExist(database, "dvirReport", "hosClientId")) {
                        database.execSQL("ALTER TABLE dvirReport ADD hosClientId integer not null default 0");
                    }

                    if (!isFieldExist(database, "dvirReport", "hosClientTimeZoneId")) {
                        database.execSQL("ALTER TABLE dvirReport ADD hosClientTimeZoneId integer not null default 0");
                    }

                    if (!isFieldExist(database, "dvirReport", "firstName")) {
                        database.execSQL("ALTER TABLE dvirReport ADD firstName text not null default ''");
                    }

                    if (!isFieldExist(database, "dvirReport", "lastName")) {
                        database.execSQL("ALTER TABLE dvirReport ADD lastName text not null default ''");
                    }

                    // Add timeZone to Host Client
                    if (!isFieldExist(database, "hosClient", "timeZone")) {
                        // Added as text with default '-1' only when hosClient has no timeZone at
                        // all. The version 34 table already has an integer timeZone, so this
                        // applies only to a table without that column.
                        database.execSQL("ALTER TABLE hosClient ADD timeZone text not null default '-1'");
                    }

                    break;

                case 37:
                    //Update table - Add canada enabled to hos client
                    if (!isFieldExist(database, "hosClient", "canadaEnabled")) {
                        database.execSQL("ALTER TABLE hosClient ADD canadaEnabled integer not null default 0");
                    }

                    //Update table - Add canada enabled to driver
                    if (!isFieldExist(database, "driver", "canadaEnabled")) {
                        // canadaEnabled goes on both hosClient and driver, each as 0 for existing
                        // rows, matching the onCreate layouts.
                        database.execSQL("ALTER TABLE driver ADD canadaEnabled integer not null default 0");
                    }

                    break;

                case 38:
                    //Update table DVIR - Add DefectItems
                    if (!isFieldExist(database, "dvirReport", "DefectiveItems")) {
                        database.execSQL("ALTER TABLE dvirReport ADD DefectiveItems text not null default ''");
                    }

                    break;

                case 39:
                    // Add work order for driver
                    if (!isFieldExist(database, "hosClient", "workOrderEnabled")) {
                        database.execSQL("ALTER TABLE hosClient ADD workOrderEnabled integer not null default 0");
                    }
                    break;

                case 40:
                    // Add asset trailers
                    if (!isFieldExist(database, "vehicleProfile", "trailerNumber_3")) {
                        // Third-trailer columns for vehicleProfile. After these, control falls
                        // into the version 41 case, so an upgrade through 40 also runs 41's
                        // additions, and the loop's later call for 41 finds them present and
                        // skips.
                        database.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_3 text default ''");
                    }

                    if (!isFieldExist(database, "vehicleProfile", "trailerVin_3")) {
                        database.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_3 text default ''");
                    }

                    if (!isFieldExist(database, "vehicleProfile", "trailerLicensePlate_3")) {
                        database.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_3 text default ''");
                    }

                    if (!isFieldExist(database, "vehicleProfile", "trailerRegistration_3")) {
                        database.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration_3 text default ''");
                    }
                    // falls through

                    case 41:
                        // Add 72h off violation and off duty timestamps
                        if (!isFieldExist(database, "driverAcum", "vio72Off")) {
                            // Guarded because an upgrade through version 40 reaches this case once
                            // by fall-through before onUpgrade calls it for 41.
                            database.execSQL("ALTER TABLE driverAcum ADD vio72Off integer not null default 0");
                        }

                        if (!isFieldExist(database, "driverAcum", "off24HTimestamp2")) {
                            database.execSQL("ALTER TABLE driverAcum ADD off24HTimestamp2 long not null default 0");
                        }

                        if (!isFieldExist(database, "driverAcum", "off24HTimestamp3")) {
                            database.execSQL("ALTER TABLE driverAcum ADD off24HTimestamp3 long not null default 0");
                        }

                        break;

                    case 42:
                        // Add DVIR photo and DVIR access flags
                        if (!isFieldExist(database, "driver", "takeDVIRPhotoEnabled")) {
                            // Existing drivers get takeDVIRPhotoEnabled and dvirAccess as 1, the
                            // same default onCreate declares, so upgraded and fresh databases
                            // start with both values at 1.
                            database.execSQL("ALTER TABLE driver ADD takeDVIRPhotoEnabled integer not null default 1");
                        }

                        if (!isFieldExist(database, "driver", "dvirAccess")) {
                            database.execSQL("ALTER TABLE driver ADD dvirAccess integer not null default 1");
                        }

                        break;

                    case 43:
                        // Add the Canadian place names, which only a new database had
                        database.execSQL("DROP TABLE IF EXISTS " + MyConfig.table_Geolocation);
                        database.execSQL(MyConfig.CREATE_GEOLOCATION_TABLE);
                        // The database being upgraded is passed in. A failure in the CSV load is
                        // logged inside the fill and does not stop the upgrade.
                        FillGeolocationTable(database);

                        break;
            }
    }
	/**
	 * A null where clause makes delete match every row, so the table stays but holds no assets.
	 */
	public void DeleteAllAssets() {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("assets",null,null);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteAllAssets: " + e.getMessage());
		}
	}
	
	/**
	 * The columns come from Asset.ConvertToValues. assetId is the primary key, so inserting an
	 * asset whose id is already stored makes insert return -1, and that result is not checked.
	 * UpdateAsset changes an existing asset.
	 */
	public void AddAsset(Asset asset) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("assets", null, asset.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddAsset: " + e.getMessage());
		}
	}

	/**
	 * Maps each VehicleProfile getter to its column by hand, so a new profile column needs a put
	 * here and a read in GetVehicleProfile. GetVehicleProfile reads only the first row its
	 * unordered query returns, so a second insert does not by itself change what that method
	 * reports.
	 */
	public void AddVehicleProfile(VehicleProfile v) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("tractorNumber", v.getTractorNumber());
			values.put("trailerNumber", v.getTrailerNumber());
			values.put("tractorVin", v.getTractorVin());
			values.put("tractorLicensePlate", v.getTractorLicensePlate());
			values.put("tractorRegistration", v.getTractorRegistration());
			values.put("trailerVin", v.getTrailerVin());
			values.put("trailerLicensePlate", v.getTrailerLicensePlate());
			values.put("trailerRegistration", v.getTrailerRegistration());
			values.put("visualVehicleMile", v.getVisualVehicleMile());
			values.put("offsetVehicleMile", v.getOffsetVehicleMile());
			values.put("ecmVehicleMile", v.getEcmVehicleMiles());
			// The last ECM mileage reading is split into a value and a time. getTime() turns the
			// Date into epoch milliseconds. A null reading or timestamp throws here, the catch
			// logs it and no row is inserted.
			values.put("lastVehicleMilesValue", v.getLastEcmVehicleMiles().getValue());
			values.put("lastVehicleMilesTimestamp", v.getLastEcmVehicleMiles().getTimestamp().getTime());
			
			values.put("trailerNumber_2", v.getTrailerNumber2());
			values.put("trailerVin_2", v.getTrailerVin2());
			values.put("trailerLicensePlate_2", v.getTrailerLicensePlate2());
			values.put("trailerRegistration_2", v.getTrailerRegistration2());
			
			values.put("hosClientId", v.getHosClientId());
			values.put("hosAssetId", v.getHosAssetId());
			
			values.put("trailerNumber_3", v.getTrailerNumber3());
			values.put("trailerVin_3", v.getTrailerVin3());
			values.put("trailerLicensePlate_3", v.getTrailerLicensePlate3());
			values.put("trailerRegistration_3", v.getTrailerRegistration3());
			
			
			database.insert("vehicleProfile", null, values);
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddVehicleProfile: " + e.getMessage());
		}
	}
	
	/**
	 * driverId is coDriver's AUTOINCREMENT key, so each call adds a new row even for a hosDriverId
	 * already stored. GetCoDriverById, UpdateCoDriver and DeleteCoDriverById all work by
	 * hosDriverId instead.
	 */
	public void AddCoDriver(CoDriverReport coDriver) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.insert("coDriver", null, coDriver.ConvertToValues());
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddCoDriver: " + e.getMessage());
		}
	}
	
	public void DeleteAllCoDriver() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("coDriver",null,null);		
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.DeleteAllCoDriver: " + e.getMessage());
		}
	}
	
	public void DeleteCoDriverById(int hosDriverId) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("coDriver","hosDriverId= ? ", new String[] { String.valueOf(hosDriverId) });
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.DeleteCoDriverById: " + e.getMessage());
		}
	}

	/**
	 * hosDriverId is driver's primary key, so adding a driver already stored makes insert return
	 * -1, which is not checked. UpdateDriver changes an existing row.
	 */
	public void AddDriver(Driver driver) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("driver", null, driver.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddDriver: " + e.getMessage());
		}
	}
	
	/**
	 * driverAcum is keyed by hosDriverId, one row per driver. UpdateDriverAcum rewrites that row
	 * and DeleteDriverAcum removes it.
	 */
	public void AddDriverAcum(DriverAcum driverAcum) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("driverAcum", null, driverAcum.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddDriverAcum: " + e.getMessage());
		}
	}	
	
	/**
	 * Each call adds a row with a new driverId. GetDriversByCMV reads lastDrivingTime from these
	 * rows along with event data.
	 */
	public void AddDriverCMV(DriverCMV lastDriverCMV) {
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("driverCMV", null, lastDriverCMV.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddDriverCMV: " + e.getMessage());
		}
	}
	public void DeleteAllDriversCMV() {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("driverCMV",null,null);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteAllDriversCMV: " + e.getMessage());
		}
	}
	
	public void DeleteDriverAcum(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("driverAcum","hosDriverId= ?",new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteDriverAcum: " + e.getMessage());
		}
	}
	
	public void DeleteDriverCMVById(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("driverCMV","hosDriverId= ? ", new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteDriverCMVById: " + e.getMessage());
		}
	}
	/**
	 * ecmLinkUpgrade has no key. GetECMLinkUpgrade reads its first row and UpdateECMLinkUpgrade
	 * rewrites every row, so the table serves as a single record.
	 */
	public void AddECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("checkTimestamp", ecmLinkUpgrade.getCheckTimestamp());
			values.put("numberTries", ecmLinkUpgrade.getNumberTries());
			values.put("upgradeAvailable", ecmLinkUpgrade.getUpgradeAvailable());
			
			database.insert("ecmLinkUpgrade", null, values);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddECMLinkUpgrade: " + e.getMessage());
		}
	}

	/**
	 * Writes the device configuration as a new eld row. Every column is set explicitly, including
	 * last_sequence_id, so the table defaults play no part. GetELD reads back only the first row.
	 */
	public void AddELD(ELD eld) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("operatingMode", eld.getOperatingMode());
			values.put("configured", eld.getConfigured());
			values.put("language", eld.getLanguage());
			values.put("mobileId", eld.getMobileId());
			values.put("odometer_delta", eld.getOdometerDelta());
			values.put("device_address", eld.getDeviceAddress());
			values.put("device_name", eld.getDeviceName());
			values.put("log_ecm_data", eld.getLogEcmData());
			values.put("automatic_location", eld.getAutomaticLocation());
			values.put("version_app", eld.getAppVersion());
			values.put("version_timestamp", eld.getTimestampVersion());
			values.put("forceECMLinkConnection", eld.getForceECMLinkConnection());
			values.put("last_sequence_id", eld.getLastSequenceId());
			
			database.insert("eld", null, values);
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddELD: " + e.getMessage());
		}
	}

	/**
	 * Every event reader in this class reaches events through an inner join on hosHeaderId, so an
	 * event whose hosHeaderId has no header row is stored but never returned.
	 */
	public void AddEvent(Event event) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.insert("event", null, event.ConvertToValues());
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddDutyStatus: " + e.getMessage());
		}
	}
	
	/**
	 * Clears event and leaves header untouched. Exceptions are dropped without a log.
	 */
	public void DeleteAllEvents() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.delete("event", null, null);
		} catch (Exception e) {			
		}
	}

	/**
	 * Returns the row id SQLite assigns to the new header. A failed insert returns -1, cast to
	 * int, and an exception returns 0, so any value below 1 means nothing was stored.
	 */
	public int AddHeader(Header header) {
		
		long id;
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = header.ConvertToHeaderValues();
			// The id is removed so AUTOINCREMENT assigns the next value rather than reusing a
			// stale one. After headers 1 to 10, the next insert gets 11 even if 10 was deleted,
			// because AUTOINCREMENT never reuses ids.
			values.remove("hosHeaderId");
			id = database.insert("header", null, values);
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddHeader: " + e.getMessage());
			return 0;
		}
		return (int)id;
	}
	
	/**
	 * Removes only the header. Its event and shipment rows stay and no longer appear in the joined
	 * queries. DeleteEventByHosHeaderId removes a header and its events together.
	 */
	public void DeleteHeader(int headerId) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("header", "hosHeaderId= ?",new String[] { String.valueOf(headerId) });
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.DeleteHeader: " + e.getMessage());
		}
	}
	
	public void DeleteAllHeaders() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("header", null, null);
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Returns how many event rows were deleted for this hosHeaderId, or 0 when none matched or the
	 * delete threw. The header row is left.
	 */
	public int DeleteEvent(int headerId) {
		int result = 0;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			result = database.delete("event", "hosHeaderId= ?",new String[] { String.valueOf(headerId) });
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.DeleteEvent: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Removes the header and every event sharing its hosHeaderId as two separate deletes.
	 * Exceptions are dropped without a log.
	 */
	public void DeleteEventByHosHeaderId(int hosHeaderId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("header", "hosHeaderId= ?",new String[] { String.valueOf(hosHeaderId) });
			database.delete("event", "hosHeaderId= ?",new String[] { String.valueOf(hosHeaderId) });
		}
		catch(Exception e){}
	}
	
	/**
	 * Shipment rows join to header on hosHeaderId as events do, so the shipment readers return a
	 * shipment only while its header exists.
	 */
	public void AddShipment(Shipment shipment) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.insert("shipment", null, shipment.ConvertToValues());
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddShipment: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the number of shipment rows deleted for that header, 0 when none matched or on
	 * error.
	 */
	public int DeleteShipment(int headerId) {
		
		int result = 0;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			result = database.delete("shipment", "hosHeaderId= ?",new String[] { String.valueOf(headerId) });
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.DeleteShipment: " + e.getMessage());
		}
		return result;
	}

	/**
	 * localViolationId is left to AUTOINCREMENT and returned, while hosViolationId is stored as
	 * given. A failed insert returns -1 and an exception returns 0.
	 */
	public int AddViolation(Violation violation) {
		
		long id;
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("hosDriverId", violation.getHosDriverId());
			values.put("timestamp", violation.getTimestamp());
			values.put("violationTimestamp", violation.getViolationTimestamp());
			values.put("violationCode", violation.getViolationCode());
			values.put("violation", violation.getViolation());
			values.put("hosViolationId", violation.getHosViolationId());
			
			id = database.insert("violation", null, values);
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddViolation: " + e.getMessage());
			return 0;
		}

		return (int)id;
	}

	/**
	 * Builds the row column by column. DefectiveItems holds the defect list as serialized by
	 * ConvertConvertDefectiveItems, and the DVIR readers parse it back. Returns the new
	 * DVIRReportId, -1 when insert fails, or 0 on an exception, which is not logged.
	 */
	public int AddDVIRReport(ReportService dvir) {
		
		long id;
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("hosDriverId", dvir.getHosDriverId());
			values.put("timestamp", dvir.getTimestamp());
			values.put("PDFFileName", dvir.getFileName());
			values.put("PDFFileNameFull", dvir.getFileNameFull());
			values.put("tractorNumber", dvir.getTractorNumber());
			values.put("trailerNumber", dvir.getTrailerNumber());
			values.put("Condition", dvir.getCondition());
			values.put("remark", dvir.getRemark());
			values.put("AppVersion", dvir.getAppVersion());
			values.put("FileStatus", dvir.getStatus());
			values.put("WifiOnly", dvir.getWifiOnly());
			values.put("hosAssetId", dvir.getHosAssetId());
			values.put("hosClientId", dvir.getHosClientId());
			values.put("hosClientTimeZoneId", dvir.getHosClientTimeZoneId());
			values.put("firstName", dvir.getDriverName());
			values.put("lastName", dvir.getDriverLastName());
			values.put("DefectiveItems",dvir.ConvertConvertDefectiveItems());

			id = database.insert("dvirReport", null, values);
		}
		catch(Exception e){
			return 0;
		}
		return (int)id;
	}
	
	public void DeleteDVIRReport(int dvirReportId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("dvirReport","DVIRReportId= ?",new String[] { String.valueOf(dvirReportId) });
		}
		catch(Exception e){}
	}
	
	/**
	 * Removes every dvirReport row of the given driver. Other drivers' reports stay.
	 */
	public void DeleteAllDVIRReport(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("dvirReport","hosDriverId= ?",new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){}
	}

	/**
	 * The four values cover every notification column. GetNotifications later reads them by
	 * position, so the table's column order matters more than the order of these puts.
	 */
	public void AddNotification(Notification notification) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();			
			
			values.put("hosDriverId", notification.getHOSDriverId());
			values.put("occurrenceTime", notification.getOccurrenceTime());
			values.put("subject", notification.getSubject());
			values.put("body", notification.getBody());
			
			database.insert("notification", null, values);
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddNotification: " + e.getMessage());
		}
	}
	
	public void DeleteNotifications() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("notification",null,null);
		} catch (Exception e) {
		}
	}
	
	public void DeleteNotificationsByDiverId(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("notification","hosDriverId= ?",new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns the new dtcReportId, which AddDTCCodeReport takes as reportID to link each code row
	 * to this report. An exception leaves id at 0 and a failed insert gives -1, and neither is
	 * logged.
	 */
	public int AddDTCReport(DTCReport dtcr) {
		long id=0;
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("timestamp", dtcr.getTimestamp());
			values.put("hosDriverId", dtcr.getHosDriverId());
			values.put("hosCoDriverId", dtcr.getHosCoDriverId());
			values.put("tractorVin", dtcr.getTractorVin());
			values.put("tractorNumber", dtcr.getTractorNumber());
			values.put("hosClientId", dtcr.getHosClientId());
			values.put("busType", dtcr.getBusType());
			id = database.insert("dtcReport", null, values);
		} catch (Exception e) {
		}
		return (int)id;
	}

	/**
	 * Stores one code line under reportID. dtcCodeReport has no key of its own, so adding the same
	 * code twice for one report gives two rows, and GetDTCCodeReport returns both.
	 */
	public void AddDTCCodeReport(int reportID, DTCCodeReport dtccr) {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("dtcReportId", reportID);
			values.put("dtcCode", dtccr.getDtcCodeId());
			values.put("dtcCodeName", dtccr.getDtcCodeName());
			values.put("dtcFMIId", dtccr.getFmi());
			values.put("dtcFMIDesc", dtccr.getFmiDesc());
			values.put("dtcCount", dtccr.getCount());
			values.put("timestamp", dtccr.getTimestamp());
			database.insert("dtcCodeReport", null, values);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears every code line of every report. DeleteDTCReport clears the report rows separately,
	 * so the two are called as a pair to empty both tables.
	 */
	public void DeleteDTCCodeReport() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.delete("dtcCodeReport", null, null);
		} catch (Exception e) {
		}
	}
	
	public void DeleteDTCReport() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("dtcReport", null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as AddHeader: id is removed so AUTOINCREMENT assigns it. The new id is
	 * returned, -1 when insert fails or 0 on an exception.
	 */
	public int AddSchedule(Schedule schedule) {
		
		long id;
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			
			ContentValues values = schedule.ConvertToValues();
			values.remove("id");
			
			id = database.insert("schedule", null, values);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddSchedule: " + e.getMessage());
			return 0;
		}
		return (int)id;
	}
	
	public void DeleteSchedule(int scheduleId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();			
			database.delete("schedule", "id =? ",new String[] { String.valueOf(scheduleId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteViolationSchedule: " + e.getMessage());
		}
	}
	

	/**
	 * types goes straight into the IN list and must be a comma-separated list of numbers, so "1,3"
	 * gives type in (1,3). A hosDriverId of -1 or lower skips the driver filter and deletes those
	 * types for every driver.
	 */
	public void DeleteSchedulesByTypes(String types, int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getReadableDatabase();					
			
			String strSQL = "DELETE FROM schedule WHERE type in ("+types+")";
			
			if ( hosDriverId > -1) {
				strSQL = strSQL + " AND hosDriverId = " + String.valueOf(hosDriverId);
			}
			
			database.execSQL(strSQL);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteScheduleByHosDriverId: " + e.getMessage());
		}
	}
	

	/**
	 * Deletes the given schedule types for every driver except hosDriverId. With driver 7 and
	 * types "2", driver 7's type 2 schedules stay and everyone else's are removed.
	 */
	public void DeleteSchedulesForDutyStatusChange(int hosDriverId,String types){
		try{
			SQLiteDatabase database = this.getReadableDatabase();					
			
			String strSQL = "DELETE FROM schedule WHERE type in ("+types+")";
			
			// Delete all schedules that are not for the given driver
			strSQL = strSQL + " AND hosDriverId <> " + String.valueOf(hosDriverId);
			
			database.execSQL(strSQL);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteSchedulesForDutyStatusChange: " + e.getMessage());
		}
	}
	
	/**
	 * transferId is left to AUTOINCREMENT, and the six values set here fill every other transfer
	 * column.
	 */
	public void AddTransfer(Transfer transfer) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();			
			ContentValues values = new ContentValues();
			
			values.put("hosDriverId", transfer.getHosDriverId());
			values.put("mobileId", transfer.getMobileId());
			values.put("data", transfer.getData());
			values.put("motive", transfer.getMotive());
			values.put("timestamp", transfer.getTimestamp());
			values.put("task", transfer.getTask());
			
			database.insert("transfer", null, values);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddTransfer: " + e.getMessage());
		}
	}
	
	public void DeleteTransfer(int hostTransferId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("transfer", "transferId= ? ", new String[] { String.valueOf(hostTransferId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteTransfer: " + e.getMessage());
		}
	}
	
	public void DeleteTransfers(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("transfer", "hosDriverId=? ", new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteTransfers: " + e.getMessage());
		}
	}

	/**
	 * hosClientId is the primary key, so adding a client already stored makes insert return -1,
	 * which is not checked. UpdateHosClient changes an existing one.
	 */
	public void AddHosClient(HosClient client) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("hosClient", null, client.ConvertToValues());				
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddHosClient: " + e.getMessage());
		}
	}

	public void DeleteAllHosClient() {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("hosClient",null,null);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteAllHosClient: " + e.getMessage());
		}
	}

	public void DeleteHosClientById(int hosClientId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("hosClient","hosClientId= ? ", new String[] { String.valueOf(hosClientId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteHosClientById: " + e.getMessage());
		}
	}
	
	/**
	 * hostTransferId comes from ConvertToValues. When it is present, the row keeps that id, which
	 * DeleteHOSTransferByTransferId and GetHOSTransfer use.
	 */
	public void AddHOSTransfer(HOSTransfer hosTransfer) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("hosTransfer", null, hosTransfer.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddHOSTransfer: " + e.getMessage());
		}
	}
	
	public void DeleteHOSTransferByHosDriverId(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("hosTransfer", "hosDriverId=? ", new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteHOSTransfers: " + e.getMessage());
		}
	}
	
	public void DeleteHOSTransferByTransferId(int hostTransferId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("hosTransfer", "hostTransferId= ? ", new String[] { String.valueOf(hostTransferId) });
		}
		catch(Exception e){Utils.CreateLogFile("MySQLClass.DeleteHOSTransfer: " + e.getMessage());}
	}

	public void DeleteAssetById(int assetId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("assets","assetId= ? ", new String[] { String.valueOf(assetId) });
		}
		catch(Exception e){ Utils.CreateLogFile("MySQLClass.DeleteAssetById: " + e.getMessage());}
	}
	
	/**
	 * Delete all table rows
	 */
	public void DeleteTable(String tableName) {
		
		// tableName is passed straight to delete as the table identifier, so it must be one of the
		// tables this class creates. An unknown name throws and only the message is logged.
		try{
			SQLiteDatabase database = this.getWritableDatabase();			
			database.delete(tableName,null,null);			
		}
		catch(Exception e){Utils.CreateLogFile("MySQLClass.DeleteAll: " + e.getMessage());}
	}

    // region Public methods

    public void DeleteViolations(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "hosDriverId=?";
            db.delete("violation",
                    selection,
                    new String[]{String.valueOf(hosDriverId)});
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.DeleteViolation: " + ex.getMessage());
        }
    }

    /**
     * Removes the driver's violations whose timestamp or violationTimestamp is at or after
     * eventTimestamp. With eventTimestamp 1000, a row with timestamp 900 and violationTimestamp
     * 1000 is removed. Returns the count deleted, 0 on error.
     */
    public int DeleteViolationsAfterEventTimestamp(int hosDriverId, long eventTimestamp) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "hosDriverId=? and (timestamp >= ? or violationTimestamp >= ? )";
            return db.delete("violation",
                    selection,
                    new String[]{String.valueOf(hosDriverId), String.valueOf(eventTimestamp), String.valueOf(eventTimestamp)});
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.DeleteViolationsAfterEventTimestamp: " + ex.getMessage());
            return 0;
        }
    }

    /**
     * codes.toString() renders a list as "[3, 5]", and replacing both brackets with spaces gives "
     * 3, 5 ", so the clause reads violationCode in ( 3, 5 ). Unlike the previous method, only
     * timestamp is compared, not violationTimestamp.
     */
    public int DeleteViolationsAfterEventTimestampByCodes(int hosDriverId, long eventTimestamp, List<Integer> codes) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "hosDriverId=? and timestamp >=? and violationCode in ("+ codes.toString().replace('[', ' ').replace(']', ' ')+") ";
            return db.delete("violation",
                    selection,
                    new String[]{String.valueOf(hosDriverId), String.valueOf(eventTimestamp)});
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.DeleteViolationsAfterEventTimestampByCodes: " + ex.getMessage());
            return 0;
        }
    }

    public void DeleteViolationsByLocalId(int event_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "localViolationId= ?";
            db.delete("violation",
                    selection,
                    new String[]{String.valueOf(event_id)});
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.DeleteViolationsByLocalId: " + ex.getMessage());
        }
    }

    /**
     * Finds the driver's earliest active event strictly after timestamp by header time, skipping
     * eventCode 0. eventTypeIds, when given, is a comma-separated list written into the SQL.
     * Returns null when nothing matches or on error.
     */
    public Event GetAfterEvent(int driverId, String eventTypeIds, long timestamp) {
        Cursor c = null;
        Event evt = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosDriverId = " + String.valueOf(driverId);

            //Skip events with eventCode 0
            sql += " and eventCode != 0 ";

            //Apply filter based on the given event types
            if (eventTypeIds != null && eventTypeIds.length() > 0) {
                sql += " and e.eventType in (" + eventTypeIds + ")";
            }

            //We ONLY want to get active events
            sql += " and e.eventStatus = " + String.valueOf(Core.EventStatus.ACTIVE.ordinal());

            //We will find an event with a timestamp > given parameter
            sql += " and h.timestamp > " + String.valueOf(timestamp);

            sql += " order by h.timestamp ASC";

            sql += " LIMIT 1";

            c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                evt = new Event();
                evt.ConvertToEntity(c);
            }

            c.close();
            c = null;

        } catch (Exception ex) {
            // The cursor is closed on the error path too, and setting it to null marks it as
            // closed, so no path leaves it open.
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetAfter: " + ex.getMessage());
        }
        return evt;
    }

    /**
     * Like GetAfterEvent but with no status filter and no eventCode 0 exclusion, plus optional
     * lists of codes and origins. Ties on header time go to the highest hosHeaderId, which is the
     * most recently stored of simultaneous events.
     */
    public Event GetAfterEventWithOutStatus(int driverId, String eventTypeIds, String eventCodes, String eventOrigins, long timestamp) {
        Cursor c = null;
        Event evt = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosDriverId = " + String.valueOf(driverId);

            //Apply filter based on the given event types
            if (eventTypeIds != null && eventTypeIds.length() > 0) {
                sql += " and e.eventType in (" + eventTypeIds + ")";
            }

            //Apply filter based on the given event codes
            if (eventCodes != null && eventCodes.length() > 0) {
                sql += " and e.eventCode in (" + eventCodes + ")";
            }

            //Apply filter based on the given event origins
            if (eventOrigins != null && eventOrigins.length() > 0) {
                sql += " and e.eventOrigin in (" + eventOrigins + ")";
            }

            //We will find an event with a timestamp > given parameter
            sql += " and h.timestamp > " + String.valueOf(timestamp);

            sql += " order by h.timestamp ASC, ";

            sql += " h.hosHeaderId DESC";

            sql += " LIMIT 1";

            c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                evt = new Event();
                evt.ConvertToEntity(c);
            }

            c.close();
            c = null;

        } catch (Exception ex) {
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetAfterEventWithOutStatus: " + ex.getMessage());
        }
        return evt;
    }

    /**
     * Returns the client's assets in ascending assetId order, or an empty list for an unknown
     * client or on error.
     */
    public List<Asset> GetAllAssets(int hosClientId) {

        List<Asset> assets = new ArrayList<Asset>();

        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from assets where hosClientId = " + String.valueOf(hosClientId);
            String order = " order by assetId ASC";
            query += order;
            c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.ConvertToEntity(c);
                    assets.add(asset);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            Utils.CreateLogFile("MySQLClass.GetAllAssets: " + ex.getMessage());
        }

        return assets;
    }

    /**
     * Returns every stored driverCMV row in insertion-key order, regardless of client or time.
     */
    public List<DriverCMV> GetAllDriversCMV() {

        List<DriverCMV> driversCMVs = new ArrayList<DriverCMV>();
        Cursor c = null;

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from driverCMV";
            String order = " order by driverId ASC";
            query += order;

            c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    DriverCMV driverCMV = new DriverCMV();
                    driverCMV.ConvertToEntity(c);
                    driversCMVs.add(driverCMV);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            Utils.CreateLogFile("MySQLClass.GetAllDriversCMV: " + ex.getMessage());
        }

        return driversCMVs;
    }

    /**
     * Within the inclusive time range the filter keeps two groups. The first is the driver's own
     * events of types 1 to 5 and 20 to 22, plus type 7 with code 3 or 4. The second is type 7
     * events with code 1 or 2 from this device, whatever their driver. The WHERE text is built
     * first and the SELECT is put in front of it afterwards.
     */
    public List<Event> GetAllEventsByDriverForExportELDDataCanada(int driverId, String mobileId, long fromTimestamp, long toTimestamp) {
        List<Event> events = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = " Where timestamp >= " + String.valueOf(fromTimestamp) + " and timestamp <= " + String.valueOf(toTimestamp);
            sql += " and (";
            sql += "(hosDriverId = " + String.valueOf(driverId)
                    + " and ((eventType in (1, 2, 3 ,4, 5, 20, 21, 22) or (eventType = 7 and (eventCode = 3 or eventCode = 4)))))";
            sql += " or (eventType = 7 and (eventCode = 1 or eventCode = 2) and mobileId = ?)";
            sql += ")";
            sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + sql;

            sql += " order by timestamp asc";

            // String.valueOf on a null mobileId binds the text "null", so a null argument matches
            // only rows stored with that literal value.
            c = db.rawQuery(sql, new String[]{String.valueOf(mobileId)});

            if (c.moveToFirst()) {
                do {
                    Event evt = new Event();
                    evt.ConvertToEntity(c);
                    events.add(evt);
                } while (c.moveToNext());
            }

            c.close();
            c = null;
        } catch (Exception ex) {
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetEventsByDriverAndELDForExportELDData: " + ex.getMessage());
        }
        return events;
    }

    /**
     * Matches all four identifiers exactly, except the VIN, whose dashes are removed on both
     * sides, so a stored 1AB-23 matches an argument 1AB23. A null vin throws at replace and the
     * method returns null. A null number, plate or state is bound as the text "null".
     */
    public Asset GetAssetByFields(int hosClientId, String number, String vin, String plate, String registrationState) {
        Asset asset = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from assets where hosClientId = " + String.valueOf(hosClientId) + "  and ";
            query += "number = ? and ";
            query += "Replace(vin, '-','') = ? and ";
            query += "plate = ? and ";
            query += "registrationState = ? LIMIT 1 ";
            c = db.rawQuery(query, new String[]{String.valueOf(number), vin.replace("-", ""),
                    String.valueOf(plate), String.valueOf(registrationState)});

            if (c.moveToFirst()) {
                do {
                    asset = new Asset();
                    asset.ConvertToEntity(c);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            Utils.CreateLogFile("MySQLClass.GetAssetByFields: " + ex.getMessage());
        }

        return asset;
    }

    /**
     * LIMIT 1 makes the loop run at most once, so the result is the asset with that id or null.
     */
    public Asset GetAssetById(int assetId) {

        Asset asset = null;

        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from assets where assetId = " + String.valueOf(assetId) + " LIMIT 1 ";
            c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    asset = new Asset();
                    asset.ConvertToEntity(c);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            Utils.CreateLogFile("MySQLClass.GetAssetById: " + ex.getMessage());
        }

        return asset;
    }

    /**
     * Returns the latest active event strictly before timestamp, skipping eventCode 0. A driverId
     * of -1 or lower and an empty mobileId each drop their filter, so (-1, null) searches every
     * driver and device.
     */
    public Event GetBeforeEvent(int driverId, String mobileId, String eventTypeIds, long timestamp) {
        Cursor c = null;
        Event evt = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  " + String.valueOf(Core.EventStatus.ACTIVE.ordinal());
            String[] args = null;

            //We will find an event with a timestamp < given parameter
            sql += " and timestamp < " + String.valueOf(timestamp);

            //Skip events with eventCode 0
            sql += " and eventCode != 0 ";

            //Apply filter based on the given event types
            if (eventTypeIds != null && eventTypeIds.length() > 0) {
                sql += " and eventType in (" + eventTypeIds + ")";
            }

            //If a driver has been passed as parameter, we have to get the events associated with that driver
            if (driverId > -1) {
                sql += "  AND hosDriverId = " + String.valueOf(driverId);
            }

            //If a device id has been passed as parameter, we have to get the events associated with that device
            if (mobileId != null && mobileId.length() > 0) {
                sql += "  AND mobileId = ? ";
                args = new String[]{mobileId};
            }

            sql += " order by h.timestamp DESC";

            sql += " LIMIT 1";

            c = db.rawQuery(sql, args);

            if (c.moveToFirst()) {
                evt = new Event();
                evt.ConvertToEntity(c);
            }

            c.close();
            c = null;

        } catch (Exception ex) {
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetBefore: " + ex.getMessage());
        }
        return evt;
    }

    /**
     * Lists the distinct pairs of tractor number and dash-free VIN in the driver's active events
     * of eventTypeIds between laterTimestamp, the lower bound, and sooonerTimestamp, the upper
     * bound, both inclusive, most recent first. eventTypeIds is written into the SQL and must be a
     * non-empty list.
     */
    public List<CMV> GetCMVs(int driverId, String eventTypeIds, long laterTimestamp, long sooonerTimestamp) {
        List<CMV> cmvs = new ArrayList<>();
        Cursor c = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT DISTINCT tractorNumber, replace(tractorVin, '-', '') as tractorVin";
            sql += " FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            sql += " where hosDriverId = " + String.valueOf(driverId);

            sql += " and eventType in (" + eventTypeIds + ")";

            sql += " and eventStatus = " + String.valueOf(Core.EventStatus.ACTIVE.ordinal());

            sql += " and timestamp >= " + String.valueOf(laterTimestamp);

            sql += " and timestamp <= " + String.valueOf(sooonerTimestamp);

            sql += " order by timestamp DESC";

            c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                do {

                    CMV cmv = new CMV();
                    cmv.setTractorNumber(c.getString(c.getColumnIndex("tractorNumber")));
                    // The trailer is set to empty because the query reads only tractor columns.
                    cmv.setTrailerNumber("");
                    cmv.setTractorVin(c.getString(c.getColumnIndex("tractorVin")));

                    cmvs.add(cmv);
                } while (c.moveToNext());
            }
            c.close();
            c = null;

        } catch (Exception ex) {
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetCMVs: " + ex.getMessage());
        }

        return cmvs;

    }

    /**
     * Returns the driver's events that have INACTIVE_CHANGED_REQUESTED status and match one of two
     * cases. Either the event is a duty-status or allowed-conditions event with origin
     * EDIT_REQUESTED_BY_OTHER_DRIVER, or its eventType equals one of the listed EventTypeAction
     * values. Results are oldest first.
     */
    public List<Event> GetCarrierEditEvents(int driverId) {

        List<Event> events = new ArrayList<Event>();

        Cursor c = null;

        try {

            SQLiteDatabase db = this.getReadableDatabase();

            // The values are quoted. When compared with the integer eventType, eventStatus and
            // eventOrigin columns, SQLite's type affinity turns them into numbers, so they match
            // the same rows unquoted values would.
            String eventTypeIds = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            eventTypeIds += ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";

            String eventTypeAction = "'" + String.valueOf(Core.EventTypeAction.ADD_DUTY_STATUS.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.DELETE_DUTY_STATUS.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()) + "'";
            eventTypeAction += ",'" + String.valueOf(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) + "'";

            String eventStatus = String.valueOf(Core.EventStatus.ACTIVE.ordinal());

            String eventStatusInactive = "'" + String.valueOf(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal()) + "'";

            String eventOrigin = "'" + String.valueOf(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) + "'";

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            sql += "  WHERE hosDriverId = " + String.valueOf(driverId);
            sql += " AND ((eventType in (" + eventTypeIds + ") AND eventStatus = " + eventStatusInactive + " AND eventOrigin = " + eventOrigin + ")";
            sql += " or (eventType in (" + eventTypeAction + ") AND eventStatus = " + eventStatusInactive + "))";

            sql += " order by timestamp ASC";

            c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                do {
                    Event evt = new Event();
                    evt.ConvertToEntity(c);
                    events.add(evt);
                } while (c.moveToNext());
            }

            c.close();
            c = null;

        } catch (Exception ex) {
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetCarrierEditEvents: " + ex.getMessage());
        }

        return events;
    }

    /**
     * LIMIT 1 keeps at most one row, so the result is the first co-driver stored under that
     * hosDriverId, or null.
     */
    public CoDriverReport GetCoDriverById(int driverId) {

        CoDriverReport codriver = null;

        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from coDriver where hosDriverId = " + String.valueOf(driverId) + " LIMIT 1 ";
            c = db.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    codriver = new CoDriverReport();
                    codriver.ConvertToEntity(c);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception ex) {
            if (c != null) {
                c.close();
            }
            Utils.CreateLogFile("MySQLClass.GetCoDriverById: " + ex.getMessage());
        }

        return codriver;
    }

    /**
     * Returns the code lines of one report in stored order. An error is dropped without a log, and
     * the codes read before it are still returned.
     */
    public List<DTCCodeReport> GetDTCCodeReport(int reportId) {
        List<DTCCodeReport> codes = new ArrayList<>();

        Cursor c = null;

        try {

            SQLiteDatabase db = this.getReadableDatabase();

            c = db.query("dtcCodeReport", new String[]{"*"}, "dtcReportId=?", new String[]{String.valueOf(reportId)},
                    null, null, null, null);

            if (c.moveToFirst()) {
                do {

                    String dtcCode = c.getString(c.getColumnIndex("dtcCode"));
                    String dtcCodeName = c.getString(c.getColumnIndex("dtcCodeName"));
                    int dtcFMIId = c.getInt(c.getColumnIndex("dtcFMIId"));
                    String dtcFMIDesc = c.getString(c.getColumnIndex("dtcFMIDesc"));
                    int dtcCount = c.getInt(c.getColumnIndex("dtcCount"));
                    long timestamp = c.getLong(c.getColumnIndex("timestamp"));

                    DTCCodeReport code = new DTCCodeReport(dtcCode, dtcCodeName, dtcFMIId, dtcFMIDesc, dtcCount, timestamp);

                    codes.add(code);

                } while (c.moveToNext());
            }

            c.close();

        } catch (Exception ex) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return codes;
    }

    /**
     * A hosDriverId of 0 or less returns every driver's reports. Both branches sort newest first,
     * and each row is mapped by column name, with DefectiveItems parsed back into the defect list.
     */
    public List<ReportService> GetDVIRReports(int hosDriverId){
        List <ReportService> reports = new ArrayList<ReportService>();
        ReportService report = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            if(hosDriverId > 0)
                cursor = db.query("dvirReport", new String[]{"*"}, "hosDriverId=? ", new String[]{String.valueOf(hosDriverId)}, null, null, "timestamp DESC",null);
            else
                cursor = db.query("dvirReport", new String[]{"*"}, null, null, null, null, "timestamp DESC",null);
            if (cursor.moveToFirst()) {
                do {
                    report = new ReportService();
                    report.setDvirReportId(cursor.getInt(cursor.getColumnIndex("DVIRReportId")));
                    report.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
                    report.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    report.setFileName(cursor.getString(cursor.getColumnIndex("PDFFileName")));
                    report.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
                    report.setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
                    report.setCondition(cursor.getInt(cursor.getColumnIndex("Condition")));
                    report.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    report.setFileNameFull(cursor.getString(cursor.getColumnIndex("PDFFileNameFull")));
                    // AppVersion is a text column read with getInt, so SQLite converts numeric
                    // text to a number, and text that is not numeric reads as 0.
                    report.setAppVersion(cursor.getInt(cursor.getColumnIndex("AppVersion")));
                    report.setStatus(cursor.getInt(cursor.getColumnIndex("FileStatus")));
                    report.setWifiOnly(cursor.getInt(cursor.getColumnIndex("WifiOnly")));
                    report.setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
                    report.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
                    report.setHosClientTimeZoneId(cursor.getInt(cursor.getColumnIndex("hosClientTimeZoneId")));
                    report.setDriverName(cursor.getString(cursor.getColumnIndex("firstName")));
                    report.setDriverLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                    report.setListAssetDVIRDefect(report.ConvertConvertDefectiveItems(cursor.getString(cursor.getColumnIndex("DefectiveItems"))));
                    reports.add(report);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex){
            if(cursor != null) cursor.close();
        }
        return reports;
    }

    /**
     * Selects every report whose FileStatus is not 2, for every driver, in no set order. Errors
     * are dropped and return the reports read so far.
     */
    public List<ReportService> GetDVIRReportsForUpload(){
        List <ReportService> reports = new ArrayList<ReportService>();
        ReportService report = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("dvirReport", new String[]{"*"}, "FileStatus!=?", new String[]{String.valueOf(2)}, null, null, null,null);
            if (cursor.moveToFirst()) {
                do {
                    report = new ReportService();
                    report.setDvirReportId(cursor.getInt(cursor.getColumnIndex("DVIRReportId")));
                    report.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
                    report.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    report.setFileName(cursor.getString(cursor.getColumnIndex("PDFFileName")));
                    report.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
                    report.setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
                    report.setCondition(cursor.getInt(cursor.getColumnIndex("Condition")));
                    report.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    report.setFileNameFull(cursor.getString(cursor.getColumnIndex("PDFFileNameFull")));
                    report.setAppVersion(cursor.getInt(cursor.getColumnIndex("AppVersion")));
                    report.setStatus(cursor.getInt(cursor.getColumnIndex("FileStatus")));
                    report.setWifiOnly(cursor.getInt(cursor.getColumnIndex("WifiOnly")));
                    report.setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
                    report.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
                    report.setHosClientTimeZoneId(cursor.getInt(cursor.getColumnIndex("hosClientTimeZoneId")));
                    report.setDriverName(cursor.getString(cursor.getColumnIndex("firstName")));
                    report.setDriverLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                    report.setListAssetDVIRDefect(report.ConvertConvertDefectiveItems(cursor.getString(cursor.getColumnIndex("DefectiveItems"))));
                    reports.add(report);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex){
            if(cursor != null) cursor.close();
        }
        return reports;
    }

    /**
     * hosDriverId is driver's primary key, so at most one row matches. Returns null when the
     * driver is not stored.
     */
    public Driver GetDriver(int hosDriverId) {
        Driver driver = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("driver", new String[]{"*"}, "hosDriverId=?", new String[]{String.valueOf(hosDriverId)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                driver = new Driver();
                driver.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetDriver: " + ex.getMessage());
        }
        return driver;
    }

    /**
     * The result is built in a local variable and assigned only after the cursor closes, so an
     * exception while mapping returns null rather than a half-filled object.
     */
    public DriverAcum GetDriverAcum(int hosDriverId) {
        DriverAcum driverAcum = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("driverAcum", new String[]{"*"}, "hosDriverId=?", new String[]{String.valueOf(hosDriverId)}, null, null, null, null);
            DriverAcum found = null;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                found = new DriverAcum();
                found.ConvertToEntity(cursor);
            }
            if(cursor != null) cursor.close();
            driverAcum = found;
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetDriverAcum: " + ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * Returns a driver whose active flag equals the argument and who also has logged = 1. With
     * several matches, which row comes first is not set by the query.
     */
    public Driver GetDriverByStatus(int active) {
        Driver driver = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT  * FROM driver Where active= " + String.valueOf(active);
            cursor = db.rawQuery(selectQuery + " and logged = 1", null);
            if (cursor.moveToFirst()) {
                driver = new Driver();
                driver.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetDriverByStatus: " + ex.getMessage());
        }
        return driver;
    }

    /**
     * Only logged-in drivers (logged = 1), highest hosDriverId first.
     */
    public List<Driver> GetDrivers() {
        List<Driver> drivers = new ArrayList<Driver>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT  * FROM driver"
                    + " where logged = 1";
            selectQuery += " order by hosDriverId DESC";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Driver driver = new Driver();
                    driver.ConvertToEntity(cursor);
                    drivers.add(driver);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetDrivers: " + ex.getMessage());
        }
        return drivers;
    }

    public List<DriverCMV> GetDriversByCMV(int hosClientId, String tractorNumber, String tractorVin, long startTime, long endTime) {
        List<DriverCMV> drivers = new ArrayList<DriverCMV>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The inner UNION collects candidates from two sources. One is drivers with eventType
            // 1 and eventCode 3 events on this tractor for the client within [startTime, endTime].
            // The other is driverCMV rows whose lastDrivingTime falls in the same range. The outer
            // query keeps each group's latest time and sorts most recent first.
            String selectQuery = "SELECT data.hosDriverId, data.firstName, data.lastName, max(data.lastDrivingTime)";
            selectQuery += " FROM " + "(SELECT d.hosDriverId,firstName,lastName,timestamp as lastDrivingTime";
            selectQuery += " FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQuery += " inner join driver d on d.hosDriverId = h.hosDriverId";
            selectQuery += " where eventType = 1 and eventCode = 3";
            // h.hosDriverId > 0 drops events that carry no driver id.
            selectQuery += " and  h.hosClientId =  " + String.valueOf(hosClientId) + " and  h.hosDriverId > 0";
            selectQuery += " and timestamp >= " + String.valueOf(startTime) + " and h.timestamp <= " + String.valueOf(endTime);
            // The two placeholders bind in order: tractorNumber, then the VIN with dashes removed,
            // matching the Replace applied to the stored VIN.
            selectQuery += " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
            selectQuery += " UNION ";
            selectQuery += " SELECT hosDriverId,firstName,lastName,lastDrivingTime";
            selectQuery += " FROM driverCMV";
            selectQuery += " where lastDrivingTime BETWEEN " + String.valueOf(startTime) + " AND " + String.valueOf(endTime) + " ) data";
            // Grouping by id and both names means one driver whose names differ between the two
            // sources gives two rows. The loop below keeps the first, which the ordering makes the
            // more recent.
            selectQuery += " group by  data.hosDriverId ,data.firstName ,data.lastName";
            selectQuery += " order by max(data.lastDrivingTime) DESC";

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tractorNumber), tractorVin.replace("-","")});
            if (cursor.moveToFirst()) {
                List<Integer> alreadyProcessedIDs = new ArrayList<>();
                do {
                    int hosDriverId = cursor.getInt(0);
                    if(!alreadyProcessedIDs.contains(hosDriverId)) {
                        alreadyProcessedIDs.add(hosDriverId);
                        DriverCMV driverCMV = new DriverCMV();
                        driverCMV.setHosDriverId(hosDriverId);
                        driverCMV.setFirstName(cursor.getString(1));
                        driverCMV.setLastName(cursor.getString(2));
                        drivers.add(driverCMV);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetDriversByCMV: " + ex.getMessage());
        }
        return drivers;
    }

    /**
     * Lists each driver once who has eventType 1 and eventCode 3 events from this mobile id in the
     * inclusive range. Rows come newest first, so each driver appears in order of their latest
     * such event.
     */
    public List<Driver> GetDriversForReport(String mobileId, long startTime, long endTime) {
        List<Driver> drivers = new ArrayList<Driver>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT DISTINCT hosDriverId,timestamp FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where timestamp >= " + String.valueOf(startTime);
            selectQuery += " and timestamp <= " + String.valueOf(endTime);
            selectQuery += " and eventType = 1";
            selectQuery += " and eventCode = 3";
            selectQuery += " and mobileId = ?";
            selectQuery += " order by timestamp DESC";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mobileId)});
            if (cursor.moveToFirst()) {
                List<Integer> alreadyProcessedIDs = new ArrayList<>();
                do {
                    int hosDriverId = cursor.getInt(0);
                    if(!alreadyProcessedIDs.contains(hosDriverId)) {
                        alreadyProcessedIDs.add(hosDriverId);
                        Driver driver;
                        // Id 0 becomes an in-memory placeholder named Unidentified Driver, and
                        // nothing is stored for it.
                        if (hosDriverId == 0) {
                            driver = new Driver();
                            driver.setFirstName("Unidentified");
                            driver.setLastName("Driver");
                        } else {
                            // A driver id not found in the driver table is skipped. continue in a
                            // do-while jumps to the moveToNext test, so the loop goes on with the
                            // next row.
                            driver = GetDriver(hosDriverId);
                            if (driver == null) continue;
                        }
                        drivers.add(driver);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetDriversForReport: " + ex.getMessage());
        }
        return drivers;
    }

    /**
     * Reads the first ecmLinkUpgrade row, the single record AddECMLinkUpgrade writes and
     * UpdateECMLinkUpgrade rewrites, or returns null when the table is empty.
     */
    public ECMLinkUpgrade GetECMLinkUpgrade() {
        ECMLinkUpgrade _ecmLinkUpgrade = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("ecmLinkUpgrade", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                long checkTimestamp = cursor.getLong(cursor.getColumnIndex("checkTimestamp"));
                int numberTries = cursor.getInt(cursor.getColumnIndex("numberTries"));
                int upgradeAvailable = cursor.getInt(cursor.getColumnIndex("upgradeAvailable"));
                _ecmLinkUpgrade = new ECMLinkUpgrade();
                _ecmLinkUpgrade.setCheckTimestamp(checkTimestamp);
                _ecmLinkUpgrade.setNumberTries(numberTries);
                _ecmLinkUpgrade.setUpgradeAvailable(upgradeAvailable);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetECMLinkUpgrade: " + ex.getMessage());
        }
        return _ecmLinkUpgrade;
    }

    /**
     * Reads the first eld row into a new ELD, looking up each column by name, and returns null
     * when the table is empty or on error.
     */
    public ELD GetELD() {
        ELD eld = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("eld", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int operatingMode = cursor.getInt(cursor.getColumnIndex("operatingMode"));
                int configured = cursor.getInt(cursor.getColumnIndex("configured"));
                String language = cursor.getString(cursor.getColumnIndex("language"));
                String mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
                int odometerDelta = cursor.getInt(cursor.getColumnIndex("odometer_delta"));
                String deviceAddress = cursor.getString(cursor.getColumnIndex("device_address"));
                String deviceName = cursor.getString(cursor.getColumnIndex("device_name"));
                int logECMData = cursor.getInt(cursor.getColumnIndex("log_ecm_data"));
                int automaticLocation = cursor.getInt(cursor.getColumnIndex("automatic_location"));
                int appVersion = cursor.getInt(cursor.getColumnIndex("version_app"));
                long timestampVersion = cursor.getLong(cursor.getColumnIndex("version_timestamp"));
                int forceECMLinkConnection = cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection"));
                int lastSequenceId = cursor.getInt(cursor.getColumnIndex("last_sequence_id"));
                eld = new ELD();
                eld.setOperatingMode(operatingMode);
                eld.setConfigured(configured);
                eld.setLanguage(language);
                eld.setMobileId(mobileId);
                eld.setOdometerDelta(odometerDelta);
                eld.setDeviceAddress(deviceAddress);
                eld.setDeviceName(deviceName);
                eld.setLogEcmData(logECMData);
                eld.setAutomaticLocation(automaticLocation);
                eld.setAppVersion(appVersion);
                eld.setTimestampVersion(timestampVersion);
                eld.setForceECMLinkConnection(forceECMLinkConnection);
                eld.setLastSequenceId(lastSequenceId);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetELD: " + ex.getMessage());
        }
        return eld;
    }

    /**
     * Same mapping as GetELD() but over a database the caller passes in. It can therefore run
     * while the helper is still opening the file, as in onCreate or onUpgrade, where asking the
     * helper for a database would re-enter that open.
     */
    public ELD GetELD(SQLiteDatabase db) {
        ELD eld = null;
        Cursor cursor = null;
        try {
            cursor = db.query("eld", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int operatingMode = cursor.getInt(cursor.getColumnIndex("operatingMode"));
                int configured = cursor.getInt(cursor.getColumnIndex("configured"));
                String language = cursor.getString(cursor.getColumnIndex("language"));
                String mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
                int odometerDelta = cursor.getInt(cursor.getColumnIndex("odometer_delta"));
                String deviceAddress = cursor.getString(cursor.getColumnIndex("device_address"));
                String deviceName = cursor.getString(cursor.getColumnIndex("device_name"));
                int logECMData = cursor.getInt(cursor.getColumnIndex("log_ecm_data"));
                int automaticLocation = cursor.getInt(cursor.getColumnIndex("automatic_location"));
                int appVersion = cursor.getInt(cursor.getColumnIndex("version_app"));
                long timestampVersion = cursor.getLong(cursor.getColumnIndex("version_timestamp"));
                int forceECMLinkConnection = cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection"));
                int lastSequenceId = cursor.getInt(cursor.getColumnIndex("last_sequence_id"));
                eld = new ELD();
                eld.setOperatingMode(operatingMode);
                eld.setConfigured(configured);
                eld.setLanguage(language);
                eld.setMobileId(mobileId);
                eld.setOdometerDelta(odometerDelta);
                eld.setDeviceAddress(deviceAddress);
                eld.setDeviceName(deviceName);
                eld.setLogEcmData(logECMData);
                eld.setAutomaticLocation(automaticLocation);
                eld.setAppVersion(appVersion);
                eld.setTimestampVersion(timestampVersion);
                eld.setForceECMLinkConnection(forceECMLinkConnection);
                eld.setLastSequenceId(lastSequenceId);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetELD: " + ex.getMessage());
        }
        return eld;
    }

    /**
     * Finds one event by driver, type, exact header timestamp, mobile id and sequence id. The
     * mobile id is bound and the other values are written into the SQL. Returns the first match or
     * null.
     */
    public Event GetEventByFields(int eventType, long timestamp, int hosDriverId, String mobileId, int eventSequenceId){
        Event event = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(hosDriverId);
            selectQuery += " and e.eventType = " + eventType;
            selectQuery += " and h.timestamp = " + String.valueOf(timestamp);
            selectQuery += " and h.mobileId = ?";
            selectQuery += " and e.eventSequenceId = " + eventSequenceId;
            selectQuery += " LIMIT 1";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mobileId)});
            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetEventByFields: " + ex.getMessage());
        }
        return event;
    }

    /**
     * hosHeaderId links one header to its events, and LIMIT 1 returns the first event row of that
     * header, or null.
     */
    public Event GetEventByHeaderId(int hosHeaderId){
        Event event = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosHeaderId = " + String.valueOf(hosHeaderId);
            selectQuery += " LIMIT 1";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetEventByHosHeaderId: " + ex.getMessage());
        }
        return event;
    }
    /**
     * hosEventId lives on header, so the filter applies to the header side of the join.
     */
    public Event GetEventByHosEventId(int hosEventId) {
        Event event = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosEventId = " + String.valueOf(hosEventId);
            c = db.rawQuery(query + " LIMIT 1",null);

            if (c.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(c);
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetEventByHosEventId: " + ex.getMessage());
        }

        return event;
    }
    /**
     * General event query. Each filter is dropped when its argument is empty or null, when
     * driverId is -1 or lower, or when a time bound is 0 or less, and the remaining filters are
     * joined with and. List arguments go into IN clauses and must be comma-separated values, and
     * only mobileId is bound.
     */
    public List<Event> GetEvents(
            int driverId, String mobileId, long startTimestamp, long endTimestamp,
            String eventStatuses, String eventOrigins, String eventTypes, String eventCodes, String malfunctionCodes,
            String orderBy, String orderDirection, int limit)
    {
        List<Event> eventList = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String whereString = "";
            List<String> args = new ArrayList<>();
            if(driverId > -1)
                whereString = "  WHERE hosDriverId = " + String.valueOf(driverId);
            if(mobileId != null && mobileId.length() > 0) {
                // Each clause starts with WHERE when nothing came before it and with and
                // otherwise, so any subset of filters gives valid SQL.
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "mobileId = ? ";
                args.add(mobileId);
            }
            if(startTimestamp > 0)
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "timestamp >= " + String.valueOf(startTimestamp);
            if(endTimestamp > 0)
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "timestamp <= " + String.valueOf(endTimestamp);
            if(eventStatuses != null && eventStatuses.length()>0)
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "eventStatus in (" + eventStatuses + ")";
            if(eventOrigins != null && eventOrigins.length()>0)
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "eventOrigin in (" + eventOrigins + ")";
            if(eventTypes != null && eventTypes.length()>0)
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "eventType in (" + eventTypes + ")";

            // Without explicit codes, eventCode 0 rows are excluded only when a driver is found
            // and Utils.isCanada is false for its rule set. For driver 0, a driver that is not
            // found, or a Canadian rule set they stay. A driverId of -1 still goes through
            // DriverBL.GetDriver, since only 0 skips the lookup.
            if (eventCodes != null && eventCodes.length() > 0) {
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "eventCode in (" + eventCodes + ")";
            } else {
                Driver driver = null;
                if (driverId != 0)
                    driver = DriverBL.GetDriver(driverId);
                if (driver != null && !Utils.isCanada(driver.getRuleSet())) {
                    whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "eventCode != 0";
                }
            }

            if(malfunctionCodes != null && malfunctionCodes.length()>0)
                whereString += (whereString.length() > 0 ? " and " : "  WHERE ") + "diagnosticMalFunctionCode in (" + malfunctionCodes + ")";

            // orderBy and orderDirection default to timestamp and ASC when empty. Both are written
            // into the SQL, so they must be a column name and ASC or DESC.
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + whereString
                    + " order by "
                    + (orderBy != null && orderBy.length() != 0 ? orderBy : "timestamp") + " "
                    + (orderDirection != null && orderDirection.length() != 0 ? orderDirection : "ASC");

            // A limit of 0 or less returns every match.
            if(limit>0)
                query += " LIMIT " + String.valueOf(limit);

            c = db.rawQuery(query, args.toArray(new String[0]));
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    eventList.add(event);
                }
                while (c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetEvents: " + ex.getMessage());
        }

        return eventList;
    }
    /**
     * Within the inclusive range, keeps type 6 events and type 1 events with driver 0 for this
     * tractor number and dash-free VIN, oldest first. A null VIN throws at replace and gives an
     * empty list.
     */
    public List<Event> GetEventsByCMVForExportELDData(CMV cmv, long startTimestamp, long endTimestamp)
    {
        List<Event> eventList = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String whereString = "";

            whereString += " Where timestamp >= " + String.valueOf(startTimestamp) + " and timestamp <= " + String.valueOf(endTimestamp);
            whereString += " AND (eventType = 6 or (eventType = 1 and HOSDriverId = 0))";
            whereString += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";
            String[] args = new String[] { String.valueOf(cmv.getTractorNumber()), cmv.getTractorVin().replace("-","") };

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + whereString
                    + " order by "
                    + " timestamp " + "asc";

            c = db.rawQuery(query, args);
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    eventList.add(event);
                }
                while (c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetEventsByCMVForExportELDData: " + ex.getMessage());
        }

        return eventList;
    }
    /**
     * eldSN is bound to mobileId in the second group of the filter, and String.valueOf turns a
     * null eldSN into the text "null".
     */
    public List<Event> GetEventsByDriverAndELDForExportELDData(int driverId, String eldSN, long startTimestamp, long endTimestamp)
    {
        List<Event> eventList = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String whereString = "";

            whereString += " Where timestamp >= " + String.valueOf(startTimestamp) + " and timestamp <= " + String.valueOf(endTimestamp);

            whereString += " and (";
            // the driver's events of type 5 or lower, plus their type 7 events with code 3 or 4
            whereString += "(hosDriverId = " + String.valueOf(driverId) + " and ((eventType <= 5) or (eventType = 7 and (eventCode = 3 or eventCode = 4))))";
            // type 7 events with code 1 or 2 recorded under the given mobile id
            whereString += " or (eventType = 7 and (eventCode = 1 or eventCode = 2) and mobileId = ?)";
            whereString += ")";

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + whereString
                    + " order by "
                    + " timestamp " + "asc";

            c = db.rawQuery(query, new String[] { String.valueOf(eldSN) });
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    eventList.add(event);
                }
                while (c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetEventsByDriverAndELDForExportELDData: " + ex.getMessage());
        }

        return eventList;
    }
    /**
     * Like GetEventsByCMVForExportELDData without the type 6 events: only type 1 events with
     * driver 0 on this tractor within the range, oldest first.
     */
    public List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV cmv, long startTimestamp, long endTimestamp)
    {
        List<Event> eventList = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String whereString = "";

            whereString += " Where timestamp >= " + String.valueOf(startTimestamp) + " and timestamp <= " + String.valueOf(endTimestamp);
            whereString += " AND (eventType = 1 and HOSDriverId = 0)";
            whereString += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";
            String[] args = new String[] { String.valueOf(cmv.getTractorNumber()), cmv.getTractorVin().replace("-","") };

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + whereString
                    + " order by "
                    + " timestamp " + "asc";

            c = db.rawQuery(query, args);
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    eventList.add(event);
                }
                while (c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetEventsUnidentifiedByCMVForExportELDData: " + ex.getMessage());
        }

        return eventList;
    }
    /**
     * Looks up the text FillDTCFMITable stored for an id, so 3 returns Voltage Above Normal. An id
     * outside 0 to 21, or an error, returns the empty string.
     */
    public String GetFMIDescription(int FMIId) {
        String fmiDesc = "";
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.query("dtcFMI", new String[] { "*" }, "dtcFMIId=?", new String[] { String.valueOf(FMIId) },null, null, null, null);
            if (c.moveToFirst()) {
                fmiDesc = c.getString(c.getColumnIndex("dtcFMIDesc"));
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetFMIDescription: " + ex.getMessage());
        }

        return fmiDesc;
    }
	/**
	 * Returns null rather than an empty list for driver 0, a timestamp of -1, or an error, so
	 * callers must check for null. Otherwise it lists the driver's headers of the given type at or
	 * after timestamp, in no set order.
	 */
	public ArrayList<Header> GetFutureHeadersForDriver (int hosDriverId, long timestamp, int type) {
		if (hosDriverId == 0 || timestamp == -1)
			return null;
		
		ArrayList<Header> future_headers = new ArrayList<>();
		Cursor c = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.query("header",  null, "hosDriverId =? and timestamp >=? and type =? ",new String[] { String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(type)}, null, null, null);
			// A new cursor sits before the first row, so moveToNext alone walks every row, and an
			// empty result never enters the loop.
			while (c.moveToNext()) {
				Header header = new Header();
				header.ConvertToEntity(c);
				future_headers.add(header);
			}
			c.close();
		}catch (Exception ex) {
			if (c != null)
				c.close();
			Utils.CreateLogFile("MySQLClass.GetFutureHeadersForDriver: " + ex.getMessage());
			return null;
		}
		return future_headers;
	}
    /**
     * Returns the transfer with that hostTransferId, or null. The ORDER BY does not matter here
     * because the primary key allows one match.
     */
    public HOSTransfer GetHOSTransfer(int hosTransferId) {
        HOSTransfer hosTransfer = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String querry = "select * from hosTransfer where hostTransferId = " + String.valueOf(hosTransferId);
            c = db.rawQuery(querry  + " order by hostTransferId ASC",null);
            if (c.moveToFirst()) {
                hosTransfer = new HOSTransfer<>();
                hosTransfer.ConvertToEntity(c);
            }
            c.close();
        }catch (Exception ex) {
            if(c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetHOSTransfer: " + ex.getMessage());
        }

        return hosTransfer;
    }
    /**
     * Returns the driver's queued transfers in ascending hostTransferId order, which is insertion
     * order for rows given rowids.
     */
    public List<HOSTransfer> GetHOSTransfersByHosDriverId(int hosDriverId) {
        List<HOSTransfer> hosTransferList = new ArrayList<HOSTransfer> ();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String querry = "select * from hosTransfer where hosDriverId = " + String.valueOf(hosDriverId);
            c = db.rawQuery(querry  + " order by hostTransferId ASC",null);
            if (c.moveToFirst()) {
                do {
                    HOSTransfer hosTransfer = new HOSTransfer<>();
                    hosTransfer.ConvertToEntity(c);
                    hosTransferList.add(hosTransfer);
                }
                while(c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetHOSTransfers: " + ex.getMessage());
        }

        return hosTransferList;
    }
    /**
     * Same as the driver lookup but filtered on type, across all drivers, in ascending
     * hostTransferId order.
     */
    public List<HOSTransfer> GetHOSTransfersByType(int type) {
        List<HOSTransfer> hosTransferList = new ArrayList<HOSTransfer> ();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String querry = "select * from hosTransfer where type = " + String.valueOf(type);
            c = db.rawQuery(querry  + " order by hostTransferId ASC",null);
            if (c.moveToFirst()) {
                do {
                    HOSTransfer hosTransfer = new HOSTransfer<>();
                    hosTransfer.ConvertToEntity(c);
                    hosTransferList.add(hosTransfer);
                }
                while(c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetHOSTransfersByType: " + ex.getMessage());
        }

        return hosTransferList;
    }
    /**
     * LIMIT 1 makes the loop run at most once, so lastClient is the matching client or null.
     */
    public HosClient GetHosClientById(int hosClientId) {
        HosClient hosClient = null;
        HosClient lastClient = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String querry = "select * from hosClient where hosClientId = " + String.valueOf(hosClientId) + " LIMIT 1 ";
            c = db.rawQuery(querry, null);
            if (c.moveToFirst()) {
                do {
                    hosClient = new HosClient();
                    hosClient.ConvertToEntity(c);
                    lastClient = hosClient;
                }
                while(c.moveToNext());
            }

            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetHosClientById: " + ex.getMessage());
        }

        return lastClient;
    }
    /**
     * Returns whichever hosClient row the unordered query yields first, or null for an empty
     * table.
     */
    public HosClient GetHosClientTop() {
        HosClient hosClient = null;
        HosClient lastClient = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String querry = "select * from hosClient LIMIT 1 ";
            c = db.rawQuery(querry, null);
            if (c.moveToFirst()) {
                do {
                    hosClient = new HosClient();
                    hosClient.ConvertToEntity(c);
                    lastClient = hosClient;
                }
                while(c.moveToNext());
            }

            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetHosClientTop: " + ex.getMessage());
        }

        return lastClient;
    }
    /**
     * Returns the driver's latest active duty-status or allowed-conditions event that has a
     * non-zero jurisdictionCode. Newer events with code 0 are passed over, so an older event can
     * be returned.
     */
    public Event GetLastActiveDutyStatusWithDriver(int hosDriverId)
    {
        Event event = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            String whereString = " WHERE h.hosDriverId = " + String.valueOf(hosDriverId);
            query += whereString + " and jurisdictionCode != 0 "
                    + " and e.eventStatus = " + String.valueOf(Core.EventStatus.ACTIVE.ordinal())
                    + " and eventType in (" + Core.EventType.DUTY_STATUS.ordinal() + " , " + Core.EventType.ALLOWED_CONDITIONS.ordinal() + ")";
            query += " order by h.timestamp DESC";

            c = db.rawQuery(query + " LIMIT 1",null);

            if (c.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(c);
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetLastActiveDutyStatusWithDriver: " + ex.getMessage());
        }

        return event;
    }
    /**
     * Returns the asset with the highest timestamp across every client, or null when none is
     * stored.
     */
    public Asset GetLastAsset() {
        Asset asset = null;
        Asset lastAsset = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String querry = "select * from assets";
            querry += " order by timestamp DESC LIMIT 1";
            c = db.rawQuery(querry ,null);
            if (c.moveToFirst()) {
                do {
                    asset = new Asset();
                    asset.ConvertToEntity(c);

                    lastAsset = asset;
                }
                while(c.moveToNext());
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.CreateLogFile("MySQLClass.GetLastAsset: " + ex.getMessage());
        }

        return lastAsset;
    }

	/**
	 * orderBy is appended after h.timestamp, so DESC returns the latest and ASC the earliest
	 * active event with a non-zero eventCode. androidVer is bound as the mobile id filter and is
	 * dropped when empty, and a hosDriverId of -1 or lower drops the driver filter.
	 */
	public Event GetLastDutyStatusEvent(int hosDriverId, String androidVer, String eventTypeList, String orderBy) {
		Event event = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId "
					+ "WHERE eventStatus =  " + String.valueOf(Core.EventStatus.ACTIVE.ordinal());
			selectQuery += " and eventCode != 0 ";
			if (eventTypeList != null && eventTypeList.length() > 0) {
				selectQuery += " and eventType in (" + eventTypeList + ")";
			}

			// Filter by the given hosDriverId
			if (hosDriverId > -1) {
				selectQuery += "  AND hosDriverId = " + String.valueOf(hosDriverId);
			}

			// Filter by the mobile ID if the specified androidVer is not null or empty
			String[] selectionArgs = null;
			if (androidVer != null && androidVer.length() > 0) {
				selectQuery += "  AND mobileId = ? ";
				selectionArgs = new String[]{androidVer};
			}

			selectQuery += " order by h.timestamp " + orderBy;
			selectQuery += " LIMIT 1";

			cursor = db.rawQuery(selectQuery, selectionArgs);

			if (cursor.moveToFirst()) {
				event = new Event();
				event.ConvertToEntity(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastDutyStatusEvent: " + e.getMessage());
		}

		return event;
	}

	/**
	 * The query has no ordering, so this returns the first dtcReport row SQLite yields, or null
	 * when the table is empty. Errors are dropped without a log.
	 */
	public DTCReport GetLastDTCReport() {
		DTCReport dtcReport = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String selectQuery = "dtcReport";
			String[] selectParams = new String[]{"*"};
			cursor = db.query(selectQuery, selectParams, null, null, null, null, null, null);

			if (cursor.moveToFirst()) {
				dtcReport = new DTCReport();
				dtcReport.setDtcReportId(cursor.getInt(cursor.getColumnIndex("dtcReportId")));
				dtcReport.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
				dtcReport.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
				dtcReport.setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
				dtcReport.setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
				dtcReport.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
				dtcReport.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
				dtcReport.setBusType(cursor.getInt(cursor.getColumnIndex("busType")));
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
		}

		return dtcReport;
	}

	/**
	 * Returns the driver's newest DVIR by timestamp, or null when the driver has none.
	 */
	public ReportService GetLastDVIRReports(int driverId) {
		ReportService objASsetDVIR = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String str;
			str = "select * from dvirReport where hosDriverId = " + String.valueOf(driverId) + " order by timestamp DESC LIMIT 1";

			cursor = db.rawQuery(str, null);

			if (cursor.moveToFirst()) {
				objASsetDVIR = new ReportService();
				objASsetDVIR.setDvirReportId(cursor.getInt(cursor.getColumnIndex("DVIRReportId")));
				objASsetDVIR.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
				objASsetDVIR.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
				objASsetDVIR.setFileName(cursor.getString(cursor.getColumnIndex("PDFFileName")));
				objASsetDVIR.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
				objASsetDVIR.setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
				objASsetDVIR.setCondition(cursor.getInt(cursor.getColumnIndex("Condition")));
				objASsetDVIR.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				objASsetDVIR.setFileNameFull(cursor.getString(cursor.getColumnIndex("PDFFileNameFull")));
				objASsetDVIR.setAppVersion(cursor.getInt(cursor.getColumnIndex("AppVersion")));
				objASsetDVIR.setStatus(cursor.getInt(cursor.getColumnIndex("FileStatus")));
				objASsetDVIR.setWifiOnly(cursor.getInt(cursor.getColumnIndex("WifiOnly")));
				objASsetDVIR.setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
				objASsetDVIR.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
				objASsetDVIR.setHosClientTimeZoneId(cursor.getInt(cursor.getColumnIndex("hosClientTimeZoneId")));
				objASsetDVIR.setDriverName(cursor.getString(cursor.getColumnIndex("firstName")));
				objASsetDVIR.setDriverLastName(cursor.getString(cursor.getColumnIndex("lastName")));
				objASsetDVIR.setListAssetDVIRDefect(objASsetDVIR.ConvertConvertDefectiveItems(cursor.getString(cursor.getColumnIndex("DefectiveItems"))));
			}

			cursor.close();
		} catch (Exception e) {
			// A partly read report is not returned
			objASsetDVIR = null;
			if (cursor != null) cursor.close();

			Utils.CreateLogFile("MySQLClass.GetLastDVIRReports: " + e.getMessage());
		}

		return objASsetDVIR;
	}

	/**
	 * tractorNumber is bound and the range [startTimeUtc, endTimeUtc] is inclusive. The newest
	 * report in it is returned, whichever driver wrote it.
	 */
	public ReportService GetLastDVIRReportsByTractor(String tractorNumber, long startTimeUtc, long endTimeUtc) {
		ReportService objASsetDVIR = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String str;
			str = "select * from dvirReport where tractorNumber = ? and timestamp >= " + String.valueOf(startTimeUtc) + " and timestamp <= "
					+ String.valueOf(endTimeUtc) + " order by timestamp DESC LIMIT 1";

			cursor = db.rawQuery(str, new String[]{tractorNumber});

			if (cursor.moveToFirst()) {
				objASsetDVIR = new ReportService();
				objASsetDVIR.setDvirReportId(cursor.getInt(cursor.getColumnIndex("DVIRReportId")));
				objASsetDVIR.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
				objASsetDVIR.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
				objASsetDVIR.setFileName(cursor.getString(cursor.getColumnIndex("PDFFileName")));
				objASsetDVIR.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
				objASsetDVIR.setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
				objASsetDVIR.setCondition(cursor.getInt(cursor.getColumnIndex("Condition")));
				objASsetDVIR.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				objASsetDVIR.setFileNameFull(cursor.getString(cursor.getColumnIndex("PDFFileNameFull")));
				objASsetDVIR.setAppVersion(cursor.getInt(cursor.getColumnIndex("AppVersion")));
				objASsetDVIR.setStatus(cursor.getInt(cursor.getColumnIndex("FileStatus")));
				objASsetDVIR.setWifiOnly(cursor.getInt(cursor.getColumnIndex("WifiOnly")));
				objASsetDVIR.setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
				objASsetDVIR.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
				objASsetDVIR.setHosClientTimeZoneId(cursor.getInt(cursor.getColumnIndex("hosClientTimeZoneId")));
				objASsetDVIR.setDriverName(cursor.getString(cursor.getColumnIndex("firstName")));
				objASsetDVIR.setDriverLastName(cursor.getString(cursor.getColumnIndex("lastName")));
				objASsetDVIR.setListAssetDVIRDefect(objASsetDVIR.ConvertConvertDefectiveItems(cursor.getString(cursor.getColumnIndex("DefectiveItems"))));
			}

			cursor.close();
		} catch (Exception e) {
			// A partly read report is not returned
			objASsetDVIR = null;
			if (cursor != null) cursor.close();

			Utils.CreateLogFile("MySQLClass.GetLastDVIRReports: " + e.getMessage());
		}

		return objASsetDVIR;
	}

	/**
	 * Returns the latest active duty-status event recorded without a driver (hosDriverId 0) on
	 * this tractor, with the VIN compared after removing dashes. Errors return null without a log.
	 */
	public Event GetLastUnidentifiedByCMV(String tractorNumber, String tractorVin) {
		Event unidentifiedByCM = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId ";
			selectQuery += " Where hosDriverId = 0";
			selectQuery += " and eventType = " + Core.EventType.DUTY_STATUS.ordinal();
			selectQuery += " and eventStatus = " + Core.EventStatus.ACTIVE.ordinal();
			selectQuery += " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
			selectQuery += " order by timestamp DESC LIMIT 1";

			cursor = db.rawQuery(selectQuery, new String[]{tractorNumber, tractorVin.replace("-", "")});

			if (cursor.moveToFirst()) {
				do {
					unidentifiedByCM = new Event();
					unidentifiedByCM.ConvertToEntity(cursor);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
		}

		return unidentifiedByCM;
	}

	/**
	 * When db is null the helper's readable database is used. The version 35 upgrade step passes
	 * its own database, because the helper cannot hand one out while it is still opening. MAX
	 * always returns one row, so moveToFirst succeeds even when no event matches. An error returns
	 * 0.
	 */
	public int GetLastEventSequenceId(String mobileId, SQLiteDatabase db) {
		int eventSequenceId = 0;
		Cursor cursor = null;
		try {
			if (db == null) db = this.getReadableDatabase();
			String selectQuery = "SELECT MAX(eventSequenceId) FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId where mobileId = ?";
			cursor = db.rawQuery(selectQuery, new String[]{mobileId});
			if (cursor.moveToFirst()) {
				eventSequenceId = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastEventSequenceId: " + e.getMessage());
		}

		return eventSequenceId;
	}

	/**
	 * Returns the highest eventCode among the driver's certification events whose verifiedTime
	 * lies in [startLogDateUtc, endLogDateUtc), with the end excluded, or 0 on error.
	 */
	public int GetLastNCertification(int hosDriverId, long startLogDateUtc, long endLogDateUtc) {
		int eventCode = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = " SELECT MAX(eventCode) FROM event e inner join header h on " + " e.hosHeaderId = h.hosHeaderId";
			selectQuery += " where h.hosDriverId = " + String.valueOf(hosDriverId);
			selectQuery += " and e.eventType = " + String.valueOf(Core.EventType.CERTIFICATION.ordinal());
			selectQuery += " and e.verifiedTime >= " + String.valueOf(startLogDateUtc);
			selectQuery += " and e.verifiedTime < " + String.valueOf(endLogDateUtc);
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				eventCode = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastNCertification: " + e.getMessage());
		}

		return eventCode;
	}

	/**
	 * Returns the latest active engine on/off event on this tractor, whichever driver or device
	 * recorded it, or null.
	 */
	public Event GetLastIgnition(String tractorNumber, String tractorVin) {
		Event event = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId "
					+ "WHERE eventStatus =  " + String.valueOf(Core.EventStatus.ACTIVE.ordinal());
			selectQuery += " and eventType = " + Core.EventType.ENGINE_ON_OFF.ordinal();
			selectQuery += " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";

			selectQuery += " order by h.timestamp DESC";
			selectQuery += " LIMIT 1";

			cursor = db.rawQuery(selectQuery, new String[]{tractorNumber, tractorVin.replace("-", "")});

			if (cursor.moveToFirst()) {
				event = new Event();
				event.ConvertToEntity(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastIgnition: " + e.getMessage());
		}

		return event;
	}

	/**
	 * Returns the latest type 6 event with code 1 or 2 on this tractor within the inclusive range,
	 * or null.
	 */
	public Event GetLastIgnOnEvent(String tractorNumber, String tractorVin, long startTimeUtc, long endTimeUtc, String androidVer) {
		Event event = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
			selectQuery += " Where timestamp >= " + String.valueOf(startTimeUtc) + " and timestamp <= " + String.valueOf(endTimeUtc);
			selectQuery += " AND eventType = 6";
			selectQuery += " AND (eventCode = 1 OR eventCode = 2)";

			selectQuery += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";

			selectQuery += " order by timestamp DESC";
			selectQuery += " limit 1 ";

			cursor = db.rawQuery(selectQuery, new String[]{tractorNumber, tractorVin.replace("-", "")});

			if (cursor.moveToFirst()) {
				event = new Event();
				event.ConvertToEntity(cursor);
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastIgnOnEvent: " + e.getMessage());
		}

		return event;
	}

	/**
	 * Columns are read by position 0 to 3, so the notification table's column order (hosDriverId,
	 * occurrenceTime, subject, body) decides what each constructor argument receives. Rows come
	 * newest first.
	 */
	public List<Notification> GetNotifications(int hosDriverId) {
		List<Notification> notifications = new ArrayList<>();
		Cursor cursor = null;
		try {

			SQLiteDatabase db = this.getReadableDatabase();

			String table = "notification";
			String[] p1 = new String[]{"*"};
			String wh = "hosDriverId=? ";
			String[] vals = new String[]{String.valueOf(hosDriverId)};
			String order = "occurrenceTime desc";
			cursor = db.query(table, p1, wh, vals, null, null, order, null);

			if (cursor.moveToFirst()) {
				do {
					int notificationId = cursor.getInt(0);
					long occurrenceTimeUtc = cursor.getLong(1);
					String title = cursor.getString(2);
					String description = cursor.getString(3);
					Notification notification = new Notification(notificationId, occurrenceTimeUtc, title, description);
					notifications.add(notification);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetNotifications: " + e.getMessage());
		}

		return notifications;
	}

	/**
	 * Counts the driver's notifications by loading the matching rows. The order clause does not
	 * change the count.
	 */
	public int GetNotificationsCount(int hosDriverId, String orderBy) {
		Cursor cursor = null;
		int cnt = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM notification WHERE hosDriverId = " + String.valueOf(hosDriverId);
			selectQuery += " order by occurrenceTime " + orderBy;
			cursor = db.rawQuery(selectQuery, null);
			cnt = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetNotificationsCount: " + e.getMessage());
		}

		return cnt;
	}

	/**
	 * Counts the driver's stored DVIR reports by loading the matching rows, 0 on error.
	 */
	public int GetReportsCount(int hosDriverId) {
		Cursor cursor = null;
		int cnt = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM dvirReport WHERE hosDriverId = " + String.valueOf(hosDriverId);
			selectQuery += " order by timestamp DESC";
			cursor = db.rawQuery(selectQuery, null);
			cnt = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetReportsCount: " + e.getMessage());
		}

		return cnt;
	}

	/**
	 * Returns every schedule of every driver, earliest occurrenceTime first.
	 */
	public List<Schedule> GetSchedules() {
		List<Schedule> schedules = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String tableName = "schedule";
			String[] selectParams = new String[]{"*"};
			String selection = null;
			String order = "occurrenceTime ASC";
			String[] selectionArgs = null;
			cursor = db.query(tableName, selectParams, selection, selectionArgs, null, null, order, null);
			Schedule schedule;
			if (cursor.moveToFirst()) {
				do {
					schedule = new Schedule();
					schedule.ConvertToEntity(cursor);
					schedules.add(schedule);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetSchedules: " + e.getMessage());
		}

		return schedules;
	}

	/**
	 * Returns the schedules due at or before the given time, earliest first, so a time of 500
	 * returns rows with occurrenceTime 500 and below.
	 */
	public List<Schedule> GetSchedulesBeforeATime(long occurenceTimeUtc) {
		List<Schedule> schedules = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String table = "schedule";
			String[] p1 = new String[]{"*"};
			String wh = "occurrenceTime<=? ";
			String[] values = new String[]{String.valueOf(occurenceTimeUtc)};
			String order = "occurrenceTime ASC";
			cursor = db.query(table, p1, wh, values, null, null, order, null);
			Schedule schedule;
			if (cursor.moveToFirst()) {
				do {
					schedule = new Schedule();
					schedule.ConvertToEntity(cursor);
					schedules.add(schedule);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetSchedulesBeforeATime: " + e.getMessage());
		}

		return schedules;
	}

	/**
	 * Returns early inside the if after closing the cursor. A miss falls through to the close
	 * below and returns null.
	 */
	public Shipment GetShipmentByHosHeaderId(int hosHeaderId)
	{
		Shipment shipment = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
			
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE h.hosHeaderId = " + String.valueOf(hosHeaderId);
			
			cursor = database.rawQuery(query, null);
			
			if(cursor.moveToFirst()) 
			{
				shipment = new Shipment();
				shipment.ConvertToEntity(cursor);

				cursor.close();
				return shipment;
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetShipmentByHosHeaderId: " + ex.getMessage());
		}			        
		
		return null;
	}

	/**
	 * Matches the shipment by originalTimestamp and needs both the driver and the co-driver to
	 * match exactly. The two-argument overload accepts the driver in either role.
	 */
	public Shipment GetShipmentById(int main_driverId, int coDriver_driverId, long shipmentId)
	{
		Shipment shipment = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();

			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE originalTimestamp" +
					" = " + String.valueOf(shipmentId);

			 query += " AND (h.hosDriverId = " + String.valueOf(main_driverId) + " and h.hosCoDriverId = " + String.valueOf(coDriver_driverId) + ")";

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				shipment = new Shipment();
				shipment.ConvertToEntity(cursor);

				cursor.close();
				return shipment;
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipments: " + ex.getMessage());
		}

		return null;
	}

	/**
	 * Matches by originalTimestamp where the driver is either the main driver or the co-driver on
	 * the header, and returns the first such shipment or null.
	 */
	public Shipment GetShipmentById(int main_driverId, long shipmentId)
	{
		Shipment shipment = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();

			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE originalTimestamp" +
					" = " + String.valueOf(shipmentId);

			query += " AND (h.hosDriverId = " + String.valueOf(main_driverId) + " or h.hosCoDriverId = " + String.valueOf(main_driverId) + ")";

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				shipment = new Shipment();
				shipment.ConvertToEntity(cursor);

				cursor.close();
				return shipment;
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipments: " + ex.getMessage());
		}

		return null;
	}

	/**
	 * Returns every shipment that still has a header, in no set order. Errors are dropped without
	 * a log.
	 */
	public List<Shipment> GetShipments()
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId";

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * sortBy is appended after h.timestamp, so it must be ASC, DESC or empty. Shipments where the
	 * driver is either the main driver or the co-driver are included.
	 */
	public List<Shipment> GetShipments(int driverId, String sortBy)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = "
					+ String.valueOf(driverId);

			query += " order by h.timestamp " + sortBy;

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if (cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipments: " + ex.getMessage());
		}

		return list;
	}

	/**
	 * Only shipments where the driver is the main driver, oldest header first.
	 */
	public List<Shipment> GetShipmentsByDriver(int driverId)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE h.hosDriverId = " + String.valueOf(driverId);

			query += " order by h.timestamp";

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if (cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipments: " + ex.getMessage());
		}

		return list;
	}

	/**
	 * Counts shipments where the driver is main or co-driver by loading them. sortBy does not
	 * change the count.
	 */
	public int GetShipmentsCount(int driverId, String sortBy)
	{
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " +
					String.valueOf(driverId);

			query += " order by h.timestamp " + sortBy;

			cursor = database.rawQuery(query, null);

			int count = cursor.getCount();

			cursor.close();
			return count;
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipmentsCount: " + ex.getMessage());
		}

		return 0;
	}

	/**
	 * Keeps the driver's shipments that touch the day. Either the start or the end lies inside
	 * [startTimestamp, endTimestamp], or the shipment covers the whole range. For a range of 100
	 * to 200, a shipment of 50 to 150 matches by its end, 150 to 250 by its start, and 50 to 250
	 * by covering it.
	 */
	public List<Shipment> GetShipmentsForADay(int driverId, String sortBy,
											  long startTimestamp, long endTimestamp)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = "
					+ String.valueOf(driverId) + ")";

			query += " and (";
			query += "((s.startTimeStamp between  " +
					String.valueOf(startTimestamp) + " and " + String.valueOf(endTimestamp) + ")";
			query += " or (s.endTimeStamp between " +
					String.valueOf(startTimestamp) + " and " + String.valueOf(endTimestamp) + ")";
			query += ")";

			query += " or ";
			query += "(s.startTimeStamp <= " +
					String.valueOf(startTimestamp) + " and s.endTimeStamp >= " + String.valueOf(endTimestamp) + ")";
			query += ")";

			query += " order by h.timestamp " + sortBy;

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipmentsForADay: " + ex.getMessage());
		}

		return list;
	}

	/**
	 * Another overlap test over the same driver filter. The first pair of tests is true when a
	 * range bound lies inside the shipment, the second pair when a shipment bound lies inside the
	 * range. For a range of 100 to 200, a shipment of 50 to 250 matches the first pair and one of
	 * 120 to 180 the second.
	 */
	public List<Shipment> GetShipmentsForADay2(int driverId, String sortBy,
											  long startTimestamp, long endTimestamp)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();

			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = "
					+ String.valueOf(driverId) + ")";

			query += " and (";
			query += "((" + String.valueOf(startTimestamp) + " >= s.startTimeStamp and " +
					String.valueOf(startTimestamp) + " <= s.endTimeStamp)";
			query += " or (" + String.valueOf(endTimestamp) + " >= s.startTimeStamp and " +
					String.valueOf(endTimestamp) + " <= s.endTimeStamp)";
			query += ")";

			query += " or ";
			query += "((s.startTimeStamp >=" + String.valueOf(startTimestamp) +
					" and s.startTimeStamp <= " + String.valueOf(endTimestamp) + ")";
			query += " or (s.endTimeStamp >= " + String.valueOf(startTimestamp) +
					" and s.endTimeStamp <= " + String.valueOf(endTimestamp) + ")";
			query += ")";
			query += ")";

			query += " order by h.timestamp " + sortBy;

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipmentsForADay: " + ex.getMessage());
		}

		return list;
	}

	/**
	 * Keeps the driver's shipments whose start is at or before timestamp and whose end is at or
	 * after it, so a timestamp equal to either end still counts.
	 */
	public List<Shipment> GetShipmentsForEvent(int driverId, String sortBy, long timestamp)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();

			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
							" WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = "
							+ String.valueOf(driverId) + ")";

			query += " and s.startTimeStamp <= " + String.valueOf(timestamp) +
					" and s.endTimeStamp >= " + String.valueOf(timestamp);

			query += " order by h.timestamp " + sortBy;

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipmentsForEvent: " + ex.getMessage());
		}

		return list;
	}

	/**
	 * Only shipments where the driver is the main driver and no co-driver is recorded
	 * (hosCoDriverId 0).
	 */
	public List<Shipment> GetShipmentsOnlyDriver(int driverId, String sortBy)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE h.hosDriverId = " + String.valueOf(driverId) + " and h.hosCoDriverId = 0";

			query += " order by h.timestamp " + sortBy;

			cursor = database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Shipment shipment = new Shipment();
					shipment.ConvertToEntity(cursor);

					list.add(shipment);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetShipmentsOnlyDriver: " + ex.getMessage());
		}

		return list;
	}
	
	/**
	 * Returns the driver's transfers in ascending transferId order, which follows insertion
	 * because transferId is an AUTOINCREMENT key.
	 */
	public List<Transfer> GetTransfers(int driverId)
	{    
		List <Transfer> tranferList = new ArrayList<Transfer>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
			
			String query = "select * from transfer";
			query += " where hosDriverId = " + String.valueOf(driverId);

			query += " order by transferId ASC";
			
			cursor = database.rawQuery(query, null);
			
			if(cursor.moveToFirst())
			{
				do            
				{
					Transfer transfer = new Transfer();
					transfer.ConvertToEntity(cursor);			        
					
					tranferList.add(transfer);
				}           
				while(cursor.moveToNext());
			}	    
			
			cursor.close();			
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetTransfers: " + ex.getMessage());
		}			
	    
		return tranferList;
	}

	/**
	 * Returns every transfer with that motive across drivers, in ascending transferId order. Rows
	 * from before version 18 carry motive -1.
	 */
	public List<Transfer> GetTransfersByMotive(int motive)
	{
		List <Transfer> tranferList = new ArrayList<Transfer>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();

			String query = "select * from transfer";
			query += " where motive = " + String.valueOf(motive);

			query += " order by transferId ASC";

			cursor = database.rawQuery(query, null);

			if(cursor.moveToFirst())
			{
				do
				{
					Transfer transfer = new Transfer();
					transfer.ConvertToEntity(cursor);

					tranferList.add(transfer);
				}
				while(cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetTransfersFromTransferByMotive: " + ex.getMessage());
		}

		return tranferList;
	}

	/**
	 * Returns every transfer with that task value across drivers, in ascending transferId order.
	 */
	public List<Transfer> GetTransfersByTypeOfTask(int typeOfTask)
	{
		List <Transfer> tranferList = new ArrayList<Transfer>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();

			String query = "select * from transfer";
			query += " where task = " + String.valueOf(typeOfTask);

			query += " order by transferId ASC";

			cursor = database.rawQuery(query, null);

			if(cursor.moveToFirst())
			{
				do
				{
					Transfer transfer = new Transfer();
					transfer.ConvertToEntity(cursor);

					tranferList.add(transfer);
				}
				while(cursor.moveToNext());
			}

			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();

			Utils.CreateLogFile("MySQLClass.GetTransfersByTypeOfTask: " + ex.getMessage());
		}

		return tranferList;
	}
	
	/**
	 * Reads only the first row. The two ECM reading columns are rebuilt into one ECMDoubleValue,
	 * with the stored epoch milliseconds turned back into a Date. Returns null for an empty table
	 * or on error.
	 */
	public VehicleProfile GetVehicleProfile()
	{
		VehicleProfile vehicleProfile = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
			
			cursor = database.query("vehicleProfile", new String[] { "*" }, 
					null, null, null, null, null, null);
	
			if(cursor.moveToFirst())
			{
				String tractorNumber = cursor.getString(cursor.getColumnIndex("tractorNumber"));
				String trailerNumber = cursor.getString(cursor.getColumnIndex("trailerNumber"));
				String tractorVin = cursor.getString(cursor.getColumnIndex("tractorVin"));
				String tractorLicensePlate = cursor.getString(cursor.getColumnIndex("tractorLicensePlate"));
				String tractorRegistration = cursor.getString(cursor.getColumnIndex("tractorRegistration"));
				String trailerVin = cursor.getString(cursor.getColumnIndex("trailerVin"));
				String trailerLicensePlate = cursor.getString(cursor.getColumnIndex("trailerLicensePlate"));
				String trailerRegistration = cursor.getString(cursor.getColumnIndex("trailerRegistration"));
				Double visualVehicleMile = cursor.getDouble(cursor.getColumnIndex("visualVehicleMile"));
				Double offsetVehicleMile = cursor.getDouble(cursor.getColumnIndex("offsetVehicleMile"));
				Double ecmVehicleMile = cursor.getDouble(cursor.getColumnIndex("ecmVehicleMile"));
				Double lastVehicleMilesValue = cursor.getDouble(cursor.getColumnIndex("lastVehicleMilesValue"));
				Long lastVehicleMilesTimestamp = cursor.getLong(cursor.getColumnIndex("lastVehicleMilesTimestamp"));
				
				ECMDoubleValue lastVehicleMiles = new ECMDoubleValue(lastVehicleMilesValue, new Date(lastVehicleMilesTimestamp));
				
				String trailerNumber_2 = cursor.getString(cursor.getColumnIndex("trailerNumber_2"));
				String trailerVin_2 = cursor.getString(cursor.getColumnIndex("trailerVin_2"));
				String trailerLicensePlate_2 = cursor.getString(cursor.getColumnIndex("trailerLicensePlate_2"));
				String trailerRegistration_2 = cursor.getString(cursor.getColumnIndex("trailerRegistration_2"));

				Integer hosClientId = cursor.getInt(cursor.getColumnIndex("hosClientId"));
				Integer hosAssetId = cursor.getInt(cursor.getColumnIndex("hosAssetId"));

				String trailerNumber_3 = cursor.getString(cursor.getColumnIndex("trailerNumber_3"));
				String trailerVin_3 = cursor.getString(cursor.getColumnIndex("trailerVin_3"));
				String trailerLicensePlate_3 = cursor.getString(cursor.getColumnIndex("trailerLicensePlate_3"));
				String trailerRegistration_3 = cursor.getString(cursor.getColumnIndex("trailerRegistration_3"));

				vehicleProfile = new VehicleProfile(tractorNumber, tractorVin, tractorLicensePlate, tractorRegistration,
						trailerNumber, trailerVin, trailerLicensePlate, trailerRegistration, visualVehicleMile, 
						offsetVehicleMile, ecmVehicleMile, lastVehicleMiles,
						trailerNumber_2, trailerVin_2, trailerLicensePlate_2, trailerRegistration_2,
						hosClientId, hosAssetId,
						trailerNumber_3, trailerVin_3, trailerLicensePlate_3, trailerRegistration_3);
			}
			cursor.close();			
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetVehicleProfile: " + ex.getMessage());
		}			    
		
		return vehicleProfile;		
	}
	
	/**
	 * Reads the first seven columns by position, so the violation table's column order, set when
	 * version 32 recreated it, decides which value reaches each constructor argument.
	 */
	public Violation GetViolationByLocalId(int violationId)
	{
		Violation violation = null;
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
		
			String where = "localViolationId= ?";
			String[] whereArgs = new String[]{ String.valueOf(violationId) };
			
			cursor = database.query("violation", new String[] { "*" }, where, 
				whereArgs, null, null, "violationTimestamp desc", null);
		
		if(cursor.moveToFirst())
		{
			int id = cursor.getInt(0);
			int hosDriverId = cursor.getInt(1);
			long violationTimestamp = cursor.getLong(2);
			long alertTimestamp = cursor.getLong(3);
			int type = cursor.getInt(4);
			String details = cursor.getString(5);
			int needCertify = cursor.getInt(6);
			
			violation = new Violation(id,
					hosDriverId, violationTimestamp, 
					alertTimestamp, type, details, needCertify);
		}
		
		cursor.close();			
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetViolationByLocalId: " + ex.getMessage());
		}			
		
		return violation;		
	}
	
	/**
	 * Returns the driver's violations, newest violationTimestamp first, with the same positional
	 * reads as GetViolationByLocalId.
	 */
	public List<Violation> GetViolations(int driverId)
	{
		List<Violation> violationList = new ArrayList<Violation>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
		
			String where = "hosDriverId=?";
			String[] whereArgs = new String[]{ String.valueOf(driverId) };
			
			cursor = database.query("violation", new String[] { "*" }, where, 
				whereArgs, null, null, "violationTimestamp desc", null);
		
			if(cursor.moveToFirst())
			{
				do
				{
					int id = cursor.getInt(0);
					int hosDriverId = cursor.getInt(1);
					long violationTimestamp = cursor.getLong(2);
					long alertTimestamp = cursor.getLong(3);
					int type = cursor.getInt(4);
					String details = cursor.getString(5);
					int needCertify = cursor.getInt(6);
					
					Violation violation = new Violation(id,
							hosDriverId, violationTimestamp, 
							alertTimestamp, type, details, needCertify);
				
					violationList.add(violation);
				}
				while(cursor.moveToNext());
			}
		
			cursor.close();			
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetViolations: " + ex.getMessage());
		}			
		
		return violationList;		
	}
	
	/**
	 * Only violations whose violationTimestamp is at or after timestamp, newest first. The
	 * ArrayList return type lets callers use list-specific methods.
	 */
	public ArrayList<Violation> GetViolationsByTimestamp(int driverId, long timestamp)
	{
		ArrayList<Violation> violationList = new ArrayList<Violation>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
		
			String where = "hosDriverId=? AND violationTimestamp>=?";
			String[] whereArgs = new String[]{ String.valueOf(driverId), String.valueOf(timestamp) };
			
			cursor = database.query("violation", new String[] { "*" }, where, 
				whereArgs, null, null, "violationTimestamp desc", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				int id = cursor.getInt(0);
				int hosDriverId = cursor.getInt(1);
				long violationTimestamp = cursor.getLong(2);
				long alertTimestamp = cursor.getLong(3);
				int type = cursor.getInt(4);
				String details = cursor.getString(5);
				int needCertify = cursor.getInt(6);
				
				Violation violation = new Violation(id,
						hosDriverId, violationTimestamp, 
						alertTimestamp, type, details, needCertify);
			
				violationList.add(violation);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();			
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetViolations: " + ex.getMessage());
		}			
		
		return violationList;		
	}
	
	/**
	 * Counts the driver's violations by loading the matching rows, 0 on error.
	 */
	public int GetViolationsCount(int driverId)
	{
		int numberOfViolations = 0;
		
		Cursor cursor = null;
		try
		{
			SQLiteDatabase database = this.getReadableDatabase();
		
			String query = "SELECT * FROM violation WHERE hosDriverId = " + String.valueOf(driverId);
			
			cursor = database.rawQuery(query, null);
	    
			numberOfViolations = cursor.getCount();
			
			cursor.close();
		}
		catch(Exception ex)
		{
			if(cursor != null)
				cursor.close();
			
			Utils.CreateLogFile("MySQLClass.GetViolationsCount: " + ex.getMessage());
		}

		return numberOfViolations;
	}
	
	/**
	 * Rewrites every column from ConvertToValues on the row whose assetId matches. An asset not
	 * yet stored is not inserted.
	 */
	public void UpdateAsset(Asset asset)
	{
		try
		{
			SQLiteDatabase database = this.getWritableDatabase();
			//update	
			database.update("assets", asset.ConvertToValues(),
					"assetId=?",
					new String[]{ String.valueOf(asset.getAssetId()) } );
			
		}
		catch(Exception ex)
		{
			Utils.CreateLogFile("MySQLClass.AddAsset: " + ex.getMessage());				
		}
	}


    /**
     * Keyed by hosDriverId, so every coDriver row with that id is rewritten with the same values.
     */
    public void UpdateCoDriver(CoDriverReport coDriverReport) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("coDriver", coDriverReport.ConvertToValues(),
                    "hosDriverId=?",
                    new String[] { String.valueOf(coDriverReport.getHosDriverId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateCoDriver: " + ex.getMessage());
        }
    }

    /**
     * Rewrites every column of the report matching DVIRReportId. Failures are dropped without a
     * log.
     */
    public void UpdateDVIRReport(ReportService reportService) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("hosDriverId", reportService.getHosDriverId());
            values.put("timestamp", reportService.getTimestamp());
            values.put("PDFFileName", reportService.getFileName());
            values.put("tractorNumber", reportService.getTractorNumber());
            values.put("trailerNumber", reportService.getTrailerNumber());
            values.put("Condition", reportService.getCondition());
            values.put("AppVersion", reportService.getAppVersion());
            values.put("remark", reportService.getRemark());
            values.put("PDFFileNameFull", reportService.getFileNameFull());
            values.put("FileStatus", reportService.getStatus());
            values.put("WifiOnly", reportService.getWifiOnly());
            values.put("hosAssetId", reportService.getHosAssetId());
            values.put("hosClientId", reportService.getHosClientId());
            values.put("hosClientTimeZoneId", reportService.getHosClientTimeZoneId());
            values.put("firstName", reportService.getDriverName());
            values.put("lastName", reportService.getDriverLastName());
            values.put("DefectiveItems", reportService.ConvertConvertDefectiveItems());


            db.update("dvirReport", values,
                    "DVIRReportId=?",
                    new String[] { String.valueOf(reportService.getDvirReportId()) });
        }
        catch (Exception ex) {

        }
    }

    /**
     * Rewrites the driver row with that hosDriverId from ConvertToValues. A driver that is not
     * stored is not inserted.
     */
    public void UpdateDriver(Driver driver) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("driver", driver.ConvertToValues(),
                    "hosDriverId=?",
                    new String[] { String.valueOf(driver.getHosDriverId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateDriver: " + ex.getMessage());
        }
    }

    /**
     * Rewrites the one driverAcum row of that driver. A driver without a row gets none.
     */
    public void UpdateDriverAcum(DriverAcum driverAcum) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("driverAcum", driverAcum.ConvertToValues(),
                    "hosDriverId=?",
                    new String[]{String.valueOf(driverAcum.getHosDriverId())});
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * With a null where clause every ecmLinkUpgrade row is rewritten, which keeps the
     * single-record table in step.
     */
    public void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("ecmLinkUpgrade", ecmLinkUpgrade.ConvertToValues(),
                    null,
                    null);
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateECMLinkUpgrade: " + ex.getMessage());
        }
    }

    /**
     * Keyed by hosHeaderId, so every event row linked to that header gets the same values.
     */
    public void UpdateEvent(Event eventData) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("event", eventData.ConvertToValues(),
                    "hosHeaderId=?",
                    new String[] { String.valueOf(eventData.getHosHeaderId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateDutyStatus: " + ex.getMessage());
        }
    }

    /**
     * Rewrites the header with that hosHeaderId. Unlike AddHeader, the id is kept in the values,
     * so the key is written back unchanged.
     */
    public void UpdateHeader(Header header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("header", header.ConvertToHeaderValues(), "hosHeaderId= ?",
                    new String[] { String.valueOf(header.getHosHeaderId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateHeaderHeaderId: " + ex.getMessage());
        }
    }

    /**
     * Rewrites the hosClient row with that hosClientId. A client not yet stored is not inserted.
     */
    public void UpdateHosClient(HosClient hosClient) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("hosClient", hosClient.ConvertToValues(),
                    "hosClientId=?",
                    new String[] { String.valueOf(hosClient.getHosClientId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateHosClient: " + ex.getMessage());
        }
    }

    public void UpdateShipment(Shipment shipment) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("shipment", shipment.ConvertToValues(),
                    "hosHeaderId=?",
                    new String[] { String.valueOf(shipment.getHosHeaderId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateShipment: " + ex.getMessage());
        }
    }

    /**
     * transferId is put into the values and also used in the where clause, so the key is written
     * back unchanged.
     */
    public void UpdateTransfer(Transfer transfer) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("transferId", transfer.getTransferId());
            contentValues.put("hosDriverId", transfer.getHosDriverId());
            contentValues.put("mobileId", transfer.getMobileId());
            contentValues.put("data", transfer.getData());
            contentValues.put("motive", transfer.getMotive());
            contentValues.put("timestamp", transfer.getTimestamp());
            contentValues.put("task", transfer.getTask());
            db.update("transfer", contentValues, "transferId = ?",
                    new String[] { String.valueOf(transfer.getTransferId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateTransfer: " + ex.getMessage());
        }
    }

    /**
     * Matches on both driver and local id, so the row changes only while it still belongs to that
     * driver.
     */
    public void UpdateViolation(Violation violation) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.update("violation", violation.ConvertToValues(),
                    "hosDriverId= ? and localViolationId= ?",
                    new String[]{String.valueOf(violation.getHosDriverId()),
                            String.valueOf(violation.getLocalViolationId())});
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateViolation: " + ex.getMessage());
        }
    }

    /**
     * Reads, without deleting anything, the driver's events whose type is neither engine on/off
     * nor diagnostic.
     */
    public List<Event> getDriverEventsToDelete(int hosDriverId){
        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " Where eventType not in (" + Core.EventType.ENGINE_ON_OFF.ordinal() +
                    "," + Core.EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId = " + String.valueOf(hosDriverId);
            cursor = this.getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Event entity = new Event();
                    entity.ConvertToEntity(cursor);
                    events.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception ex){
            if(cursor != null)
                cursor.close();
        }
        return events;
    }

    /**
     * Same type filter as getDriverEventsToDelete but for every driver except id 0, and also read
     * only.
     */
    public List<Event> getDriverEventsToDeleteInLogin(){
        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " Where eventType not in (" + Core.EventType.ENGINE_ON_OFF.ordinal() +
                    "," + Core.EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId!= 0";
            cursor = this.getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Event entity = new Event();
                    entity.ConvertToEntity(cursor);
                    events.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception ex){
            if(cursor != null)
                cursor.close();
        }
        return events;
    }

    /**
     * Keeps events whose type ordinal is ENGINE_ON_OFF's or higher, or that have no driver, with
     * header time up to and including logOutDate. The comparison uses ordinals, so it depends on
     * the order of the EventType enum.
     */
    public List<Event> getELDEventsToDeleteInLogin(long logOutDate){
        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " Where (eventType >= " + Core.EventType.ENGINE_ON_OFF.ordinal();
            query += " or hosDriverId = 0 )";
            query += " and timestamp <= " + String.valueOf(logOutDate);
            cursor = this.getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Event entity = new Event();
                    entity.ConvertToEntity(cursor);
                    events.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception ex){
            if(cursor != null)
                cursor.close();
        }
        return events;
    }

    /**
     * True when the driver, or the co-driver when hosCoDriverId is not 0, has any event on this
     * tractor. A null VIN throws at replace and the result stays false.
     */
    public Boolean getExistDriversInCurrentCMV(int hosDriverId, int hosCoDriverId, String tractorNumber, String tractorVin){
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " Where (hosDriverId = " + String.valueOf(hosDriverId);
            if(hosCoDriverId != 0)
                query += " or hosDriverId = " + String.valueOf(hosCoDriverId);
            query += ") and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
            cursor = this.getReadableDatabase().rawQuery(query,
                    new String[] { String.valueOf(tractorNumber), tractorVin.replace("-", "") });
            result = cursor.getCount() > 0;
            cursor.close();
        }catch(Exception ex){
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * A LIMIT 1 select still returns the table's column names when the table has no rows, so
     * getColumnIndex answers for an empty table too. A missing table throws and the method returns
     * false. tableName is written into the SQL, so it must be a table name from this class.
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String query = "Select * from " + tableName + " limit 1";
            cursor = db.rawQuery(query, null);
            int columnIndex = cursor.getColumnIndex(fieldName);
            isExist = columnIndex != -1;
        }catch (Exception ex){
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }
        }
        return isExist;
    }

    /**
     * Drops every known table first so the method also works as a full reset, which is how the
     * version 24 step uses it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DropTables(db);
        String[] queries;
        // All statements share one try. If one CREATE fails, the rest of the array and both fills
        // are skipped and only the message is logged.
        try {
            // These statements hold the current column set, so a new column belongs both here and
            // in a new upgrade case.
            queries = new String[] { "CREATE TABLE header (hosHeaderId integer PRIMARY KEY AUTOINCREMENT, mobileId text not null, " +
                    "hosClientId integer, timestamp integer, hosDriverId integer, hosCoDriverId integer, " +
                    "tractorNumber text, tractorPlate text default '', trailerNumber text, trailerPlate text default '', tractorVin text," +
                    " city text, state text, latitude text not null, longitude text not null, vehicleMiles double default 0," +
                    " type integer, visualVehicleMile double default 0, offsetVehicleMile double default 0, trailer2Number text default '', " +
                    "trailer2Plate text default '', hosEventId integer default 0 ,hosAssetId integer default 0 )",

                    "CREATE TABLE event (hosHeaderId integer, oldDriverStatus text, newDriverStatus text, " +
                    "verifiedTime integer default 0, clientData0 integer default 0, clientData1 integer default 0," +
                    " eventSequenceId integer, eventStatus integer, eventOrigin integer, eventType integer, " +
                    "eventCode integer, elapsedEngineHours double not null default 0, distanceLastCoordinates real, " +
                    "driverLocationDesc text, drivenMiles double default 0, onAcum integer default 0, dAcum integer default 0, " +
                    "resetType integer default 0, offAcum integer default 0, durationTime integer default 0, onDuty integer default 0," +
                    " onDuty24H integer default 0, offDuty integer default 0, offDuty24H integer default 0, " +
                    "driving integer default 0, driving24H integer default 0, diagnosticIndicator integer default 0, " +
                    "malFunctionIndicator integer default 0, diagnosticMalFunctionCode text, dataCheckValue text default 00, " +
                    "exemption integer not null default 0, remark text, editedTime integer default 0, adverseConditions integer default 0, " +
                    "offAcumUSA double default 0, rightOffDuty double default 0, offDutyTimeDeferred integer not null default 0, " +
                    "hosRuleSetId integer not null default 0, jurisdictionCode integer not null default 0, hosEventReferenceId integer not null default 0," +
                    " additionalData text not null default '' )",

                    "CREATE TABLE shipment (hosHeaderId integer, originalTimestamp integer not null, startTimeStamp integer not null," +
                    "endTimeStamp integer not null,shipperName text not null,shipmentNumber text not null,comodity text not null,action integer not null," +
                    " lastModified long not null default 0, pickupTimestamp long not null default 0, pickupBayAssignment text not null, pickupRecommendedParking text not null," +
                    " pickupNotes text not null, deliveryTimestamp long not null default 0, deliveryBayAssignment text not null, deliveryRecommendedParking text not null," +
                    " deliveryNotes text not null, description text not null)",

                    "CREATE TABLE driverAcum (hosDriverId integer PRIMARY KEY, drvShiftAcum real not null default 0, onShiftAcum real not null default 0, " +
                    "onCycleAcum real not null default 0, shiftStartTimestamp integer not null default 0, cycleStartTimestamp integer not null default 0, " +
                    "vioDrvShift integer not null default 0, vioOnShift integer not null default 0, vioOnCycle integer not null default 0, " +
                    "sb8H integer not null default 0, sbSplitDuration real not null default 0, sbSplitTimestamp integer not null default 0, " +
                    "offSplit integer not null default 0, offSplitTimestamp integer not null default 0, vioBreak integer not null default 0, " +
                    "lastBreakTimestamp integer not null default 0, deferralDay integer not null default 0, deferralTimestamp integer not null default 0, " +
                    "drvDailyAcum real not null default 0, onDailyAcum real not null default 0, offDailyAcum real not null default 0, " +
                    "sbDailyAcum real not null default 0, sb10HDaily integer not null default 0, off8HDailyAcum real not null default 0, " +
                    "off10HDaily integer not null default 0, off24HTimestamp integer not null default 0, dayStartTimestamp integer not null default 0, " +
                    "vioDrvDaily integer not null default 0, vioOnDaily integer not null default 0, vioShift integer not null default 0, " +
                    "vio24HCycle2 integer not null default 0, vio24Off integer not null default 0, sb8HDaily integer not null default 0," +
                    " longHaulTimestamp long not null default 0, vioHomeBase integer not null default 0, off2HDailyAcum double not null default 0, " +
                    "offDutyTimeDeferred int not null default 0, puDailyAcum double not null default 0, pu24HTimestamp long not null default 0," +
                    " vio72Off integer not null default 0, off24HTimestamp2 long not null default 0, off24HTimestamp3 long not null default 0 )",

                    "CREATE TABLE driver (hosDriverId integer PRIMARY KEY, hosClientId integer not null, hosUserName text not null, " +
                    "hosPassword text not null, firstName text not null, lastName text not null, ruleSet integer not null, " +
                    "ruleSetName text not null, timeZone text not null, active integer not null, personalUse integer not null, " +
                    "yardMove integer not null, exemption integer not null, startedLogin integer not null, licenseState text not null," +
                    " licenseNumber text not null, logged integer not null, distanceUnitCode integer not null default 1," +
                    " fuelUnitCode integer not null default 1, eldOperatingMode integer not null default 0, " +
                    "starting24hTime integer not null default 0, adverseConditions integer default 0," +
                    " ruleSetTimestamp long default 0, wifi int default 0, homeBaseAddress text not null default '', " +
                    "homeBaseLatitude double not null default 0, homeBaseLongitude double not null default 0, " +
                    "homeBaseName text not null default '' ,"+
                    "allowExemptionSelection integer not null default 0 , jurisdictionCode integer not null default 0 ," +
                    " reasonExemption text not null default '' , canadaEnabled integer not null default 0 "+
                    ",takeDVIRPhotoEnabled integer not null default 1 "+
                    ",dvirAccess integer not null default 1 )",

                    "CREATE TABLE violation (localViolationId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, timestamp integer not null," +
                    "violationTimestamp integer not null, violationCode integer not null, violation text not null, hosViolationId integer not null default 0)",

                    "CREATE TABLE notification (hosDriverId integer not null, occurrenceTime integer not null, subject text not null, body text not null)",

                    "CREATE TABLE schedule (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER not null, hosDriverId integer not null, occurrenceTime integer not null," +
                    "timestamp integer not null, subject text not null, body text not null)",

                    "CREATE TABLE transfer (transferId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer,mobileId text,data text not null," +
                    "motive integer not null default -1,timestamp integer not null default 0,task integer not null default 0)",

                    "CREATE TABLE vehicleProfile (tractorNumber text not null, trailerNumber text not null, tractorLicensePlate text not null default '', " +
                    "tractorRegistration text not null default '', trailerVin text not null default '', trailerLicensePlate text not null default '', " +
                    "trailerRegistration text not null default '', tractorVin text not null," +
                    "visualVehicleMile double default 0,offsetVehicleMile double default 0,ecmVehicleMile double default 0," +
                    "lastVehicleMilesValue double default 0,lastVehicleMilesTimestamp long default 0,trailerNumber_2 text default '',trailerVin_2 text  default ''," +
                    "trailerLicensePlate_2 text default '',trailerRegistration_2 text default '',hosClientId integer not null default 0,hosAssetId integer not null default 0" +
                    " ,trailerNumber_3 text default '',trailerVin_3 text  default '',trailerLicensePlate_3 text default '',trailerRegistration_3 text default '')",

                    "CREATE TABLE eld (operatingMode integer not null, configured integer default 0, language text, mobileId text," +
                    " odometer_delta text, device_address text," +
                    " log_ecm_data integer default 0, automatic_location integer default 0, device_name text," +
                    " version_app integer default 0, version_timestamp long default 0, forceECMLinkConnection integer not null default 0, last_sequence_id integer not null default 0)",

                    "CREATE TABLE ecmLinkUpgrade (checkTimestamp integer default 0,numberTries integer default 0,upgradeAvailable integer default 0)",

                    "CREATE TABLE dvirReport(DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null default 0," +
                    "timestamp integer not null default 0,PDFFileName text not null default '',tractorNumber text not null default ''," +
                    "trailerNumber text not null default '',Condition integer not null default 0,remark text not null default ''," +
                    "AppVersion text not null default '',FileStatus integer not null default 0," +
                    "WifiOnly integer not null default 0,PDFFileNameFull text not null default ''," +
                    "hosAssetId integer not null default 0,hosClientId integer not null default 0," +
                    "hosClientTimeZoneId integer not null default 0,firstName text not null default ''," +
                    "lastName text not null default '',DefectiveItems text not null default '')",

                    "CREATE TABLE dtcReport (dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT,timestamp integer not null default 0," +
                    "hosClientId integer not null default 0,hosDriverId integer not null default 0," +
                    "hosCoDriverId integer not null default 0,tractorNumber text not null default ''," +
                    "tractorVin text not null default '',busType integer not null default 0)",

                    "CREATE TABLE dtcCodeReport (dtcReportId integer not null,dtcCode text not null default ''," +
                    "dtcCodeName text not null default '',dtcFMIId integer not null default -1," +
                    "dtcFMIDesc text not null default '',dtcCount integer not null default 0," +
                    "timestamp long not null default 0)",

                    "CREATE TABLE dtcFMI (dtcFMIId INTEGER PRIMARY KEY,dtcFMIDesc text not null default '')",

                    "CREATE TABLE assets (assetId integer PRIMARY KEY, hosClientId integer not null, number text, vin text, " +
                            "plate text, registrationState text, type integer default 0, timestamp integer not null default 0, " +
                            "ecmAddress text not null default '' )",

                    "CREATE TABLE driverCMV (driverId integer PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, firstName text not null," +
                            " lastName text not null, lastDrivingTime  long not null default 0 )",

                    "CREATE TABLE coDriver (driverId integer PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, hosUserName text not null, " +
                            "firstName text not null," +
                            " lastName text not null )",

                    "CREATE TABLE hosTransfer (hostTransferId integer PRIMARY KEY, hosDriverId integer not null default 0," +
                            " type integer not null default 0, jsonData text not null default '', status integer not null default 0 )",

                    "CREATE TABLE hosClient (hosClientId integer PRIMARY KEY, carrierName text not null default '', carrierId text not null default ''," +
                            " carrierAddress text not null default '', dtcCodes integer not null default 0 ,"+
                            "ecmAutomatic integer not null default 0 ,forceVehicleSelection integer not null default 0 ,"+
                            "forceECMLinkConnection integer not null default 0 , timeZone integer not null default 0 , "+
                            "canadaEnabled integer not null default '0' ,workOrderEnabled integer not null default '0' )",

                    MyConfig.CREATE_GEOLOCATION_TABLE
            };

            for (String query : queries) {
                db.execSQL(query);
            }

            //fill dtcFMI table
            FillDTCFMITable(db);
            // Loads the bundled place names after the tables exist. A failure there is logged
            // inside FillGeolocationTable and onCreate still returns normally.
            FillGeolocationTable(db);


        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.onCreate: " + ex.getMessage());
        }
    }

    /**
     * Runs each version step from oldVersion + 1 through newVersion in order, so an upgrade from
     * 40 to 43 calls upgrade with 41, 42 and 43. Each step has its own try, so a failing step is
     * logged and the next one still runs. A downgrade never gets here, because SQLiteOpenHelper's
     * default onDowngrade throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion < newVersion) {
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                try {
                    upgrade(db, version);
                } catch (Exception ex) {
                    Utils.CreateLogFile("MySQLClass.onUpgrade: " + ex.getMessage());
                }
            }
        }

    }

    /**
     * No where clause, so every vehicleProfile row gets the new visual mileage. The table name
     * comes from MyConfig.
     */
    public void UpdateVisualOdometerVehicleProfile(double visualVehicleMile) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("visualVehicleMile", visualVehicleMile);
            db.update(MyConfig.table_vehicleProfile, values, null, null);
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateVisualOdometerVehicleProfile: " + ex.getMessage());
        }
    }

    /**
     * Loads every place-name row into GeoLocation objects in table order. Columns are read by the
     * MyConfig names that FillGeolocationTable used when it filled the table.
     */
    public List<modelClasses.geolocation.GeoLocation> GetGeoLocations() {
        List<modelClasses.geolocation.GeoLocation> geoLocations = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(MyConfig.table_Geolocation, new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    modelClasses.geolocation.GeoLocation geoLocation = new modelClasses.geolocation.GeoLocation();
                    geoLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex(MyConfig.column_Latitude)));
                    geoLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex(MyConfig.column_Longitude)));
                    geoLocation.setGeoGraphicalName(cursor.getString(cursor.getColumnIndex(MyConfig.column_GeographicalName)));
                    geoLocation.setGenericTerm(cursor.getString(cursor.getColumnIndex(MyConfig.column_GenericTerm)));
                    geoLocation.setProvince(cursor.getString(cursor.getColumnIndex(MyConfig.column_Province)));
                    geoLocations.add(geoLocation);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            Utils.CreateLogFile("MySQLClass.GetGeoLocations: " + ex.getMessage());
        }
        return geoLocations;
    }
}
