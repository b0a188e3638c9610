package bussinessLogic.controllers;

import bussinessLogic.EventBL;

import modelClasses.Event;

public class EditLogController {

    public static int checkFromApp(Event event, long newTimestamp) {
        //When the user finishes editing a duty status event, the following values should be defined (if not, return an error code)
        //- Location
        //- Remark
        //- The date/time must be the same or older than the current date/time (if not, return an error code)

        if (!checkLocationFormat(event))
            return 504; // Missing or invalid location

        if (!checkReasonFormat(event))
            return 505; // Missing or invalid reason/remark

        if (isEventLaterThanCurrentTime(event))
            return 506; // The edited date should not be newer than the current date/time

        if (eventEqualToBefore(event, newTimestamp))
            return 502;

        if (eventEqualToAfter(event, newTimestamp))
            return 503;

        if (eventEqualToAfter(event, newTimestamp))
            return 503;

        return 200;
    }

    public static int checkFromServer(Event event, long newTimestamp) {
        //- The date/time must be the same or older than the current date/time (if not, return an error code)

        if (isEventLaterThanCurrentTime(event))
            return 506; // The edited date should not be newer than the current date/time

        if (eventEqualToBefore(event, newTimestamp))
            return 502;

        if (eventEqualToAfter(event, newTimestamp))
            return 503;

        return 200;
    }

    private static boolean checkLocationFormat(Event event) {
        return event.getLocation() != null && (event.getLocation().trim().length() > 4 && event.getLocation().length() <= 60);
    }

    private static boolean checkReasonFormat(Event event) {
        return event.getRemark() != null && (event.getRemark().trim().length() >= 4 && event.getRemark().length() <= 60);
    }

    private static boolean eventEqualToAfter(Event event, long newTimestamp) {
        Event afterEvent = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
        if (afterEvent == null)
            return false;
        return newTimestamp != afterEvent.getTimestamp() && EventBL.GetNewDutyStatus(afterEvent).equals(EventBL.GetNewDutyStatus(event));
    }

    private static boolean eventEqualToBefore(Event event, long newTimestamp) {
        Event beforeEvent = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
        if (beforeEvent == null)
            return false;
        return newTimestamp != beforeEvent.getTimestamp() && EventBL.GetNewDutyStatus(beforeEvent).equals(EventBL.GetNewDutyStatus(event));
    }

    public static boolean isRemarkUpdated(Event event, String newRemark) {
        return !newRemark.equals(event.getRemark());
    }

    public static boolean isLocationUpdated(Event event, String newLocation) {
        return !newLocation.equals(event.getLocation());
    }

    public static boolean isStatusUpdated(Event event, String newDutyStatus) {
        return !newDutyStatus.equals(EventBL.GetNewDutyStatus(event));
    }

    public static boolean isDateUpdated(Event event, long newTimestamp) {
        return newTimestamp != event.getTimestamp();
    }

    /**
     * Checks whether the event timestamp lies in the future
     */
    private static boolean isEventLaterThanCurrentTime(Event event) {
        //the current timestamp
        final long curTs = System.currentTimeMillis() / 1000;
        return event.getTimestamp() > curTs;
    }

}
