// Stand-in for the ELD BLE library's EldCachedMotionStopRecord (com.sollaria.eldblelib.EldCachedMotionStopRecord):
// a "Record: Motionstop" line (vehicle stopped), as ProcessEldCachedDataRecord builds it from the received line.
package com.sollaria.eldblelib;

public class EldCachedMotionStopRecord extends EldCachedDataRecord {
    public EldCachedMotionStopRecord(String data) {
        super(data);
    }
}
