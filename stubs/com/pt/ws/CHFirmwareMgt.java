// Stand-in for the tracker web-service library's firmware catalogue for "HOS" named trackers
// (com.pt.ws.CHFirmwareMgt). Like FirmwareMgt it needs the maker's firmware service, whose address
// and credentials are not held in this repository: get() reports the service as not reachable and
// returns null.
package com.pt.ws;

import com.pt.TLog;

import java.util.List;

public class CHFirmwareMgt {
    public static List<Firmware> get(TrackerInfo info, PtError error) {
        TLog.w("PT", "CHFirmwareMgt: firmware service not configured (" + info + ")");
        if (error != null)
            error.set(FirmwareMgt.ERR_SERVICE_UNREACHABLE, "firmware service not reachable: no service address configured");
        return null;
    }
}
