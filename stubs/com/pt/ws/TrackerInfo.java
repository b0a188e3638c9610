// Stand-in for the tracker web-service library's tracker description (com.pt.ws.TrackerInfo):
// serial number, product and the versions of the main and BLE firmware of a tracker, as read
// from its GetTrackerInfo response and as sent to the firmware service.
package com.pt.ws;

public class TrackerInfo {
    public String SN = "";
    public String product = "";
    public VersionInfo mvi = new VersionInfo();
    public VersionInfo bvi = new VersionInfo();

    /**
     * A firmware version: its label (e.g. "1.2.3") and its numeric level.
     */
    public static class VersionInfo {
        public String text = "";
        public Integer level = 0;

        /**
         * Parses a version written "label,level"; a missing or non-numeric level reads as 0.
         */
        public static VersionInfo parse(String str) {
            VersionInfo vi = new VersionInfo();
            if (str == null || str.isEmpty())
                return vi;

            String[] toks = str.split(",");
            vi.text = toks[0].trim();
            if (toks.length > 1) {
                try {
                    vi.level = Integer.valueOf(toks[1].trim());
                } catch (NumberFormatException e) {
                    vi.level = 0;
                }
            }
            return vi;
        }

        @Override
        public String toString() {
            return text + "," + level;
        }
    }

    @Override
    public String toString() {
        return "SN=" + SN + ",product=" + product + ",main=" + mvi + ",ble=" + bvi;
    }
}
