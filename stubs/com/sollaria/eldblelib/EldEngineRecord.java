// Stand-in for the ELD BLE library's EldEngineRecord (com.sollaria.eldblelib.EldEngineRecord):
// an "Engine:" broadcast (engine parameters), as ProcessEldData builds it from the received line:
// the engine speed in rpm, e.g. "Engine: rpm=1450".
package com.sollaria.eldblelib;

public class EldEngineRecord extends EldRecord {
    public EldEngineRecord(String data) {
        super(data);
    }

    public double getRpm() {
        return getNumber("rpm");
    }
}
