package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ecm.data.ECMDoubleValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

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

	public List<Shipment> GetShipmentsOnlyDriver(int driverId, String sortBy)
	{
		List<Shipment> list = new ArrayList<Shipment>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
					" WHERE h.hosDriverId = " + String.valueOf(driverId) + " and h.hosCoDriverId = ";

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
}
