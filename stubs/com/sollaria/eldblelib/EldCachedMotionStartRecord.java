// Stand-in for the ELD BLE library's EldCachedMotionStartRecord (com.sollaria.eldblelib.EldCachedMotionStartRecord):
// a "Record: Motionstart" line (vehicle started moving), as ProcessEldCachedDataRecord builds it from the received line.
package com.sollaria.eldblelib;

public class EldCachedMotionStartRecord extends EldCachedDataRecord {
    public EldCachedMotionStartRecord(String data) {
        super(data);
    }
}
