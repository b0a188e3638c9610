package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.Event;

/**
 * Data of a transfer that carries a list of events (assign unidentified events, change to
 * unidentified, assign to or answer from the co-driver).
 */
public class TransferEventType4 implements Serializable {

    @SerializedName("tf1")
    private List<Event> eventList;

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }
}
