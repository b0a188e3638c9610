package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Event;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.dtc.DTCReport;

import utils.Core;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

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
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastDutyStatusEvent: " + e.getMessage());
		}

		return event;
	}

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
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Utils.CreateLogFile("MySQLClass.GetLastIgnition: " + e.getMessage());
		}

		return event;
	}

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

}
