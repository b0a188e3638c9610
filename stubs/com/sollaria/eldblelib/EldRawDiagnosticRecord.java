// Stand-in for the ELD BLE library's EldRawDiagnosticRecord (com.sollaria.eldblelib.EldRawDiagnosticRecord):
// a "Diagnostic:" broadcast (raw diagnostic data), as ProcessEldData builds it from the received line.
package com.sollaria.eldblelib;

public class EldRawDiagnosticRecord extends EldRecord {
    public EldRawDiagnosticRecord(String data) {
        super(data);
    }
}
