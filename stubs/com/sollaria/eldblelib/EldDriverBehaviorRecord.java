// Stand-in for the ELD BLE library's EldDriverBehaviorRecord (com.sollaria.eldblelib.EldDriverBehaviorRecord):
// a "Driver:" broadcast (driver behavior data), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldDriverBehaviorRecord extends EldRecord {
    public EldDriverBehaviorRecord(String data) {
        super(data);
    }
}
