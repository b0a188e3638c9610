// Stand-in for the ELD BLE library's public entry of received broadcasts: hands one line the device
// sent to the library's own parser (ProcessEldData, package-private), which keeps it in EldLatestRecords
// as the latest record of its kind, and says which kind the line was.
package com.sollaria.eldblelib;

public class EldBroadcastProcessor {
    public static EldBroadcastTypes process(String line) {
        return ProcessEldData.IdentifyBroadcastType(line);
    }
}
