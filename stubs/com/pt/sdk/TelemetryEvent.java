// Stand-in for the telemetry content of a tracker event (TelemetryEventRequest.mTm): the event's
// date/time and its OBD-II parameter, read from the frame's DATE and OBD2 fields.
package com.pt.sdk;

public class TelemetryEvent {
    public final DateTimeParam mDateTime;
    public final Obd2Param obd2;

    public TelemetryEvent(BaseRequest req) {
        this.mDateTime = new DateTimeParam(req.getValue(BaseRequest.Key.DATE));
        this.obd2 = new Obd2Param(req.getValue(BaseRequest.Key.OBD2));
    }
}
