package dataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bussinessLogic.DriverBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Header;
import modelClasses.HosClient;
import modelClasses.responses.HOSTransfer;

import utils.Core;
import utils.Utils;

// Database helper query methods that read events, headers, HOS transfers,
// HOS clients and assets from the local database.
public class MySQLClass extends SQLiteOpenHelper {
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

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + whereString
                    + " order by "
                    + (orderBy != null && orderBy.length() != 0 ? orderBy : "timestamp") + " "
                    + (orderDirection != null && orderDirection.length() != 0 ? orderDirection : "ASC");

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
	public ArrayList<Header> GetFutureHeadersForDriver (int hosDriverId, long timestamp, int type) {
		if (hosDriverId == 0 || timestamp == -1)
			return null;
		
		ArrayList<Header> future_headers = new ArrayList<>();
		Cursor c = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.query("header",  null, "hosDriverId =? and timestamp >=? and type =? ",new String[] { String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(type)}, null, null, null);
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
}
