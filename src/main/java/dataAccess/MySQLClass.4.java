package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.DriverCMV;
import modelClasses.Event;
import modelClasses.dtc.DTCCodeReport;

import utils.Core;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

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
            if (c != null) {
                c.close();
                c = null;
            }
            Utils.CreateLogFile("MySQLClass.GetAfter: " + ex.getMessage());
        }
        return evt;
    }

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

    public List<Event> GetCarrierEditEvents(int driverId) {

        List<Event> events = new ArrayList<Event>();

        Cursor c = null;

        try {

            SQLiteDatabase db = this.getReadableDatabase();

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

    // endregion
}
