// Stand-in for the tracker web-service library's error holder (com.pt.ws.PtError): filled by the
// firmware-service calls (FirmwareMgt, CHFirmwareMgt, AwsClient, FtpClient) when they fail, and
// printed by TrackerUpdater in its failure notices.
package com.pt.ws;

public class PtError {
    public int code = 0;
    public String message = "";

    public void set(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
