// Stand-in for the ELD BLE library's EldCachedNewVinRecord (com.sollaria.eldblelib.EldCachedNewVinRecord):
// a "Record: Newvin" line (new VIN read), as ProcessEldCachedDataRecord builds it from the received line.
package com.sollaria.eldblelib;

public class EldCachedNewVinRecord extends EldCachedDataRecord {
    public EldCachedNewVinRecord(String data) {
        super(data);
    }
}
