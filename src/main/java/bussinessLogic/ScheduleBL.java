/*
 * Stores, queries and removes schedule entries through the MySQLClass singleton, and rebuilds a
 * driver's timed entries when a new duty status event arrives. Schedule types are stored as
 * Core.ScheduleType ordinals. Deletions pass them as one string of quoted ordinals joined by
 * commas. UpdateChangeStatusSchedule first clears the dashboard, intermediate log and end-of-day
 * entries for the driver and adds new ones that depend on the duty status. It then calls
 * UpdateViolationsSchedule, which replaces the violation entries with ones from the rule set's
 * violation and schedule managers. Most methods log failures and carry on.
 */
package bussinessLogic;

import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.schedules.ScheduleFactory;
import bussinessLogic.schedules.ScheduleManager;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class ScheduleBL 
{
    public static void AddSchedule(Schedule schedule)
    {
        try 
        {
            // The generated id is written back into the caller's object. On failure the error is
            // logged and the id keeps whatever value it had.
            int id = MySQLClass.getInstance(MyApplication.GetAppContext()).AddSchedule(schedule);
            schedule.setId(id);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.AddSchedule: " + e.getMessage());
        }
    }
    
    public static void DeleteDTCReportSchedule()
    {
        // Types are stored as enum ordinals, so reordering Core.ScheduleType would make these
        // filters match different stored rows. This method has no try block, so a data layer
        // exception reaches the caller. It passes -1 as the driver argument, as
        // DeleteECMLinkUpgradeSchedule and DeleteSchedulesForELD also do.
        String types = "'" + String.valueOf(Core.ScheduleType.DTC_REPORT.ordinal()) + "'";
        MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types, -1);
    }
    
    public static void DeleteECMLinkUpgradeSchedule()
    {
        String types = "'" + String.valueOf(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal()) + "'";
        MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types, -1);
    }
    
    public static void DeleteSchedule(int id)
    {
        try 
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedule(id);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.DeleteViolationSchedule: " + e.getMessage());
        }
    }
    
    /**
     * Removes five types for the given driver only: possible violation, intermediate log,
     * dashboard, violation and end of day.
     */
    public static void DeleteSchedulesForDriver(int driverId)
    {
        try 
        {
            String types = "'" + String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.INTERMDIATE_LOG.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.DASHBOARD.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.VIOLATION.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.END_OF_DAY.ordinal()) + "'";
            
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types, driverId);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.DeleteSchedulesForDutyStatusChange: " + e.getMessage());
        }
    }
    
    /**
     * Clears only the three status-driven types and leaves violation entries for
     * UpdateViolationsSchedule to replace. The data layer method used here takes the driver id
     * first and the type list second, the reverse of DeleteSchedulesByTypes.
     */
    private static void DeleteSchedulesForDutyStatusChange(int driverId)
    {
        try 
        {
            String types = "'" + String.valueOf(Core.ScheduleType.INTERMDIATE_LOG.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.DASHBOARD.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.END_OF_DAY.ordinal()) + "'";
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesForDutyStatusChange(driverId, types);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.DeleteSchedulesForDutyStatusChange: " + e.getMessage());
        }
    }
    
    /**
     * Removes the six diagnostic and malfunction types plus the intermediate log type in one call,
     * with -1 as the driver argument.
     */
    public static void DeleteSchedulesForELD()
    {
        try 
        {
            String types = "'" + String.valueOf(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.POWER_MALFUNCTION.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.INTERMDIATE_LOG.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal()) + "'";
            
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types, -1);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.DeleteSchedulesForELD: " + e.getMessage());
        }
    }
    
    private static void DeleteViolationsSchedule(int driverId)
    {
        try 
        {
            String types = "'" + String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) + "'";
            types += ",'" + String.valueOf(Core.ScheduleType.VIOLATION.ordinal()) + "'";
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesForDutyStatusChange(driverId, types);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.DeleteViolationsSchedule: " + e.getMessage());
        }
    }
    
    public static List<Schedule> GetSchedulesBeforeATime(long time)
    {
        // This list is returned only on failure; on success the data layer's list is returned
        // directly.
        List<Schedule> result = new ArrayList<>();
        try 
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetSchedulesBeforeATime(time);
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.GetSchedulesBeforeATime: " + e.getMessage());
            return result;
        }
    }
    
    public static List<Schedule> GetSchedulesByType(int value)
    {
        List<Schedule> result = new ArrayList<>();
        try 
        {
            // Loads every schedule and filters in memory, so value must be an ordinal such as
            // Core.ScheduleType.DASHBOARD.ordinal(). Because result lives outside the try, a
            // failure part way through the loop returns the matches found so far.
            List<Schedule> schedules = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSchedules();
            for(Schedule item : schedules)
            {
                if(item.getType() == value)
                {
                   result.add(item); 
                }
            }
        } 
        catch (Exception e) 
        {
            Utils.CreateLogFile("ScheduleBL.GetSchedulesByType: " + e.getMessage());
        }
        return result;
    }
    
    public static void UpdateChangeStatusSchedule(Event newEvent, Driver driver, boolean isUsa)
    {
        if(newEvent != null)
        {
             try 
            {
                int driverId = newEvent.getHosDriverId();
                // Runs before new entries are added so that stale dashboard, intermediate log and
                // end-of-day entries from the previous status are not kept alongside the new ones.
                ScheduleBL.DeleteSchedulesForDutyStatusChange(driverId);

                String status = EventBL.GetNewDutyStatus(newEvent);
                // Times are whole seconds. With now = 1,000,000 the dashboard entry falls at
                // 1,001,200 (20 minutes later). When driving, the intermediate log entry falls at
                // 1,003,600 (one hour later).
                long now = System.currentTimeMillis() / 1000;
                long timePlus20 = now + 1200;

                String addition = "";

                // Only driving (D) and on duty (ON) get a dashboard entry. Any other status gets
                // none of the three types, only the violation update below.
                if(status.equals("D") || status.equals("ON"))
                {
                    Schedule schedule = new Schedule(Core.ScheduleType.DASHBOARD.ordinal(), newEvent.getHosDriverId(), timePlus20, 0, addition, "");
                    ScheduleBL.AddSchedule(schedule);

                    if(status.equals("D"))
                    {
                        long nextHour = now + 3600;
                        schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), newEvent.getHosDriverId(), nextHour, 0, addition, "");
                        ScheduleBL.AddSchedule(schedule);
                        
                        // Computes the next midnight in the driver's own time zone by setting the
                        // calendar to today at 00:00:00 and moving it forward one day.
                        // Milliseconds need no reset because now was truncated to whole seconds
                        // before being multiplied back.
                        GregorianCalendar currentDate = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
                        currentDate.setTimeInMillis(now * 1000L);
                        
                        currentDate.set(Calendar.HOUR_OF_DAY, 0);
                        currentDate.set(Calendar.MINUTE, 0);
                        currentDate.set(Calendar.SECOND, 0);
                        currentDate.add(Calendar.DAY_OF_MONTH, 1);
                        
                        long endOfDay = currentDate.getTimeInMillis() / 1000;
                        // Adds the end-of-day entry only when it lies in the future.
                        if(now < endOfDay)
                        {
                            schedule = new Schedule(Core.ScheduleType.END_OF_DAY.ordinal(), newEvent.getHosDriverId(), endOfDay, 0, addition, "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                    }
                }
                // This call is inside the try, so an exception in the steps above skips the
                // violation update.
                ScheduleBL.UpdateViolationsSchedule(newEvent, driver, isUsa);
            }
            catch(Exception ex)
            {
                Utils.CreateLogFile("ScheduleBL.UpdateChangeStatusSchedule: " + ex.getMessage());
            }
        }
    }
    
    public static void UpdateViolationsSchedule(Event newEvent, Driver driver, boolean isUsa)
    {
        if(newEvent != null)
        {
             try 
            {
                int driverId = newEvent.getHosCoDriverId();
                // Existing possible-violation and violation entries are removed first. When driver
                // is null or no manager or accumulator is found, no violation entries remain for
                // that id.
                ScheduleBL.DeleteViolationsSchedule(driverId);

                if(driver != null)
                {
                    int ruleSet = driver.getRuleSet();
                    ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet);

                    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());

                    // Without a violation manager for the rule set or an accumulator for the
                    // driver, no new entries are added.
                    if(violationManager != null && driverAcum != null)
                    {
                        // Shift limits use the adverse-condition amounts only when the rule set
                        // allows them and isUsa is true. The daily driving limit also depends on
                        // the accumulator's deferral day, and the cycle limit does not use isUsa.
                        boolean useAdver = EventManagerUtil.useAdveverseCondition(driver.getRuleSet());
                        int drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), driverAcum.getDeferralDay(), isUsa);
                        int onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), isUsa);

                        int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), useAdver && isUsa);
                        int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), useAdver && isUsa);
                        int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());

                        // The violation manager predicts upcoming violations from the new event,
                        // the accumulated totals and these limits. The schedule manager for the
                        // same rule set turns them into timed entries, and each is stored through
                        // AddSchedule so it receives its id.
                        List<Violation> items = violationManager.getNextViolations(driver, newEvent, driverAcum, ruleSet, drivingShiftHoursAmount, onDutyShiftHoursAmount, onDutyCycleHoursAmount, drivingDailyHoursAmount, onDutyDailyHoursAmount);
                        ScheduleManager scheduleManager = ScheduleFactory.MakeScheduleManager(ruleSet);
                        if(scheduleManager != null)
                        {
                            List<Schedule> schedules = scheduleManager.getSchedules(items, newEvent);
                            for(Schedule item : schedules)
                            {
                                ScheduleBL.AddSchedule(item);
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                Utils.CreateLogFile("ScheduleBL.UpdateViolationsSchedule: " + e.getMessage());
            }
        }
    }
}
