// Stand-in for the ELD BLE library's EldTransmissionRecord (com.sollaria.eldblelib.EldTransmissionRecord):
// a "Transmission:" broadcast (transmission parameters), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldTransmissionRecord extends EldRecord {
    public EldTransmissionRecord(String data) {
        super(data);
    }
}
