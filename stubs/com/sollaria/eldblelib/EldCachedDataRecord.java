// Stand-in for the ELD BLE library's cached record (com.sollaria.eldblelib.EldCachedDataRecord):
// a "Record: Kind..." line the device kept in its memory (power on, engine on/off, periodic,
// motion start/stop, new VIN, new time); the base of the Eld*Record classes built by
// ProcessEldCachedDataRecord.
package com.sollaria.eldblelib;

public abstract class EldCachedDataRecord extends EldRecord {
    protected EldCachedDataRecord(String data) {
        super(data);
    }
}
