// Stand-in for the ELD BLE library's EldRawDiagnosticRecord (com.sollaria.eldblelib.EldRawDiagnosticRecord):
// a "Diagnostic:" broadcast (raw diagnostic data), as ProcessEldData builds it from the received line:
// the engine's active J1939 trouble codes, each 4 bytes in hex (SPN, FMI, occurrence count),
// separated by spaces, e.g. "Diagnostic: codes=6E000301 64000102".
package com.sollaria.eldblelib;

public class EldRawDiagnosticRecord extends EldRecord {
    public EldRawDiagnosticRecord(String data) {
        super(data);
    }

    // The trouble codes the line carries; none when it carries none
    public String[] getCodes() {
        String codes = getField("codes");
        return codes.isEmpty() ? new String[0] : codes.split(" +");
    }
}
