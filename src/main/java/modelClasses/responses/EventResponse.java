package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the server to an added event: the id the server gave it (key of Event.hosEventId).
 */
public class EventResponse implements Serializable {

    @SerializedName("e56")
    private int hosEventId;

    public int getHosEventId() {
        return hosEventId;
    }
}
