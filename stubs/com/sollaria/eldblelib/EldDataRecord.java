// Stand-in for the ELD BLE library's EldDataRecord (com.sollaria.eldblelib.EldDataRecord):
// a "Data: " broadcast (live vehicle data), as ProcessEldData builds it from the received line:
// vin, odometer (km), speed (km/h) and engineHours (h), e.g. "Data: vin=...,odometer=1609.3,speed=88,engineHours=512.5".
package com.sollaria.eldblelib;

public class EldDataRecord extends EldRecord {
    public EldDataRecord(String data) {
        super(data);
    }

    public String getVin() {
        return getField("vin");
    }

    public double getOdometer() {
        return getNumber("odometer");
    }

    public double getSpeed() {
        return getNumber("speed");
    }

    public double getEngineHours() {
        return getNumber("engineHours");
    }
}
