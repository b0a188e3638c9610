// Stand-in for the ELD BLE library's EldFuelRecord (com.sollaria.eldblelib.EldFuelRecord):
// a "Fuel: " broadcast (fuel data), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldFuelRecord extends EldRecord {
    public EldFuelRecord(String data) {
        super(data);
    }
}
