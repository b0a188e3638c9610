/*
 * Handles the side effects of a duty status change: first for the status being entered, then for
 * the status being left. Only three statuses have work here. Entering PU under a Canada rule set
 * starts the personal-use distance listener. Leaving PU or YM under Canada clears the pending
 * PU/YM notification and records an allow-condition event just before the new event, which is
 * stored locally and queued for transfer; leaving PU also stops the distance listener. Leaving D
 * clears the driving notification for any rule set. Exceptions are logged to file and never
 * propagate.
 */
package bussinessLogic.rulesets;

import apollo.hos.R;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.EventBL;

import distance.PUDistanceDataManager;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventEndPoint {

    private static final String TAG = EventEndPoint.class.getSimpleName();

    /**
     * Classifies the new event with EventBL.GetNewDutyStatus; PU is the only case with work, and
     * any status outside the listed cases also does nothing. A null status makes the string switch
     * throw, which the catch below logs.
     */
    public static void ForNewDutyStatusChange(Event newUserEvent, Event oldUserEvent, Driver driver
            , DriverAcum newDriverAcum) {
        try {
            String dutyStatus = EventBL.GetNewDutyStatus(newUserEvent);
            switch (dutyStatus) {
                case "PS":
                    break;

                case "ON":
                    break;

                case "YM":
                    break;

                case "D":
                    break;

                case "SB":
                    break;

                case "OFF":
                    break;

                case "PU":
                    // The distance listener is only started for Canada rule sets, matching the
                    // Canada check in ForOldDutyStatusChange that removes it when PU is left.
                    if (Utils.isCanada(driver.getRuleSet())) {
                        PUDistanceDataManager.getInstance().addDataListener();
                    }
                    break;
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ForNewDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Works from the status of the event being left, so it reacts to the end of a segment rather
     * than its start.
     */
    public static void ForOldDutyStatusChange(Event newEvent, Event oldEvent, Driver driver
            , DriverAcum newDriverAcum) {
        try {
            // The co-driver is read once from the singleton and passed into both allow-condition
            // events.
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            String oldDutyStatus = EventBL.GetNewDutyStatus(oldEvent);
            switch (oldDutyStatus) {
                case "PS":
                    break;

                case "ON":
                    break;

                case "YM":
                    if (Utils.isCanada(driver.getRuleSet())) {
                        // A return of -1 means there is no PU/YM notification to remove.
                        int notificationId = LocalNotificationManager.getInstance().exitNotificationsForPU_YM(driver);
                        if (notificationId != -1) {
                            LocalNotificationManager.getInstance().removeNotifications(notificationId);
                        }

                        // The timestamp is one second before the new event so the allow-condition
                        // entry lands at the close of the YM segment; with a new event at 1000 it
                        // is stamped 999. The YM branch passes 2 in this position where the PU
                        // branch passes 1.
                        Event allowEvent = EventBL.buildAllowConditionEvent(
                                0,
                                Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                oldDutyStatus,
                                MyApplication.GetAppContext().getString(R.string.text_remark_none),
                                newEvent.getTimestamp() - 1L,
                                driver,
                                coDriver,
                                "",
                                2,
                                oldEvent);

                        if (allowEvent != null) {
                            // The event is queued for transfer only when the local insert returns
                            // a positive result.
                            if (EventBL.AddEvent(allowEvent) > 0) {
                                EventBL.AddEventToTransfer(allowEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    }
                    break;

                case "D":
                    // Unlike the PU and YM cases, this one is not limited to Canada rule sets.
                    int notificationId = LocalNotificationManager.getInstance().exitNotificationsForDriving(driver);
                    if (notificationId != -1) {
                        LocalNotificationManager.getInstance().removeNotifications(notificationId);
                    }
                    break;

                case "SB":
                    break;

                case "OFF":
                    break;

                case "PU":
                    if (Utils.isCanada(driver.getRuleSet())) {
                        PUDistanceDataManager.getInstance().removeDataListener();

                        // This reuses the variable declared in the D case, since a switch body is
                        // one scope; it must be assigned here because that declaration's
                        // initialiser never runs when control jumps to PU.
                        notificationId = LocalNotificationManager.getInstance().exitNotificationsForPU_YM(driver);

                        if (notificationId != -1) {
                            LocalNotificationManager.getInstance().removeNotifications(notificationId);
                        }

                        Event allowEvent = EventBL.buildAllowConditionEvent(
                                0,
                                Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                oldDutyStatus,
                                MyApplication.GetAppContext().getString(R.string.text_remark_none),
                                newEvent.getTimestamp() - 1L,
                                driver,
                                coDriver,
                                "",
                                1,
                                oldEvent);

                        if (allowEvent != null) {
                            if (EventBL.AddEvent(allowEvent) > 0) {
                                EventBL.AddEventToTransfer(allowEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    }
                    break;
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ForOldDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Entry handling runs before exit handling, so for a change from PU to PU the listener is
     * added and then removed.
     */
    public static void ProcessEndPoint(Event newUserEvent, Event oldUserEvent, Driver driver, DriverAcum newDriverAcum) {
        ForNewDutyStatusChange(newUserEvent, oldUserEvent, driver, newDriverAcum);
        ForOldDutyStatusChange(newUserEvent, oldUserEvent, driver, newDriverAcum);
    }
}
