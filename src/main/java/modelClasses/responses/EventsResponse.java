package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.Event;

/**
 * Events of this ELD downloaded when the ELD is configured, with the last event sequence id used.
 */
public class EventsResponse implements Serializable {

    @SerializedName("es1")
    private List<Event> events;
    @SerializedName("es2")
    private int lastSequenceId;

    public List<Event> getEvents() {
        return events;
    }

    public int getLastSequenceId() {
        return lastSequenceId;
    }
}
