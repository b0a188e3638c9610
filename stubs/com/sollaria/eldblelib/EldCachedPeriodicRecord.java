// Stand-in for the ELD BLE library's EldCachedPeriodicRecord (com.sollaria.eldblelib.EldCachedPeriodicRecord):
// a "Record: Periodic" line (periodic record), as ProcessEldCachedDataRecord builds it from the received line.
package com.sollaria.eldblelib;

public class EldCachedPeriodicRecord extends EldCachedDataRecord {
    public EldCachedPeriodicRecord(String data) {
        super(data);
    }
}
