/*
 * Wraps the local driver tables (reached through MySQLClass) together with the in-memory session
 * held by MySingleton, which has one active driver and an optional co-driver. In the database, an
 * active flag of 1 marks the active driver and 0 marks the co-driver. GetActiveDriver and
 * GetCoDriver read those rows, and ToggleDriver and Logout rewrite the flags and then refresh or
 * replace the singleton's references. Most methods catch exceptions, log them, and return a
 * default value. The rest of the class validates logout, fills the transfer queue with driver
 * updates, builds a placeholder unidentified driver, and posts two-button system notifications
 * whose taps go to NotificationReceiver.
 */
package bussinessLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Action_Notification;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.System_Notification;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.requests.UpdateDriverRequest;

import receivers.NotificationReceiver;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DriverBL {

    /**
     * Results of ValidateLogout. TRANSFERS_PENDING covers both queued transfers and pending
     * reports, and callers compare against these exact strings.
     */
    public static final String TRANSFERS_PENDING = "TRANSFERS_PENDING";
    public static final String OFF_DUTY_BEFORE_LOGOUT = "OFF_DUTY_BEFORE_LOGOUT";
    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String VALID_LOGOUT = "VALID_LOGOUT";
    public static final String PS_ACTIVE = "PS_ACTIVE";

    /**
     * Returns an empty list when the query throws. Otherwise it returns the list from the database
     * unchanged, which is why ToggleDriver still checks it for null.
     */
    public static List<Driver> GetDrivers()
    {
        List<Driver> driverList = new ArrayList<>();

        try
        {
            driverList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDrivers();
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.GetDrivers: " + e.getMessage());
        }

        return driverList;
    }

    /**
     * After the query, currentDriver is added at index 0 unless some row already has the same
     * hosDriverId. For example, with rows for ids 7 and 9 and a current driver with id 3, the
     * result is [3, 7, 9]. If the query throws, the empty list is returned without the current
     * driver.
     */
    public static List<Driver> GetDriversForReport(String hosClientId, long startTimestamp, long endTimestamp, Driver currentDriver)
    {
        List<Driver> driverList = new ArrayList<>();

        try
        {
            driverList =  MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversForReport(hosClientId, startTimestamp, endTimestamp);

            // verify if driver is in list and insert in front of list
            boolean driverInList = false;
            for (Driver driver: driverList) {
                // Matching uses the id only. A matching row stays where it is and is not moved to
                // the front or replaced by currentDriver.
                if (driver.getHosDriverId() == currentDriver.getHosDriverId()) {
                    driverInList = true;
                    break;
                }
            }
            if (!driverInList) {
                driverList.add(0, currentDriver);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.GetDriversForReport: " + e.getMessage());
        }

        return driverList;
    }

    /**
     * Hyphens are stripped from the trailer number before the query, so "TR-12-3" is looked up as
     * "TR123". There is no try/catch, so database errors reach the caller, and a null
     * trailerNumber throws on replace.
     */
    public static List<DriverCMV> GetDriversByCMV(int cmvId, String vehicleNumber, String trailerNumber, long startTimestamp, long endTimestamp) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversByCMV(cmvId, vehicleNumber, trailerNumber.replace("-", ""), startTimestamp, endTimestamp);
    }

    /**
     * Builds an unsaved Driver for the unidentified driver. It starts with rule set 5 and the
     * Canada South jurisdiction, then adopts the last known jurisdiction if there is one. If a
     * step throws, the partly filled object is still returned.
     */
    public static Driver GetDriverUnidentified(HosClient hosClient, Driver driver, VehicleProfile vehicleProfile)
    {
        Driver unindentifiedDriver = new Driver();

        try
        {
            Core.JurisdictionCoordinates jurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
            
            unindentifiedDriver.setFirstName("Unidentified Driver’s");
            // The last name comes from the tractor VIN through Utils.getLastDigitVin and is empty
            // when there is no vehicle profile.
            unindentifiedDriver.setLastName(vehicleProfile != null ? Utils.getLastDigitVin(vehicleProfile.getTractorVin()) : "");
            unindentifiedDriver.setHosUserName(MySingleton.getInstance().getMobileId());
            unindentifiedDriver.setLicenseNumber("None");
            unindentifiedDriver.setRuleSet(5);
            unindentifiedDriver.setJurisdictionCode(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode());
            // When driver is null, hosClient must be non-null. Otherwise the exception is logged,
            // and the client id and the jurisdiction override are never applied.
            unindentifiedDriver.setTimeZone(driver == null ? hosClient.getTimeZone().toString() : driver.getTimeZone());
            unindentifiedDriver.setHosClientId(driver == null ? hosClient.getHosClientId() : driver.getHosClientId());

            // With no last jurisdiction, the defaults of rule set 5 and Canada South stay in
            // place.
            if (jurisdiction != null) {
                // USA and Alaska map to rule set 0, and both Canada regions map to 5. Any other
                // code also falls back to 0, while still storing its own jurisdiction code below.
                if ((jurisdiction.getCode() == Core.JurisdictionCoordinates.USA.getCode()) ||
                        (jurisdiction.getCode() == Core.JurisdictionCoordinates.ALASKA.getCode())) {
                    unindentifiedDriver.setRuleSet(0);
                }
                else if ((jurisdiction.getCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) ||
                        (jurisdiction.getCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode())) {
                    unindentifiedDriver.setRuleSet(5);
                }
                else {
                    unindentifiedDriver.setRuleSet(0);
                }

                unindentifiedDriver.setJurisdictionCode(jurisdiction.getCode());
                unindentifiedDriver.setTimeZone(driver == null ? hosClient.getTimeZone().toString() : driver.getTimeZone());
            }

        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.GetDriverUnidentified: " + e.getMessage());
        }

        return unindentifiedDriver;
    }

    /**
     * Returns null if the lookup throws, and otherwise whatever MySQLClass returns for that id.
     */
    public static Driver GetDriver(int hosDriverId)
    {
        Driver driver = null;

        try
        {
            driver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriver(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.GetDriver: " + e.getMessage());
        }

        return driver;
    }

    public static void AddDriver(Driver driver)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriver(driver);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.AddDriver: " + e.getMessage());
        }
    }

    public static void UpdateDriver(Driver driver)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriver(driver);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.UpdateDriver: " + e.getMessage());
        }
    }

    /**
     * Empties the whole "driver" table, which removes both the active driver and the co-driver
     * rows.
     */
    public static void DeleteAll ()
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driver");
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.DeleteAll: " + e.getMessage());
        }
    }

    /**
     * Removes one driver's events, accumulators, violations, notifications, reports and transfers.
     * Shipments are removed only when shipmentDriverId is not -1. There is no try/catch, so an
     * exception in any step skips the deletes after it and reaches the caller.
     */
    public static void CleanDataForDriver(int hosDriverId, int shipmentDriverId)
    {
        EventBL.DeleteDriverEvents(hosDriverId);
        DriverAcumBL.DeleteDriverAcum(hosDriverId);
        ViolationBL.DeleteViolations(hosDriverId);
        NotificationBL.DeleteNotificationsByDriverId(hosDriverId);
        ReportBL.deleteAll(hosDriverId);
        if (shipmentDriverId != -1) {
            ShipmentBL.DeleteShipmentsByDriver(shipmentDriverId);
        }
        TransferBL.DeleteTransferByHOSDriverId(hosDriverId);
    }

    /**
     * Runs the deletes in sequence inside one try block, so the first step that throws leaves
     * every later table untouched. The failure is logged under "DriverBL.CleanData".
     */
    public static void CleanDataForLogin()
    {
        try
        {
            DeleteAll();
            ReportBL.DeleteOldDVIRReportsAndFiles();
            ECMLinkUpgradeBL.DeleteAll();
            DTCCodeBL.deleteDTCReport();
            DriverCMVBL.DeleteAll();
            EventBL.DeleteELDEventsInLogin();
            ShipmentBL.DeleteShipmentsInLogin();
            HosClientBL.DeleteAllHosClient();
        }
        catch (Exception e) {
            Utils.CreateLogFile("DriverBL.CleanData: " + e.getMessage());
        }
    }

    public static Driver GetCoDriver()
    {
        Driver coDriver = null;

        try
        {
            // A status of 0 selects the co-driver row. It matches the active flag that
            // ToggleDriver and Logout write.
            coDriver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(0);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.GetCoDriver: " + e.getMessage());
        }

        return coDriver;
    }

    public static Driver GetActiveDriver()
    {
        Driver activeDriver = null;

        try
        {
            // A status of 1 selects the active driver row.
            activeDriver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(1);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.GetActiveDriver: " + e.getMessage());
        }

        return activeDriver;
    }

    /**
     * Swaps the roles only when exactly two drivers are stored. With zero, one, or three or more,
     * nothing changes. Each flag is flipped, with 0 becoming 1 and any other value becoming 0.
     * Both rows are updated before the singleton is reloaded from the database. For example, flags
     * (1, 0) become (0, 1), and the singleton's active driver becomes the second row.
     */
    public static void ToggleDriver()
    {
        try
        {
            List<Driver> driverList = GetDrivers();

            if (driverList != null && driverList.size() == 2)
            {
                Driver driver1 = driverList.get(0);
                Driver driver2 = driverList.get(1);

                driver1.setActive(driver1.getActive() == 0 ? 1 : 0);
                UpdateDriver(driver1);

                driver2.setActive(driver2.getActive() == 0 ? 1 : 0);
                UpdateDriver(driver2);

                MySingleton.getInstance().setActiveDriver(GetActiveDriver());
                MySingleton.getInstance().setCoDriver(GetCoDriver());
            }

        }
        catch (Exception e)
        {
            Utils.CreateLogFile("DriverBL.ToggleDriver: " + e.getMessage());
        }
    }

    /**
     * Returns an empty string if the lookup throws. The mapping from the last duty-status event to
     * a new status belongs to EventBL.
     */
    public static String GetNewDutyStatus(int hosDriverId)
    {
        String newDutyStatus = "";
        try
        {
            newDutyStatus = EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId));

        } catch (Exception ex) {
            Utils.CreateLogFile("DriverBL.GetNewDutyStatus: " + ex.getMessage());
        }

        return newDutyStatus;
    }

    /**
     * Checks run in a fixed order, and the first one that fails decides the result. For example,
     * when online with a last status of "ON", the result is OFF_DUTY_BEFORE_LOGOUT and transfers
     * are never checked. Any exception returns an empty string, which matches none of the
     * constants.
     */
    public static String ValidateLogout(Driver driver, Driver driverSecond)
    {
        String result = "";

        try {
            if (!Utils.IsOnline()) {
                return NO_CONNECTION;
            }

            Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

            // A driver with no duty-status event passes this check. Only a last status other than
            // "OFF" blocks logout.
            if (event != null && !event.getNewDriverStatus().equals("OFF")) {
                return OFF_DUTY_BEFORE_LOGOUT;
            }

            if (TransferBL.GetTransfersFromTransfer(driver.getHosDriverId()).size() > 0) {
                return TRANSFERS_PENDING;
            }

            // Pending reports are counted across all drivers, not only this one, and they reuse
            // the TRANSFERS_PENDING result.
            if (ReportBL.GetPendingReports().size() > 0) {
                return TRANSFERS_PENDING;
            }

            // Only the second driver's derived status is checked here. When it equals "PS", logout
            // is refused with PS_ACTIVE.
            if (driverSecond != null)
            {
                String newDutyStatus = EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(driverSecond.getHosDriverId()));

                if (newDutyStatus.equals("PS"))
                {
                    return PS_ACTIVE;
                }
            }

            return VALID_LOGOUT;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Transfers and schedules for the id are deleted whether or not the driver is active. The
     * record and the session change only when the stored row has active flag 1, so logging out the
     * co-driver removes only its transfers and schedules. Everything after that is skipped if the
     * lookup returns null.
     */
    public static void Logout(int hosDriverId)
    {
        try
        {
            TransferBL.DeleteTransferByHOSDriverId(hosDriverId);
            ScheduleBL.DeleteSchedulesForDriver(hosDriverId);
            Driver driverLogout = GetDriver(hosDriverId);
            if (driverLogout != null && driverLogout.getActive() == 1)
            {
                // With both session drivers present, the co-driver is promoted: it is marked
                // active and logged in, saved, and set as the active driver, and the co-driver
                // slot is cleared. Otherwise the session is left with no active driver, and the
                // ECM link upgrade and DTC schedules and data are removed.
                if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getCoDriver() != null)
                {
                    MySingleton.getInstance().getCoDriver().setActive(1);
                    MySingleton.getInstance().getCoDriver().setLogged(1);

                    UpdateDriver(MySingleton.getInstance().getCoDriver());

                    MySingleton.getInstance().setActiveDriver(MySingleton.getInstance().getCoDriver());
                    MySingleton.getInstance().setCoDriver(null);
                }
                else
                {
                    MySingleton.getInstance().setActiveDriver(null);

                    ScheduleBL.DeleteECMLinkUpgradeSchedule();
                    ECMLinkUpgradeBL.DeleteAll();
                    ScheduleBL.DeleteDTCReportSchedule();
                    DTCCodeBL.deleteDTCReport();
                }
                // The driver logging out is written as inactive and not logged in. This happens
                // after the promotion, so the database never holds two active rows from this path.
                driverLogout.setActive(0);
                driverLogout.setLogged(0);

                UpdateDriver(driverLogout);

                // The broadcast is limited to the package stored under "packageName" and carries
                // code 1, a localized success message, and this app's own package name.
                // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in a package that is in
                // the stopped state.
                Intent intent = new Intent();
                intent.setAction("ACTION_LOGOUT_DRIVER");
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                Bundle bundle = new Bundle();
                bundle.putInt("code", 1);
                bundle.putString("message", MyApplication.GetAppContext().getString(R.string.logout_successful));
                intent.setPackage(Utils.GetValue("packageName"));
                bundle.putString("packageName", MyApplication.GetAppContext().getPackageName());
                intent.putExtras(bundle);

                MyApplication.GetAppContext().sendBroadcast(intent);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("DriverBL.Logout: " + ex.getMessage());
        }
    }

    /**
     * Resolves the event's co-driver id. A result of 1 or 2 from isDriverLoggedInThisELD reuses
     * the session's active driver or co-driver. A result of 0 builds a Driver from the stored
     * CoDriverReport. If none of these yields a driver, or the lookup throws, the fallback carries
     * only the id and empty names. The event must be non-null, because the fallback reads it
     * outside the try block.
     */
    public static Driver GetCoDriver(Event event) {
        Driver driver = null;
        try {
            // Passing -1 as the second id means only the event's co-driver id can match.
            int isDriverLogged = isDriverLoggedInThisELD(event.getHosCoDriverId(), -1);
            if (isDriverLogged == 0) {
                CoDriverReport coDriverReport = CoDriverBL.GetCoDriverById(event.getHosCoDriverId());
                if (coDriverReport != null) {
                    driver = new Driver();
                    driver.setHosDriverId(coDriverReport.getHosDriverId());
                    driver.setFirstName(coDriverReport.getFirstName());
                    driver.setLastName(coDriverReport.getLastName());
                    driver.setHosUserName(coDriverReport.getHosUserName());
                    return driver;
                }
            }
            else if (isDriverLogged == 1) {
                driver = MySingleton.getInstance().getActiveDriver();
            }
            else if (isDriverLogged == 2) {
                driver = MySingleton.getInstance().getCoDriver();
            }
        } catch (Exception ex) {

        }
        if (driver == null) {
            driver = new Driver();
            driver.setHosDriverId(event.getHosCoDriverId());
            driver.setFirstName("");
            driver.setLastName("");
            driver.setHosUserName("");
        }

        return driver;
    }

    /**
     * Queues the full JSON from Driver.ConvertToJSON under the UPDATE_DRIVER motive.
     * AddDriverToTransfer queues a reduced payload instead.
     */
    public static void AddDriverToTransferOld(Driver driver) {
        try
        {
            Transfer transfer = new Transfer();

            transfer.setData(driver.ConvertToJSON().toString());
            transfer.setHosDriverId(driver.getHosDriverId());
            // The motive is stored as the enum ordinal, so reordering Core.TransferMotive changes
            // what queued transfers mean.
            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.AddDriverToTransfer: " + e.getMessage());
        }
    }

    /**
     * Copies nine fields (id, rule set and its timestamp, exemption and its reason, distance and
     * fuel units, jurisdiction, Canada flag) into an UpdateDriverRequest. It serializes the
     * request with Gson and queues it under the UPDATE_DRIVER_NEW motive. Other driver fields are
     * not sent.
     */
    public static void AddDriverToTransfer(Driver driver) {
        try
        {
            UpdateDriverRequest updateDriverRequest = new UpdateDriverRequest();

            updateDriverRequest.setHosDriverId(driver.getHosDriverId());
            updateDriverRequest.setRuleSet(driver.getRuleSet());
            updateDriverRequest.setExemption(driver.getExemption());
            updateDriverRequest.setDistanceUnitCode(driver.getDistanceUnitCode());
            updateDriverRequest.setFuelUnitCode(driver.getFuelUnitCode());
            updateDriverRequest.setRuleSetTimestamp(driver.getRuleSetTimestamp());
            updateDriverRequest.setJurisdictionCode(driver.getJurisdictionCode());
            updateDriverRequest.setReasonExemption(driver.getReasonExemption());
            updateDriverRequest.setCanadaEnabled(driver.getCanadaEnabled());

            Gson gson = new Gson();

            Transfer transfer = new Transfer();

            transfer.setData(gson.toJson(updateDriverRequest));
            transfer.setHosDriverId(driver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverBL.AddDriverToTransfer: " + e.getMessage());
        }
    }


    /**
     * Returns false when the last speed is above 10 and either session driver's last duty status
     * is "D". A speed of exactly 10, or a status other than "D", leaves the result true. A null
     * active driver throws before any check, so the method logs the error and returns true.
     */
    public static boolean canCheckNotification()
    {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        boolean ret = true;
        try {
            Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            // Speed 11 with a last status of "D" gives false. The co-driver check below can only
            // lower the result, never raise it back.
            if (Utils.GetLastSpeed() > 10 && event != null && "D".equals(event.getNewDriverStatus())) {
                ret = false;
            }

            if (coDriver != null) {
                Event event2 = EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());
                if (Utils.GetLastSpeed() > 10 && event2 != null && "D".equals(event2.getNewDriverStatus())) {
                    ret = false;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return ret;
    }

    /**
     * For drivers whose 24-hour period starts at midnight, the accumulator's cycle start (stored
     * in seconds) is moved back to 00:00:00 of the same local day in the driver's time zone. For
     * example, 14:35:20 local becomes 00:00:00. Otherwise msTime is stored unchanged, without the
     * /1000 scaling used in the midnight branch.
     */
    static void SetCycleStartTimestampByStarting24hTime(Driver driver, DriverAcum driverAcum, long msTime)
    {
        if (driver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal())
        {
            long timestamp = driverAcum.getCycleStartTimestamp();
            Calendar calendar = Calendar.getInstance();
            // TimeZone.getTimeZone returns GMT for an id it does not recognize, so a bad zone
            // string shifts the computed midnight.
            calendar.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            // Seconds are multiplied by 1000 for Calendar. Milliseconds are already zero from this
            // multiplication, so only hour, minute and second are reset.
            calendar.setTimeInMillis(timestamp * 1000);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            driverAcum.setCycleStartTimestamp(calendar.getTimeInMillis() / 1000);
        }
        else
        {
            driverAcum.setCycleStartTimestamp(msTime);
        }
    }

    /**
     * Returns 1 if either id matches the session's active driver, 2 if either matches the
     * co-driver, and 0 otherwise. The active driver is checked first. Callers with one id pass -1
     * as the second, which matches no driver unless a stored id is -1.
     */
    public static int isDriverLoggedInThisELD(int hosDriverId, int secondHosDriverId) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null) {
            if ((activeDriver.getHosDriverId() == hosDriverId) || (activeDriver.getHosDriverId() == secondHosDriverId)) {
                return 1;
            }
        }

        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            if ((coDriver.getHosDriverId() == hosDriverId) || (coDriver.getHosDriverId() == secondHosDriverId)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * For the active driver and then the co-driver, if the rule set is Canadian and the last
     * active duty status is "PU" or "YM", an OK/Cancel notification is posted. Ids 4 and 5 keep
     * the two notifications separate. A null active driver throws at the first check, and the
     * exception is logged, so the co-driver is not checked either.
     */
    public static void VerifyDriverStatus(){
        try{
            Context context = MyApplication.GetAppContext();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            // ACTIVE DRIVER
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                // The flag is true for the active driver and false for the co-driver below.
                // EventBL uses it when choosing the driver's events.
                Event event = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (event != null && ("PU".equals(event.getNewDriverStatus()) || "YM".equals(event.getNewDriverStatus()))) {
                    System_Notification oSystem_Notification = new System_Notification(
                        4,
                        "ACTION_PU_NOTIFICATION_DELETE_DRIVER",
                        0,
                        context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()),
                        context.getString(R.string.continue_with_last_status, event.getNewDriverStatus()),
                        context.getString(R.string.default_notification_channel_id_2),
                        System.currentTimeMillis() / 1000,
                        activeDriver.getHosDriverId()
                    );


                    Intent onIntent = new Intent(context, NotificationReceiver.class);
                    onIntent.setAction("ACTION_PU_NOTIFICATION_DRIVER");

                    // Both buttons use request code 0. They stay distinct PendingIntents because
                    // their Intent actions differ. Without FLAG_UPDATE_CURRENT, an existing
                    // matching PendingIntent is reused as is.
                    PendingIntent pendingYes = PendingIntent.getBroadcast(context, 0, onIntent, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification yesPendingNotify = new Action_Notification(
                        context.getString(R.string.ok),
                        R.drawable.edit_log,
                        pendingYes
                    );

                    oSystem_Notification.getActionNotificationList().add(yesPendingNotify);

                    Intent stopIntent = new Intent(context, NotificationReceiver.class);
                    // The Cancel action reuses the action string given to the System_Notification
                    // itself, so NotificationReceiver sees the same action for Cancel as for that
                    // notification.
                    stopIntent.setAction("ACTION_PU_NOTIFICATION_DELETE_DRIVER");
                    PendingIntent pendingNo = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification noPendingNotify = new Action_Notification(
                        context.getString(R.string.cancel),
                        R.drawable.ic_delete_black_48dp,
                        pendingNo
                    );
                    oSystem_Notification.getActionNotificationList().add(noPendingNotify);

                    Notification notification = LocalNotificationManager.getInstance().getNotification(oSystem_Notification);
                    LocalNotificationManager.getInstance().showSystemNotification(notification, oSystem_Notification);
                }
            }

            // CODRIVER
            if (coDriver != null && Utils.isCanada(coDriver.getRuleSet())) {
                // The co-driver block mirrors the active-driver block. It uses notification id 5,
                // its own channel, and the _CODRIVER action strings, so NotificationReceiver can
                // tell the two drivers apart.
                Event event = EventBL.GetLastActiveDutyStatus(coDriver, false);
                if (event != null &&  ("PU".equals(event.getNewDriverStatus()) || "YM".equals(event.getNewDriverStatus()))) {
                    System_Notification notification = new System_Notification(
                            5,
                            "ACTION_PU_NOTIFICATION_DELETE_CODRIVER",
                            0,
                            context.getString(R.string.alert_for_driver, coDriver.getHosUserName()),
                            context.getString(R.string.continue_with_last_status, event.getNewDriverStatus()),
                            context.getString(R.string.default_notification_channel_id_3),
                            System.currentTimeMillis() / 1000,
                            coDriver.getHosDriverId()
                    );

                    Intent onIntentCodriver = new Intent(context, NotificationReceiver.class);
                    onIntentCodriver.setAction("ACTION_PU_NOTIFICATION_CODRIVER");

                    PendingIntent pendingYesCodriver = PendingIntent.getBroadcast(context, 0, onIntentCodriver, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification yesPendingNotifyCodriver = new Action_Notification(
                            context.getString(R.string.ok),
                            R.drawable.edit_log,
                            pendingYesCodriver
                    );
                    notification.getActionNotificationList().add(yesPendingNotifyCodriver);

                    Intent stopIntentCodriver = new Intent(context, NotificationReceiver.class);
                    stopIntentCodriver.setAction("ACTION_PU_NOTIFICATION_DELETE_CODRIVER");
                    PendingIntent pendingNoCodriver = PendingIntent.getBroadcast(context, 0, stopIntentCodriver, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification noPendingNotifyCodriver = new Action_Notification(
                            context.getString(R.string.cancel),
                            R.drawable.ic_delete_black_48dp,
                            pendingNoCodriver
                    );
                    notification.getActionNotificationList().add(noPendingNotifyCodriver);

                    Notification androidNotification = LocalNotificationManager.getInstance().getNotification(notification);
                    LocalNotificationManager.getInstance().showSystemNotification(androidNotification, notification);
                }
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }


    /**
     * Posts notification 7 only for a driver on a Canadian rule set. Its first button uses the
     * change-profile label and sends "ACTION_JURISDICTION_NOTIFICATION", and Cancel sends
     * "ACTION_JURISDICTION_NOTIFICATION_CANCEL". Any exception is logged to Crashlytics.
     */
    public static void showChangeJurisdictionNotification(Driver driver, Core.JurisdictionCoordinates lastJurisdiction) {
        try
        {
            Context context = MyApplication.GetAppContext();

            if (!Utils.isCanada(driver.getRuleSet())) {
                return;
            }

            System_Notification oSystem_Notification = new System_Notification(
                7,
                "ACTION_JURISDICTION_NOTIFICATION",
                0,
                context.getString(R.string.alert_for_driver, driver.getHosUserName()),
                context.getString(R.string.text_change_jurisdiction),
                context.getString(R.string.default_notification_channel_id_5),
                    System.currentTimeMillis() / 1000,
                driver.getHosDriverId()
            );

            Intent onIntent = new Intent(context, NotificationReceiver.class);
            onIntent.setAction("ACTION_JURISDICTION_NOTIFICATION");

            PendingIntent pendingYes = PendingIntent.getBroadcast(context, 0, onIntent, PendingIntent.FLAG_IMMUTABLE);
            Action_Notification yesPendingNotify = new Action_Notification(
                context.getString(R.string.text_change_profile),
                R.drawable.edit_log,
                pendingYes
            );

            oSystem_Notification.getActionNotificationList().add(yesPendingNotify);

            Intent stopIntent = new Intent(context, NotificationReceiver.class);
            stopIntent.setAction("ACTION_JURISDICTION_NOTIFICATION_CANCEL");
            PendingIntent pendingNo = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            Action_Notification noPendingNotify = new Action_Notification(
                    context.getString(R.string.cancel),
                    R.drawable.ic_delete_black_48dp,
                    pendingNo
            );
            oSystem_Notification.getActionNotificationList().add(noPendingNotify);

            Notification notification = LocalNotificationManager.getInstance().getNotification(oSystem_Notification);
            LocalNotificationManager.getInstance().showSystemNotification(notification, oSystem_Notification);

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }


    /**
     * Posts notification 6 for Canadian rule sets and then calls EventBL.ExitOfPersonalUseYardMove
     * for the driver and the session's co-driver. A non-Canadian rule set returns before both
     * steps. An exception while building the notification also skips the exit call.
     */
    public static void showPUNotification(Driver driver) {
        try
        {
            Context context = MyApplication.GetAppContext();

            if (!Utils.isCanada(driver.getRuleSet())) {
                return;
            }

            System_Notification oSystem_Notification = new System_Notification(
                    6,
                    "ACTION_PU_NOTIFICATION_DISABLE",
                    0,
                    context.getString(R.string.alert_for_driver, driver.getHosUserName()),
                    context.getString(R.string.text_pu_disable),
                    context.getString(R.string.default_notification_channel_id_4),
                    System.currentTimeMillis() / 1000,
                    driver.getHosDriverId()
            );


            Intent onIntent = new Intent(context, NotificationReceiver.class);
            onIntent.setAction("ACTION_PU_NOTIFICATION_DISABLE");

            PendingIntent pendingYes = PendingIntent.getBroadcast(context, 0, onIntent, PendingIntent.FLAG_IMMUTABLE);
            Action_Notification yesPendingNotify = new Action_Notification(
                    context.getString(R.string.ok),
                    R.drawable.edit_log,
                    pendingYes
            );

            oSystem_Notification.getActionNotificationList().add(yesPendingNotify);

            Intent stopIntent = new Intent(context, NotificationReceiver.class);
            // Cancel uses the same action and request code as OK. Both intents therefore resolve
            // to one PendingIntent, and either button delivers the same broadcast.
            stopIntent.setAction("ACTION_PU_NOTIFICATION_DISABLE");
            PendingIntent pendingNo = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            Action_Notification noPendingNotify = new Action_Notification(
                    context.getString(R.string.cancel),
                    R.drawable.ic_delete_black_48dp,
                    pendingNo
            );
            oSystem_Notification.getActionNotificationList().add(noPendingNotify);

            Notification notification = LocalNotificationManager.getInstance().getNotification(oSystem_Notification);
            LocalNotificationManager.getInstance().showSystemNotification(notification, oSystem_Notification);

            EventBL.ExitOfPersonalUseYardMove(driver, MySingleton.getInstance().getCoDriver());

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Unlike the other notifications, this one has no rule-set check. Notification 8 is posted
     * only when the driver's last active duty status is "D". It offers DRIVING, which sends
     * "ACTION_DRIVING_NOTIFICATION", and ON DUTY, which sends the notification's own delete
     * action.
     */
    public static void ShowNotificationGoToOnDuty(Driver driver) {
        try
        {
            Context context = MyApplication.GetAppContext();
            Event lastEvent = EventBL.GetLastActiveDutyStatus(driver, true);
            if (lastEvent != null && "D".equals(lastEvent.getNewDriverStatus())) {

                // This notification passes 60 as the third System_Notification argument, while the
                // other notifications pass 0.
                System_Notification systemNotification = new System_Notification(
                        8,
                        "ACTION_DRIVING_NOTIFICATION_DELETE",
                        60L ,
                        context.getString(R.string.alert_for_driver, driver.getHosUserName()),
                        context.getString(R.string.continue_with_last_status, lastEvent.getNewDriverStatus()),
                        context.getString(R.string.default_notification_channel_id_6),
                        System.currentTimeMillis() / 1000,
                        driver.getHosDriverId()
                );

                Intent drivingIntent = new Intent(context, NotificationReceiver.class);
                drivingIntent.setAction("ACTION_DRIVING_NOTIFICATION");

                PendingIntent pendingDriving = PendingIntent.getBroadcast(context, 0, drivingIntent, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification drivingPendingNotification = new Action_Notification(
                        context.getString(R.string.driving).toUpperCase(),
                        R.drawable.driving_small,
                        pendingDriving
                );

                systemNotification.getActionNotificationList().add(drivingPendingNotification);

                Intent onDutyIntent = new Intent(context, NotificationReceiver.class);
                onDutyIntent.setAction("ACTION_DRIVING_NOTIFICATION_DELETE");
                PendingIntent pendingOnDuty = PendingIntent.getBroadcast(context, 0, onDutyIntent, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification onDutyPendingNotification = new Action_Notification(
                        context.getString(R.string.on_duty).toUpperCase(),
                        R.drawable.on_duty_small,
                        pendingOnDuty
                );
                systemNotification.getActionNotificationList().add(onDutyPendingNotification);

                Notification androidNotification = LocalNotificationManager.getInstance().getNotification(systemNotification);
                LocalNotificationManager.getInstance().showSystemNotification(androidNotification, systemNotification);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
}
