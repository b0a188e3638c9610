// Stand-in for the tracker SDK's stored telemetry event
// (com.pt.sdk.request.inbound.StoredTelemetryEventRequest): an event the tracker kept in its memory
// and sends when asked for stored events; same fields as a live TelemetryEventRequest.
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.ControlFrame;
import com.pt.sdk.TelemetryEvent;

public class StoredTelemetryEventRequest extends BaseRequest {
    public final TelemetryEvent mTm;

    public StoredTelemetryEventRequest(ControlFrame frame) {
        super(frame);
        mTm = new TelemetryEvent(this);
    }
}
