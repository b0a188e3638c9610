// Stand-in for the ELD BLE library's EldCachedPoweronRecord (com.sollaria.eldblelib.EldCachedPoweronRecord):
// a "Record: Poweron" line (device powered on), as ProcessEldCachedDataRecord builds it from the received line.
package com.sollaria.eldblelib;

public class EldCachedPoweronRecord extends EldCachedDataRecord {
    public EldCachedPoweronRecord(String data) {
        super(data);
    }
}
