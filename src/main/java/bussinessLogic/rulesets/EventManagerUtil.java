/*
 * Routes hours-of-service work for a driver to the manager class of that driver's rule set, and
 * supplies per-rule-set tables of hour limits and violation codes. Each dispatch method reads the
 * rule set from the Driver and tests it with the Utils predicates in a fixed order. It forwards to
 * the first matching EventManager or dynamic manager and turns any exception into a default result
 * of true, 0, -1 or null. The table methods map a numeric rule set, and sometimes a jurisdiction
 * code, a starting-24h value and a long-haul flag, to whole hours or codes. GetDaysCycleTimestamp
 * depends on getDaysCycle, and IsDeferralAvailable depends on GetDaysCycleTimestamp and the Canada
 * dynamic manager.
 */
package bussinessLogic.rulesets;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.alaska.EventManagerAlaska;
import bussinessLogic.rulesets.alaska.EventManagerDynamicAlaskaBL;
import bussinessLogic.rulesets.asphalt.EventManagerAsphalt;
import bussinessLogic.rulesets.asphalt.EventManagerDynamicAsphaltBL;
import bussinessLogic.rulesets.california.EventManagerCalifornia;
import bussinessLogic.rulesets.california.EventManagerDynamicCaliforniaBL;
import bussinessLogic.rulesets.canada.EventDynamicManagerCanadaBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventDynamicManagerMexicoBL;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfield.EventManagerDynamicOilfieldBL;
import bussinessLogic.rulesets.oilfield.EventManagerOilfield;
import bussinessLogic.rulesets.oilfieldCanada.EventDynamicManagerOilfieldCanadaBL;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.rulesets.passenger.EventManagerDynamicPassengerBL;
import bussinessLogic.rulesets.passenger.EventManagerPassenger;
import bussinessLogic.rulesets.texas.EventDynamicManagerTexasBL;
import bussinessLogic.rulesets.texas.EventManagerTexas;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;
import bussinessLogic.rulesets.usa.EventManagerUSA;
import bussinessLogic.split.SplitManagerBL;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

/**
 * Has only static methods and one constant, so it keeps no per-driver state between calls; every
 * result comes from the arguments, the system clock and the calls it forwards.
 */
public class EventManagerUtil {
    /**
     * Prefix that the catch blocks put before the method label in each message passed to
     * Utils.CreateLogFile.
     */
    private static final String TAG = EventManagerUtil.class.getSimpleName();

    /**
     * Logic to enable or disable personal use depending on the legal values.
     *
     * @param authenticatedDriver - Current driver logged into the system.
     * @param codriver            - CoDriver.
     * @param driverAcum          - Acummualtor object depending of the ruleSet.
     * @param lastEvent           - Last event found for the driver in the db.
     */
    public static boolean ActivatePersonalUse(Driver authenticatedDriver, Driver codriver, DriverAcum driverAcum, Event lastEvent) {
        // The catch block below is empty, so a failure in any manager gives the same result as an
        // unmatched rule set.
        try {
            // With a null driver no manager is called and the method falls through to return true.
            if (authenticatedDriver != null) {
                int ruleSet = authenticatedDriver.getRuleSet();
                // The branches are tested top to bottom and the first match wins, so the order of
                // these predicate calls decides which manager handles a rule set; rule sets below
                // 3 and Florida share the USA manager.
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    return EventManagerUSA.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                } else if (Utils.isOilfield(ruleSet)) {
                    // Apart from the two Canada branches, every branch passes the driver,
                    // accumulator and last event but not the codriver.
                    return EventManagerOilfield.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                } else if (Utils.isTexas(ruleSet)) {
                    return EventManagerTexas.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    // Oilfield Canada is tested before plain Canada, and both of these managers
                    // also receive the codriver.
                    return EventManagerOilfieldCanada.ActivatePersonalUse(authenticatedDriver, codriver, driverAcum, lastEvent);
                } else if (Utils.isCanada(ruleSet)) {
                    return EventManagerCanada.ActivatePersonalUse(authenticatedDriver, codriver, driverAcum, lastEvent);
                } else if (Utils.isPassenger(ruleSet)) {
                    return EventManagerPassenger.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                } else if (Utils.isAsphalt(ruleSet)) {
                    return EventManagerAsphalt.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                } else if (Utils.isCalifornia(ruleSet)) {
                    return EventManagerCalifornia.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                } else if (Utils.isAlaska(ruleSet)) {
                    return EventManagerAlaska.ActivatePersonalUse(authenticatedDriver, driverAcum, lastEvent);
                }
            }
        } catch (Exception ex) {
        }
        // Reached when the driver is null, no predicate matches or a manager throws; in all of
        // these cases personal use is reported as enabled.
        return true;
    }

    /**
     * The accumulator's violation flags (break, driving shift, on-duty shift, on-duty cycle), so that
     * a personal-use check whose violations are thrown away can put them back with setViolationFlags.
     */
    public static int[] getViolationFlags(DriverAcum driverAcum) {
        return new int[]{driverAcum.getVioBreak(), driverAcum.getVioDrvShift(), driverAcum.getVioOnShift(), driverAcum.getVioOnCycle()};
    }

    public static void setViolationFlags(DriverAcum driverAcum, int[] flags) {
        driverAcum.setVioBreak(flags[0]);
        driverAcum.setVioDrvShift(flags[1]);
        driverAcum.setVioOnShift(flags[2]);
        driverAcum.setVioOnCycle(flags[3]);
    }

    /**
     * Get the adjusted timestamp.
     *
     * @param driverAcum - Acummualtor object depending of the ruleSet.
     * @param ruleSet    - RuleSet ID of the driver.
     * @return The adjusted timestamp.
     */
    public static long GetDaysCycleTimestamp(DriverAcum driverAcum, int ruleSet) {
        // Stays 0 when driverAcum is null, when the cycle length is 1 day or less, or when
        // anything inside the try throws.
        long daysCycleTsAdjusted = 0;
        try {
            if (driverAcum != null) {
                // getDaysCycle returns 0 for rule sets it does not list; that becomes -1 on the
                // next line, so those rule sets always get 0 from this method.
                int daysCycleValue = getDaysCycle(ruleSet);
                // One day is removed here and added back below only when the current time is
                // earlier than today's anchor, so the window covers either getDaysCycle days or
                // one day fewer.
                daysCycleValue = daysCycleValue - 1;
                if (daysCycleValue > 0) {
                    long currentTimestamp = (System.currentTimeMillis() / 1000);
                    // The accumulator stores seconds and Date needs milliseconds, hence the
                    // multiplication.
                    Date dayStartDate = new Date(driverAcum.getCycleStartTimestamp() * 1000);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dayStartDate);
                    // A new Calendar holds the current date in the default time zone; copying only
                    // hour, minute and second from the cycle start moves the anchor to today's
                    // occurrence of that clock time.
                    Calendar calendarDayStart = Calendar.getInstance();
                    calendarDayStart.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    calendarDayStart.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    calendarDayStart.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                    long dayStartTimestampSec = calendarDayStart.getTimeInMillis() / 1000;

                    // Example for rule set 0: getDaysCycle gives 7, reduced to 6. If the cycle
                    // started at 06:00 and it is now 05:00, the anchor is still ahead, so the
                    // result is today 06:00 minus 7 × 86400 = 604800 s. At 09:00 it is today 06:00
                    // minus 518400 s. The largest product, 14 × 86400, fits in an int.
                    daysCycleTsAdjusted = dayStartTimestampSec - ((currentTimestamp < dayStartTimestampSec ? daysCycleValue + 1 : daysCycleValue) * 24 * 60 * 60);
                }
            }
        } catch (Exception ex) {
        }
        return daysCycleTsAdjusted;
    }

    /**
     * Get the timestamp adjusted for the given ruleset, timezone and current timestamp.
     *
     * @param ruleSet - RuleSet ID of the driver.
     * @param timezoneGMT - The TimezoneGmt.
     * @return - The timestamp adjusted.
     */
    public static long GetDaysCycleTimestampForUnidentified(int ruleSet, String timezoneGMT) {
        // Stays 0 when the rule set has no cycle length or the calendar work throws.
        long daysCycleTsAdjusted = 0;
        try {
            long currentTimestamp = (System.currentTimeMillis() / 1000);
            // Unlike GetDaysCycleTimestamp, this method uses neither an accumulator nor a one-day
            // adjustment; it steps back the full cycle length from a day start.
            int daysCycleValue = getDaysCycle(ruleSet);
            if (daysCycleValue > 0) {
                Calendar calendar = Calendar.getInstance();
                // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so a bad
                // timezoneGMT string changes the result without throwing.
                calendar.setTimeZone(TimeZone.getTimeZone(timezoneGMT));
                // The time is set after the zone, so the date whose hour, minute and second are
                // cleared is the one in timezoneGMT; the millisecond field is already 0 because
                // the input was whole seconds.
                calendar.setTimeInMillis(currentTimestamp * 1000);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long dayStartTimestampSec = calendar.getTimeInMillis() / 1000;

                // Example for an 8-day rule set: the result is the computed day start minus 8 ×
                // 86400 = 691200 seconds.
                daysCycleTsAdjusted = dayStartTimestampSec - (daysCycleValue * 24 * 60 * 60);
            }
        } catch (Exception ex) {
        }
        return daysCycleTsAdjusted;
    }

    /**
     * Get the current Cycle value
     *
     * @param authenticatedDriver - Current driver logged into the system
     * @param ownerTimestamp      - The timestamp on the owner.
     * @param eventSegmentTime    - The timestamp of the segment time on the event.
     * @return The value for the cycle.
     */
    public static double GetOnDutyCycle(Driver authenticatedDriver, long ownerTimestamp, long eventSegmentTime) {
        // Returns 0 when the driver is null, the rule set matches no branch, or a manager throws;
        // a thrown exception is also written to the log.
        double onDutyCycle = 0;
        try {
            if (authenticatedDriver != null) {
                int ruleSet = authenticatedDriver.getRuleSet();
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    // Every branch passes the driver's HOS id and the two timestamps unchanged, so
                    // the cycle figure depends entirely on the chosen manager.
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isOilfield(ruleSet)) {
                    onDutyCycle = EventManagerOilfield.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isTexas(ruleSet)) {
                    onDutyCycle = EventManagerTexas.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    onDutyCycle = EventManagerOilfieldCanada.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isCanada(ruleSet)) {
                    onDutyCycle = EventManagerCanada.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isPassenger(ruleSet)) {
                    onDutyCycle = EventManagerPassenger.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isAsphalt(ruleSet)) {
                    onDutyCycle = EventManagerAsphalt.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isCalifornia(ruleSet)) {
                    onDutyCycle = EventManagerCalifornia.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                } else if (Utils.isAlaska(ruleSet)) {
                    onDutyCycle = EventManagerAlaska.getOnDutyCycle(authenticatedDriver.getHosDriverId(), ownerTimestamp, eventSegmentTime);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".checkAdjustCycle: " + ex.getMessage());
        }
        return onDutyCycle;
    }

    /**
     * Returns 8 for the USA, Oilfield, Florida, Asphalt and California families and 0 for any rule
     * set matching none of the predicates; getShiftBreakViolationCode covers the same families
     * plus Mexico.
     */
    public static int GetShiftBreakHoursAmount(int ruleSet) {
        if(Utils.isUSA(ruleSet) || Utils.isOilfield(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAsphalt(ruleSet) || Utils.isCalifornia(ruleSet)) return 8;
        else if(Utils.isMexico(ruleSet)) return 5; // Only for Mexico
        // Any rule set not matched above, including Texas, Canada and Passenger, has no
        // shift-break hours.
        return 0;
    }

    /**
     * Check if there are active on-duty hours since midnight.
     *
     * @param authenticatedDriver - Current driver logged into the system
     * @param driverAcum          - - Acummualtor object depending of the ruleSet.
     * @param endLastStatusTime   - Current computed UTC time.
     * @param timestamp           - The timestamp of the right time line(bar).
     * @return The start of the day inside the status, 0 if it does not apply.
     */
    public static long GetStartDayInsideStatus(Driver authenticatedDriver, DriverAcum driverAcum, long endLastStatusTime, long timestamp) {
        // Stays 0 when nothing applies. A null driverAcum throws on the accessor, and that
        // exception is caught, logged and also gives 0.
        long startDayInsideStatus = 0;
        try {
            if (authenticatedDriver != null) {
                int ruleSet = authenticatedDriver.getRuleSet();
                // The USA, Oilfield and Texas branches pass the accumulator's cycle start
                // timestamp as the anchor.
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    startDayInsideStatus = EventManagerUSA.
                            GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isOilfield(ruleSet)) {
                    startDayInsideStatus = EventManagerOilfield.
                            GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isTexas(ruleSet)) {
                    startDayInsideStatus = EventManagerTexas.
                            GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    // From Oilfield Canada onwards the branches pass the day start timestamp
                    // instead, so the anchor the managers compare against differs by family.
                    startDayInsideStatus = EventManagerOilfieldCanada.
                            GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isCanada(ruleSet)) {
                    startDayInsideStatus = EventManagerCanada.
                            GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isPassenger(ruleSet)) {
                    startDayInsideStatus = EventManagerPassenger.
                            GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isAsphalt(ruleSet)) {
                    startDayInsideStatus = EventManagerAsphalt.
                            GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isCalifornia(ruleSet)) {
                    startDayInsideStatus = EventManagerCalifornia.
                            GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), endLastStatusTime, timestamp);
                } else if (Utils.isAlaska(ruleSet)) {
                    startDayInsideStatus = EventManagerAlaska.
                            GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), endLastStatusTime, timestamp);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".IsStartDayInsideStatus: " + ex.getMessage());
        }
        return startDayInsideStatus;
    }

    /**
     * Get the right timestamp for the after in case the shift-shift is MIDNIGHT mode then set the timestamp at 00:00
     *
     * @param authenticatedDriver - Current loged in driver.
     * @param afterDeviceTs       - Last event TS.
     * @return - Timestamp adjusted or afterDevice.
     */
    public static long GetStartingCycleTimestamp(Driver authenticatedDriver, long afterDeviceTs) {
        // The Calendar is created before the null check, but it is only used in the MIDNIGHT
        // branch.
        Calendar calendarDayStart = Calendar.getInstance();
        if (authenticatedDriver != null) {
            // Only the MIDNIGHT ordinal causes rounding; any other starting-24h value returns
            // afterDeviceTs unchanged.
            if (authenticatedDriver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal()) {
                // The driver's TimeZone() string selects the zone in which hour, minute and second
                // are cleared; it is set before the time, so the date is the one in that zone.
                calendarDayStart.setTimeZone(TimeZone.getTimeZone(authenticatedDriver.TimeZone()));
                // afterDeviceTs is in seconds, so its millisecond part is 0 and the division by
                // 1000 below is exact.
                calendarDayStart.setTimeInMillis(afterDeviceTs * 1000);
                calendarDayStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarDayStart.set(Calendar.MINUTE, 0);
                calendarDayStart.set(Calendar.SECOND, 0);
                return calendarDayStart.getTimeInMillis() / 1000;
            } else {
                return afterDeviceTs;
            }
        }
        // -1 appears only for a null driver, so callers can tell it apart from a real timestamp or
        // an unchanged 0.
        return -1;
    }

    /**
     * Checks if the defferal is available depending on the situation.
     *
     * @param driver         - Current loged in driver.
     * @param currentEvent   - Last inserted event into the db.
     * @param driverCurrAcum - Acummulator.
     * @return The value according to the need.
     */
    public static int IsDeferralAvailable(Driver driver, Event currentEvent, DriverAcum driverCurrAcum) {
        // Result codes: 0 for a null driver, a rule set other than Canada, or an exception; 2 when
        // there is no current event or no accumulator; 3 when a 10-hour off or sleeper quantity is
        // already met; 4 when at least 2 off hours exist; 1 otherwise.
        int deferralAvailable = 0;
        try {
            if (driver != null) {
                int ruleSet = driver.getRuleSet();
                if (Utils.isCanada(ruleSet)) {
                    if (currentEvent != null) {
                        // Builds a probe event stamped with the current time for this driver; it
                        // is not stored, only handed to the Canada manager.
                        Event event = new Event();
                        event.setTimestamp(System.currentTimeMillis() / 1000);
                        event.setHosDriverId(driver.getHosDriverId());
                        // The probe flips the status: a current OFF or SB becomes ON, and any
                        // other value, including null, becomes OFF.
                        event.setNewDriverStatus("OFF".equals(EventBL.GetNewDutyStatus(currentEvent))
                                || "SB".equals(EventBL.GetNewDutyStatus(currentEvent)) ? "ON" : "OFF");
                        event.setOldDriverStatus(EventBL.GetNewDutyStatus(currentEvent));
                        // The event list and the two empty lists are passed to the Canada manager
                        // and never read afterwards in this method.
                        ArrayList<Event> dummyEvents = new ArrayList<>();
                        // The cycle window start is computed from the same accumulator that the
                        // Canada manager receives.
                        long daysCycleTsAdjusted = GetDaysCycleTimestamp(driverCurrAcum, ruleSet);
                        // The probe update runs before the accumulator checks, so the checks read
                        // driverCurrAcum in whatever state this call leaves it.
                        EventDynamicManagerCanadaBL.updateValuesForNewDutyStatusChange(event, currentEvent, null, driver,
                                driverCurrAcum, dummyEvents, new ArrayList<>(), new ArrayList<>(), daysCycleTsAdjusted);
                        if (driverCurrAcum != null) {
                            // All three quantities must stay below 10 for a deferral path.
                            // Example: Off10HDaily 4, OffDailyAcum 6, SbDailyAcum 3 and
                            // Off2HDailyAcum 2.5 give 4; the same values with Off2HDailyAcum 1.5
                            // give 1.
                            if (driverCurrAcum.getOff10HDaily() < 10
                                    && !(driverCurrAcum.getOffDailyAcum() >= 10)
                                    && !(driverCurrAcum.getSbDailyAcum() >= 10)) {
                                if (driverCurrAcum.getOff2HDailyAcum() >= 2) {
                                    deferralAvailable = 4;
                                } else {
                                    deferralAvailable = 1;
                                }
                            } else {
                                // Any one of the three 10-hour quantities reaching its limit
                                // produces 3 regardless of the 2-hour value.
                                deferralAvailable = 3;
                            }
                        } else {
                            // A present current event with a null accumulator still yields 2, the
                            // same code as a missing event.
                            deferralAvailable = 2;
                        }
                    } else {
                        deferralAvailable = 2;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return deferralAvailable;
    }

    /**
     * The timestamp reaches the USA, Oilfield, Texas, Oilfield Canada, Canada, California and
     * Alaska managers; the Mexico, Passenger and Asphalt managers are called with the driver only.
     * Exceptions are logged, and nothing is returned to the caller.
     */
    public static void UpdateEventsForDutyStatusChange(Driver authenticatedDriver, long timestamp) {
        try {
            if (authenticatedDriver != null) {
                int ruleSet = authenticatedDriver.getRuleSet();
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                } else if (Utils.isOilfield(ruleSet)) {
                    EventManagerDynamicOilfieldBL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                } else if (Utils.isTexas(ruleSet)) {
                    EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                } else if (Utils.isCanada(ruleSet)) {
                    EventDynamicManagerCanadaBL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                } else if (Utils.isMexico(ruleSet)) {
                    EventDynamicManagerMexicoBL.UpdateValuesForDutyStatusChange(authenticatedDriver);
                } else if (Utils.isPassenger(ruleSet)) {
                    EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange(authenticatedDriver);
                } else if (Utils.isAsphalt(ruleSet)) {
                    EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(authenticatedDriver);
                } else if (Utils.isCalifornia(ruleSet)) {
                    EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                } else if (Utils.isAlaska(ruleSet)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(authenticatedDriver, timestamp);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateEventsForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Only the USA/Florida, Asphalt, California and Alaska branches forward the accumulator and
     * violations; the middle group does nothing. The method returns nothing, so a caller cannot
     * tell whether an update ran.
     */
    public static void UpdateEventsForDutyStatusChange(Driver authenticatedDriver, DriverAcum driverAcum, List<Violation> recentViolations, long timestamp) {
        try {
            if (authenticatedDriver != null) {
                int ruleSet = authenticatedDriver.getRuleSet();
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(authenticatedDriver, driverAcum, recentViolations, timestamp);
                } else if (Utils.isOilfield(ruleSet) || Utils.isTexas(ruleSet) || Utils.isOilfieldCanada(ruleSet)
                        || Utils.isCanada(ruleSet) || Utils.isMexico(ruleSet) || Utils.isPassenger(ruleSet)) {
                    // No update with accumulator for these rulesets
                } else if (Utils.isAsphalt(ruleSet)) {
                    EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(authenticatedDriver, driverAcum, recentViolations, timestamp);
                } else if (Utils.isCalifornia(ruleSet)) {
                    EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(authenticatedDriver, driverAcum, recentViolations, timestamp);
                } else if (Utils.isAlaska(ruleSet)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(authenticatedDriver, driverAcum, recentViolations, timestamp);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateEventsForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Base logic to initialize and update the main values used in the project.
     *
     * @param previousEvent          - Previous Event for the driver.
     * @param currentEvent           - Current Event for the driver.
     * @param authenticatedDriver    - Current driver logged into the system
     * @param recentViolations       - Recent violations for the driver.
     * @param saveAcumulators        - Flag to determine if it is necessary to build acumulator object or not.
     * @param eventPreevaluatedClass - PreEvaluated event object for the next one.
     * @return The variables depending of the ruleSet.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event previousEvent, Event currentEvent, Driver authenticatedDriver,
                                                             List<Violation> recentViolations, int saveAcumulators, EventInformation eventPreevaluatedClass) {
        // Returns null when the driver is null, no branch matches, or a manager throws; the
        // exception is logged, so callers must check for null before using the accumulator.
        DriverAcum driverAcum = null;
        try {
            if (authenticatedDriver != null) {
                int ruleSet = authenticatedDriver.getRuleSet();
                // All branches pass the same six arguments in the same order; this dispatcher and
                // the one without an accumulator are the ones that include a Mexico branch.
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    driverAcum = EventManagerUSA.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isOilfield(ruleSet)) {
                    driverAcum = EventManagerOilfield.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isTexas(ruleSet)) {
                    driverAcum = EventManagerTexas.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    driverAcum = EventManagerOilfieldCanada.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isCanada(ruleSet)) {
                    driverAcum = EventManagerCanada.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isMexico(ruleSet)) {
                    driverAcum = EventManagerMexico.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isPassenger(ruleSet)) {
                    driverAcum = EventManagerPassenger.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isAsphalt(ruleSet)) {
                    driverAcum = EventManagerAsphalt.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isCalifornia(ruleSet)) {
                    driverAcum = EventManagerCalifornia.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                } else if (Utils.isAlaska(ruleSet)) {
                    driverAcum = EventManagerAlaska.
                            UpdateValuesForDutyStatusChange(previousEvent, currentEvent, authenticatedDriver, recentViolations, saveAcumulators, eventPreevaluatedClass);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * Returns the associated split event if it satisfies the off-duty duration in any case not is outside the daily limit.
     *
     * @param currentEvent - Event to be inserted.
     * @param driverAcum - Acummulator object depending of the ruleset.
     * @param shiftResetLimit  - Hours limit allowed to the shift.
     */
    public static Event VerifyExistSplit(Event currentEvent, DriverAcum driverAcum, double shiftResetLimit) {
        // A null currentEvent or driverAcum throws on the first accessor; the empty catch turns
        // that into a null result.
        try {
            // Looks up the driver's event at the shift start timestamp; when one exists its USA
            // off-duty hours push the search start earlier.
            Event lastSplit = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            long shiftStartTS = driverAcum.getShiftStartTimestamp();
            if (lastSplit != null)
                shiftStartTS -= (long) (lastSplit.getOffAcumUSA() * 3600);
            // The current event's own off-duty hours are removed from its timestamp. Example:
            // timestamp 100000 and offAcumUSA 1.5 give an upper bound of 100000 − 5400 = 94600.
            long adjSBTimestamp = currentEvent.getTimestamp() - (long)(currentEvent.getOffAcumUSA() * 3600);

            // The events between the two bounds are handed to SplitManagerBL, which picks the
            // event associated with a split under shiftResetLimit.
            List<Event> sbEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), shiftStartTS, adjSBTimestamp);
            Event splitAssociatedEvent = SplitManagerBL.checkSBEventForSplit(shiftResetLimit, sbEvents);
            if(splitAssociatedEvent != null)
                return splitAssociatedEvent;
        } catch (Exception e) {
        }
        // Null means no split was found or a lookup failed.
        return null;
    }

    /**
     * Method to show the yard/personal move button depending of the segment indicator on the users.
     *
     * @param driver          - Logged in driver.
     * @param coDriver        - CoDriver.
     * @return Boolean.
     */
    public static boolean activateYardMoveButton(Driver driver, Driver coDriver) {
        // The button is hidden for a null driver, for a yard-move setting of 0, and for Canada
        // rule sets while ConnectionManager reports no connected device.
        try {
            if (driver == null || driver.getYardMove() == 0 || (Utils.isCanada(driver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected()))
                return false;
            else {
                // With no codriver the method falls through to true.
                if (coDriver != null) {
                    String dutyStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                    // The codriver's current status, read through DriverBL, hides the button when
                    // it is YM, D or PU; any other status, including null, leaves it shown.
                    return !"YM".equals(dutyStatus) &&
                            !"D".equals(dutyStatus) &&
                            !"PU".equals(dutyStatus);
                }
            }
        } catch (Exception e) {
            // After logging the error, execution falls through to return true, so a failure shows
            // the button.
            Utils.CreateLogFile("PrincipalActivity.activateYardMoveButton: " + e.getMessage());
        }
        return true;
    }

    /**
     * Checks whether the cycle has to be adjusted according to the driver ruleSet.
     *
     * @param driverAcum ActiveDriver current opened accumulator
     * @param driver     ActiveDriver current logged in.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        // Rule sets matching no branch, and a null driver, do nothing; exceptions from a manager
        // are logged and not rethrown.
        try {
            if (driver != null) {
                int ruleSet = driver.getRuleSet();
                if (ruleSet < 3 || Utils.isFlorida(ruleSet)) {
                    EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isOilfield(ruleSet)) {
                    EventManagerOilfield.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isTexas(ruleSet)) {
                    EventManagerTexas.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    EventManagerOilfieldCanada.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isCanada(ruleSet)) {
                    EventManagerCanada.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isPassenger(ruleSet)) {
                    EventManagerPassenger.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isAsphalt(ruleSet)) {
                    EventManagerAsphalt.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isCalifornia(ruleSet)) {
                    // California's manager takes the driver first and the accumulator second, the
                    // reverse of the other calls.
                    EventManagerCalifornia.checkAdjustCycle(driver, driverAcum);
                } else if (Utils.isAlaska(ruleSet)) {
                    EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".checkAdjustCycle: " + ex.getMessage());
        }
    }

    /**
     * Rule sets below 3, Florida and Alaska use the USA manager, Canada uses the Canada manager,
     * and every other rule set or an exception gives 0.
     */
    public static int enableAdverseCondition(int ruleSet, int adverseCondition) {
        int result = 0;
        try {
            if (ruleSet < 3 || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet)) {
                result = EventManagerUSA.EnableAdverseCondition(adverseCondition);
            } else if (Utils.isCanada(ruleSet)) {
                result = EventManagerCanada.EnableAdverseCondition(adverseCondition);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".enableAdverseCondition: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Method that returns the violation code for the 72h off-duty daily rule.
     * @param ruleSet - the driver ruleSet.
     * @return the violation code.
     */
    public static int get72hOFFDailyViolationCode(int ruleSet){
        // Only rule set 19 has a code here, 31; every other rule set gets 0.
        switch (ruleSet){
            case 19:
                return 31;
            default:
                return 0;
        }
    }

    /**
     * Method that returns the necessary hours off-duty to reset the cycle.
     * @param ruleSet - the driver ruleSet.
     * @return off-hours.
     */
    public static int getCycleResetHours(int ruleSet, DriverAcum driverAcum){
        // Returns the off-duty hours for a cycle reset; rule sets not listed, such as 8, 9 and 10,
        // get 0.
        switch (ruleSet){
            case 3:
            case 4:
            case 16:
                return 24;
            case 13:
            case 14:
                // For 13 and 14 the long-haul timestamp chooses the value: 0 gives 24, any other
                // value gives 34. A null accumulator is treated like 0 and gives 24.
                if(driverAcum != null){
                    return driverAcum.getLongHaulTimestamp() == 0 ? 24 : 34;
                }else {
                    return 24;
                }
            case 0:
            case 1:
            case 2:
            case 7:
            case 11:
            case 12:
            case 15:
            case 17:
            case 18:
                return 34;
            case 5:
                return 36;
            case 6:
            case 19:
                return 72;
        }
        return 0;
    }

    /**
     * Method that returns the number of days of the cycle depending on the ruleSet
     * @param ruleSet - the driver ruleSet.
     * @return the days cycle.
     */
    public static int getDaysCycle(int ruleSet) {
        // Cycle lengths are 7, 8 or 14 days; unlisted rule sets return 0, which makes both
        // GetDaysCycleTimestamp methods return 0.
        switch (ruleSet) {
            case 0:
            case 3:
            case 7:
            case 8:
            case 9:
            case 11:
            case 15:
            case 17:
            case 19:
                return 7;
            case 1:
            case 2:
            case 4:
            case 10:
            case 12:
            case 14:
            case 18:
                return 8;
            // 13, 5 and 16 return the same 7 as the first group.
            case 13:
            case 5:
            case 16:
                return 7;

            case 6:
                return 14;
        }
        return 0;
    }

    /**
     * Get the max number of hours on driving status permitted in the day. (per ruleSet depending of the needing).
     *
     * @param ruleSet           - RuleSet ID of the driver.
     * @param jurisdiction      - The jurisdiction code.
     * @param starting24hTime   - The starting 24h time.
     * @param hasLongHaul       - Flag that determine if the long has is active or not.
     * @return - The value according to the ruleSet.
     */
    public static int getDrivingDailyHoursAmount(int ruleSet, int jurisdiction, int starting24hTime, boolean hasLongHaul) {
        // Only 5, 6 and 19 get a base value. Example: rule set 5 in the CANADA_NORTH jurisdiction
        // with long haul gives 13 + 2 + 2 = 17.
        int drivingDailyHours = 0;
        switch (ruleSet) {
            case 5:
            case 6:
            case 19:
                drivingDailyHours = 13;
                // The code comparison runs only for a positive jurisdiction, and any exception it
                // throws is swallowed, leaving 13.
                if(jurisdiction > 0){
                    try{
                        if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()){
                            drivingDailyHours += 2;
                        }
                    }catch (Exception ex){
                        // Nothing
                    }
                }
                // A starting24hTime of 2 replaces both 13 and 15 with 26; the long-haul extension
                // is still added afterwards, giving 28.
                if(starting24hTime == 2){
                    drivingDailyHours = 26;
                }
                break;
        }
        // For rule sets outside 5, 6 and 19 the base is 0, so long haul alone yields the
        // extension. Example: rule set 0 with long haul gives 2, and without long haul 0.
        if (hasLongHaul)
            try {
                drivingDailyHours += getDrivingHoursExtensionAmount(ruleSet);
            } catch (Exception ex) {/*Do nothing*/}
        return drivingDailyHours;
    }

    /**
     * Getting the violation code for the daily driving hours per ruleSet.
     *
     * @param ruleSet          - RuleSet ID of the driver.
     * @param starting24hTime  - The starting shift 24h time.
     * @param jurisdiction     - The jurisdiction code.
     * @return - The value according to the ruleSet.
     */
    public static int getDrivingDailyViolationCode(int ruleSet, int starting24hTime, int jurisdiction) {
        // Follows the same branches as getDrivingDailyHoursAmount: 6 by default, 29 for
        // CANADA_NORTH, and 7 when starting24hTime is 2, which overrides the jurisdiction code.
        int violationCode = 0;
        switch (ruleSet) {
            case 5:
            case 6:
            case 19:
                violationCode = 6;
                if(jurisdiction > 0){
                    try{
                        if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()){
                            violationCode = 29;
                        }
                    }catch (Exception ex){
                        // Nothing
                    }
                }
                if(starting24hTime == 2){
                    violationCode = 7;
                }
                break;
        }
        return violationCode;
    }

    /**
     * Gives 2 for every listed rule set and 0 for 8, 13, 14 and anything unlisted; the missing
     * break does no harm because the assignment is the last statement in the switch.
     */
    public static int getDrivingHoursExtensionAmount(int ruleSet) {
        int extensionHrs = 0;
        switch (ruleSet) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 5:
            case 6:
            case 19:
            case 7:
                extensionHrs = 2;
        }
        return extensionHrs;
    }

    /**
     * Get the max number of hours on driving status permitted in the shift. (per ruleSet depending of the needing).
     *
     * @param ruleSet          - RuleSet ID of the driver.
     * @param jurisdiction     - The jurisdiction code.
     * @param driverHasLongHaul - Flag that determine if the long has is active or not.
     * @return - The value according to the ruleSet.
     */
    public static int getDrivingShiftHoursAmount(int ruleSet, int jurisdiction, boolean driverHasLongHaul) {
        // Example: rule set 2 with long haul gives 12 + 2 = 14; rule set 13 with long haul stays
        // 11 because its extension is 0.
        int shiftDrivingHours = 0;
        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 14:
            case 13:
                shiftDrivingHours += 11;
                break;
            case 2:
            case 7:
            case 11:
            case 12:
            case 16:
                shiftDrivingHours += 12;
                break;
            case 17:
            case 18:
                shiftDrivingHours += 15;
                break;
            case 15:
                shiftDrivingHours += 10;
                break;
            case 9:
            case 10:
                shiftDrivingHours += 10;
                break;
            case 8:
                shiftDrivingHours += 14;
                break;
            case 5:
            case 6:
            case 19:
                shiftDrivingHours += 13;
                // In CANADA_NORTH, rule sets 5, 6 and 19 rise from 13 to 15; other jurisdictions,
                // or a failing code lookup, keep 13.
                if(jurisdiction > 0){
                    try{
                        if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode())
                            shiftDrivingHours += 2;
                    }catch (Exception ex){
                        // Nothing
                    }
                }
                break;
        }
        // The extension is added after the switch, so it stacks on the jurisdiction bonus: rule
        // set 19, CANADA_NORTH and long haul give 17.
        if (driverHasLongHaul)
            try {
                shiftDrivingHours += getDrivingHoursExtensionAmount(ruleSet);
            } catch (Exception ex) {/*Do nothing*/}
        return shiftDrivingHours;
    }

    /**
     * Getting the violation code for the shift driving hours per ruleSet.
     *
     * @param ruleSet - rule set id of the driver.
     * @return - The value according to ruleSet.
     */
    public static int getDrivingShiftViolationCode(int ruleSet) {
        // Grouped exactly like getDrivingShiftHoursAmount, so each shift-driving limit group has
        // one code; unlisted rule sets get 0.
        int violationCode = 0;
        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 13:
            case 14:
                violationCode = 3;
                break;
            case 2:
            case 7:
            case 11:
            case 12:
            case 16:
                violationCode = 18;
                break;
            case 15:
                violationCode = 26;
                break;
            case 9:
            case 10:
                violationCode = 25;
                break;
            case 8:
                violationCode = 22;
                break;
            case 17:
            case 18:
                violationCode = 27;
                break;
            case 5:
            case 6:
            case 19:
                violationCode = 8;
                break;

        }
        return violationCode;
    }

    /**
     * Get the off-duty duration of the last event according to the ruleSet.
     *
     * @param ruleSet   The driver rule set
     * @param lastEvent The last event
     * @return The off-duty duration
     */
    public static double getOffDutyDuration(int ruleSet, Event lastEvent) {
        // Canada rule sets read getOffAcum and all others read getOffAcumUSA; a null event gives
        // 0, and an exception is logged and also gives 0.
        try {
            if (lastEvent != null) {
                return Utils.isCanada(ruleSet) ? lastEvent.getOffAcum() : lastEvent.getOffAcumUSA();
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".getOffDutyDuration: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Get the max number of hours on duty permitted in the cycle. (per ruleSet depending of the needing).
     *
     * @param ruleSet      - RuleSet ID of the driver.
     * @param jurisdiction - The jurisdiction code.
     * @return - The value according to the ruleSet.
     */
    public static int getOnDutyCycleHoursAmount(int ruleSet, int jurisdiction) {
        // Unlisted rule sets, such as 8 and 12, return 0; rule set 6 is the only one with 120.
        int cycleTotalHours = 0;
        switch (ruleSet) {
            case 0:
            case 3:
            case 9:
            case 13:
            case 15:
                cycleTotalHours += 60;
                break;
            case 5:
            case 19:
                // For 5 and 19, CANADA_NORTH adds 80 and breaks inside the try. Otherwise there is
                // no break, so control falls into the 70-hour group; for example, rule set 5 with
                // jurisdiction 0 returns 70.
                if(jurisdiction > 0){
                    try{
                        if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()){
                            cycleTotalHours += 80;
                            break;
                        }
                    }catch (Exception ex){
                        // Nothing
                    }
                }
            case 1:
            case 4:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
                cycleTotalHours += 70;
                break;
            case 6:
                cycleTotalHours += 120;
                break;
            case 2:
            case 12:
            case 18:
                cycleTotalHours += 80;
                break;
        }
        return cycleTotalHours;
    }

    /**
     * Getting the violation code for the cycle hours per ruleSet.
     *
     * @param ruleSet - RuleSet ID of the driver.
     * @return - The value according to the ruleSet.
     */
    public static int getOnDutyCycleViolationCode(int ruleSet) {
        // Rule sets 5 and 19 get 12 whether their limit came out as 80 or 70; the other groups
        // match getOnDutyCycleHoursAmount one to one, and unlisted rule sets get 0.
        int violationCode = 0;
        switch (ruleSet) {
            case 0:
            case 3:
            case 9:
            case 13:
            case 15:
                violationCode = 1;
                break;
            case 5:
            case 19:
                violationCode = 12;
                break;
            case 1:
            case 4:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
                violationCode = 5;
                break;
            case 6:
                violationCode = 13;
                break;

            case 2:
            case 12:
            case 18:
                violationCode = 20;
                break;
        }
        return violationCode;
    }

    /**
     * Get the the onDutyDailyHoursAmount for the given ruleset.
     *
     * @param ruleSet          - RuleSet ID of the driver.
     * @param jurisdiction     - The jurisdiction code.
     * @param driverHasLongHaul - Flag that determine if the long has is active or not.
     * @return - The value according to the ruleSet.
     */
    public static int getOnDutyDailyHoursAmount(int ruleSet, int jurisdiction, boolean driverHasLongHaul) {
        // Only 5, 6 and 19 get a base: 18 in CANADA_NORTH, where the break inside the try leaves
        // the switch, otherwise 14. Example: rule set 6 in another jurisdiction with long haul
        // gives 14 + 2 = 16.
        int onDutyDailyHours = 0;
        switch (ruleSet) {
            case 5:
            case 6:
            case 19:
                if(jurisdiction > 0){
                    try{
                        if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()){
                            onDutyDailyHours = 18;
                            break;
                        }
                    }catch (Exception ex){
                        // Nothing
                    }
                }
                onDutyDailyHours = 14;
                break;
        }
        // As with driving hours, a rule set with no base still receives 2 with long haul when the
        // private extension lists it.
        if (driverHasLongHaul)
            try {
                onDutyDailyHours += getOnDutyHoursExtensionAmount(ruleSet);
            } catch (Exception ex) {/*Do nothing*/}
        return onDutyDailyHours;
    }

    /**
     * Getting the violation code for the daily on-duty hours per ruleSet.
     *
     * @param ruleSet - RuleSet ID of the driver.
     * @return - The value according to the ruleSet.
     */
    public static int getOnDutyDailyViolationCode(int ruleSet) {
        // Code 30 only for 5, 6 and 19; every other rule set gets 0.
        int violationCode = 0;
        switch (ruleSet) {
            case 19:
            case 5:
            case 6:
                violationCode = 30;
                break;
        }
        return violationCode;
    }
    /**
     * Get the number of extra on-duty hours allowed by the extension.
     */
    private static int getOnDutyHoursExtensionAmount(int ruleSet) {
        // Lists the same rule sets as getDrivingHoursExtensionAmount, giving 2 and otherwise 0; it
        // is private and reached only through the on-duty daily and shift methods.
        int extensionHrs = 0;
        switch (ruleSet) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
            case 5:
            case 6:
            case 7:
            case 19:
                extensionHrs = 2;
        }
        return extensionHrs;
    }

    /**
     * Get the max number of hours on duty permitted in the shift.
     * (ruleSet per depending of the needing)
     *
     * @param ruleSet          - RuleSet ID of the driver.
     * @param jurisdiction     - The jurisdiction code.
     * @param driverHasLongHaul - Flag that determine if the long has is active or not.
     * @return - The value according to the ruleSet.
     */
    public static int getOnDutyShiftHoursAmount(int ruleSet, int jurisdiction, boolean driverHasLongHaul) {
        // Example: rule set 7 with long haul gives 15 + 2 = 17; rule set 19 in CANADA_NORTH with
        // long haul gives 18 + 2 = 20; unlisted 8 gives 0 without long haul.
        int onDutyHoursPerShiftPerRuleSet = 0;
        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 15:
            case 13:
            case 14:
                onDutyHoursPerShiftPerRuleSet += 14;
                break;
            case 7:
            case 16:
                onDutyHoursPerShiftPerRuleSet += 15;
                break;
            case 5:
            case 6:
            case 19:
                // In CANADA_NORTH the break inside the try leaves the switch with 18 and skips the
                // += 14; any other case falls to 14.
                if(jurisdiction > 0){
                    try{
                        if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()){
                            onDutyHoursPerShiftPerRuleSet += 18;
                            break;
                        }
                    }catch (Exception ex){
                        // Nothing
                    }
                }
                onDutyHoursPerShiftPerRuleSet += 14;
                break;
            case 2:
            case 11:
            case 12:
                onDutyHoursPerShiftPerRuleSet += 16;
                break;
            case 9:
            case 10:
                onDutyHoursPerShiftPerRuleSet += 15;
                break;
            case 17:
            case 18:
                onDutyHoursPerShiftPerRuleSet += 20;
                break;
        }
        if (driverHasLongHaul)
            try {
                onDutyHoursPerShiftPerRuleSet += getOnDutyHoursExtensionAmount(ruleSet);
            } catch (Exception ex) {/*Do nothing*/}
        return onDutyHoursPerShiftPerRuleSet;
    }

    /**
     * Getting the violation code for the shift on-duty hours per ruleSet.
     *
     * @param ruleSet - RuleSet ID of the driver.
     * @return - The value according to the ruleSet.
     */
    public static int getOnDutyShiftViolationCode(int ruleSet) {
        // Codes follow the groups of getOnDutyShiftHoursAmount: the 14-hour group gets 2, 7 and 16
        // get 21, 9 and 10 get 24 although they share 15 hours with 7 and 16, and unlisted rule
        // sets get 0.
        int violationCode = 0;
        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 14:
            case 13:
            case 15:
                violationCode = 2;
                break;
            case 2:
            case 11:
            case 12:
                violationCode = 19;
                break;
            case 7:
            case 16:
                violationCode = 21;
                break;
            case 5:
            case 6:
            case 19:
                violationCode = 9;
                break;
            case 9:
            case 10:
                violationCode = 24;
                break;
            case 17:
            case 18:
                violationCode = 28;
                break;
        }
        return violationCode;
    }

    /**
     * Return the violation code depending of the ruleSet in case that apply.
     *
     * @param ruleSet - RuleSet ID of the driver.
     * @return Returns 4 for the rulesets with a shift break rule, 0 otherwise.
     */
    public static int getShiftBreakViolationCode(int ruleSet) {
        // Covers the same families as GetShiftBreakHoursAmount plus Mexico, which has 5 break
        // hours there.
        if(Utils.isUSA(ruleSet) || Utils.isOilfield(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAsphalt(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isMexico(ruleSet))
            return 4;
        return 0;
    }

    /**
     * Returns 16 for 5, 6 and 19, raised to 20 in CANADA_NORTH; other rule sets get 0.
     */
    public static int getShiftHoursAmount(int ruleSet, int jurisdiction) {
        int shiftHours = 0;
        switch (ruleSet) {
            case 5:
            case 6:
            case 19:
                shiftHours = 16;
                // Here the comparison runs without the positive-jurisdiction check or the try
                // block used by the sibling methods.
                if(jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()){
                    shiftHours = 20;
                }
                break;
        }
        return shiftHours;
    }

    /**
     * Method that returns the number of off-duty hours needed to reset the shift.
     *
     * @param ruleSet - the driver ruleSet.
     * @return off-hours.
     */
    public static int getShiftResetHours(int ruleSet) {
        // Eight hours of off duty reset the shift for the first group and ten for the second;
        // unlisted rule sets return 0.
        switch (ruleSet) {
            // Shift-Reset 8 hrs
            case 10:
            case 9:
            case 8:
            case 7:
            case 6:
            case 5:
            case 16:
            case 19:
                return 8;
            // Shift-Reset 10 hrs
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
                return 10;
        }
        return 0;
    }

    /**
     * Getting the violation code for the shift hours per ruleSet.
     *
     * @param ruleSet - RuleSet ID of the driver.
     * @return - The value according to the ruleSet.
     */
    public static int getShiftViolationCode(int ruleSet) {
        // Code 10 only for 5, 6 and 19, matching the rule sets for which getShiftHoursAmount
        // returns a limit.
        int violationCode = 0;
        switch (ruleSet) {
            case 5:
            case 6:
            case 19:
                violationCode = 10;
                break;
        }
        return violationCode;
    }

    /**
     * Get if the ruleset use it or not.
     *
     * @param ruleSet - the driver ruleset.
     * @return true - case of USA, Florida, Canada or Alaska, False - case not apply.
     */
    public static boolean useAdveverseCondition(int ruleSet) {
        // Tests Utils.isUSA, whereas enableAdverseCondition and isAdverseConditionEnable test
        // ruleSet < 3 for the same branch.
        return Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isCanada(ruleSet) || Utils.isAlaska(ruleSet);
    }

    /**
     * Family logic for the adverse condition according to the ruleset of the user.
     *
     * @param adverseCondition - Enable it the adverse condition.
     * @param ruleSet          - RuleSet ID of the driver.
     * @return Depending of the situation.
     */
    public static boolean isAdverseConditionEnable(int ruleSet, int adverseCondition) {
        // Stays false for rule sets outside the USA, Florida, Alaska and Canada branches, and
        // after an exception, which is logged.
        boolean isAdverseCondEnable = false;
        try {
            // Alaska shares the USA manager here, the same split that enableAdverseCondition uses.
            if (ruleSet < 3 || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet)) {
                isAdverseCondEnable = EventManagerUSA.IsAdverseConditionEnable(adverseCondition);
            } else if (Utils.isCanada(ruleSet)) {
                isAdverseCondEnable = EventManagerCanada.IsAdverseConditionEnable(adverseCondition);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".isAdverseConditionEnable: " + ex.getMessage());
        }
        return isAdverseCondEnable;
    }
}
