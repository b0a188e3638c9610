package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.DriverCMV;
import modelClasses.Event;

/**
 * Drivers and events of the current CMV, downloaded after a vehicle change (transfer motives
 * DOWNLOAD_DRIVERS_CMV and DOWNLOAD_DRIVERS_EVENTS_CMV).
 */
public class CurrentCMVResponse implements Serializable {

    @SerializedName("cc1")
    private List<DriverCMV> driversCMVList;
    @SerializedName("cc2")
    private List<Event> eventCMVList;

    public List<DriverCMV> getDriversCMVList() {
        return driversCMVList;
    }

    public List<Event> getEventCMVList() {
        return eventCMVList;
    }
}
