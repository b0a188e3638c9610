package com.sollaria.eldblelib;

class ProcessEldData {
	
	protected static EldBroadcastTypes IdentifyBroadcastType(String data){

        /** Could be one of the following:
         *  - "Data: "+EldDataRecord
         *  - "Record: "+EldCachedDataRecord
         *  - "Buffer: "+EldBufferRecord
         *  - "Fuel: "+EldFuelRecord
         *  - "Diagnostic:"+EldRawDiagnosticRecord
         *  - "Driver:"+EldDriverBehaviorRecord
         *  - "Engine:"+EldEngineRecord
         *  - "Transmission:"+EldTransmissionRecord
         *  - "Emissions:"+EldEmissionsRecord
         */

		// Check if Data Broadcast
		if(data.indexOf("Data: ")==0){
			EldDataRecord dataRecord = new EldDataRecord(data);
			EldLatestRecords.getInstance().updateDataRecord(dataRecord);
			return EldBroadcastTypes.ELD_DATA_RECORD;
		}
		
		// Check if Buffer Broadcast
		if(data.indexOf("Buffer: ")==0){
			EldBufferRecord bufferData = new EldBufferRecord(data);
			EldLatestRecords.getInstance().updateBufferRecord(bufferData);
			return EldBroadcastTypes.ELD_BUFFER_RECORD;
		}
		
		// Check if Cached Data Broadcast
		if(data.indexOf("Record: ")==0){
			ProcessEldCachedDataRecord.IdentifyCachedRecordType(data);
			return EldBroadcastTypes.ELD_CACHED_RECORD;
		}
		
		// Check if Fuel Broadcast
		if(data.indexOf("Fuel: ")==0){
			EldFuelRecord fuelData = new EldFuelRecord(data);
			EldLatestRecords.getInstance().updateFuelDataRecord(fuelData);
			return EldBroadcastTypes.ELD_FUEL_RECORD;
		}
		
		// Check Diagnostic Broadcast
		if(data.indexOf("Diagnostic:")==0){
			EldRawDiagnosticRecord diagData = new EldRawDiagnosticRecord(data);
			EldLatestRecords.getInstance().updateDiagnosticRecord(diagData);
			return EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD;
		}
		
		// Check Driver Behavior Broadcast
		if(data.indexOf("Driver:")==0){
			EldDriverBehaviorRecord driverData = new EldDriverBehaviorRecord(data);
			EldLatestRecords.getInstance().updateEldDriverBehaviorRecord(driverData);
			return EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD;
		}
		
		// Check Engine Parameters Broadcast
		if(data.indexOf("Engine:")==0){
			EldEngineRecord engineData = new EldEngineRecord(data);
			EldLatestRecords.getInstance().updateEldEngineParametersRecord(engineData);
			return EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD;
		}
		
		// Check Transmission Parameters Broadcast
		if(data.indexOf("Transmission:")==0){
			EldTransmissionRecord transmissionData = new EldTransmissionRecord(data);
			EldLatestRecords.getInstance().updateEldTransmissionParametersRecord(transmissionData);
			return EldBroadcastTypes.ELD_TRANSMISSION_PARAMETERS_RECORD;
		}
		
		// Check Emissions Parameters Broadcast
		if(data.indexOf("Emissions:")==0){
			EldEmissionsRecord emissionsData = new EldEmissionsRecord(data);
			EldLatestRecords.getInstance().updateEldEmissionsParametersRecord(emissionsData);
			return EldBroadcastTypes.ELD_EMISSIONS_PARAMETERS_RECORD;
		}

		return EldBroadcastTypes.ELD_UNKNOWN;
    }
}
