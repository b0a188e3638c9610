/*
 * Works out how many miles a driver drove within a time window, from duty status events.
 * calcMilesAtDate builds an ordered list: the event before the window, the duty status events
 * inside it, then the event after it. Each driving event and the event that follows it form one
 * segment. Each segment's miles are scaled by the share of its time that falls inside the window,
 * and the results are summed. The one shared instance holds no state between calls.
 */
package utilsGraph;

import bussinessLogic.EventBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Event;
import modelClasses.ListEventInDay;

import utils.Core;
import utils.Utils;

/**
 * Figures for the logbook of a day, worked out from the driver's duty status events.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();
    private static DataManager dataManager;

    /**
     * Synchronized so that two concurrent first calls still create only one instance.
     */
    public static synchronized DataManager getInstance() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    /**
     * Miles the driver drove between the two timestamps (seconds): for each driving segment, the
     * miles recorded on the event that ends it (or the odometer difference), counted for the part
     * of the segment inside the period; a driving segment still open uses the last odometer read.
     */
    public double calcMilesAtDate(long startTimestamp, long endTimestamp, int hosDriverId) {
        double miles = 0;
        try {
            ListEventInDay day = EventBL.GetEventsInDay(hosDriverId, startTimestamp, endTimestamp);
            List<Event> events = new ArrayList<>();
            // The event before the window gives the status in effect at its start, so driving that
            // began before the window is still counted.
            if (day.getBeforeDay() != null) {
                events.add(day.getBeforeDay());
            }
            if (day.getEventList() != null) {
                for (Event event : day.getEventList()) {
                    // Only status changes are kept, so a driving segment ends at the next duty
                    // status change, not at some other kind of event.
                    if (event.getEventType() == Core.EventType.DUTY_STATUS.ordinal()) {
                        events.add(event);
                    }
                }
            }
            if (day.getAfterDay() != null) {
                events.add(day.getAfterDay());
            }

            long nowTimestamp = System.currentTimeMillis() / 1000;
            for (int i = 0; i < events.size(); i++) {
                Event segmentStart = events.get(i);
                // Only segments that start with a driving status add miles.
                if (!"D".equals(EventBL.GetNewDutyStatus(segmentStart))) {
                    continue;
                }
                Event segmentEnd = i + 1 < events.size() ? events.get(i + 1) : null;

                long from = segmentStart.getTimestamp();
                long to;
                double segmentMiles;
                if (segmentEnd != null) {
                    to = segmentEnd.getTimestamp();
                    // The miles recorded on the ending event are preferred. If they are zero or
                    // less, the odometer difference is used, provided both readings are positive,
                    // e.g. 1200 - 1150 = 50.
                    segmentMiles = segmentEnd.getDrivenMiles();
                    if (segmentMiles <= 0 && segmentEnd.getVehicleMiles() > 0 && segmentStart.getVehicleMiles() > 0) {
                        segmentMiles = segmentEnd.getVehicleMiles() - segmentStart.getVehicleMiles();
                    }
                } else {
                    // A driving segment that is still open runs to now, and its miles come from
                    // the last odometer reading minus the reading at its start.
                    to = nowTimestamp;
                    double odometer = Utils.GetLastReadOdometer();
                    segmentMiles = odometer > 0 && segmentStart.getVehicleMiles() > 0 ? odometer - segmentStart.getVehicleMiles() : 0;
                }
                // Also guards the division below against a zero-length segment.
                if (segmentMiles <= 0 || to <= from) {
                    continue;
                }

                long insideFrom = Math.max(from, startTimestamp);
                long insideTo = Math.min(to, endTimestamp);
                if (insideTo <= insideFrom) {
                    continue;
                }
                // Example: a segment from 10:00 to 12:00 with 60 miles, in a window that starts at
                // 11:00, adds 60 * 3600 / 7200 = 30 miles.
                miles += segmentMiles * (insideTo - insideFrom) / (double) (to - from);
            }
        } catch (Exception e) {
            // On failure the error is logged and the miles summed so far are returned.
            Utils.CreateLogFile(TAG + ".calcMilesAtDate: " + e.getMessage());
        }
        return miles;
    }
}
