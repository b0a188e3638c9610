// Stand-in for the ELD BLE library's cached record kinds (com.sollaria.eldblelib.EldCachedDataRecordTypes):
// what ProcessEldCachedDataRecord.IdentifyCachedRecordType recognised a "Record: " line as.
package com.sollaria.eldblelib;

public enum EldCachedDataRecordTypes {
    ELD_CACHED_POWERON_RECORD,
    ELD_CACHED_ENGINEON_RECORD,
    ELD_CACHED_ENGINEOFF_RECORD,
    ELD_CACHED_PERIODIC_RECORD,
    ELD_CACHED_MOTIONSTART_RECORD,
    ELD_CACHED_MOTIONSTOP_RECORD,
    ELD_CACHED_NEWVIN_RECORD,
    ELD_CACHED_NEWTIME_RECORD,
    ELD_CACHED_UNKNOWN
}
