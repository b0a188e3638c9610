/*
 * Builds one driver's logbook for a time window as a list of duty-status transitions. GetDataByDay
 * reads the events in the window plus the nearest event on each side. It pairs each event with the
 * one before it to produce one or more Logbook entries, and sends every candidate through
 * addItemToList. addItemToList keeps only entries inside the window, normalizes their statuses
 * with EventBL.GetDutyStatus and drops entries that would not change the status shown. When the
 * window holds no events but has already begun, one entry carries the earlier status across the
 * window start.
 */
package bussinessLogic;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import modelClasses.Event;
import modelClasses.Logbook;

import utils.Core;
import utils.Utils;

public class LogbookBL {
    /**
     * Entries come out in event order. If any exception occurs it is logged and the list built so
     * far is returned, so callers can get a partial or empty list. The bounds are compared against
     * event timestamps and against the current time divided by 1000, so they are epoch seconds.
     */
    public static List<Logbook> GetDataByDay(int driverId, long userStartDomTime, long userEndDomTime){
        List<Logbook> list = new ArrayList<Logbook>();
        try{
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, userStartDomTime, userEndDomTime);
            if(events != null && events.size() > 0){
                // The event before the window gives the status the first in-window event changes
                // from. When there is none, a new Event with status OFF is used instead.
                Event lastEventBefore = EventBL.GetBefore(driverId, events.get(0).getTimestamp());
                if(lastEventBefore == null){
                    lastEventBefore = new Event();
                    lastEventBefore.setNewDriverStatus("OFF");
                }
                // The event after the window is appended so the last in-window event has a
                // successor. In the PS branch its split times can still fall inside the window.
                // The else branch skips it.
                Event firstEventAfter = EventBL.GetAfter(driverId, events.get(events.size() - 1).getTimestamp());
                if(firstEventAfter != null){
                    events.add(firstEventAfter);
                }
                for (int i = 0; i < events.size(); i++){
                    Event ev = events.get(i);
                    if(i > 0){
                        lastEventBefore = events.get(i-1);
                    }
                    // When the previous event left the driver in PS, the current event's off, on
                    // and right-off hours split the elapsed time into up to three entries.
                    // Example: previous at 1000, off 2 and on 1.5 give an off-span end at 1000 +
                    // 7200 = 8200 and an on-span end at 1000 + 12600 = 13600.
                    if(EventBL.GetNewDutyStatus(lastEventBefore).equals("PS")){
                        Logbook onLog = null;
                        Logbook offLog = null;
                        Logbook continueFromOnOffToOnLog = null;
                        // An off span changes the status recorded at the PS event to OFF, so the
                        // last list entry is rewritten in place. That can leave its old and new
                        // statuses equal, which addItemToList checks for.
                        if(ev.getOffDuty() > 0){
                            if(list.size() > 0){
                                list.get(list.size()-1).setNewDriverStatus("OFF");
                            }
                            long offTimestamp = (long)(lastEventBefore.getTimestamp() + ev.getOffDuty() * 3600);
                            onLog = new Logbook(offTimestamp,
                                    ev.getVehicleMiles(),
                                    "OFF",
                                    ev.getNewDriverStatus());
                        }
                        if(ev.getOnDuty() > 0){
                            if(onLog != null){
                                onLog.setNewDriverStatus("ON");
                            } else if(list.size() > 0){
                                list.get(list.size()-1).setNewDriverStatus("ON");
                            }
                            long onTimestamp = (long)(lastEventBefore.getTimestamp() + (ev.getOffDuty() + ev.getOnDuty()) * 3600);
                            offLog = new Logbook(onTimestamp,
                                    ev.getVehicleMiles(),
                                    "ON",
                                    ev.getNewDriverStatus());
                        }
                        // The right-off entry sits at the current event's own timestamp. The
                        // latest earlier entry from this event, or else the last list entry, is
                        // set to OFF so the status leading into it is off.
                        if(ev.getRightOffDuty() > 0){
                            if(offLog != null){
                                offLog.setNewDriverStatus("OFF");
                            } else if(onLog != null){
                                onLog.setNewDriverStatus("OFF");
                            } else if(list.size() > 0){
                                list.get(list.size()-1).setNewDriverStatus("OFF");
                            }
                            continueFromOnOffToOnLog = new Logbook(ev.getTimestamp(),
                                    ev.getVehicleMiles(),
                                    "OFF",
                                    ev.getNewDriverStatus());
                        }
                        if(onLog != null){
                            LogbookBL.addItemToList(onLog, list, userStartDomTime, userEndDomTime);
                        }
                        if(offLog != null) {
                            LogbookBL.addItemToList(offLog, list, userStartDomTime, userEndDomTime);
                        }
                        if(continueFromOnOffToOnLog != null) {
                            LogbookBL.addItemToList(continueFromOnOffToOnLog, list, userStartDomTime, userEndDomTime);
                        }
                    } else {
                        Logbook item;
                        // An ON-WT event is recorded as a change to OFF, unless it is the appended
                        // after-window event, which the next branch skips.
                        if(EventBL.GetNewDutyStatus(ev).equals("ON-WT") && (firstEventAfter == null || i != events.size() - 1)){
                            item = new Logbook(ev.getTimestamp(),
                                    ev.getVehicleMiles(),
                                    lastEventBefore.getNewDriverStatus(),
                                    "OFF");
                        } else if(firstEventAfter != null && i == events.size() - 1) {
                            continue;
                        } else {
                            item = new Logbook(ev.getTimestamp(),
                                    ev.getVehicleMiles(),
                                    lastEventBefore.getNewDriverStatus(),
                                    ev.getNewDriverStatus());
                        }
                        LogbookBL.addItemToList(item, list, userStartDomTime, userEndDomTime);
                    }
                }
            } else if(GregorianCalendar.getInstance().getTimeInMillis() / 1000 > userStartDomTime){
                // Builds a quoted, comma-separated list of the two event-type ordinals, used as
                // the type filter for GetBefore.
                String onDutyStatus = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
                String dutyStatuses = onDutyStatus + ",'" +
                        String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
                Event item = EventBL.GetBefore(driverId, "", dutyStatuses, userStartDomTime);
                Logbook ff;
                if(item != null){
                    ff = new Logbook(userStartDomTime,
                            item.getVehicleMiles(),
                            item.getNewDriverStatus(),
                            item.getNewDriverStatus());
                } else {
                    ff = new Logbook(userStartDomTime,
                            0,
                            "OFF",
                            "OFF");
                }
                addItemToList(ff, list, userStartDomTime, userEndDomTime);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("LogbookBL.GetDataByDay: " + ex.getMessage());
        }
        return list;
    }
    /**
     * Adds the item only if its timestamp lies in [startTime, endTime], inclusive. The first item
     * is always kept. A later item is skipped when its own statuses normalize to the same value,
     * or when the previous entry already ends in its status. Both statuses of a kept item are
     * replaced by their normalized forms.
     */
    private static void addItemToList(Logbook item, List<Logbook> list, long startTime, long endTime){
        try{
            if(item.getTimestamp() >= startTime && item.getTimestamp() <= endTime){
                String itemNewDutyStatus = EventBL.GetDutyStatus(item.getNewDriverStatus());
                int listSize = list.size();
                if(listSize > 0){
                    if(EventBL.GetDutyStatus(item.getNewDriverStatus()).equals(EventBL.GetDutyStatus(item.getOldDriverStatus()))){
                        return;
                    }
                    Logbook lastItem = list.get(listSize - 1);
                    // A last entry whose statuses are equal, whether rewritten by GetDataByDay or
                    // the first entry, is removed unless it is the only one. The comparison then
                    // uses the entry before it.
                    if(EventBL.GetDutyStatus(lastItem.getNewDriverStatus()).equals(EventBL.GetDutyStatus(lastItem.getOldDriverStatus()))){
                        // the first item of the list is never removed
                        if(listSize - 1 != 0){
                            list.remove(lastItem);
                            lastItem = list.get(listSize - 2);
                        }
                    }
                    if(EventBL.GetDutyStatus(lastItem.getNewDriverStatus()).equals(itemNewDutyStatus)){
                        return;
                    }
                    item.setOldDriverStatus(EventBL.GetDutyStatus(item.getOldDriverStatus()));
                    item.setNewDriverStatus(itemNewDutyStatus);
                } else {
                    item.setOldDriverStatus(EventBL.GetDutyStatus(item.getOldDriverStatus()));
                    item.setNewDriverStatus(itemNewDutyStatus);
                }
                list.add(item);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("LogbookBL.addItemToList: " + ex.getMessage());
        }
    }
}
