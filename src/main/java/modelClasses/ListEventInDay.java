/*
 * Groups a list of Event objects with two separate Event slots, afterDay and beforeDay. The list
 * starts empty and getEventList returns the live list, so callers add to it directly. Both slots
 * stay null until they are set.
 */
package modelClasses;

import java.util.ArrayList;
import java.util.List;

public class ListEventInDay {
    private List<Event> eventList;
    private Event afterDay;
    private Event beforeDay;

    public ListEventInDay(){
        eventList = new ArrayList<>();
    }

    public Event getAfterDay() {
        return afterDay;
    }
    public Event getBeforeDay() {
        return beforeDay;
    }
    public List<Event> getEventList() {
        return eventList;
    }
    public void setAfterDay(Event afterDay) {
        this.afterDay = afterDay;
    }
    public void setBeforeDay(Event beforeDay) {
        this.beforeDay = beforeDay;
    }
    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

}
