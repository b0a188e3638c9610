/*
 * Holds the parsed login data payload: a status code under a1 and two ActionResponse wrappers, one
 * of Event under a2 and one of CoDriverReport under a3. No field has a default, so any key missing
 * from the JSON leaves its field null.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.CoDriverReport;
import modelClasses.Event;

public class LoginDataResponse implements Serializable {

    @SerializedName("a1")
    private Integer code;

    @SerializedName("a2")
    private ActionResponse<Event> events;

    @SerializedName("a3")
    private ActionResponse<CoDriverReport> coDrivers;

    public ActionResponse<CoDriverReport> getCoDrivers() { return coDrivers; }

    public Integer getCode() { return code; }

    public ActionResponse<Event> getEvents() { return events; }

    public void setCoDrivers(ActionResponse<CoDriverReport> coDrivers) { this.coDrivers = coDrivers; }

    public void setCode(Integer code) { this.code = code; }

    public void setEvents(ActionResponse<Event> events) { this.events = events; }
}
