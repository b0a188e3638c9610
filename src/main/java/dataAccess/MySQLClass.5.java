package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.ReportService;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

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
            String selectQuery = "SELECT data.hosDriverId, data.firstName, data.lastName, max(data.lastDrivingTime)";
            selectQuery += " FROM " + "(SELECT d.hosDriverId,firstName,lastName,timestamp as lastDrivingTime";
            selectQuery += " FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQuery += " inner join driver d on d.hosDriverId = h.hosDriverId";
            selectQuery += " where eventType = 1 and eventCode = 3";
            selectQuery += " and  h.hosClientId =  " + String.valueOf(hosClientId) + " and  h.hosDriverId > 0";
            selectQuery += " and timestamp >= " + String.valueOf(startTime) + " and h.timestamp <= " + String.valueOf(endTime);
            selectQuery += " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
            selectQuery += " UNION ";
            selectQuery += " SELECT hosDriverId,firstName,lastName,lastDrivingTime";
            selectQuery += " FROM driverCMV";
            selectQuery += " where lastDrivingTime BETWEEN " + String.valueOf(startTime) + " AND " + String.valueOf(endTime) + " ) data";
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
                        if (hosDriverId == 0) {
                            driver = new Driver();
                            driver.setFirstName("Unidentified");
                            driver.setLastName("Driver");
                        } else {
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
}
