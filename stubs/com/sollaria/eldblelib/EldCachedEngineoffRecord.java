// Stand-in for the ELD BLE library's EldCachedEngineoffRecord (com.sollaria.eldblelib.EldCachedEngineoffRecord):
// a "Record: Engineoff" (engine off) line, as ProcessEldCachedDataRecord builds it; the record comes in two
// forms, "Record: Engineoff" (version 1) and "Record: Engineoff2" (version 2), kept in mVersion.
package com.sollaria.eldblelib;

public class EldCachedEngineoffRecord extends EldCachedDataRecord {
    protected final int mVersion;

    public EldCachedEngineoffRecord(String data, int version) {
        super(data);
        mVersion = version;
    }
}
