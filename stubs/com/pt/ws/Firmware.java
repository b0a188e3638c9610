// Stand-in for the tracker web-service library's firmware file entry (com.pt.ws.Firmware): one
// file of a firmware release - tracker model, file type, version label and level, and the
// location (url) it is downloaded from.
package com.pt.ws;

public class Firmware {
    public String model;
    public Long type = 0L;
    public String versionLabel;
    public Integer versionLevel = 0;
    public String url;
}
