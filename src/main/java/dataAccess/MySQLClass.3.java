package dataAccess;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper 
{
	public void DeleteAllAssets() {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("assets",null,null);
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.DeleteAllAssets: " + e.getMessage());
		}
	}
	
	public void AddAsset(Asset asset) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("assets", null, asset.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddAsset: " + e.getMessage());
		}
	}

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

	public void AddDriver(Driver driver) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("driver", null, driver.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddDriver: " + e.getMessage());
		}
	}
	
	public void AddDriverAcum(DriverAcum driverAcum) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.insert("driverAcum", null, driverAcum.ConvertToValues());
		}
		catch(Exception e){
			Utils.CreateLogFile("MySQLClass.AddDriverAcum: " + e.getMessage());
		}
	}	
	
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

	public void AddEvent(Event event) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.insert("event", null, event.ConvertToValues());
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddDutyStatus: " + e.getMessage());
		}
	}
	
	public void DeleteAllEvents() {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.delete("event", null, null);
		} catch (Exception e) {			
		}
	}

	public int AddHeader(Header header) {
		
		long id;
		try {
			SQLiteDatabase database = this.getWritableDatabase();

			ContentValues values = header.ConvertToHeaderValues();
			values.remove("hosHeaderId");
			id = database.insert("header", null, values);
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddHeader: " + e.getMessage());
			return 0;
		}
		return (int)id;
	}
	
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
	
	public void DeleteEventByHosHeaderId(int hosHeaderId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("header", "hosHeaderId= ?",new String[] { String.valueOf(hosHeaderId) });
			database.delete("event", "hosHeaderId= ?",new String[] { String.valueOf(hosHeaderId) });
		}
		catch(Exception e){}
	}
	
	public void AddShipment(Shipment shipment) {
		
		try {
			SQLiteDatabase database = this.getWritableDatabase();			
			database.insert("shipment", null, shipment.ConvertToValues());
		} catch (Exception e) {
			Utils.CreateLogFile("MySQLClass.AddShipment: " + e.getMessage());
		}
	}
	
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
	
	public void DeleteAllDVIRReport(int hosDriverId) {
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("dvirReport","hosDriverId= ?",new String[] { String.valueOf(hosDriverId) });
		}
		catch(Exception e){}
	}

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
		
		try{
			SQLiteDatabase database = this.getWritableDatabase();			
			database.delete(tableName,null,null);			
		}
		catch(Exception e){Utils.CreateLogFile("MySQLClass.DeleteAll: " + e.getMessage());}
	}

}
