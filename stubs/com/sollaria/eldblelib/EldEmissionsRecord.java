// Stand-in for the ELD BLE library's EldEmissionsRecord (com.sollaria.eldblelib.EldEmissionsRecord):
// an "Emissions:" broadcast (emissions parameters), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldEmissionsRecord extends EldRecord {
    public EldEmissionsRecord(String data) {
        super(data);
    }
}
