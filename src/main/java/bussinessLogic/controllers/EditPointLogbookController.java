package bussinessLogic.controllers;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.PointLogbook;

import utils.MySingleton;

public class EditPointLogbookController {

    public static int checkFromApp(PointLogbook editedEvent, PointLogbook eventBefore, PointLogbook eventAfter, long originalTimestamp) {
        //When the user finishes editing a duty status event, the following values should be defined (if not, return an error code)
        //- Location
        //- Remark
        //- The date/time must be the same or older than the current date/time (if not, return an error code)

        if (!checkLocationFormat(editedEvent))
            return 504; // Missing or invalid location

        if (!checkReasonFormat(editedEvent))
            return 505; // Missing or invalid reason/remark

        if (isEventLaterThanCurrentTime(editedEvent))
            return 506; // The edited date should not be newer than the current date/time

        if (eventEqualToBefore(editedEvent, eventBefore, originalTimestamp))
            return 502;

        if (eventEqualToAfter(editedEvent, eventAfter, originalTimestamp))
            return 503;

        // Success
        return 200;
    }

    private static boolean checkLocationFormat(PointLogbook event) {
        return event.getLocation() != null && (event.getLocation().trim().length() > 4 && event.getLocation().length() <= 60);
    }

    private static boolean checkReasonFormat(PointLogbook event) {
        return event.getRemark() != null && (event.getRemark().trim().length() >= 4 && event.getRemark().length() <= 60);
    }

    private static boolean eventEqualToAfter(PointLogbook editedEvent, PointLogbook afterEvent, long originalTimestamp) {
        return afterEvent != null && originalTimestamp != afterEvent.getTimestamp() && afterEvent.getEventName().equals(editedEvent.getEventName());
    }

    private static boolean eventEqualToBefore(PointLogbook editedEvent, PointLogbook beforeEvent, long originalTimestamp) {
        return beforeEvent != null && originalTimestamp != beforeEvent.getTimestamp() && beforeEvent.getEventName().equals(editedEvent.getEventName());
    }

    public static boolean isRemarkUpdated(PointLogbook event, String newRemark) {
        return !newRemark.equals(event.getRemark());
    }

    public static boolean isLocationUpdated(PointLogbook event, String newLocation) {
        return !newLocation.equals(event.getLocation());
    }

    public static boolean isStatusUpdated(PointLogbook event, String newEventName) {
        return !newEventName.equals(event.getEventName());
    }

    public static boolean isDateUpdated(PointLogbook event, long newTimestamp) {
        return newTimestamp != event.getTimestamp();
    }

    /**
     * Checks whether the event timestamp lies in the future
     */
    private static boolean isEventLaterThanCurrentTime(PointLogbook event) {
        //the current timestamp
        final long curTs = System.currentTimeMillis() / 1000;
        return event.getTimestamp() > curTs;
    }

    private static boolean eventIsBeforeDaysTimestamp(PointLogbook event) {
        final DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());
        final Driver driver = MySingleton.getInstance().getActiveDriver();

        if (driverAcum != null && driver != null) {
            return event.getTimestamp() < EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
        }

        return false;
    }
}
