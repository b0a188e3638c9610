/*
 * Classifies one cached-record line by its "Record: <kind>" prefix, then builds the matching
 * cached record object from the whole line. It stores that object with
 * EldLatestRecords.getInstance().updateCachedDataRecord before returning the type tag.
 * ProcessEldData calls it for every broadcast starting with "Record: " and ignores the returned
 * tag. Only a match at the very start of the string counts, and a line with no known prefix stores
 * nothing and returns ELD_CACHED_UNKNOWN.
 */
package com.sollaria.eldblelib;

class ProcessEldCachedDataRecord {
	
	protected static EldCachedDataRecordTypes IdentifyCachedRecordType(String data) {
		// Check if Poweron cached record
		if(data.indexOf("Record: Poweron")==0){
			EldCachedPoweronRecord cacheData = new EldCachedPoweronRecord(data);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_POWERON_RECORD;
		}
		// Check if Engineon2 cached record
		else if(data.indexOf("Record: Engineon2")==0){
			EldCachedEngineonRecord cacheData = new EldCachedEngineonRecord(data, 2);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_ENGINEON_RECORD;
		}
		// Check if Engineon cached record
		else if(data.indexOf("Record: Engineon")==0){
			EldCachedEngineonRecord cacheData = new EldCachedEngineonRecord(data, 1);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_ENGINEON_RECORD;
		}
		// Check if Engineoff2 cached record
		else if(data.indexOf("Record: Engineoff2")==0){
			EldCachedEngineoffRecord cacheData = new EldCachedEngineoffRecord(data, 2);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_ENGINEOFF_RECORD;
		}
		// Check if Engineoff cached record
		else if(data.indexOf("Record: Engineoff")==0){
			EldCachedEngineoffRecord cacheData = new EldCachedEngineoffRecord(data, 1);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_ENGINEOFF_RECORD;
		}
		// Check if Periodic cached record
		else if(data.indexOf("Record: Periodic")==0){
			EldCachedPeriodicRecord cacheData = new EldCachedPeriodicRecord(data);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_PERIODIC_RECORD;
		}
		// Check if Motionstart cached record
		else if(data.indexOf("Record: Motionstart")==0){
			EldCachedMotionStartRecord cacheData = new EldCachedMotionStartRecord(data);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_MOTIONSTART_RECORD;
		}
		// Check if Motionstop cached record
		else if(data.indexOf("Record: Motionstop")==0){
			EldCachedMotionStopRecord cacheData = new EldCachedMotionStopRecord(data);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_MOTIONSTOP_RECORD;
		}
		// Check if New VIN cached record
		else if(data.indexOf("Record: Newvin")==0){
			EldCachedNewVinRecord cacheData = new EldCachedNewVinRecord(data);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_NEWVIN_RECORD;
		}
		// Check if New Time cached record
		else if(data.indexOf("Record: Newtime")==0){
			EldCachedNewTimeRecord cacheData = new EldCachedNewTimeRecord(data);
			EldLatestRecords.getInstance().updateCachedDataRecord(cacheData);
			return EldCachedDataRecordTypes.ELD_CACHED_NEWTIME_RECORD;
		}
		
		// An unrecognized kind is returned without any record object being created or stored.
		return EldCachedDataRecordTypes.ELD_CACHED_UNKNOWN;
    }
}
