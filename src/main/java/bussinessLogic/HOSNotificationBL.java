/*
 * Adds an inbox notification and shows a system alert when a driver starts driving a tractor with
 * no recent DVIR. It reads the new duty status through EventBL and the last DVIR through ReportBL,
 * and stores the message through NotificationBL. Any exception is logged and the check is dropped.
 */
package bussinessLogic;

import android.content.Context;

import apollo.hos.R;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class HOSNotificationBL {

    // When the driver starts driving a tractor with no DVIR of the last 24 hours or of the
    // current shift, the driver is notified (inbox and system alert) that a DVIR is required
    public static void ValidateDrivingDVIRNotification(Driver driver, Event event, DriverAcum driverAcum, VehicleProfile vehicleProfile) {
        try {
            // Missing data ends the check silently. A null driverAcum is allowed: it only stops
            // the window from reaching back to the shift start.
            if (driver == null || event == null || vehicleProfile == null) {
                return;
            }
            // Only an event whose new duty status is "D" triggers the check.
            if (!"D".equals(EventBL.GetNewDutyStatus(event))) {
                return;
            }

            // Seconds: with the event at 1,000,000 the window starts at 913,600. A shift start of
            // 900,000 moves it back to 900,000, while 950,000 leaves it at 913,600.
            long fromTimestamp = event.getTimestamp() - 86400L;
            if (driverAcum != null && driverAcum.getShiftStartTimestamp() > 0) {
                fromTimestamp = Math.min(fromTimestamp, driverAcum.getShiftStartTimestamp());
            }

            ReportService lastReport = ReportBL.GetLastDVIRReportsByTractor(vehicleProfile.getTractorNumber(), fromTimestamp, event.getTimestamp());
            if (lastReport == null) {
                Context context = MyApplication.GetAppContext();
                String subject = context.getString(R.string.alert_for_driver, driver.getHosUserName());
                String body = context.getString(R.string.require_dvir);

                // The inbox notification is stored before the alert is shown, so it stays even if
                // showing the alert throws.
                NotificationBL.AddNotification(new Notification(driver.getHosDriverId(), event.getTimestamp(), subject, body));
                Utils.ShowSystemAlert(subject, body, 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("HOSNotificationBL.ValidateDrivingDVIRNotification: " + e.getMessage());
        }
    }
}
