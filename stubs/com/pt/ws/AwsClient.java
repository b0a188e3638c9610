// Stand-in for the tracker web-service library's download client for firmware files kept in the
// maker's cloud storage (com.pt.ws.AwsClient). The storage credentials are not held in this
// repository, so the file server is not reachable here: getFile() reports that and returns null
// (TrackerUpdater then reports "Downloaded failed").
package com.pt.ws;

import com.pt.TLog;

public class AwsClient {
    public byte[] getFile(String url, PtError error) {
        TLog.w("PT", "AwsClient: firmware file server not reachable: " + url);
        if (error != null)
            error.set(FirmwareMgt.ERR_SERVICE_UNREACHABLE, "firmware file server not reachable: no storage credentials configured");
        return null;
    }
}
