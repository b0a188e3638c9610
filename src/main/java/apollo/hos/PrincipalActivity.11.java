/*
 * Runs a driver's duty-status change as a staged sequence of dialogs, then records the result,
 * changing rule set and jurisdiction when the driver picks another one, and refreshes the
 * dashboard, widget and notifications. The counter annotationCheck is the shared state:
 * showAnnotationsDialog moves it through stages 1 to 4. Those stages ask for a remark on the
 * previous duty, a remark on the new duty, then location and odometer. A stage that opens a dialog
 * leaves the counter where it is, so the pass stops there, and setRemark files the answer by the
 * current stage. At stage 4 a rule-set change starts an AdjusterTaskController with this activity
 * as listener; otherwise AddNewDutyStatusChange runs and the stage state resets.
 * updateAfterAlgorithm takes the resulting status and violations, writes the dashboard and
 * refreshes the screen.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkVO;
import modelClasses.viewObjects.RemarkYMVO;

import services.AlarmService;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class PrincipalActivity extends MyActivity implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener, IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {  
	
	private Button btnPU;
	private CheckBox cbDeferral;

	/**
	 * Driver and accumulated-time record used by every check below; most methods read them without
	 * a null check, except updateDeferral and showRecapInformation.
	 */
	private Driver activeDriver = null;
	private DriverAcum activeDriverAcum = null;
	private ProgressDialog dialog;
	private AdjusterTaskController task = null;

	/**
	 * The duty being left and the one being entered; showAnnotationsDialog may edit both before
	 * they are saved.
	 */
	private Event lastDuty;
	private Event newDuty;
	//check to complete logic to execute when do one "New duty status change".
	// 0 - nothing, 1 - previous duty remark, 2 - new duty remark, 3 - Location and odometer, 4 - ready to launch "New duty status change"
	private int annotationCheck = 0;
	/**
	 * Remarks collected at stages 1 and 2; each is cleared when its stage starts, so a skipped
	 * stage leaves it null.
	 */
	private RemarkVO previousDutyRemark = null;
	private RemarkVO currentDutyRemark = null;

	/**
	 * Reset together with annotationCheck when a change finishes without a rule-set switch.
	 */
	private int positionSelectedRuleSet = 0;
	private int positionBackSelectedRuleSet = 0;
	private boolean makeBack = false;
	/**
	 * Jurisdiction code written to the driver and to the jurisdiction event at stage 4; it is set
	 * to the USA code only for non-Canadian rule sets, otherwise it keeps its earlier value.
	 */
	private int newJurisdictionSelected = 0;


	/**
	 * Limits the field to an unsigned decimal with at most 7 integer and 2 fraction digits, e.g.
	 * "1234567" plus "8" gives "12345678", whose integer part of 8 digits is rejected, and "12.34"
	 * plus "5" gives fraction "345", also rejected.
	 */
	private void setEditTextFilter(final EditText editText){

		// The flags allow no sign and allow a decimal point; super.filter applies that digit check
		// after the length checks pass.
		InputFilter filter =new DigitsKeyListener(java.lang.Boolean.FALSE, java.lang.Boolean.TRUE){
          int integer = 7;
          int fraction = 2;
           @Override
			public CharSequence filter(CharSequence source, int start, int end,
			                           Spanned dest, int dstart, int dend){
			   try{
				   String resultSubStringValue =  source.toString();
				   String changed = editText.getText().toString();
				   // Length checks run only when the field already has text; typing into an empty
				   // field passes the input through unchecked, except a lone "." which becomes
				   // "0.".
				   if(!changed.equals(source.toString()) && dest.length() != 0){

					   // Rebuilds the would-be text by inserting source at the cursor, since dest
					   // alone does not yet hold the new characters.
					   String substring1 = changed.subSequence(0, dstart) + source.toString();
					   String substring2 = substring1 + changed.subSequence(dstart, changed.length()).toString();
					   // The dot is escaped because split takes a regex, where a plain "." matches
					   // any character.
					   String[] splitedValue = substring2.split("\\.");
					   int count = splitedValue.length;
					   if (count >= 1) {
						   if (splitedValue[0].length() > integer) {
							   return "";
						   }
						   if (count >= 2 && splitedValue[1].length() > fraction) {
							   return "";
						   }
					   }
					   return super.filter(source, start, end, dest, dstart, dend);
				   }else if(resultSubStringValue.equals(".")){
					   return "0.";
				   }else{
					   return resultSubStringValue;
				   }
			   }catch(Exception e){
				   return "";
			   }
			}
		};
		editText.setFilters(new InputFilter[] { filter});
		editText.getId();
		// Shows the value in clear text while focused and masks it as a password when focus
		// leaves.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus){
			   editText.setTransformationMethod(
					   (hasFocus) ? HideReturnsTransformationMethod.getInstance() :
							   PasswordTransformationMethod.getInstance());
			}
		});
	}

	/**
	 * Fills newDuty with GPS distance, odometer by time, profile offset and visual miles when a
	 * vehicle profile exists, then location text; stage 3 reads vehicle miles and city right after
	 * this.
	 */
	private void setLocationAndOdometer(){

		GPSLocation location = Utils.GetGPSLocation();
		newDuty.setDistanceLastCoordinates(location.getDistanceLastCoordinates());

		newDuty.setVehicleMiles(Utils.GetLastOdometerByTime());
		VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
		if(vp!=null){
			newDuty.setOffsetVehicleMiles(vp.getOffsetVehicleMile());
			newDuty.setVisualVehicleMiles(vp.getVisualVehicleMile());
		}
		String mobileId = MySingleton.getInstance().getMobileId();
		EventBL.SetLocationInfo(newDuty, mobileId, location,"");
	}

	/**
	 * Files the remark by stage; at any stage other than 1 or 2 it is dropped.
	 */
	private void setRemark(RemarkVO remark){
		if(annotationCheck == 1){
			this.previousDutyRemark = remark;
		}else if (annotationCheck == 2){
			this.currentDutyRemark = remark;
		}
	}

	/**
	 * Dismisses the previous dialog before showing the new one; any exception is logged to
	 * Crashlytics and not rethrown.
	 */
	private void showAlertDialog(AlertDialog.Builder builder, AlertDialog dialog){
		try{
			if(dialog != null){
				dialog.dismiss();
			}
			builder.create().show();
		}catch (Exception e){
			FirebaseCrashlytics.getInstance().log(e.getMessage());
		}
	}

	/**
	 * The stage checks are separate ifs, not else-ifs, so one call can pass through several
	 * stages, e.g. with neither duty needing a remark and a known location it goes 1 to 2 to 3 to
	 * 4 in a single call.
	 */
	private void showAnnotationsDialog(){
		if(annotationCheck == 1){
			previousDutyRemark = null;
			if (lastDuty.getEventType() == 1 && lastDuty.getEventCode() == 4 &&
					lastDuty.getClientData1() < 2) {
				// On duty
				ShowAnnotationForON(lastDuty);
			}else if(lastDuty.getEventType() == 3 && lastDuty.getEventCode() == 1){ // Personal Use
				ShowAnnotationForPU(lastDuty);
			}else if (lastDuty.getEventType() == 3 && lastDuty.getEventCode()== 2) { // Yard Move
				ShowAnnotationForYM(lastDuty);
			} else {
				annotationCheck++;
			}
		}
		// The new duty has no saved remark yet, so the dialogs below get null instead of an event.
		if(annotationCheck == 2){
			currentDutyRemark = null;
			if (newDuty.getEventType() == 1 && newDuty.getEventCode() == 4 &&
					newDuty.getClientData1() < 2) {
				// On duty
				ShowAnnotationForON(null);
			} else if(newDuty.getEventType() == 3 && newDuty.getEventCode() == 1){ // Personal Use
				ShowAnnotationForPU(null);
			}else if (newDuty.getEventType() == 3 && newDuty.getEventCode()== 2) { // Yard Move
				ShowAnnotationForYM(null);
			} else {
				annotationCheck++;
			}
		}
		if(annotationCheck == 3){
			setLocationAndOdometer();
			// A zero odometer or an empty city forces the manual location and odometer dialog.
			if (newDuty.getVehicleMiles() == 0 || newDuty.getCity().length() == 0) {
				//Need Odometer and Driver location
				ShowLocationOdometer();
			}else{
				annotationCheck++;
			}
		}
		if(annotationCheck == 4){
			String remark = "";
			RemarkONVO onVO = null;
			boolean eventRemarkDifferent = false;
			if(previousDutyRemark != null){
				if(previousDutyRemark instanceof RemarkPUVO || previousDutyRemark instanceof RemarkYMVO){
					remark = previousDutyRemark.getRemark();
				}else if(previousDutyRemark instanceof RemarkONVO){
					onVO = (RemarkONVO)previousDutyRemark;
					remark = previousDutyRemark.getRemark();
					// The waiting-time choice is mirrored into two flags, lastDuty's clientData1
					// and newDuty's clientData0, both 1 or both 0, and marks lastDuty as changed.
					if(onVO.isWaitingTime() && lastDuty.getClientData1() != 1){
						lastDuty.setClientData1(1);
						newDuty.setClientData0(1);
						eventRemarkDifferent = true;
					}else if(!onVO.isWaitingTime() && lastDuty.getClientData1() == 1){
						lastDuty.setClientData1(0);
						newDuty.setClientData0(0);
						eventRemarkDifferent = true;
					}
					// An IFTA fuel record is added only for a positive gallon amount.
					if(onVO.isFueling() && onVO.getFuelGallonsAmount() > 0) {
						// Update IFTA
						EventBL.createIftaFuel(lastDuty, onVO.getFuelGallonsAmount());
					}
				}

				// lastDuty is saved and queued for transfer only when a flag changed or its remark
				// text differs.
				if(eventRemarkDifferent || !lastDuty.getRemark().equals(previousDutyRemark.getRemark())){
					lastDuty.setRemark(remark);
					EventBL.UpdateEvent(lastDuty);
					EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
				}
			}

			//search current duty remark
			if(currentDutyRemark != null){
				// Cleared so the previous duty's remark text is never carried onto the new duty.
				remark = "";
				if(currentDutyRemark instanceof RemarkPUVO || currentDutyRemark instanceof RemarkYMVO){
					remark = currentDutyRemark.getRemark();
				}else if(currentDutyRemark instanceof RemarkONVO){
					onVO = (RemarkONVO) currentDutyRemark;
					remark = currentDutyRemark.getRemark();
					if(onVO.isWaitingTime()) {
						newDuty.setClientData1(1);
					}
				}
				newDuty.setRemark(remark);
			}
			int currentRuleSet = this.activeDriver.getRuleSet();
			// onVO holds the last ON remark seen, the current duty's if it had one; only a rule
			// set different from the driver's triggers the update path.
			if(onVO != null && onVO.getRuleSet()!= null && onVO.getRuleSet().getRulesetId()!= currentRuleSet){ // Update jurisdiction
				int ruleSetId = onVO.getRuleSet().getRulesetId();
				if(!Utils.isCanada(ruleSetId)){
					this.activeDriver.setJurisdictionCode(Core.JurisdictionCode.USA.getCode());
					newJurisdictionSelected = Core.JurisdictionCode.USA.getCode();
				}
				// Switching rule set clears adverse conditions and stamps the change in epoch
				// seconds.
				this.activeDriver.setAdverseConditions(0);
				this.activeDriver.setRuleSet(ruleSetId);
				this.activeDriver.setRuleSetName(RuleSetBL.getRuleSetName(this.activeDriver.getRuleSet()).getRulesetName());
				this.activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000L);
				this.activeDriver.setJurisdictionCode(newJurisdictionSelected);
				if (Utils.isCanada(this.activeDriver.getRuleSet())) {
					if (this.activeDriver.getCanadaEnabled() == 0) {
						this.activeDriver.setCanadaEnabled(1);
					}
					HosClient hosClient = MySingleton.getInstance().getHosAppClient();
					if (hosClient != null && hosClient.getCanadaEnabled() == 0) {
						hosClient.setCanadaEnabled(1);
						HosClientBL.AddHosClientToTransfer(hosClient, this.activeDriver);
						MySingleton.getInstance().setHosAppClient(hosClient);
						HosClientBL.ManageHosClient(hosClient);
					}
				}
				MySingleton.getInstance().setActiveDriver(this.activeDriver);
				DriverBL.UpdateDriver(this.activeDriver);
				DriverBL.AddDriverToTransfer(this.activeDriver);
				// A jurisdiction event is written only when the old or the new rule set is
				// Canadian.
				if (Utils.isCanada(currentRuleSet) || Utils.isCanada(ruleSetId)) {
					Event jurisdictionEvent = EventBL.buildJurisdictionEvent(newJurisdictionSelected,
							Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
							getString(R.string.text_remark_jurisdiction,String.valueOf(newJurisdictionSelected)),
							System.currentTimeMillis() / 1000L, ruleSetId, newDuty.getDriverLocationDesc());
					if (jurisdictionEvent != null) {
						EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
						EventBL.AddEvent(jurisdictionEvent);
					}
					LocalNotificationManager.getInstance().removeNotifications(7);
					JurisdictionDataManager.getInstance().setLastJurisdiction(null);
				}

				// In this branch the duty change is not added here and the stage counters are not
				// reset; the adjuster task receives the driver and a days-cycle timestamp built
				// from its accumulated record.
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getString(R.string.updating_logs));
				dialog.setCancelable(false);
				task = new AdjusterTaskController();
				task.setListener(this);
				AdjusterTaskParams params = new AdjusterTaskParams(this.activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId()), this.activeDriver.getRuleSet()));
				task.execute(params);
			}else{
				// Path without a rule-set change: the duty is added at once and all stage state
				// returns to its start.
				AddNewDutyStatusChange();
				annotationCheck = 0;
				positionSelectedRuleSet = 0;
				positionBackSelectedRuleSet = 0;
				makeBack = false;
			}
		}
	}

	/**
	 * Anchors one tooltip to view; any exception leaves no tooltip shown.
	 */
	private void showRecapInformation(View view){
		try{
			boolean noRecapShown = false;
			if(activeDriverAcum != null){
				if("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))){
					// The division is on longs, so the hours are truncated before becoming a
					// double, e.g. 5399 seconds gives 1.0.
					double hours = (System.currentTimeMillis() / 1000L  - lastDuty.getTimestamp()) / 3600;
					int cycle = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);
					// When the driver has been OFF or SB at least the reset hours, a no-recap
					// tooltip replaces the recap.
					if(cycle > 0 && hours >= cycle){
						SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
								.anchorView(view)
								.text(getString(R.string.no_recap))
								.gravity(Gravity.TOP)
								.animated(true)
								.transparentOverlay(false)
								.build();
						tooltip.show();
						noRecapShown = true;
					}
				}
				if(!noRecapShown){
					// Cycle end in epoch seconds, e.g. a start of 1000 and a 7-day cycle give 1000
					// + 604800 = 605800.
					long endTimestamp =  ((long) activeDriverAcum.getCycleStartTimestamp() + (long)(EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) * 24 * 3600));
					// Difference between GetOnDutyCycle from the cycle start and from one day
					// later, shown capped at 24 hours.
					double cycle7 = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() , 0L) - EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() + 86400L, 0L );
					String hours = Utils.FormatTimeToString((cycle7 > 24d) ?24d:cycle7);
					// Formatted in the driver's own time zone; the seconds value is scaled to
					// milliseconds for format.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
					String nextReset = simpleDateFormat.format(endTimestamp * 1000L);

					SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
							.anchorView(view)
							.text(getString(R.string.recap, hours, nextReset))
							.gravity(Gravity.TOP)
							.animated(true)
							.transparentOverlay(false)
							.build();
					tooltip.show();
				}
			}
		}catch (Exception e){
		}
	}

	/**
	 * Order matters: certification uses lastDuty's timestamp before lastDuty is reloaded from
	 * storage further down.
	 */
	private void updateAfterAlgorithm(String newDutyStatus, List<Violation> violations){
		ScheduleBL.UpdateChangeStatusSchedule(newDuty, activeDriver,  activeDriver.getAdverseConditions() == 1);
		Dashboard dashboard = new Dashboard(this.activeDriver.getHosDriverId(),
				activeDriverAcum.getOnShiftAcum(), activeDriverAcum.getDrvShiftAcum(), activeDriverAcum.getOnCycleAcum(),
				activeDriverAcum.getLastBreakTimestamp(), newDutyStatus, newDuty.getTimestamp(), newDuty.getLocation());
		if(newDutyStatus.equals("D")){
			// For driving, the next break is set 8 hours (28800 seconds) after the last break.
			dashboard.setNext30Break(activeDriverAcum.getLastBreakTimestamp() + (60*60*8));
		}
		DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, dashboard);
		//After Add Event, ask DVIR
		ShowDVIR(newDuty);
		//Show Certify
		ShowCertifyingLog2(activeDriver, activeDriverAcum, lastDuty.getTimestamp(), newDuty.getTimestamp());
		//Remove permanent notification if driver was in yard move or personal use
		if(Utils.isCanada(activeDriver.getRuleSet())){
			if("YM".equals(lastDuty.getNewDriverStatus()) || "PU".equals(lastDuty.getNewDriverStatus())){
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if(notificationManager != null) {
					notificationManager.cancel(4);
				}
			}
		}
		//Update last event
		lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
		//Notification violations
		String strViolations = "";
		// Violations are joined one per line; the dialog opens only when at least one exists.
		for(Violation violation : violations){
			strViolations += violation.getViolation() + "\n";
		}
		if(strViolations.length() > 0){
			Utils.ShowDialog(this, getString(R.string.violation), strViolations);
		}
		//Refresh UI
		refreshUIAfterNewDutyStatusChange();
		// Runs after the UI refresh, then clears the movement process and
		// AlarmService.lockedDriver for the next change.
		checkFirmwareUpgrade(newDutyStatus);
		MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
		AlarmService.lockedDriver = null;
	}

	/**
	 * Acts only for rule sets 5 and 6; the day-1 and day-2 branches return early, so
	 * CloseDeferralViewCollapse runs only on the reset paths.
	 */
	private void updateDeferral(){
		try{
			if(activeDriver != null){
				int currentRuleSet = activeDriver.getRuleSet();
				if(currentRuleSet == 5 || currentRuleSet == 6){
					if(cbDeferral.isChecked()){
						long currentTimestamp = (System.currentTimeMillis() / 1000L);
						if(activeDriverAcum.getDeferralDay() == 1){
							cbDeferral.setText(R.string.deferral_day_1);
							cbDeferral.setEnabled(true);
							// After 86400 seconds from the deferral timestamp, day 1 turns into a
							// locked, checked day 2.
							if(currentTimestamp - activeDriverAcum.getDeferralTimestamp() >= 86400){
								cbDeferral.setText(R.string.deferral_day_2);
								cbDeferral.setChecked(true);
								cbDeferral.setEnabled(false);
							}
							updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
							return;
						}else if(activeDriverAcum.getDeferralDay() == 2){
							cbDeferral.setText(R.string.deferral_day_2);
							cbDeferral.setChecked(true);
							cbDeferral.setEnabled(false);
							updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
							return;
						}else{
							cbDeferral.setText(R.string.deferral);
							cbDeferral.setEnabled(true);
							cbDeferral.setChecked(false);
							CloseDeferralView();
						}
					}else{
						cbDeferral.setText(R.string.deferral);
						cbDeferral.setEnabled(true);
						cbDeferral.setChecked(false);
						CloseDeferralView();
					}
					CloseDeferralViewCollapse();
				}
			}
		}catch (Exception e){
			FirebaseCrashlytics.getInstance().log(e.getMessage());
		}
	}

	/**
	 * Copies the PU button's enabled state into the shared widget status and pushes it to the
	 * home-screen widget only when a valid widget id is recorded.
	 */
	private void updatePUButtonWidget(){
		WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
		widgetStatus.setEnablePU(btnPU.isEnabled());
		MySingleton.getInstance().setWidgetStatus(widgetStatus);
		if(MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() !=  AppWidgetManager.INVALID_APPWIDGET_ID) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
			AppWidget.updatePUButton(MyApplication.GetAppContext(), appWidgetManager,  widgetStatus);
		}
	}
}
