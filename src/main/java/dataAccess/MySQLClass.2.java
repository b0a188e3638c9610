package dataAccess;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

    private void upgrade(SQLiteDatabase database, int mversion){

            switch (mversion){

                case 7:
                    String script2 =
                            "CREATE TABLE driverTemp ("+
                                    "hosDriverId integer PRIMARY KEY, "+
                                    "hosClientId integer not null, "+
                                    "hosUserName text not null, "+
                                    "hosPassword text not null, "+
                                    "carrierName text not null, "+
                                    "carrierId text not null, "+
                                    "carrierAddress text not null, "+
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
                    database.execSQL("INSERT INTO driverTemp "+
                            "(hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,"+
                            "lastName,ruleSet,ruleSetName,timeZone,active,personalUse,"+
                            "yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode) "+
                            "select hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,"+
                            "lastName,ruleSet,ruleSetName,timeZone,active,personalUse,"+
                            "yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode from driver");
                    database.execSQL("DROP TABLE IF EXISTS driver");
                    database.execSQL("ALTER TABLE driverTemp RENAME TO driver");
                    break;
                case 8:
                    database.execSQL("ALTER TABLE eld ADD language text default 'en'");
                    database.execSQL("ALTER TABLE eld ADD mobileId text");
                    database.execSQL("ALTER TABLE eld ADD odometer_delta integer");
                    database.execSQL("ALTER TABLE eld ADD device_address text");
                    database.execSQL("ALTER TABLE eld ADD device_name text");
                    String deviceName = Utils.GetValue("bluetoothName");
                    String deviceAddress= Utils.GetValue("bluetoothAddress");
                    String script = "UPDATE eld SET device_address= ?, device_name= ?";
                    database.execSQL(script, new Object[]{deviceAddress, deviceName});
                    break;
                case 9:
                    database.execSQL("ALTER TABLE driver ADD distanceUnitCode integer default 1");
                    database.execSQL("ALTER TABLE driver ADD fuelUnitCode integer default 1");
                    /*
                     * Rebuild the header table with its new columns
                     */
                    database.execSQL("ALTER TABLE header RENAME TO " + MyConfig.table_header_temp);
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
                    database.execSQL("INSERT INTO header("+
                            "hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, "+
                            "tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type) "+
                            "SELECT "+
                            "hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, "+
                            "tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type FROM "+
                            MyConfig.table_header_temp);
                    database.execSQL("DROP TABLE " + MyConfig.table_header_temp);
                    /*
                     * Rebuild the event table with its new columns
                    */
                    database.execSQL("ALTER TABLE event RENAME TO " + MyConfig.table_event_temp);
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

                    database.execSQL("ALTER TABLE eld ADD log_ecm_data integer default 0");
                    break;

                case 10:
                    /*Add Starting 24h
                    *
                    */
                    database.execSQL("ALTER TABLE driver ADD starting24hTime integer default 0");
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
                    database.execSQL("ALTER TABLE event ADD offAcumUSA double default 0");

                    break;

                case 13:
                    // Add driver ruleset timestamp
                    database.execSQL("ALTER TABLE driver ADD ruleSetTimestamp long default 0");

                    // Shipment pickup and delivery details
                    database.execSQL("ALTER TABLE shipment ADD pickupTimestamp long default 0");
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
                    database.execSQL(scriptDVIR);

                    database.execSQL("ALTER TABLE vehicleProfile ADD tractorLicensePlate text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD tractorRegistration text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerVin text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate text default ''");
                    database.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration text default ''");

                    database.execSQL("ALTER TABLE driver ADD wifi int default 0");
                    break;
                case 15:
                    database.execSQL("ALTER TABLE event ADD rightOffDuty double default 0");
                    database.execSQL("ALTER TABLE driver ADD homeBaseAddress text not null default ''");
                    database.execSQL("ALTER TABLE driver ADD homeBaseLatitude double not null default 0");
                    database.execSQL("ALTER TABLE driver ADD homeBaseLongitude double not null default 0");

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

                    FillDTCFMITable(database);
                    break;

                case 18:
                    database.execSQL("ALTER TABLE transfer ADD motive integer not null default -1");
                    database.execSQL("ALTER TABLE transfer ADD timestamp integer not null default 0");
                    break;

                case 19:
                    database.execSQL("ALTER TABLE header ADD visualVehicleMile double not null default 0");
                    database.execSQL("ALTER TABLE header ADD offsetVehicleMile double not null default 0");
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
                    database.execSQL(Assets);

                    database.execSQL("ALTER TABLE driver ADD forceVehicleSelection integer not null default 0");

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
                        database.execSQL("ALTER TABLE header ADD hosEventId integer default 0");
                    }
                    break;

                case 28:
                    // Add app version to eld table
                    if (!isFieldExist(database, "eld", "version_app")) {
                        database.execSQL("ALTER TABLE eld ADD version_app integer default 167");
                        database.execSQL("ALTER TABLE eld ADD version_timestamp long default 0");
                    }
                    break;

                case 29:
                    // Add time stamp in table report
                    if (!isFieldExist(database, "dtcCodeReport", "timestamp")) {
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
                        database.execSQL("ALTER TABLE assets ADD ecmAddress text not null default ''");
                    }

                    if (!isFieldExist(database, "driver", "forceECMLinkConnection")) {
                        database.execSQL("ALTER TABLE driver ADD forceECMLinkConnection integer not null default 0");
                    }

                    if (!isFieldExist(database, "eld", "forceECMLinkConnection")) {
                        database.execSQL("ALTER TABLE eld ADD forceECMLinkConnection integer not null default 0");
                    }
                    break;
                   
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
                    database.execSQL("ALTER TABLE vehicleProfile ADD hosClientId integer not null default 0");
                }
                if (!isFieldExist(database, "vehicleProfile", "hosAssetId")) {
                    database.execSQL("ALTER TABLE vehicleProfile ADD hosAssetId integer not null default 0");
                }

                database.execSQL("DROP TABLE IF EXISTS hosClient");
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
                database.execSQL(scriptDriver3);
                database.execSQL("DROP TABLE IF EXISTS driver");
                database.execSQL("ALTER TABLE driverTempClient RENAME TO driver");


                // Add host asset id For all devices
                if (!isFieldExist(database, "header", "hosAssetId")) {
                    database.execSQL("ALTER TABLE header ADD hosAssetId integer  default 0");
                }
                break;

                case 35:
                    /*
                     * Add the last sequence id to the eld table
                     */
                    int lastSequence=GetLastEventSequenceId(Utils.GetMobileIdValue(),database);
                    if (!isFieldExist(database, "eld", "last_sequence_id")) {
                        String lastIDReset = "ALTER TABLE eld ADD last_sequence_id integer not null default " + lastSequence;
                        database.execSQL(lastIDReset);
                    }
                    break;

                case 36:
                    //Update table DVIR
                    if (!isFieldExist(database, "dvirReport", "hosAssetId")) {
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
                            database.execSQL("ALTER TABLE driver ADD takeDVIRPhotoEnabled integer not null default 1");
                        }

                        if (!isFieldExist(database, "driver", "dvirAccess")) {
                            database.execSQL("ALTER TABLE driver ADD dvirAccess integer not null default 1");
                        }

                        break;
            }
    }

}
