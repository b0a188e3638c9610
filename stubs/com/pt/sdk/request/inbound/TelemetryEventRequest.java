// Stand-in for the tracker SDK's telemetry event (com.pt.sdk.request.inbound.TelemetryEventRequest):
// a frame the tracker sends on its own (live or periodic event) with engine hours, odometer, RPM,
// speed, date, sequence number ... as key/value fields; mTm holds the parsed telemetry parts.
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.ControlFrame;
import com.pt.sdk.TelemetryEvent;

public class TelemetryEventRequest extends BaseRequest {
    public final TelemetryEvent mTm;

    public TelemetryEventRequest(ControlFrame frame) {
        super(frame);
        mTm = new TelemetryEvent(this);
    }
}
