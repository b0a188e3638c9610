/*
 * Defines the local database schema as string constants. It holds CREATE TABLE statements for
 * driver, client, vehicle, asset, location, event header and event, violation, diagnostic-code,
 * device, transfer, schedule, notification, DVIR, accumulator and fuel tables, plus the table and
 * column names that other code uses to query them. Most statements are built by concatenating the
 * column constants, so one constant both names a column in queries and defines it in the schema.
 * The driverTemp, driverTempClient, hosClient, vehicleProfile, assets, Geolocation and
 * ecmLinkUpgrade statements spell their names inline instead. The class has no methods and no
 * state beyond these values, and it runs none of the statements itself.
 */
package dataAccess;

/**
 * Every field is a static String set from literals and other constants of this class, so each
 * final one is a compile-time constant that the compiler copies into every class reading it. After
 * a value changes, those classes must be recompiled as well, or they keep the old text. A static
 * field's initializer may name another field by its simple name only if that field is declared
 * above it, so each column constant has to stay above the CREATE statement that uses it.
 */
public class MyConfig
{
    /**
     * Builds driverTemp with a caller-supplied hosDriverId key and carrier name, id and address
     * columns stored per driver. Every column up to eldOperatingMode is NOT NULL with no default,
     * so an insert that leaves any of them out is rejected. adverseConditions has a default but no
     * NOT NULL, so it can still hold NULL if a NULL is written explicitly. The table name appears
     * only inside this string; no constant here holds it.
     */
    static final String CREATE_TEMP_DRIVER_TABLE     = "CREATE TABLE driverTemp (hosDriverId integer PRIMARY KEY, hosClientId integer not null, " +
                                                       "hosUserName text not null, hosPassword text not null, carrierName text not null, carrierId text not null, " +
                                                       "carrierAddress text not null, " + "firstName text not null, lastName text not null, " +
                                                       "ruleSet integer not null, ruleSetName text not null, timeZone text not null, active integer not null, " +
                                                       "personalUse integer not null, yardMove integer not null, exemption integer not null, startedLogin integer not null, " +
                                                       "licenseState text not null, licenseNumber text not null, logged integer not null, eldOperatingMode integer not null default 0, starting24hTime integer not null default 0, adverseConditions integer default 0" +
                                                       ")";

    /**
     * Must keep the same text as the table name written inline in the statement below, because
     * that statement does not read this constant. Renaming one without the other makes queries and
     * the created table disagree.
     */
    public static final String table_temp_driver_client        = "driverTempClient";
    /**
     * Uses the same columns, in the same order and with the same types and defaults, as the driver
     * table through reasonExemption. It lacks the last three driver columns (canadaEnabled,
     * takeDVIRPhotoEnabled and dvirAccess), so a copy between the two tables has to list its
     * columns instead of relying on column order. distanceUnitCode and fuelUnitCode default to 1
     * here, as they do in driver.
     */
    static final String CREATE_TEMP_DRIVER_TABLE_TO_CLIENT     = "CREATE TABLE driverTempClient (hosDriverId integer PRIMARY KEY, hosClientId integer not null, " +
                                                                 "hosUserName text not null, hosPassword text not null, " + "firstName text not null, lastName text not null, " +
                                                                 "ruleSet integer not null, ruleSetName text not null, timeZone text not null, active integer not null, " +
                                                                 "personalUse integer not null, yardMove integer not null, exemption integer not null, startedLogin integer not null, " +
                                                                 "licenseState text not null, licenseNumber text not null, logged integer not null, distanceUnitCode integer not null default 1, " +
                                                                 "fuelUnitCode integer not null default 1, eldOperatingMode integer not null default 0, starting24hTime integer not null default 0, adverseConditions integer default 0, ruleSetTimestamp long default 0, " +
                                                                 "wifi int default 0, homeBaseAddress text not null default '', homeBaseLatitude double not null default 0, homeBaseLongitude double not null default 0, homeBaseName text not null default '' ," +
                                                                 "allowExemptionSelection integer not null default 0 , jurisdictionCode integer not null default 0 , reasonExemption text not null default '' " +
                                                                 ")";

    /**
     * Apart from the hosClientId key, every column has a default, so a row can be inserted with
     * the key alone and all flags start at zero or an empty string. timeZone is an integer here
     * but text in the driver tables, so the same column name carries a different type depending on
     * the table. canadaEnabled and workOrderEnabled give their integer default as a quoted '0',
     * unlike the other columns.
     */
    static final String CREATE_HOS_CLIENT_TABLE      = "CREATE TABLE hosClient (hosClientId integer PRIMARY KEY, carrierName text not null default '', " +
                                                       "carrierId text not null default '', carrierAddress text not null default '', dtcCodes integer not null default 0 ," +
                                                       "ecmAutomatic integer not null default 0 ," +
                                                       "forceVehicleSelection integer not null default 0 ," +
                                                       "forceECMLinkConnection integer not null default 0 , " +
                                                       "timeZone integer not null default 0 , " +
                                                       "canadaEnabled integer not null default '0' ," +
                                                       "workOrderEnabled integer not null default '0' " + ")";

    /**
     * Declares no primary key, so nothing in the schema stops two rows from describing the same
     * tractor. tractorNumber, trailerNumber and tractorVin are NOT NULL without a default and must
     * be supplied on insert. Up to three trailers are kept: the unsuffixed columns for the first,
     * then the _2 and _3 groups, which default to empty strings and may be NULL. The mileage
     * fields are doubles that default to 0.
     */
    static final String CREATE_VEHICLE_PROFILE_TABLE = "CREATE TABLE vehicleProfile (tractorNumber text not null, " + "trailerNumber text not null, " +
                                                       "tractorLicensePlate text not null default '', " + "tractorRegistration text not null default '', " +
                                                       "trailerVin text not null default '', " + "trailerLicensePlate text not null default '', " +
                                                       "trailerRegistration text not null default '', " + "tractorVin text not null," +
                                                       "visualVehicleMile double default 0," + "offsetVehicleMile double default 0," +
                                                       "ecmVehicleMile double default 0," + "lastVehicleMilesValue double default 0," +
                                                       "lastVehicleMilesTimestamp long default 0" + ",trailerNumber_2 text default ''," + "trailerVin_2 text  default '',trailerLicensePlate_2 text default '',trailerRegistration_2 text default ''," +
                                                       "hosClientId integer not null default 0," + "hosAssetId integer not null default 0 " +
                                                       ",trailerNumber_3 text default '',trailerVin_3 text  default '',trailerLicensePlate_3 text default '',trailerRegistration_3 text default ''"+")";

    /**
     * Has to match the table name written inline in CREATE_VEHICLE_PROFILE_TABLE, since that
     * statement does not use this constant.
     */
    public static final String table_vehicleProfile    = "vehicleProfile";
    
    /**
     * Names the table created by CREATE_ASSETS_TABLE. That statement writes the name itself, so
     * the two strings must be changed together.
     */
    public static final String table_assets        = "assets";
    /**
     * assetId is the INTEGER PRIMARY KEY of assets. It is declared without AUTOINCREMENT, unlike
     * GeolocationId or violation's localViolationId.
     */
    public static final String column_AssetId      = "assetId";
    public static final String column_Number       = "number";
    public static final String column_VIN          = "vin";
    public static final String column_Plate        = "plate";
    public static final String column_RegistrationState = "registrationState";
    /**
     * Holds the same string as column_type further down, so both constants name the same "type"
     * column. Either can be used in a query against assets, header, hosTransfer or schedule.
     */
    public static final String column_Type              = "type";
    /**
     * Writes every column name inline rather than through the column constants above. Editing
     * column_Number, column_VIN or the others therefore changes queries but not the schema. Only
     * hosClientId, timestamp and ecmAddress are NOT NULL, and the latter two have defaults.
     * number, vin, plate and registrationState may be left NULL, because they have no default.
     */
    static final String        CREATE_ASSETS_TABLE       = "CREATE TABLE assets (assetId integer PRIMARY KEY, hosClientId integer not null, " + "number text, " + "vin text, " +
                                                           "plate text, " + "registrationState text, " + "type integer default 0, " + "timestamp integer not null default 0, " +
                                                           "ecmAddress text not null default '' )";
    
    /**
     * The capitalised column constants below are separate from column_latitude and
     * column_longitude, which are lower-case and used by header and ifta. Queries on Geolocation
     * should use these constants so the spelling matches the statement.
     */
    public static final String table_Geolocation    = "Geolocation";
    public static final String column_GeolocationId = "GeolocationId";
    public static final String column_Latitude      = "Latitude";
    public static final String column_Longitude     = "Longitude";
    public static final String column_GeographicalName = "GeographicalName";
    public static final String column_GenericTerm      = "GenericTerm";
    public static final String column_Province        = "Province";
    /**
     * GeolocationId is AUTOINCREMENT, so ids are assigned by the database and callers omit it on
     * insert. Latitude and Longitude are NOT NULL doubles, and GeographicalName and Province are
     * NOT NULL text with no default, so all four must be supplied. GenericTerm falls back to an
     * empty string.
     */
    static final String        CREATE_GEOLOCATION_TABLE = "CREATE TABLE Geolocation (GeolocationId integer PRIMARY KEY AUTOINCREMENT, " +
                                                          "Latitude double not null, Longitude double not null, GeographicalName text not null, " +
                                                          "GenericTerm text not null default '', Province text not null)";
    
    // Tabla Header de eventos
    static final String        table_header           = "header";
    /**
     * Declared without final, so unlike table_header it is not a compile-time constant. Readers
     * get its current value at run time, and code that can reach the field is able to reassign it.
     */
    static String              table_header_temp      = "table_header_temp";
    /**
     * Serves as the AUTOINCREMENT key of header and also as a plain integer column in event and
     * shipment. Rows in those tables relate to a header only by carrying the same value; no
     * FOREIGN KEY clause enforces the match.
     */
    public static final String column_hosHeaderId     = "hosHeaderId";
    public static final String column_mobileId        = "mobileId";
    /**
     * Holds the same string as column_hosClientId, declared in the driver block, so both constants
     * name the same column. CREATE_HEADER_TABLE uses this one, and CREATE_DRIVER_TABLE uses the
     * other.
     */
    public static final String column_HOSClientId     = "hosClientId";
    public static final String column_timestamp       = "timestamp";
    public static final String column_hosDriverId     = "hosDriverId";
    public static final String column_hosCoDriverId   = "hosCoDriverId";
    public static final String column_tractorNumber   = "tractorNumber";
    public static final String column_tractorPlate    = "tractorPlate";
    public static final String column_trailerNumber   = "trailerNumber";
    public static final String column_trailerPlate    = "trailerPlate";
    public static final String column_tractorVin      = "tractorVin";
    public static final String column_city            = "city";
    public static final String column_state           = "state";
    /**
     * In header, latitude and longitude are text NOT NULL with no default, so every header insert
     * must provide both. In ifta the same names are doubles that default to 0, so code reading
     * them has to know which table it is reading.
     */
    public static final String column_latitude        = "latitude";
    public static final String column_longitude       = "longitude";
    /**
     * Declared as a double that defaults to 0 in both header and ifta. visualVehicleMile and
     * offsetVehicleMile use the same type and default in header and in vehicleProfile.
     */
    public static final String column_vehicleMiles    = "vehicleMiles";
    public static final String column_type            = "type";
    public static final String column_visualVehicleMile = "visualVehicleMile";
    public static final String column_offsetVehicleMile = "offsetVehicleMile";
    /**
     * Names the second trailer's columns in header as trailer2Number and trailer2Plate.
     * vehicleProfile uses the different spelling trailerNumber_2, held by column_trailerNumber2,
     * so the two tables cannot be matched by column name alone.
     */
    public static final String column_trailer2Number    = "trailer2Number";
    public static final String column_trailer2Plate     = "trailer2Plate";
    /**
     * Added to header as an integer that defaults to 0, so headers inserted without it read 0
     * rather than NULL.
     */
    public static final String column_hosEventId        = "hosEventId";
    public static final String column_hosAssetId        = "hosAssetId";
//<editor-fold defaultstate="collapsed" desc="static final String CREATE_HEADER_TABLE">
    static final String CREATE_HEADER_TABLE = "CREATE TABLE header (" + column_hosHeaderId + " integer PRIMARY KEY AUTOINCREMENT, " +
                                              column_mobileId + " text not null, " + column_HOSClientId + " integer, " + column_timestamp + " integer, " +
                                              column_hosDriverId + " integer, " + column_hosCoDriverId + " integer, " + column_tractorNumber + " text, " +
                                              column_tractorPlate + " text default '', " + column_trailerNumber + " text, " + column_trailerPlate + " text default '', " +
                                              column_tractorVin + " text, " + column_city + " text, " + column_state + " text, " + column_latitude + " text not null, " +
                                              column_longitude + " text not null, " +
                                              column_vehicleMiles + " double default 0, "
                                              + column_type + " integer, " + column_visualVehicleMile + " double default 0, " +
                                              column_offsetVehicleMile + " double default 0, " +
                                              column_trailer2Number + " text default '', " +
                                              column_trailer2Plate + " text default '', " +
                                              column_hosEventId + " integer default 0 ," +
                                              column_hosAssetId + " integer default 0 " + ")";
//</editor-fold>
    
    // Tabla Event de Eventos
    static final String  table_event                   = "event";
    /**
     * Like table_header_temp, this is not final. It is read at run time instead of being copied
     * into other classes, and its value can be reassigned.
     */
    static String        table_event_temp              = "table_event_temp";
    /**
     * The columns from here to additionalData make up the event table together with hosHeaderId.
     * Several of them, such as exemption, adverseConditions, offDutyTimeDeferred and
     * jurisdictionCode, also appear in driver or driverAcum, so changing one of these strings
     * renames the column in every table built from it.
     */
    public static final String column_oldDriverStatus   = "oldDriverStatus";
    public static final String column_newDriverStatus   = "newDriverStatus";
    public static final String column_verifiedTime      = "verifiedTime";
    public static final String column_clientData0       = "clientData0";
    public static final String column_clientData1       = "clientData1";
    public static final String column_eventSequenceId   = "eventSequenceId";
    public static final String column_eventStatus       = "eventStatus";
    public static final String column_eventOrigin       = "eventOrigin";
    public static final String column_eventType         = "eventType";
    public static final String column_eventCode         = "eventCode";
    /**
     * elapsedEngineHours is a double NOT NULL with default 0, so an explicit NULL is rejected but
     * leaving the column out stores 0.
     */
    public static final String column_elapsedEngineHours = "elapsedEngineHours";
    public static final String column_distanceLastCoordinates = "distanceLastCoordinates";
    public static final String column_driverLocationDesc      = "driverLocationDesc";
    public static final String column_drivenMiles             = "drivenMiles";
    /**
     * onAcum, dAcum, offAcum and the onDuty, offDuty and driving pairs are integers that default
     * to 0. offAcumUSA and rightOffDuty, by contrast, are doubles, so a value read from one group
     * should not be assumed to have the other's type.
     */
    public static final String column_onAcum                  = "onAcum";
    public static final String column_dAcum                   = "dAcum" ;
    public static final String column_resetType               = "resetType";
    public static final String column_offAcum                  = "offAcum";
    public static final String column_durationTime            = "durationTime";
    public static final String column_onDuty                  = "onDuty";
    public static final String column_onDuty24H               = "onDuty24H";
    public static final String column_offDuty                 = "offDuty";
    public static final String column_offDuty24H              = "offDuty24H";
    public static final String column_driving                 = "driving";
    public static final String column_driving24H              = "driving24H";
    public static final String column_diagnosticIndicator     = "diagnosticIndicator";
    public static final String column_malFunctionIndicator    = "malFunctionIndicator";
    public static final String column_diagnosticMalFunctionCode = "diagnosticMalFunctionCode";
    public static final String column_dataCheckValue          = "dataCheckValue";
    /**
     * exemption is NOT NULL with default 0 in event. In driver and driverTempClient it is NOT NULL
     * without a default, so driver inserts must set it explicitly.
     */
    public static final String column_exemption               = "exemption";
    public static final String column_remark                  = "remark";
    public static final String column_editedTime              = "editedTime";
    public static final String column_adverse_conditions      = "adverseConditions";
    public static final String column_offAcumUSA              = "offAcumUSA";
    public static final String column_rightOffDuty            = "rightOffDuty";
    /**
     * Used by both event and driverAcum, in each case as a NOT NULL integer that defaults to 0.
     */
    public static final String column_offDutyTimeDeferred     = "offDutyTimeDeferred";
    public static final String column_hosRuleSetId            = "hosRuleSetId";
    public static final String column_jurisdictionCode        = "jurisdictionCode";
    public static final String column_hosEventReferenceId     = "hosEventReferenceId";
    /**
     * additionalData is text NOT NULL with an empty-string default, so events inserted without it
     * read as empty strings, never NULL.
     */
    public static final String column_additionalData          = "additionalData";

    /**
     * Declares no primary key, so event rows are told apart only by their values. Each row points
     * at its header through hosHeaderId, which may be NULL because it has no NOT NULL or default.
     * Most numeric columns default to 0. The last five columns are NOT NULL with defaults, so an
     * explicit NULL there fails while omitting them succeeds.
     */
    static final String CREATE_EVENT_TABLE     = "CREATE TABLE event (" + column_hosHeaderId + " integer, " + column_oldDriverStatus + " text, " +
                                                 column_newDriverStatus + " text, " + column_verifiedTime + " integer default 0, " +
                                                 column_clientData0 + " integer default 0, " + column_clientData1 + " integer default 0, " +
                                                 column_eventSequenceId + " integer, " + column_eventStatus + " integer, " +
                                                 column_eventOrigin + " integer, " + column_eventType + " integer, " + column_eventCode + " integer, " +
                                                 column_elapsedEngineHours + " double not null default 0, " +
                                                 column_distanceLastCoordinates + " real, " + column_driverLocationDesc + " text, " +
                                                 column_drivenMiles + " double default 0, " + column_onAcum + " integer default 0, " +
                                                 column_dAcum + " integer default 0, " + column_resetType + " integer default 0, " + column_offAcum + " integer default 0, " +
                                                 column_durationTime + " integer default 0, " + column_onDuty + " integer default 0, " +
                                                 column_onDuty24H + " integer default 0, " + column_offDuty + " integer default 0, " +
                                                 column_offDuty24H + " integer default 0, " + column_driving + " integer default 0, " +
                                                 column_driving24H + " integer default 0, " + column_diagnosticIndicator + " integer default 0, " +
                                                 column_malFunctionIndicator + " integer default 0, " + column_diagnosticMalFunctionCode + " text, " +
                                                 column_dataCheckValue + " text default 00, " + column_exemption + " integer not null default 0, " +
                                                 column_remark + " text, " + column_editedTime + " integer default 0, " + column_adverse_conditions + " integer default 0, " +
                                                 column_offAcumUSA + " double default 0, " + column_rightOffDuty + " double default 0, " +
                                                 column_offDutyTimeDeferred + " integer not null default 0, " + column_hosRuleSetId + " integer not null default 0, " +
                                                 column_jurisdictionCode + " integer not null default 0, " + column_hosEventReferenceId + " integer not null default 0, " +
                                                 column_additionalData + " text not null default '' " + ")";
    
    // Tabla de violaciones
    public static final String table_violation = "violation";
    /**
     * localViolationId is the AUTOINCREMENT key of violation. Callers omit it on insert and read
     * it back from the database.
     */
    public static final String column_localViolationId = "localViolationId";
    public static final String column_violationTimestamp ="violationTimestamp";
    public static final String column_violationCode    = "violationCode";
    /**
     * Holds the same text as table_violation, so the violation table has a text column of the same
     * name. A query needs to keep the table name and the column name apart where that could be
     * ambiguous.
     */
    public static final String column_violation        = "violation";
    public static final String column_hosViolationId   = "hosViolationId";
    /**
     * Every column except the key and hosViolationId is NOT NULL without a default. An insert must
     * therefore give hosDriverId, both timestamp and violationTimestamp, violationCode and the
     * violation text. hosViolationId falls back to 0 when left out.
     */
    static final String        CREATE_VIOLATION_TABLE  = "CREATE TABLE " + table_violation + " (" + column_localViolationId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                         column_hosDriverId + " integer not null, " + column_timestamp + " integer not null," + column_violationTimestamp +" integer not null, " +
                                                         column_violationCode + " integer not null, " + column_violation + " text not null, " +
                                                         column_hosViolationId + " integer not null default 0" + ")";
    
    /**
     * Must match the table name written inline in CREATE_ECM_LINK_UPGRADE_TABLE. The column
     * constants below are likewise repeated there as literals rather than referenced.
     */
    public static final String table_ecm_link_upgrade          = "ecmLinkUpgrade";
    public static final String column_checkTimestamp           = "checkTimestamp";
    public static final String column_numberTries             = "numberTries";
    public static final String column_upgradeAvailable         = "upgradeAvailable";
    /**
     * Has no key, and every column defaults to 0. A row can be created without naming any value,
     * and nothing in the schema limits the table to a single row.
     */
    static final String        CREATE_ECM_LINK_UPGRADE_TABLE   = "CREATE TABLE ecmLinkUpgrade (" + "checkTimestamp integer default 0," + "numberTries integer default 0," +
                                                                 "upgradeAvailable integer default 0" + ")";
    
    static final String  table_shipment                   = "shipment";
    /**
     * Together with hosHeaderId, these constants make up the shipment table. Note the spelling of
     * column_comodity and the mixed case of startTimeStamp and endTimeStamp; queries must use
     * these strings exactly as they are written.
     */
    public static final String column_originalTimestamp   = "originalTimestamp";
    public static final String column_startTimeStamp      = "startTimeStamp";
    public static final String column_endTimeStamp        = "endTimeStamp";
    public static final String column_shipperName         = "shipperName";
    public static final String column_shipmentNumber      = "shipmentNumber";
    public static final String column_comodity            = "comodity";
    public static final String column_action              = "action";
    public static final String column_lastModified        = "lastModified";
    /**
     * pickupTimestamp and deliveryTimestamp default to 0, while their bay, parking and notes
     * columns are NOT NULL text with no default and must always be given.
     */
    public static final String column_pickup_timestamp    = "pickupTimestamp";
    public static final String column_pickup_bay_assignment       = "pickupBayAssignment";
    public static final String column_pickup_recommended_parking  = "pickupRecommendedParking";
    public static final String column_pickup_notes                = "pickupNotes";
    public static final String column_delivery_timestamp          = "deliveryTimestamp";
    public static final String column_delivery_bay_assignment     = "deliveryBayAssignment";
    public static final String column_delivery_recommended_parking = "deliveryRecommendedParking";
    public static final String column_delivery_notes              = "deliveryNotes";
    public static final String column_description                 = "description";

    /**
     * Fourteen columns are NOT NULL without a default: the three timestamps, shipperName,
     * shipmentNumber, comodity, action, the three pickup and three delivery text fields, and
     * description. An insert missing any of them fails. Only hosHeaderId may be NULL, and only
     * lastModified and the two stop timestamps fall back to 0.
     */
    static final String CREATE_SHIPMENT_TABLE = "CREATE TABLE " + table_shipment + " (" + column_hosHeaderId + " integer, " + column_originalTimestamp + " integer not null, " +
                                                column_startTimeStamp + " integer not null," + column_endTimeStamp + " integer not null,"+ column_shipperName + " text not null,"
                                                + column_shipmentNumber + " text not null," + column_comodity + " text not null," + column_action + " integer not null, " +
                                                column_lastModified + " long not null default 0, " + column_pickup_timestamp + " long not null default 0, " + column_pickup_bay_assignment + " text not null, " +
                                                column_pickup_recommended_parking + " text not null, " + column_pickup_notes + " text not null, " + column_delivery_timestamp + " long not null default 0, " +
                                                column_delivery_bay_assignment + " text not null, " + column_delivery_recommended_parking + " text not null, " + column_delivery_notes + " text not null, " +
                                                column_description + " text not null)";

    /**
     * driverId is the AUTOINCREMENT key of coDriver and driverCMV. It is separate from
     * hosDriverId, which both tables also store as an ordinary NOT NULL column.
     */
    public static final String column_driverId = "driverId";

    //TABLA DE FMI
    public static final String column_dtcFMIId    = "dtcFMIId";
    /**
     * dtcFMIId is this table's integer key and is also copied into dtcCodeReport together with its
     * description.
     */
    public static final String table_dtc_fmi      = "dtcFMI";
    public static final String column_dtcFMIDesc  = "dtcFMIDesc";
    /**
     * The key is declared without AUTOINCREMENT, and dtcFMIDesc defaults to an empty string, so a
     * code can be stored before its description is known.
     */
    static final String CREATE_DTC_FMI_TABLE = "CREATE TABLE " + table_dtc_fmi + " (" +
                                                column_dtcFMIId + " INTEGER PRIMARY KEY," +
                                                column_dtcFMIDesc + " text not null default ''" +
                                                ")";

        //TABLA DE DtcCode
    public static final String table_dtcCodes     = "dtcCode";
    /**
     * Carries dtcCodeReport's link to dtcReport by sharing the name of that table's key; no
     * FOREIGN KEY clause enforces the match.
     */
    public static final String column_dtcReportId = "dtcReportId";
    public static final String table_dtcCodeReport   = "dtcCodeReport";
    /**
     * Holds the same string as table_dtcCodes, so a column and a table both carry the name
     * dtcCode.
     */
    public static final String column_dtcCode        = "dtcCode";
    public static final String column_dtcCodeName    = "dtcCodeName";
    public static final String column_dtcCount       = "dtcCount";
    /**
     * dtcReportId is NOT NULL with no default, so every report line must name its report. dtcFMIId
     * defaults to -1 rather than 0, so a line written without an FMI id reads -1. The other
     * columns default to empty strings or 0, and no key is declared, so duplicate lines are
     * allowed.
     */
    static final String CREATE_DTC_CODE_REPORT_TABLE = "CREATE TABLE " + table_dtcCodeReport + " (" +
                                                        column_dtcReportId + " integer not null," +
                                                        column_dtcCode + " text not null default ''," +
                                                        column_dtcCodeName + " text not null default ''," +
                                                        column_dtcFMIId + " integer not null default -1," +
                                                        column_dtcFMIDesc + " text not null default ''," +
                                                        column_dtcCount + " integer not null default 0," +
                                                        column_timestamp + " long not null default 0" + ")";

    public static final String table_dtcReport      = "dtcReport";
    public static final String column_busType       = "busType";
    /**
     * dtcReportId is assigned by AUTOINCREMENT. Every other column has a default, so a report row
     * can be created first and its id then used for the dtcCodeReport lines.
     */
    static final String CREATE_DTC_REPORT_TABLE = "CREATE TABLE " + table_dtcReport + " (" +
                                                  column_dtcReportId + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                  column_timestamp + " integer not null default 0," +
                                                  column_HOSClientId + " integer not null default 0," +
                                                  column_hosDriverId + " integer not null default 0," +
                                                  column_hosCoDriverId + " integer not null default 0," +
                                                  column_tractorNumber + " text not null default ''," +
                                                  column_tractorVin + " text not null default ''," +
                                                  column_busType + " integer not null default 0" + ")";

    /**
     * Must match the name hard-coded in CREATE_HOS_CLIENT_TABLE, which does not read this
     * constant.
     */
    public static final String table_hosClient = "hosClient";

    //<editor-fold defaultstate="collapsed" desc=" ELD Devices Table ">
    public static final String table_eld                        = "eld";
    /**
     * These column constants are package-private, so only classes in dataAccess can name them.
     * column_forceECMLinkConnection is the one exception: it is public and also names a hosClient
     * column.
     */
    static final String        column_operatingMode             = "operatingMode";
    static final String        column_configured                = "configured";
    static final String        column_language                  = "language";
    static final String        column_odometer_delta            = "odometer_delta";
    static final String        column_device_address            = "device_address";
    static final String        column_automatic_location        = "automatic_location";
    static final String        column_device_name               = "device_name";
    static final String        column_version_app               = "version_app";
    static final String        column_version_timestamp         = "version_timestamp";
    public static final String column_forceECMLinkConnection    = "forceECMLinkConnection";
    static final String        column_log_ecm_data              = "log_ecm_data";
    static final String        column_last_sequenceId           = "last_sequence_id";
    /**
     * operatingMode is the only NOT NULL column without a default, so each eld insert must set it.
     * No key is declared. mobileId comes from the header constants, and odometer_delta is stored
     * as text rather than as a number.
     */
    static final String        CREATE_ELD_TABLE                 = "CREATE TABLE " + table_eld + " (" + column_operatingMode + " integer not null, " + column_configured +
                                                                  " integer default 0, " + column_language + " text, " + column_mobileId + " text, " + column_odometer_delta +
                                                                  " text, " + column_device_address + " text, " + column_log_ecm_data + " integer default 0, " +
                                                                  column_automatic_location + " integer default 0, " + column_device_name + " text, " + column_version_app +
                                                                  " integer default 0, " + column_version_timestamp + " long default 0, " + column_forceECMLinkConnection + " integer not null default 0, " +
                                                                  column_last_sequenceId + " integer not null default 0)";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" HOS Transfer Table ">
    static final String table_hosTransfer       = "hosTransfer";
    /**
     * The stored column name is the string "hostTransferId", which is spelled differently from
     * this constant's name. Queries should use the constant rather than retype the name.
     */
    public static final String column_hosTransferId = "hostTransferId";
    public static final String column_jsonData      = "jsonData";
    public static final String column_status        = "status";
    /**
     * The key is INTEGER PRIMARY KEY without AUTOINCREMENT. Every other column is NOT NULL with a
     * default of 0 or an empty string.
     */
    static final String CREATE_HOS_TRANSFER_TABLE = "CREATE TABLE " + table_hosTransfer + " (" + column_hosTransferId + " integer PRIMARY KEY, " +
                                                    column_hosDriverId + " integer not null default 0, " + column_type + " integer not null default 0, " +
                                                    column_jsonData + " text not null default '', " + column_status + " integer not null default 0 " + ")";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Schedule Table ">
    static final String table_schedule          = "schedule";
    /**
     * column_id is used only as the schedule key. Other tables name their keys after the table, as
     * transferId or iftaId do.
     */
    public static final String column_id            = "id";
    public static final String column_body          = "body";
    public static final String column_occurrenceTime = "occurrenceTime";
    public static final String column_subject       = "subject";

    /**
     * id is AUTOINCREMENT. type, hosDriverId, occurrenceTime, timestamp, subject and body are all
     * NOT NULL without defaults, so each must be supplied on insert.
     */
    static final String CREATE_SCHEDULE_TABLE = "CREATE TABLE " + table_schedule + " (" + column_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                column_type + " INTEGER not null, " + column_hosDriverId + " integer not null, " +
                                                column_occurrenceTime + " integer not null," + column_timestamp + " integer not null, " + column_subject +
                                                " text not null, " + column_body + " text not null)";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Transfer Table ">
    static final String table_transfer              = "transfer";
    public static final String column_transferId    = "transferId";
    public static final String column_data          = "data";
    public static final String column_motive        = "motive";
    /**
     * The constant's name ends in _transfer, but the column it names is just "task". It is an
     * integer that defaults to 0.
     */
    public static final String column_task_transfer = "task";
    /**
     * transferId is AUTOINCREMENT. data is the only NOT NULL column without a default; hosDriverId
     * and mobileId may be NULL. motive defaults to -1 rather than 0, so a row saved without a
     * motive can be told apart from one saved with motive 0.
     */
    static final String CREATE_TRANSFER_TABLE = "CREATE TABLE " + table_transfer + " (" + column_transferId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                column_hosDriverId + " integer," + column_mobileId + " text," + column_data + " text not null," +
                                                column_motive + " integer not null default -1," + column_timestamp + " integer not null default 0," +
                                                column_task_transfer + " integer not null default 0)";
    //</editor-fold>

    static final String TRANSFER_TO_NEW_DRIVER = "INSERT INTO driverTemp " + "(hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode) " +
                                                 "select hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode " +
                                                 "from driver";

    public static final String table_notification = "notification";

    /**
     * Has no key and repeats four of the schedule columns, all NOT NULL without defaults.
     * Identical notifications for the same driver and time can exist side by side.
     */
    static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + table_notification + " (" + column_hosDriverId + " integer not null, " +
                                                    column_occurrenceTime + " integer not null, " + column_subject + " text not null, " + column_body +
                                                    " text not null)";

    public static final String table_dvirReport = "dvirReport";

    /**
     * These DVIR column constants are package-private. Their values are mostly capitalised
     * (DVIRReportId, PDFFileName, FileStatus, WifiOnly), which sets them apart from the lower-case
     * names used in the other tables.
     */
    static final String column_DVIRReportId      = "DVIRReportId";
    static final String column_PDFFileName       = "PDFFileName";
    static final String column_Condition         = "Condition";
    static final String column_AppVersion        = "AppVersion";
    static final String column_fileStatus        = "FileStatus";
    /**
     * The string is "WifiOnly", a different column from the "wifi" column that column_wifi names
     * in driver and driverTempClient.
     */
    static final String column_wifi_only         = "WifiOnly";
    static final String column_PDFFileNameFull   = "PDFFileNameFull";
    static final String column_hosClientTimeZoneId = "hosClientTimeZoneId";
    static final String column_DefectiveItems    = "DefectiveItems";

    public static final String table_co_driver = "coDriver";

    public static final String table_driver       = "driver";

    /**
     * Holds the same string as column_HOSClientId, so both constants name one column.
     * CREATE_DRIVER_TABLE and CREATE_IFTA_TABLE use this spelling.
     */
    public static final String column_hosClientId      = "hosClientId";
    public static final String column_hosUserName      = "hosUserName";
    public static final String column_hosPassword      = "hosPassword";
    public static final String column_firstName        = "firstName";
    public static final String column_lastName         = "lastName";
    public static final String column_startedLogin     = "startedLogin";
    public static final String column_licenseState     = "licenseState";
    public static final String column_licenseNumber    = "licenseNumber";
    /**
     * timeZone is text in driver and the temp driver tables, but an integer in hosClient.
     */
    public static final String column_timeZone         = "timeZone";
    public static final String column_ruleSet          = "ruleSet";
    public static final String column_ruleSetName      = "ruleSetName";
    public static final String column_active           = "active";
    public static final String column_personalUse      = "personalUse";
    public static final String column_yardMove         = "yardMove";
    public static final String column_logged           = "logged";
    /**
     * distanceUnitCode and fuelUnitCode default to 1, unlike the 0 defaults used by most other
     * columns, so a driver inserted without them reads 1.
     */
    public static final String column_distance_unit_code = "distanceUnitCode";
    public static final String column_fuel_unit_code     = "fuelUnitCode";
    public static final String column_eldOperatingMode   = "eldOperatingMode";
    public static final String column_starting_24h_time  = "starting24hTime";
    /**
     * ruleSetTimestamp is declared as "long" and wifi as "int", while neighbouring columns use
     * "integer". The CREATE strings are run with these type names exactly as written.
     */
    public static final String column_rule_set_timestamp = "ruleSetTimestamp";
    public static final String column_lastDrivingTime    = "lastDrivingTime";
    public static final String column_wifi           = "wifi";

    public static final String column_home_base_address     = "homeBaseAddress";
    public static final String column_home_base_latitude    = "homeBaseLatitude";
    public static final String column_home_base_longitude   = "homeBaseLongitude";
    public static final String column_home_base_name        = "homeBaseName";
    public static final String column_allowExemptionSelection = "allowExemptionSelection";
    public static final String column_reasonExemption = "reasonExemption";
    public static final String column_canadaEnabled = "canadaEnabled";
    /**
     * dvirAccess and takeDVIRPhotoEnabled default to 1 in driver. A driver row inserted without
     * them therefore has both turned on.
     */
    public static final String column_dvirAccess = "dvirAccess";
    public static final String column_takeDVIRPhotoEnabled = "takeDVIRPhotoEnabled";

    /**
     * ecmAddress is a column of assets, where the statement writes it inline. This constant and
     * that literal must stay the same.
     */
    public static final String column_ecmAddress     = "ecmAddress";
    public static final String column_dtcCodes       = "dtcCodes";
    public static final String column_ecmAutomatic   = "ecmAutomatic";
    public static final String column_forceVehicleSelection = "forceVehicleSelection";
    public static final String column_carrierName    = "carrierName";
    public static final String column_carrierId      = "carrierId";
    public static final String column_carrierAddress = "carrierAddress";
    public static final String column_workOrderEnabled = "workOrderEnabled";

    /**
     * These vehicleProfile column names are also written inline in CREATE_VEHICLE_PROFILE_TABLE.
     * Renaming a constant here changes queries but not the created table.
     */
    public static final String column_tractorLicensePlate       = "tractorLicensePlate";
    public static final String column_tractorRegistration       = "tractorRegistration";
    public static final String column_trailerVin                = "trailerVin";
    public static final String column_trailerLicensePlate       = "trailerLicensePlate";
    public static final String column_trailerRegistration       = "trailerRegistration";
    public static final String column_lastVehicleMilesValue     = "lastVehicleMilesValue";
    public static final String column_lastVehicleMilesTimestamp = "lastVehicleMilesTimestamp";
    public static final String column_ecmVehicleMile            = "ecmVehicleMile";
    
    /**
     * The _2 and _3 groups hold the second and third trailers of vehicleProfile. Their values must
     * match the literals written in that table's statement.
     */
    public static final String column_trailerNumber2            = "trailerNumber_2";
    public static final String column_trailerVin2               = "trailerVin_2";
    public static final String column_trailerLicensePlate2      = "trailerLicensePlate_2";
    public static final String column_trailerRegistration2      = "trailerRegistration_2";
    
    public static final String column_trailerNumber3            = "trailerNumber_3";
    public static final String column_trailerVin3               = "trailerVin_3";
    public static final String column_trailerLicensePlate3      = "trailerLicensePlate_3";
    public static final String column_trailerRegistration3      = "trailerRegistration_3";

    /**
     * DVIRReportId is AUTOINCREMENT, and every other column is NOT NULL with a default of 0 or an
     * empty string, so a partial insert still succeeds. The driver's first and last names are
     * stored on the report itself.
     */
    static final String CREATE_DVIR_REPORT_TABLE = "CREATE TABLE " + table_dvirReport + "(" +
                                                   column_DVIRReportId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                   column_hosDriverId + " integer not null default 0," +
                                                   column_timestamp + " integer not null default 0," +
                                                   column_PDFFileName + " text not null default ''," +
                                                   column_tractorNumber + " text not null default ''," +
                                                   column_trailerNumber + " text not null default ''," +
                                                   column_Condition     + " integer not null default 0," +
                                                   column_remark        + " text not null default ''," +
                                                   column_AppVersion    + " text not null default ''," +
                                                   column_fileStatus    + " integer not null default 0," +
                                                   column_wifi_only     + " integer not null default 0," +
                                                   column_PDFFileNameFull + " text not null default ''," +
                                                   column_hosAssetId    + " integer not null default 0," +
                                                   column_HOSClientId   + " integer not null default 0," +
                                                   column_hosClientTimeZoneId + " integer not null default 0," +
                                                   column_firstName     + " text not null default ''," +
                                                   column_lastName      + " text not null default ''," +
                                                   column_DefectiveItems +" text not null default '')";
    
    /**
     * driverId is AUTOINCREMENT, and hosDriverId is NOT NULL but not unique, so the same co-driver
     * can be stored in more than one row.
     */
    static final String CREATE_CO_DRIVER_TABLE = "CREATE TABLE " + table_co_driver + " (" + column_driverId + " integer PRIMARY KEY AUTOINCREMENT, " +
                                                 column_hosDriverId + " integer not null, " + column_hosUserName + " text not null, " + column_firstName +
                                                 " text not null, " + column_lastName + " text not null )";

    /**
     * hosDriverId is the caller-supplied key, so each driver has at most one row. The sixteen
     * columns from hosClientId through logged are NOT NULL without defaults and must be given on
     * insert. All columns after logged have defaults.
     */
    static final String CREATE_DRIVER_TABLE = "CREATE TABLE " + table_driver + " (" + column_hosDriverId + " integer PRIMARY KEY, " +
                                              column_hosClientId + " integer not null, " + column_hosUserName + " text not null, " +
                                              column_hosPassword + " text not null, " + column_firstName + " text not null, " + column_lastName +
                                              " text not null, " + column_ruleSet + " integer not null, " + column_ruleSetName + " text not null, " +
                                              column_timeZone + " text not null, " + column_active + " integer not null, " + column_personalUse +
                                              " integer not null, " + column_yardMove + " integer not null, " + column_exemption + " integer not null, " +
                                              column_startedLogin + " integer not null, " + column_licenseState + " text not null, " + column_licenseNumber +
                                              " text not null, " + column_logged + " integer not null, " + column_distance_unit_code +
                                              " integer not null default 1, " + column_fuel_unit_code + " integer not null default 1, " + column_eldOperatingMode +
                                              " integer not null default 0, " + column_starting_24h_time + " integer not null default 0, " + column_adverse_conditions +
                                              " integer default 0, " + column_rule_set_timestamp + " long default 0, " + column_wifi + " int default 0, " + column_home_base_address +
                                              " text not null default '', " + column_home_base_latitude + " double not null default 0, " + column_home_base_longitude +
                                              " double not null default 0, " + column_home_base_name + " text not null default '' ," + column_allowExemptionSelection + 
                                              " integer not null default 0 , " + column_jurisdictionCode + " integer not null default 0 , " +
                                              column_reasonExemption + " text not null default '' , " +
                                              column_canadaEnabled + " integer not null default 0 ," +
                                              column_takeDVIRPhotoEnabled + " integer not null default 1 ," +
                                              column_dvirAccess + " integer not null default 1 " +
                                              ")";

    public static final String table_driver_cmv = "driverCMV";

    /**
     * Like coDriver, it keys rows by an AUTOINCREMENT driverId and allows hosDriverId to repeat.
     * lastDrivingTime is declared "long" and starts at 0.
     */
    static final String CREATE_DRIVER_CMV_TABLE = "CREATE TABLE " + table_driver_cmv + " (" + column_driverId + " integer PRIMARY KEY AUTOINCREMENT, " +
                                                  column_hosDriverId + " integer not null, " + column_firstName + " text not null, " + column_lastName +
                                                  " text not null, " + column_lastDrivingTime + "  long not null default 0 )";

    /**
     * The shift and cycle accumulators are stored as real values, while the matching vio flags and
     * start timestamps are integers. Code reading them should use a floating-point getter for the
     * accumulators.
     */
    public static final String column_drvShiftAcum         = "drvShiftAcum";
    public static final String column_onShiftAcum          = "onShiftAcum";
    public static final String column_onCycleAcum          = "onCycleAcum";
    
    public static final String column_shiftStartTimestamp = "shiftStartTimestamp";
    public static final String column_cycleStartTimestamp = "cycleStartTimestamp";
    public static final String column_vioDrvShift         = "vioDrvShift";
    public static final String column_vioOnShift          = "vioOnShift";
    public static final String column_vioOnCycle          = "vioOnCycle";
    public static final String column_sb8H                = "sb8H";
    public static final String column_sbSplitDuration     = "sbSplitDuration";
    public static final String column_sbSplitTimestamp    = "sbSplitTimestamp";
    public static final String column_offSplit            = "offSplit";
    public static final String column_offSplitTimestamp   = "offSplitTimestamp";
    public static final String column_vioBreak            = "vioBreak";
    public static final String column_lastBreakTimestamp  = "lastBreakTimestamp";
    public static final String column_deferralDay         = "deferralDay";
    public static final String column_deferralTimestamp   = "deferralTimestamp";
    /**
     * The daily accumulators drvDailyAcum through off8HDailyAcum are real values that default to
     * 0. sb10HDaily and off10HDaily, which sit among them, are integers.
     */
    public static final String column_drvDailyAcum        = "drvDailyAcum";
    public static final String column_onDailyAcum         = "onDailyAcum";
    public static final String column_offDailyAcum        = "offDailyAcum";
    public static final String column_sbDailyAcum         = "sbDailyAcum";
    public static final String column_sb10HDaily          = "sb10HDaily";
    public static final String column_off8HDailyAcum      = "off8HDailyAcum";
    public static final String column_off10HDaily         = "off10HDaily";
    /**
     * off24HTimestamp is declared integer in driverAcum, but off24HTimestamp2 and off24HTimestamp3
     * are declared long, even though all three have default 0.
     */
    public static final String column_off24HTimestamp     = "off24HTimestamp";
    public static final String column_off24HTimestamp2    = "off24HTimestamp2";
    public static final String column_off24HTimestamp3    = "off24HTimestamp3";
    public static final String column_dayStartTimestamp   = "dayStartTimestamp";
    public static final String column_vioDrvDaily         = "vioDrvDaily";
    public static final String column_vioOnDaily          = "vioOnDaily";
    public static final String column_vioShift            = "vioShift";
    public static final String column_vio24HCycle2        = "vio24HCycle2";
    /**
     * CREATE_DRIVER_ACUM_TABLE writes "vio72Off" as a literal instead of using this constant, so
     * the two strings must stay identical.
     */
    public static final String column_vio72Off            = "vio72Off";
    public static final String column_vio24Off            = "vio24Off";
    public static final String column_sb8HDaily           = "sb8HDaily";
    public static final String column_long_haul_timestamp = "longHaulTimestamp";
    public static final String column_vioHomeBase         = "vioHomeBase";
    /**
     * off2HDailyAcum and puDailyAcum are doubles and pu24HTimestamp is a long, all defaulting to
     * 0, like the columns added after them.
     */
    public static final String column_off2HDailyAcum      = "off2HDailyAcum";
    public static final String column_puDailyAcum         = "puDailyAcum";
    public static final String column_pu24HTimestamp      = "pu24HTimestamp";
    
    public static final String table_driverAcum = "driverAcum";

    /**
     * hosDriverId is the primary key, so driverAcum keeps exactly one row per driver, and updating
     * that driver's totals means replacing or updating that row. Every column is NOT NULL with
     * default 0, so a row created with just the driver id starts with all totals and flags
     * cleared.
     */
    static final String CREATE_DRIVER_ACUM_TABLE = "CREATE TABLE " + table_driverAcum + " (" + column_hosDriverId +
                                                   " integer PRIMARY KEY, " + column_drvShiftAcum + " real not null default 0, " +
                                                   column_onShiftAcum + " real not null default 0, " + column_onCycleAcum + " real not null default 0, " +
                                                   column_shiftStartTimestamp + " integer not null default 0, " + column_cycleStartTimestamp +
                                                   " integer not null default 0, " + column_vioDrvShift + " integer not null default 0, " + column_vioOnShift +
                                                   " integer not null default 0, " + column_vioOnCycle + " integer not null default 0, " + column_sb8H +
                                                   " integer not null default 0, " + column_sbSplitDuration + " real not null default 0, " +
                                                   column_sbSplitTimestamp + " integer not null default 0, " + column_offSplit + " integer not null default 0, " +
                                                   column_offSplitTimestamp + " integer not null default 0, " + column_vioBreak + " integer not null default 0, " +
                                                   column_lastBreakTimestamp + " integer not null default 0, " + column_deferralDay + " integer not null default 0, " +
                                                   column_deferralTimestamp + " integer not null default 0, " + column_drvDailyAcum +
                                                   " real not null default 0, " + column_onDailyAcum + " real not null default 0, " + column_offDailyAcum +
                                                   " real not null default 0, " + column_sbDailyAcum + " real not null default 0, " + column_sb10HDaily +
                                                   " integer not null default 0, " + column_off8HDailyAcum + " real not null default 0, " + column_off10HDaily +
                                                   " integer not null default 0, " + column_off24HTimestamp + " integer not null default 0, " +
                                                   column_dayStartTimestamp + " integer not null default 0, " + column_vioDrvDaily +
                                                   " integer not null default 0, " + column_vioOnDaily + " integer not null default 0, " + column_vioShift +
                                                   " integer not null default 0, " + column_vio24HCycle2 + " integer not null default 0, " + column_vio24Off +
                                                   " integer not null default 0, " + column_sb8HDaily + " integer not null default 0, " +
                                                   column_long_haul_timestamp + " long not null default 0, " + column_vioHomeBase + " integer not null default 0, " +
                                                   column_off2HDailyAcum + " double not null default 0, " + column_offDutyTimeDeferred +" int not null default 0, "+
                                                   column_puDailyAcum+" double not null default 0, "+column_pu24HTimestamp+" long not null default 0, " +
                                                   "vio72Off integer not null default 0, "+ column_off24HTimestamp2+" long not null default 0, "+
                                                   column_off24HTimestamp3+" long not null default 0 "+ ")";

    public static final String table_ifta            = "ifta";
    public static final String column_iftaId         = "iftaId";
    public static final String column_fuelPurchased  = "fuelPurchased";
    public static final String column_fuelExpenses   = "fuelExpenses";
    public static final String column_receipt        = "receipt";

    /**
     * iftaId is AUTOINCREMENT, and every other column has a default, so a fuel record can be saved
     * with any subset of fields. latitude and longitude are doubles here, unlike in header.
     * fuelExpenses gives its double default as a quoted '0'.
     */
    static final String CREATE_IFTA_TABLE = "CREATE TABLE " + table_ifta + " (" + column_iftaId + " integer PRIMARY KEY AUTOINCREMENT, " + column_mobileId +
                                              " text not null default '', " + column_timestamp + " long not null default 0, " + column_hosDriverId +
                                              " integer not null default 0, " + column_hosCoDriverId + " integer not null default 0, " + column_tractorNumber +
                                              " text not null default ''," + column_tractorVin + " text not null default '' ," +column_state +" text not null default '' ," +
                                              column_latitude + " double not null default 0 , " + column_longitude + " double not null default 0 , " + column_fuelPurchased +
                                              " double not null default 0" + " , " + column_hosClientId + " integer not null default 0" + " , " + column_vehicleMiles +
                                              " double not null default 0" + " , " + column_receipt + " text not null default ''" + " , " + column_fuelExpenses +
                                              " double not null default '0' " + ")";
}
