// Stand-in for the ELD BLE library's EldCachedEngineonRecord (com.sollaria.eldblelib.EldCachedEngineonRecord):
// a "Record: Engineon" (engine on) line, as ProcessEldCachedDataRecord builds it; the record comes in two
// forms, "Record: Engineon" (version 1) and "Record: Engineon2" (version 2), kept in mVersion.
package com.sollaria.eldblelib;

public class EldCachedEngineonRecord extends EldCachedDataRecord {
    protected final int mVersion;

    public EldCachedEngineonRecord(String data, int version) {
        super(data);
        mVersion = version;
    }
}
