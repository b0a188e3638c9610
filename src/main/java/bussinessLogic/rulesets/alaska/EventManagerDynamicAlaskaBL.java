/*
 * Replays a driver's duty-status events in timestamp order under the Alaska rulesets and rebuilds
 * each event's on-duty, driving and off-duty totals, along with the driver's shift and cycle
 * accumulators. While replaying it detects shift and cycle resets, sleeper and off-duty split
 * pairings, 30-minute breaks and limit violations. The public
 * UpdateValuesForDutyStatusChange(carrier, timestamp) finds the cycle start and the shift start
 * after it, then feeds every event through updateValuesForNewDutyStatusChange. It then stores
 * changed events, the accumulator, dashboard data and violations, and queues transfers for each.
 * The second overload replays only the current shift on a temporary accumulator and copies its
 * break and shift-violation fields back. Every method shares the static isAdverseConditionsStarted
 * flag, so its value carries across calls and drivers until a replay or reset clears it.
 */
package bussinessLogic.rulesets.alaska;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

public class EventManagerDynamicAlaskaBL {

	private static final String TAG = EventManagerDynamicAlaskaBL.class.getSimpleName();
	/**
	 * Set once a driving event with adverse conditions enabled is replayed. While it is true, each
	 * later event gets the adverse-condition flag, the shift hour limits are looked up with it,
	 * and the driving and on-duty shift checks in CheckViolationsForOldStatusDriving are skipped.
	 * It is cleared by resetAdverseConditions and at the start of a full replay.
	 */
	private static boolean isAdverseConditionsStarted = false;

	/**
	 * Runs when the current event itself starts driving. It flags a limit the accumulators have
	 * already reached (>=). Both the start and end of each violation are the event's own
	 * timestamp. The VioOnShift and VioOnCycle flags stop a second violation of the same kind
	 * until UpdateDriverAcum clears them on a reset.
	 */
	private static void CheckViolationsForNewStatusDriving(Event event, Event previousEvent, DriverAcum driverAcum,
			Driver carrier, List<Violation> violations) {
		try {
			if (driverAcum != null) {
				int hoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(carrier.getRuleSet(), 0);
				int violationHours = EventManagerUtil.getOnDutyShiftHoursAmount(carrier.getRuleSet(), 0,
						isAdverseConditionsStarted);
				int deniedShiftOnDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(carrier.getRuleSet());
				// A code or hour amount of zero or less skips this check entirely.
				if (deniedShiftOnDutyViolationCode > 0 && violationHours > 0
						&& driverAcum.getOnShiftAcum() >= violationHours && driverAcum.getVioOnShift() == 0) {
					Violation violation = new Violation(event.getHosDriverId(), event.getTimestamp(),
							event.getTimestamp(), deniedShiftOnDutyViolationCode,
							(String.valueOf(violationHours) + "-Hours Limit"));
					driverAcum.setVioOnShift(1);
					violations.add(violation);
				}
				int deniedCycleOnDutyViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(carrier.getRuleSet());
				if (deniedCycleOnDutyViolationCode > 0 && hoursAmount > 0 && driverAcum.getVioOnCycle() == 0) {
					if (driverAcum.getOnCycleAcum() >= hoursAmount) {
						Violation violation = new Violation(event.getHosDriverId(), event.getTimestamp(),
								event.getTimestamp(), deniedCycleOnDutyViolationCode,
								(String.valueOf(hoursAmount) + "-Hours Limit"));
						driverAcum.setVioOnCycle(1);
						violations.add(violation);
					}
				}
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + ex.getMessage());
		}
	}

	/**
	 * Runs after the driving time from previousEvent to event has been added to the accumulators.
	 * It uses strict > so a limit must be exceeded, not just met. Each violation runs from the
	 * previous event's timestamp to the moment the limit was crossed, found by backing the excess
	 * hours off the current timestamp.
	 */
	private static void CheckViolationsForOldStatusDriving(Event event, Event previousEvent, DriverAcum driverAcum,
			Driver carrier, List<Event> events, List<Violation> violations) {
		try {
			if (!isAdverseConditionsStarted) {
				int deniedDrvShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(carrier.getRuleSet(), 0,
						isAdverseConditionsStarted);
				int deniedDriveShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(carrier.getRuleSet());
				if (deniedDriveShiftViolationCode > 0 && deniedDrvShiftHours > 0 && driverAcum.getVioDrvShift() == 0) {
					if (driverAcum.getDrvShiftAcum() > deniedDrvShiftHours) {
						// The end is the current time minus the excess. Example: limit 10,
						// DrvShiftAcum 10.5 and event at T give an end of T - 1800.
						Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
								(long) (event.getTimestamp()
										- (driverAcum.getDrvShiftAcum() - deniedDrvShiftHours) * 3600.0),
								deniedDriveShiftViolationCode,
								(String.valueOf(deniedDrvShiftHours) + "-Hours Limit"));
						driverAcum.setVioDrvShift(1);
						violations.add(violation);
					}
				}
				int deniedShiftOnDutyhours = EventManagerUtil.getOnDutyShiftHoursAmount(carrier.getRuleSet(), 0,
						isAdverseConditionsStarted);
				int deniedShiftOnDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(carrier.getRuleSet());
				if (deniedShiftOnDutyViolationCode > 0 && deniedShiftOnDutyhours > 0 && driverAcum.getVioOnShift() == 0) {
					if (driverAcum.getOnShiftAcum() > deniedShiftOnDutyhours) {

						// Despite its name, this holds the number of seconds after shift start at
						// which the on-duty limit is hit. When an 8-hour sleeper is recorded (Sb8H
						// == 1), its duration extends that point.
						double deniedShiftOnDutyEndTimestamp = deniedShiftOnDutyhours * 3600.0;
						if (driverAcum.getSb8H() == 1)
							deniedShiftOnDutyEndTimestamp += driverAcum.getSbSplitDuration() * 3600.0;

						// A violation is made only when the limit point falls strictly between the
						// two events. Example: a 14-hour limit and no sleeper put the point at
						// S+50400. With the previous event at S+48000 and the current one at
						// S+54000, onShiftViolationTime is 3600 and the end is S+50400.
						if (driverAcum.getShiftStartTimestamp()
								+ deniedShiftOnDutyEndTimestamp > previousEvent.getTimestamp()
								&& driverAcum.getShiftStartTimestamp()
										+ deniedShiftOnDutyEndTimestamp < event.getTimestamp()) {
							double onShiftViolationTime = event.getTimestamp() - driverAcum.getShiftStartTimestamp()
									- deniedShiftOnDutyEndTimestamp;
							Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
									(long) (event.getTimestamp() - onShiftViolationTime),
									deniedShiftOnDutyViolationCode, (String.valueOf(deniedShiftOnDutyhours) + "-Hours Limit"));
							driverAcum.setVioOnShift(1);
							violations.add(violation);
						}
					}
				}
			}
			// The cycle check sits outside the adverse-conditions test, so it runs in every case.
			int deniedCycleOnDutyhours = EventManagerUtil.getOnDutyCycleHoursAmount(carrier.getRuleSet(), 0);
			int deniedCycleOnDutyViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(carrier.getRuleSet());
			if (deniedCycleOnDutyViolationCode > 0 && deniedCycleOnDutyhours > 0 && driverAcum.getVioOnCycle() == 0) {
				if (driverAcum.getOnCycleAcum() > deniedCycleOnDutyhours) {
					// Example: limit 70, OnCycleAcum 71.5 and event at T give an end of T - 5400.
					double deniedCycleOnDutyEndTimestamp = (driverAcum.getOnCycleAcum() - deniedCycleOnDutyhours)
							* 3600.0;
					deniedCycleOnDutyEndTimestamp = event.getTimestamp() - deniedCycleOnDutyEndTimestamp;
					Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
							(long) deniedCycleOnDutyEndTimestamp, deniedCycleOnDutyViolationCode,
							(String.valueOf(deniedCycleOnDutyhours) + " Hours On-Duty Limit"));
					driverAcum.setVioOnCycle(1);
					violations.add(violation);
				}
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + ex.getMessage());
		}
	}

	/**
	 * Starts a new cycle at the event. Shift and cycle totals go to zero, the shift, split and
	 * break timestamps become the event time, and the cycle start comes from
	 * GetStartingCycleTimestamp. A reset marker on the previous event is cleared through
	 * UpdateEventAcum, which also copies that event's OffDuty into its OffAcum.
	 */
	private static void CycleReset(Driver carrier, DriverAcum driverAcum, Event event, Event previousEvent) {
		try {
			UpdateDriverAcum(driverAcum, 0d, 0d, event.getTimestamp(),
					EventManagerUtil.GetStartingCycleTimestamp(carrier, event.getTimestamp()), event.getTimestamp(),
					event.getTimestamp(), event.getTimestamp());
			if (previousEvent.getResetType() != 0) {
				UpdateEventAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0,
						previousEvent.getOffDuty(), previousEvent.getOnDuty(), previousEvent.getOnDuty24H());
			}
			resetAdverseConditions(carrier);
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".CycleReset: " + ex.getMessage());
		}
	}

	/**
	 * Scans from the end of the list, so with duplicate timestamps the last matching event is
	 * returned. It returns null when nothing matches or the scan throws.
	 */
	private static Event GetEvent(long timestamp, List<Event> events) {
		try {
			for (int i = events.size() - 1; i >= 0; i--) {
				Event event = events.get(i);
				if (event.getTimestamp() == timestamp)
					return event;
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".GetEvent: " + ex.getMessage());
		}
		return null;
	}

	/**
	 * Timestamps are in seconds. The cycle-reset time of day is placed on both the start date and
	 * the end date, using the deprecated Date setters, which work in the JVM default time zone. If
	 * either boundary falls strictly inside (start, end), the result is the hours from that
	 * boundary to the end, adjusted by cycleStartHours. Otherwise the result is 0.
	 */
	private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp, long cycleResetTimestamp,
			double cycleStartHours) {
		try {
			Date startTime = new Date(startTimestamp * 1000L);
			Date endTime = new Date(endTimestamp * 1000L);
			Date cycleResetTime = new Date(cycleResetTimestamp * 1000L);
			Date start24H = new Date(startTime.getTime());
			start24H.setHours(cycleResetTime.getHours());
			start24H.setMinutes(cycleResetTime.getMinutes());
			start24H.setSeconds(cycleResetTime.getSeconds());
			Date end24H = new Date(endTime.getTime());
			end24H.setHours(cycleResetTime.getHours());
			end24H.setMinutes(cycleResetTime.getMinutes());
			end24H.setSeconds(cycleResetTime.getSeconds());
			Date startCycle = null;
			// The start-day boundary is tried first. If the interval crosses both boundaries, only
			// the start-day one is used.
			if (startTime.before(start24H) && endTime.after(start24H))
				startCycle = start24H;
			else if (startTime.before(end24H) && endTime.after(end24H))
				startCycle = end24H;
			if (startCycle != null) {
				// Example with a midnight reset time: start 22:00, end 02:00. The start-day
				// midnight precedes the start, so end24H is used and the result is 2.0 hours.
				if (cycleStartHours == 0)
					return (double) (endTimestamp - (startCycle.getTime() / 1000L)) / 3600.0;
				else if (cycleStartHours > 0) {
					// A positive cycleStartHours counts from start + cycleStartHours whenever that
					// moment is later than the boundary.
					if (startCycle.getTime() < startTime.getTime() + (3600000.0 * cycleStartHours))
						return (endTimestamp - (startTimestamp + (cycleStartHours * 3600.0))) / 3600.0;
					else
						return (double) (endTimestamp - (startCycle.getTime() / 1000L)) / 3600.0;
				} else {
					// A negative cycleStartHours moves the end earlier by that many hours. If the
					// boundary is not before the moved end, control falls through to return 0.
					if (startCycle.getTime() < endTime.getTime() + (3600000.0 * cycleStartHours))
						return ((endTimestamp + (3600.0 * cycleStartHours)) - (startCycle.getTime() / 1000L))
								/ 3600.0;
				}
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".GetOnDuty24HBetweenStatus: " + ex.getMessage());
		}
		return 0;
	}

	/**
	 * Starts a new shift once the chained off time (OffAcumUSA) reaches the ruleset's shift-reset
	 * hours. The previous event's shift-reset marker is cleared, so only the latest event of an
	 * off run keeps type 1. The cycle total and cycle start are carried over unchanged.
	 */
	private static void ShiftReset(DriverAcum driverAcum, Event event, Event previousEvent, Driver carrier) {
		try {
			if (event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(carrier.getRuleSet())) {
				if (previousEvent.getResetType() == 1)
					previousEvent.setResetType(0);
				long shiftStartTimestamp = event.getTimestamp();
				double onDuty = 0;
				// This case comes from the PS branch, where an event can hold both off and on
				// hours. The shift start moves back by the on hours, which then seed the shift
				// total. Example: event at T with OnDuty 1.5 starts the shift at T - 5400 with
				// OnShiftAcum 1.5.
				if (event.getOffDuty() > 0 && event.getOnDuty() > 0) {
					shiftStartTimestamp = (long) (shiftStartTimestamp - (event.getOnDuty() * 3600.0));
					onDuty = event.getOnDuty();
				}
				UpdateDriverAcum(driverAcum, onDuty, driverAcum.getOnCycleAcum(), shiftStartTimestamp,
						driverAcum.getCycleStartTimestamp(), shiftStartTimestamp, shiftStartTimestamp,
						shiftStartTimestamp);
				event.setResetType(1);
				resetAdverseConditions(carrier);
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".DailyClean: " + ex.getMessage());
		}
	}

	/**
	 * Shared by both resets. It zeroes driving time, every violation flag and the sleeper and
	 * off-split state, then installs the given totals and timestamps.
	 */
	private static void UpdateDriverAcum(DriverAcum driverAcum, double onDutyAcum, double onCycleAcum,
			long shiftStartTimestamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp,
			long lastBreakTimestamp) {
		try {
			driverAcum.setDrvShiftAcum(0);
			driverAcum.setOnShiftAcum(onDutyAcum);
			driverAcum.setOnCycleAcum(onCycleAcum);
			driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
			driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
			driverAcum.setVioDrvShift(0);
			driverAcum.setVioOnShift(0);
			driverAcum.setVioOnCycle(0);
			driverAcum.setSb8H(0);
			driverAcum.setSbSplitDuration(0);
			driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
			driverAcum.setOffSplit(0);
			driverAcum.setOffSplitTimestamp(offSplitTimestamp);
			driverAcum.setVioBreak(0);
			driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
		}
	}

	/**
	 * The offDuty value is written to both OffAcum and OffDuty. OffAcumUSA, DurationTime and the
	 * driving fields are left as they are.
	 */
	private static void UpdateEventAcum(Event event, double onDutyAcum, double dAcum, int resetType, double offDuty,
			double onDuty, double onDuty24H) {
		try {
			event.setOnAcum(onDutyAcum);
			event.setdAcum(dAcum);
			event.setResetType(resetType);
			event.setOffAcum(offDuty);
			event.setOffDuty(offDuty);
			event.setOnDuty(onDuty);
			event.setOnDuty24H(onDuty24H);
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".UpdateEventAcum: " + ex.getMessage());
		}
	}

	/**
	 * Full rebuild from the start of the current cycle. The order matters: the cycle start is
	 * found first, then the shift start after it, then the on-duty hours before that shift seed
	 * the cycle total. Only after that are the shift's events replayed and the results stored.
	 */
	public static void UpdateValuesForDutyStatusChange(Driver carrier, long timestamp) {
		try {
			isAdverseConditionsStarted = false;
			DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(carrier.getHosDriverId());
			if (driverAcum != null) {
				long startCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(carrier, timestamp);
				// This dry replay from the cycle start only locates the shift start. The
				// violations it computes are thrown away.
				long shiftStartTimestamp = findFirstShiftLaterThanCycleReset(carrier,
						EventBL.GetEventsByTimestamps(carrier.getHosDriverId(), startCycleTimestamp, 0),
						startCycleTimestamp);
				// Cleared again because the dry replay may have set the flag.
				isAdverseConditionsStarted = false;

				// On-duty hours between cycle start and shift start become the starting cycle
				// total for the replay.
				double cycleOnDutyAcum = getOnDutyCycle(carrier.getHosDriverId(), startCycleTimestamp,
						shiftStartTimestamp);
				List<Event> events = EventBL.GetEventsByTimestamps(carrier.getHosDriverId(), shiftStartTimestamp, 0);
				if (events != null && events.size() > 0) {
					// A fresh accumulator with zero shift totals, the seeded cycle total, and each
					// shift-related timestamp set to the shift start.
					driverAcum = new DriverAcum(carrier.getHosDriverId(), 0, 0, cycleOnDutyAcum, shiftStartTimestamp,
							startCycleTimestamp, 0, 0, 0, 0, 0, shiftStartTimestamp, 0, shiftStartTimestamp, 0,
							shiftStartTimestamp, 0, shiftStartTimestamp, 0, 0, 0, 0, 0, 0, 0, shiftStartTimestamp,
							shiftStartTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0l);
					List<Violation> violations = new ArrayList<Violation>();
					List<Event> updatedEvents = new ArrayList<Event>();
					Dashboard dashboardCoreData = null;
					for (int i = 0; i < events.size(); i++) {
						// Cloning keeps the loaded events unchanged, so the comparison loop below
						// can find what changed.
						Event currentEvent = (Event) events.get(i).clone();
						Event previousEvent = null, antePreviousEvent = null;
						// Previous and ante-previous events come from the already replayed list,
						// so they carry recomputed totals rather than stored ones.
						if (i != 0 && updatedEvents.size() > 0) {
							previousEvent = updatedEvents.get(updatedEvents.size() - 1);
						}
						if (i > 1 && updatedEvents.size() > 1) {
							antePreviousEvent = updatedEvents.get(updatedEvents.size() - 2);
						}
						if (previousEvent == null) {
							// For the first event the previous one is read from storage. If there
							// is none, a synthetic OFF event at timestamp 0 is used, so the first
							// interval is measured from 0 and counted as off time.
							previousEvent = EventBL.GetBefore(carrier.getHosDriverId(), currentEvent.getTimestamp());
							if (previousEvent == null) {
								previousEvent = new Event();
								previousEvent.setNewDriverStatus("OFF");
								previousEvent.setHosHeaderId(0);
								previousEvent.setTimestamp(0l);
							}
						}
						if (antePreviousEvent == null) {
							antePreviousEvent = new Event();
							antePreviousEvent.setNewDriverStatus("OFF");
						}
						updateValuesForNewDutyStatusChange(currentEvent, previousEvent, antePreviousEvent, carrier,
								driverAcum, updatedEvents, violations);
						if (updatedEvents.size() > 0) {
							// Re-stores the previous event as the list's last element. The SB
							// branch may have changed it in place.
							updatedEvents.set(updatedEvents.size() - 1, previousEvent);
						}
						updatedEvents.add(currentEvent);
					}

					int count = 0;
					for (Event ev : updatedEvents) {
						// The two lists are compared by position because the replay keeps the same
						// order and size. Only events whose values changed are stored and queued
						// for transfer.
						if (!ev.isEqual(events.get(count))) {
							EventBL.UpdateEvent(ev);
							EventBL.AddEventToTransfer(ev, Core.TransferMotive.ADD_EVENT.ordinal(), null);
						}
						count++;
					}

					// The carrier is saved because the adverse-condition reset or start may have
					// changed its flag.
					DriverBL.UpdateDriver(carrier);
					DriverAcumBL.UpdateDriverAcum(driverAcum);
					// The last replayed event drives the status-change schedule and the dashboard
					// snapshot.
					Event currentEvent = updatedEvents.get(updatedEvents.size() - 1);
					if (currentEvent != null) {
						ScheduleBL.UpdateChangeStatusSchedule(currentEvent, carrier,
								EventManagerUtil.isAdverseConditionEnable(carrier.getRuleSet(),
										currentEvent.getAdverseConditions()));
						String newStatus = EventBL.GetNewDutyStatus(currentEvent);
						dashboardCoreData = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(),
								driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(),
								driverAcum.getLastBreakTimestamp(), newStatus, currentEvent.getTimestamp(),
								currentEvent.getLocation());
						if (newStatus.equals("D")) {
							// While driving, the next break is due at the last break plus the
							// ruleset's break hours. For example, with 8 hours it is the last
							// break + 28800.
							int breakBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(carrier.getRuleSet());
							dashboardCoreData.setNext30Break(
									driverAcum.getLastBreakTimestamp() + breakBreakHours * 3600);
						} 
					}
					if (dashboardCoreData != null)
						DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboardCoreData);
					else
						DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
					// Every stored violation from the cycle start on is deleted, because the
					// replay regenerates them. If any were deleted, a DELETE_VIOLATIONS transfer
					// is queued carrying the cycle start as JSON.
					if (ViolationBL.DeleteViolationsAfterEventTimestamp(carrier.getHosDriverId(),
							startCycleTimestamp) > 0) {
						JSONObject js = new JSONObject();
						js.put("timestamp", startCycleTimestamp);
						Transfer transfer = new Transfer();
						transfer.setData(js.toString());
						transfer.setHosDriverId(carrier.getHosDriverId());
						transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
						TransferBL.AddTransferToTransfer(transfer);
					}
					// Duplicates are dropped first. Each remaining violation is stored, given its
					// local id, then queued.
					List<Violation> newViolations = ViolationBL.RemoveTwiceViolations(violations);
					for (Violation violation : newViolations) {
						violation.setLocalViolationId(ViolationBL.AddViolation(violation));
						ViolationBL.AddViolationToTransfer(violation);
					}
				}
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
		}
	}

	/**
	 * Replays only the current shift, from its stored start up to endTimestamp, on a temporary
	 * accumulator. That accumulator is seeded with the cycle total, the cycle violation flag and
	 * the last break. New violations are appended to the caller's list. Only the break and
	 * shift-violation fields are copied back, so the caller's shift totals stay as they were.
	 */
	public static void UpdateValuesForDutyStatusChange(Driver carrier, DriverAcum driverAcum, List<Violation> violations,
			long endTimestamp) {
		try {
			long startTime = driverAcum.getShiftStartTimestamp();
			List<Event> events = EventBL.GetEventsByTimestamps(carrier.getHosDriverId(),
					driverAcum.getShiftStartTimestamp(), endTimestamp);
			DriverAcum tempDriverAcum = new DriverAcum(carrier.getHosDriverId(), 0, 0, driverAcum.getOnCycleAcum(),
					startTime, driverAcum.getCycleStartTimestamp(), 0, 0, driverAcum.getVioOnCycle(), 0, 0, startTime, 0,
					startTime, 0, driverAcum.getLastBreakTimestamp(), 0, startTime, 0, 0, 0, 0, 0, 0, 0, startTime,
					startTime, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0l);
			List<Event> updatedEvents = new ArrayList<Event>();
			for (int i = 0; i < events.size(); i++) {
				Event currentEvent = (Event) events.get(i).clone();
				// Stops at the first event past endTimestamp. This relies on the loaded events
				// being in timestamp order.
				if (currentEvent.getTimestamp() > endTimestamp)
					break;
				Event previousEvent = null, antePreviousEvent = null;
				if (i != 0 && updatedEvents.size() > 0) {
					previousEvent = updatedEvents.get(updatedEvents.size() - 1);
				}
				if (i > 1 && updatedEvents.size() > 1) {
					antePreviousEvent = updatedEvents.get(updatedEvents.size() - 2);
				}
				// Unlike the full rebuild, the first event here always gets a synthetic OFF
				// previous event at timestamp 0.
				if (previousEvent == null) {
					previousEvent = new Event();
					previousEvent.setNewDriverStatus("OFF");
					previousEvent.setHosHeaderId(0);
					previousEvent.setTimestamp(0l);
				}
				if (antePreviousEvent == null) {
					antePreviousEvent = new Event();
					antePreviousEvent.setNewDriverStatus("OFF");
				}
				updateValuesForNewDutyStatusChange(currentEvent, previousEvent, antePreviousEvent, carrier,
						tempDriverAcum, updatedEvents, violations);
				if (updatedEvents.size() > 0) {
					updatedEvents.set(updatedEvents.size() - 1, previousEvent);
				}
				updatedEvents.add(currentEvent);
			}
			driverAcum.setVioBreak(tempDriverAcum.getVioBreak());
			driverAcum.setLastBreakTimestamp(tempDriverAcum.getLastBreakTimestamp());
			driverAcum.setVioOnShift(tempDriverAcum.getVioOnShift());
			driverAcum.setVioDrvShift(tempDriverAcum.getVioDrvShift());
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
		}
	}

	/**
	 * Dry-replays the events in place on a blank accumulator, using the list neighbours as
	 * previous events, and discards the violations. It tracks reset events at or after the default
	 * timestamp. On the first non-reset event after such a run it returns the run's last reset
	 * time. Example: e1 reset, e2 reset, e3 not gives e2's timestamp. If the loop ends without
	 * this, or the list is null, it returns defaultShiftStartTimestamp.
	 */
	private static long findFirstShiftLaterThanCycleReset(Driver carrier, List<Event> events,
			long defaultShiftStartTimestamp) {
		if (events != null) {
			List<Violation> vioList = new ArrayList<>();
			List<Event> updEvList = new ArrayList<>();
			Event prevEvent = null, antePreviousEvent = null;
			DriverAcum driverAcum = new DriverAcum();
			long shiftStartTimestamp = 0;
			for (int i = 0; i < events.size(); i++) {
				prevEvent = null;
				antePreviousEvent = null;
				if (i > 0)
					prevEvent = events.get(i - 1);
				if (i > 1)
					antePreviousEvent = events.get(i - 2);
				if (prevEvent == null) {
					prevEvent = new Event();
					prevEvent.setNewDriverStatus("OFF");
					prevEvent.setHosHeaderId(0);
					prevEvent.setTimestamp(0l);
				}
				if (antePreviousEvent == null) {
					antePreviousEvent = new Event();
					antePreviousEvent.setNewDriverStatus("OFF");
				}
				updateValuesForNewDutyStatusChange(events.get(i), prevEvent, antePreviousEvent, carrier, driverAcum,
						updEvList, vioList);
				if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= defaultShiftStartTimestamp)
					shiftStartTimestamp = events.get(i).getTimestamp();
				else if (shiftStartTimestamp != 0)
					return shiftStartTimestamp;
			}
		}
		return defaultShiftStartTimestamp;
	}

	/**
	 * Sums the hours spent in ON, D or YM between the cycle start and the last event before
	 * endTimestamp. The first interval is clipped at the cycle start. Example: a stored ON event
	 * at S-3600 followed by an event at S+7200 adds 2.0. Time after the last listed event is not
	 * counted. The result is 0 unless 0 < start < end.
	 */
	public static double getOnDutyCycle(int hosCarrierid, long startCycleTimestamp, long endTimestamp) {
		double onDutyAcum = 0d;
		if (startCycleTimestamp > 0 && startCycleTimestamp < endTimestamp) {
			try {
				List<Event> events = EventBL.GetEventsByTimestamps(hosCarrierid, startCycleTimestamp, endTimestamp);
				Event prevEvent = null;
				for (Event event : events) {
					// An event exactly at the cycle start adds nothing itself but becomes the
					// previous event for the next one.
					if (event.getTimestamp() > startCycleTimestamp) {
						if (prevEvent == null) {
							prevEvent = EventBL.GetBefore(hosCarrierid, event.getTimestamp());
						}
						if (prevEvent == null) {
							prevEvent = new Event();
							prevEvent.setNewDriverStatus("OFF");
						}
						String status = EventBL.GetNewDutyStatus(prevEvent);
						if ("ON".equals(status) || "D".equals(status) || "YM".equals(status)) {
							if (prevEvent.getTimestamp() >= startCycleTimestamp) {
								onDutyAcum += (double) (event.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;
							} else if (prevEvent.getTimestamp() < startCycleTimestamp)
								onDutyAcum += (double) (event.getTimestamp() - startCycleTimestamp) / 3600.0;
						}
					}
					prevEvent = event;
				}
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".getOnDutyCycle: " + ex.getMessage());
			}
		}
		return onDutyAcum;
	}

	/**
	 * Clears both the shared flag and the carrier's stored adverse-condition state.
	 */
	private static void resetAdverseConditions(Driver carrier) {
		isAdverseConditionsStarted = false;
		carrier.setAdverseConditions(0);
	}

	/**
	 * Runs after a split pairing moves the shift start. Break, driving-shift and on-duty-shift
	 * violations from the new shift start on are removed from the in-memory list. Those with these
	 * codes returned from storage are deleted and a delete transfer is queued for each. If
	 * in-memory ones were removed and a limit is still exceeded, the shift is replayed up to
	 * endUsageTimestamp to regenerate them.
	 */
	private static void resetViolations(Event event, DriverAcum driverAcum, List<Violation> violations,
			Driver carrier, long endUsageTimestamp) {
		try {
			List<Integer> violationsCodes = new ArrayList<Integer>();
			violationsCodes.add(EventManagerUtil.getShiftBreakViolationCode(carrier.getRuleSet()));
			violationsCodes.add(EventManagerUtil.getDrivingShiftViolationCode(carrier.getRuleSet()));
			violationsCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(carrier.getRuleSet()));
			List<Violation> viol = new ArrayList<Violation>();
			if (violations != null && violations.size() != 0) {
				for (int i = 0; i < violations.size(); i++) {
					Violation violation = violations.get(i);
					if (violationsCodes.contains(violation.getViolationCode())
							&& violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
						viol.add(violations.get(i));
					}
				}
				violations.removeAll(viol);
			}
			List<Violation> removed = ViolationBL.GetViolationsByTimestamp(carrier.getHosDriverId(),
					driverAcum.getShiftStartTimestamp());
			if (removed != null && removed.size() > 0) {
				for (int i = 0; i < removed.size(); i++) {
					Violation violation = removed.get(i);
					if (violationsCodes.contains(violation.getViolationCode())) {
						Gson gson = new Gson();
						ViolationResponse response;
						String data;
						// A violation with no server id (0) is sent as its full JSON. Otherwise
						// only its HosViolationId is sent.
						if (violation.getHosViolationId() == 0) {
							data = gson.toJson(violation);
						} else {
							response = new ViolationResponse();
							response.setHosViolationId(violation.getHosViolationId());
							data = gson.toJson(response);
						}
						Transfer transfer = new Transfer();
						transfer.setData(data);
						transfer.setHosDriverId(carrier.getHosDriverId());
						transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
						TransferBL.AddTransferToTransfer(transfer);
						ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
					}
				}
			}
			if (viol.size() > 0) {
				int hoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(carrier.getRuleSet(), 0,
						EventManagerUtil.isAdverseConditionEnable(carrier.getRuleSet(), event.getAdverseConditions()));
				if (driverAcum.getDrvShiftAcum() > 8 || hoursAmount < driverAcum.getOnShiftAcum())
					EventManagerUtil.UpdateEventsForDutyStatusChange(carrier, driverAcum, violations, endUsageTimestamp);
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".resetViolations: " + ex.getMessage());
		}
	}

	/**
	 * Decides whether the current event closes a 30-minute break and, if so, moves
	 * LastBreakTimestamp to it and clears VioBreak. When the previous event was itself the last
	 * break, the break simply extends to the current event. Example: previous at 12:00, current at
	 * 12:40 gives a duration of 0.67 hours, which is at least 0.5, so the break is recorded at
	 * 12:40.
	 */
	private static void setLast30BreakTimestamp(Event currentEvent, Event previousEvent, DriverAcum driverAcum,
			List<Event> events) {
		if (currentEvent.getTimestamp() == driverAcum.getLastBreakTimestamp())
			return;
		if (previousEvent.getEventType() == 1 && previousEvent.getEventCode() == 3)
			return;
		if (previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
			driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
		} else {
			boolean isActiveBreak = false;
			if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5)
				isActiveBreak = true;
			else {
				// With less than half an hour in this interval or in the off run, the time elapsed
				// since the event from EventBL.getNextToFirstPreviousDriving within the shift can
				// still qualify.
				Event firstPrevDrivingEvent = EventBL.getNextToFirstPreviousDriving(events,
						driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
				if (firstPrevDrivingEvent != null && ((currentEvent.getTimestamp()
						- firstPrevDrivingEvent.getTimestamp()) / 3600.0) >= 0.5)
					isActiveBreak = true;
			}
			if (isActiveBreak) {
				driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
				driverAcum.setVioBreak(0);
			}
		}
	}

	/**
	 * Only a driving event can start adverse mode. A non-driving event with adverse conditions
	 * enabled leaves the flag unchanged.
	 */
	private static void updateAdverseConditions(Event event, Driver carrier) {
		if (!isAdverseConditionsStarted
				&& EventManagerUtil.isAdverseConditionEnable(carrier.getRuleSet(), event.getAdverseConditions())) {
			if (EventBL.GetNewDutyStatus(event).equals("D")) {
				isAdverseConditionsStarted = true;
				carrier.setAdverseConditions(1);
			}
		}
		if(isAdverseConditionsStarted)
			event.setAdverseConditions(EventManagerUtil.enableAdverseCondition(carrier.getRuleSet(), event.getAdverseConditions()));
	}

	/**
	 * Core step for one event. It clears the event's derived fields, measures the interval from
	 * prevEvent, and branches on prevEvent's status, which is the status held during that
	 * interval. ON, YM and D add on-duty time, and D also adds driving time and checks limits
	 * crossed mid-interval. PS, SB and the off statuses add off time, test for cycle and shift
	 * resets, and look for split pairings. Break tracking, new-driving checks and the adverse
	 * update follow. An exception is logged and leaves the event partly updated.
	 */
	private static void updateValuesForNewDutyStatusChange(Event currentEvent, Event prevEvent,
			Event antePreviousEvent, Driver carrier, DriverAcum driverAcum, List<Event> events,
			List<Violation> violations) {
		try {
			// Clearing the stored values first ensures that the branches below recompute every
			// figure from prevEvent.
			currentEvent.setResetType(0);
			currentEvent.setOnAcum(0);
			currentEvent.setdAcum(0);
			currentEvent.setOnDuty(0);
			currentEvent.setOffAcum(0);
			currentEvent.setOnDuty24H(0);
			currentEvent.setOffDuty(0);
			currentEvent.setOffDuty24H(0);
			currentEvent.setDriving(0);
			currentEvent.setDriving24H(0);
			currentEvent.setOffAcumUSA(0);
			currentEvent.setRightOffDuty(0);
			if (prevEvent != null) {
				// Hours as a double. For example, 5400 seconds gives 1.5.
				double statusDuration = (currentEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;
				currentEvent.setDurationTime(statusDuration);
				double onDuty24H = 0;
				String status = EventBL.GetNewDutyStatus(prevEvent);
				switch (status) {
				case "ON":
				case "YM":
					onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentEvent.getTimestamp(),
							driverAcum.getCycleStartTimestamp(), 0);
					// OnAcum extends the previous event's running shift total. The driving total
					// is carried over unchanged.
					UpdateEventAcum(currentEvent, prevEvent.getOnAcum() + statusDuration, prevEvent.getdAcum(), 0, 0,
							statusDuration, onDuty24H);
					driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusDuration);
					driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + statusDuration);
					break;
				case "D":
					onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentEvent.getTimestamp(),
							driverAcum.getCycleStartTimestamp(), 0);
					UpdateEventAcum(currentEvent, prevEvent.getOnAcum() + statusDuration,
							prevEvent.getdAcum() + statusDuration, 0, 0, statusDuration, onDuty24H);
					driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusDuration);
					driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + statusDuration);
					driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + statusDuration);
					// Called after the driving time is added, so a limit crossed inside this
					// interval is found.
					CheckViolationsForOldStatusDriving(currentEvent, prevEvent, driverAcum, carrier, events,
							violations);
					break;
				case "PS":
					// PS following a sleeper of 8+ hours: up to 2 hours of it count as off duty
					if (EventBL.GetNewDutyStatus(antePreviousEvent).equals("SB")
							&& prevEvent.getDurationTime() >= 8.0) {
						// Runs when the interval before this PS was a sleeper of at least 8 hours,
						// measured by prevEvent's duration. Up to 2 hours of PS count as off.
						// Example: 3 hours of PS gives 2 off and 1 on, and OffAcumUSA becomes 0.
						// With 1.5 hours, all of it is off and it extends the sleeper's off chain.
						double leftOffTime = 2.0 - antePreviousEvent.getRightOffDuty();
						if (leftOffTime > statusDuration)
							leftOffTime = statusDuration;
						double leftOnTime = statusDuration - leftOffTime;
						currentEvent.setOnDuty(leftOnTime);
						currentEvent.setOnAcum(leftOnTime);
						currentEvent.setOffAcum(leftOffTime);
						currentEvent.setOffDuty(leftOffTime);
						if (leftOnTime == 0)
							currentEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + leftOffTime);
						else
							currentEvent.setOffAcumUSA(0);
						driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + leftOnTime);
						driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + leftOnTime);
					} else {
						onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentEvent.getTimestamp(),
								driverAcum.getCycleStartTimestamp(), 0);
						UpdateEventAcum(currentEvent, prevEvent.getOnAcum() + statusDuration, prevEvent.getdAcum(), 0,
								0, statusDuration, onDuty24H);
						driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusDuration);
						driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + statusDuration);
					}

					// Only the all-off PS case leaves a non-zero OffAcumUSA, so only that case can
					// reach a reset here.
					if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(carrier.getRuleSet(),
							driverAcum)) {
						CycleReset(carrier, driverAcum, currentEvent, prevEvent);
						// After a cycle reset the event is marked type 2 with zero totals, and the
						// whole interval is recorded as off.
						UpdateEventAcum(currentEvent, 0, 0, 2, statusDuration, 0, 0);
					} else {
						ShiftReset(driverAcum, currentEvent, prevEvent, carrier);
					}

					break;
				case "OFF":
				case "PU":
				case "ON-WT":
					// Off time chains across consecutive OFF, PU and ON-WT intervals.
					currentEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + statusDuration);
					if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(carrier.getRuleSet(),
							driverAcum)) {
						CycleReset(carrier, driverAcum, currentEvent, prevEvent);
						UpdateEventAcum(currentEvent, 0, 0, 2, statusDuration, 0, 0);
					} else {
						currentEvent.setOffAcum(statusDuration);
						currentEvent.setOffDuty(statusDuration);
						ShiftReset(driverAcum, currentEvent, prevEvent, carrier);
						// Without a shift reset, the shift's running totals continue from the
						// previous event.
						if (currentEvent.getResetType() != 1) {
							double onAcum = prevEvent.getOnAcum();
							double dAcum = prevEvent.getdAcum();
							// Time spent OFF inside a shift still counts toward the shift on-duty
							// total, while PU and ON-WT time does not.
							if ("OFF".equals(status)) {
								onAcum += statusDuration;
								driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusDuration);
							}
							Event possibleSplitEvent = null;
							// Two or more hours of chained off time makes this off run a candidate
							// to pair with an earlier sleeper period.
							if (currentEvent.getOffAcumUSA() >= 2.0) {
								driverAcum.setOffSplit(1);
								driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
								Event resetEvent = EventBL.findEventOfShitReset(driverAcum, events);
								long startPeriod;
								// The search window starts earlier by the reset event's off hours,
								// so the off period that began the shift is also searched.
								if (resetEvent != null) {
									startPeriod = driverAcum.getShiftStartTimestamp();
									startPeriod -= (long) (resetEvent.getOffAcumUSA() * 3600.0);
								} else
									startPeriod = driverAcum.getShiftStartTimestamp();
								// endPeriod is where the current off run began. Example: an event
								// at T with OffAcumUSA 2.5 gives T - 9000.
								long endPeriod = currentEvent.getTimestamp()
										- (long) (currentEvent.getOffAcumUSA() * 3600.0);
								possibleSplitEvent = SplitManagerBL.checkSBEventForSplitDynamic(startPeriod, endPeriod,
										currentEvent.getOffAcumUSA(), events);
								if (possibleSplitEvent != null) {
									// Only the interval where the run first crosses 2 hours moves
									// the shift start. Later intervals of the same run just give
									// back their own OFF time below.
									if (prevEvent.getOffAcumUSA() < 2.0) {
										// When the pairing event lies after the shift start, its
										// shift hours plus the previous off hours are removed and
										// its driving hours are removed too. Otherwise only the
										// previous off hours are removed.
										if (possibleSplitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
											double test = possibleSplitEvent.getOnAcum() + prevEvent.getOffAcumUSA();
											dAcum -= possibleSplitEvent.getdAcum();
											driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - test);
											driverAcum.setDrvShiftAcum(
													driverAcum.getDrvShiftAcum() - possibleSplitEvent.getdAcum());
											onAcum -= test;
										} else {
											double removeTime = prevEvent.getOffAcumUSA();
											driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - removeTime);
											onAcum -= removeTime;
										}
										driverAcum.setShiftStartTimestamp(possibleSplitEvent.getTimestamp());
										driverAcum.setSb8H(0);
										driverAcum.setSbSplitTimestamp(0);
										driverAcum.setSbSplitDuration(0);
										resetViolations(currentEvent, driverAcum, violations, carrier, endPeriod);
									}
									// Once a pairing exists, the OFF time added above is taken
									// back, so this off run no longer counts toward the shift.
									if ("OFF".equals(status)) {
										onAcum -= statusDuration;
										driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - statusDuration);
									}
								}
							}
							// OffAcumUSA keeps its chained value because UpdateEventAcum does not
							// write it.
							UpdateEventAcum(currentEvent, onAcum, dAcum, 0, statusDuration, 0, 0);
						}
					}
					break;
				case "SB":
					// Sleeper of 8+ hours after a PS: up to 2 hours of the PS become off duty
					if (statusDuration >= 8.0 && EventBL.GetNewDutyStatus(antePreviousEvent).equals("PS")
							&& prevEvent.getOnDuty() > 0) {
						double rightOffTime;
						if (prevEvent.getOnDuty() > 2.0)
							rightOffTime = 2.0;
						else
							rightOffTime = prevEvent.getOnDuty();
						double rightOnTime = prevEvent.getOnDuty() - rightOffTime;
						prevEvent.setOnDuty(rightOnTime);
						prevEvent.setOnAcum(0);
						prevEvent.setRightOffDuty(rightOffTime);
						if (rightOnTime == 0)
							prevEvent.setOffAcumUSA(antePreviousEvent.getOffAcumUSA() + prevEvent.getDurationTime());
						else
							prevEvent.setOffAcumUSA(rightOffTime);
						// The cycle total is reduced only when it holds at least the reclassified
						// hours, which keeps it non-negative.
						if (rightOffTime <= driverAcum.getOnCycleAcum())
							driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - rightOffTime);
					}
					currentEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + statusDuration);
					currentEvent.setOffAcum(statusDuration);
					currentEvent.setOffDuty(statusDuration);
					if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(carrier.getRuleSet(),
							driverAcum)) {
						CycleReset(carrier, driverAcum, currentEvent, prevEvent);
						UpdateEventAcum(currentEvent, 0, 0, 2, statusDuration, 0, 0);
					} else {
						ShiftReset(driverAcum, currentEvent, prevEvent, carrier);
						if (currentEvent.getResetType() != 1) {
							double onAcum = prevEvent.getOnAcum();
							double dAcum = prevEvent.getdAcum();
							Event possibleSplitEvent = null;
							// A sleeper of 7 or more hours looks for an earlier off period to pair
							// with. If one is found at a different time from the shift start, the
							// shift start moves to it and that event's on-duty and driving hours
							// leave the totals. The sleeper is then recorded so that the on-duty
							// shift check widens its window by its duration.
							if (statusDuration >= 7.0) {
								possibleSplitEvent = SplitManagerBL.checkOffTimeEventForSplitDynamic(
										driverAcum.getShiftStartTimestamp(), prevEvent.getTimestamp(), statusDuration,
										events);
								if (possibleSplitEvent != null
										&& possibleSplitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
									driverAcum.setShiftStartTimestamp(possibleSplitEvent.getTimestamp());
									driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - possibleSplitEvent.getOnAcum());
									driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - possibleSplitEvent.getdAcum());
									onAcum -= possibleSplitEvent.getOnAcum();
									dAcum -= possibleSplitEvent.getdAcum();
									resetViolations(currentEvent, driverAcum, violations, carrier,
											prevEvent.getTimestamp());
								}
								driverAcum.setSb8H(1);
								driverAcum.setSbSplitDuration(statusDuration);
								driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
							} else if (currentEvent.getOffAcumUSA() >= 2.0) {
								driverAcum.setOffSplit(1);
								driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
								Event resetEvent = EventBL.findEventOfShitReset(driverAcum, events);
								long startPeriod;
								if (resetEvent != null) {
									startPeriod = driverAcum.getShiftStartTimestamp();
									startPeriod -= (long) (resetEvent.getOffAcumUSA() * 3600.0);
								} else
									startPeriod = driverAcum.getShiftStartTimestamp();
								long endPeriod = currentEvent.getTimestamp()
										- (long) (currentEvent.getOffAcumUSA() * 3600.0);
								possibleSplitEvent = SplitManagerBL.checkSBEventForSplitDynamic(startPeriod, endPeriod,
										currentEvent.getOffAcumUSA(), events);
								if (possibleSplitEvent != null && prevEvent.getOffAcumUSA() < 2.0) {
									if (possibleSplitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
										double removeTime = possibleSplitEvent.getOnAcum() + prevEvent.getOffAcumUSA();
										onAcum -= removeTime;
										dAcum -= possibleSplitEvent.getdAcum();
										driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - removeTime);
										driverAcum.setDrvShiftAcum(
												driverAcum.getDrvShiftAcum() - possibleSplitEvent.getdAcum());
									} else {
										double removeTime = prevEvent.getOffAcumUSA();
										onAcum -= removeTime;
										driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - removeTime);
									}
									driverAcum.setShiftStartTimestamp(possibleSplitEvent.getTimestamp());
									driverAcum.setSb8H(0);
									driverAcum.setSbSplitTimestamp(0);
									driverAcum.setSbSplitDuration(0);
									resetViolations(currentEvent, driverAcum, violations, carrier, endPeriod);
								}
							}
							// A sleeper under 7 hours with no pairing counts toward the shift
							// total, the same way OFF time does.
							if (possibleSplitEvent == null && statusDuration < 7.0) {
								onAcum += statusDuration;
								driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusDuration);
							}
							UpdateEventAcum(currentEvent, onAcum, dAcum, 0, statusDuration, 0, 0);
						}
					}
					break;
				default:
					break;
				}
				// Break tracking runs after the totals are updated, so it sees this interval's off
				// time.
				setLast30BreakTimestamp(currentEvent, prevEvent, driverAcum, events);
				// A new driving status is checked against limits already reached before any
				// driving is added.
				if (EventBL.GetNewDutyStatus(currentEvent).equals("D"))
					CheckViolationsForNewStatusDriving(currentEvent, prevEvent, driverAcum, carrier, violations);
			}
			// Runs on every event, so events after a driving event with adverse conditions enabled
			// inherit the flag.
			updateAdverseConditions(currentEvent, carrier);
		} catch (Exception ex) {
			Utils.CreateLogFile("Utils.UpdateValuesForNewDutyStatusChange: " + ex.getMessage());
		}
	}

}
