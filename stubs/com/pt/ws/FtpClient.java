// Stand-in for the tracker web-service library's FTP download client for firmware files
// (com.pt.ws.FtpClient). The FTP server's account is not held in this repository, so the file
// server is not reachable here: getFile() reports that and returns null.
package com.pt.ws;

import com.pt.TLog;

public class FtpClient {
    public byte[] getFile(String url, PtError error) {
        TLog.w("PT", "FtpClient: firmware file server not reachable: " + url);
        if (error != null)
            error.set(FirmwareMgt.ERR_SERVICE_UNREACHABLE, "firmware FTP server not reachable: no account configured");
        return null;
    }
}
