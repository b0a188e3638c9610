// Stand-in for the ELD BLE library's EldDataRecord (com.sollaria.eldblelib.EldDataRecord):
// a "Data: " broadcast (live vehicle data), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldDataRecord extends EldRecord {
    public EldDataRecord(String data) {
        super(data);
    }
}
