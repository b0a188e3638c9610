package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.Event;

/**
 * Data of a server transfer that adds, edits or deletes an event: the driver's event and, for a
 * carrier edit, the carrier's event.
 */
public class TransferEvent implements Serializable {

    @SerializedName("te1")
    private Event driverEvent;
    @SerializedName("te2")
    private Event carrierEvent;

    public Event getDriverEvent() {
        return driverEvent;
    }

    public Event getCarrierEvent() {
        return carrierEvent;
    }
}
