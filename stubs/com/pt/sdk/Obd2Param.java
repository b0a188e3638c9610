// Stand-in for the OBD-II parameter of a tracker telemetry event (the OBD2 field of the frame).
// The app only asks whether the vehicle is read over OBD-II: the field's first token is 1 when so.
package com.pt.sdk;

public class Obd2Param {
    public final boolean isAvailable;

    public Obd2Param() {
        this.isAvailable = false;
    }

    public Obd2Param(String str) {
        if (str == null || str.isEmpty()) {
            this.isAvailable = false;
        } else {
            String[] toks = str.split(",");
            this.isAvailable = toks[0].trim().equals("1");
        }
    }
}
