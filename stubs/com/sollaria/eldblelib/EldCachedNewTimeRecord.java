// Stand-in for the ELD BLE library's EldCachedNewTimeRecord (com.sollaria.eldblelib.EldCachedNewTimeRecord):
// a "Record: Newtime" line (clock set), as ProcessEldCachedDataRecord builds it from the received line.
package com.sollaria.eldblelib;

public class EldCachedNewTimeRecord extends EldCachedDataRecord {
    public EldCachedNewTimeRecord(String data) {
        super(data);
    }
}
