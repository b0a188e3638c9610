package dataAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.Event;
import modelClasses.Header;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {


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

    public void UpdateHeader(Header header) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("header", header.ConvertToHeaderValues(), "hosHeaderId= ?",
                    new String[] { String.valueOf(header.getHosHeaderId()) });
        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.UpdateHeaderHeaderId: " + ex.getMessage());
        }
    }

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

    @Override
    public void onCreate(SQLiteDatabase db) {
        DropTables(db);
        String[] queries;
        try {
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
                            "canadaEnabled integer not null default '0' ,workOrderEnabled integer not null default '0' )"
            };

            for (String query : queries) {
                db.execSQL(query);
            }

            //fill dtcFMI table
            FillDTCFMITable(db);


        } catch (Exception ex) {
            Utils.CreateLogFile("MySQLClass.onCreate: " + ex.getMessage());
        }
    }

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
}
