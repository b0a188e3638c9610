// Stand-in for the tracker web-service library's firmware catalogue (com.pt.ws.FirmwareMgt),
// which asks the maker's firmware service which files a tracker (by address and versions) needs.
// The service's address and credentials are not held in this repository, so the service is not
// reachable here: get() reports that in the error and returns null (TrackerUpdater then reports
// the update as failed, TrackerManager.isUpdateAvailable() answers false).
package com.pt.ws;

import com.pt.TLog;

import java.util.List;

public class FirmwareMgt {
    public static final int ERR_SERVICE_UNREACHABLE = 503;

    public static List<Firmware> get(String address, TrackerInfo info, PtError error) {
        TLog.w("PT", "FirmwareMgt: firmware service not configured, tracker " + address + " (" + info + ")");
        if (error != null)
            error.set(ERR_SERVICE_UNREACHABLE, "firmware service not reachable: no service address configured");
        return null;
    }
}
