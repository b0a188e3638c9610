/*
 * Drives the main duty-status screen of an hours-of-service log: status buttons, home-screen
 * widget taps and broadcasts all lead into per-status handlers that confirm the change. The
 * handlers then build a pending event in newDuty. AddNewDutyStatusChange completes that event
 * against lastDuty and the active and co-driver, then runs the rule engine, which returns a fresh
 * accumulator and fills a violation list. Deferral dialogs use the same accumulator to compute,
 * confirm and record deferred off-duty time. A Handler-driven runnable refreshes the
 * remaining-time counters once per refreshTime, and two receivers rebuild the view or show server
 * messages.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.Violation;
import modelClasses.viewObjects.RemarkVO;

import tasks.AdjusterTaskController;
import tasks.LogoutTaskController;

import utils.Core;
import utils.KeyValue;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class PrincipalActivity extends MyActivity implements OnChartGestureListener,
		NavigationView.OnNavigationItemSelectedListener,
		IDelegateAdjusterTaskControl,
		IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {

	private String showDay2DeferralConfirmation;

	private Button btnOn;
	private Button btnOff;
	private Button btnD;
	private Button btnSB;
	private Button btnPS;
	private Button btnYM;
	private Button btnPU;

	private Handler handler;
	private Runnable runnable;
	private AlertDialog alertDialog;
	private AlertDialog newDutyStatusAlert;
	private final Handler handlerLogout = new Handler();
	/**
	 * Pending duty event being created; the click handlers set it and AddNewDutyStatusChange fills
	 * in the rest, or clears it when the change is refused.
	 */
	private Event newDuty;
	/**
	 * Most recent duty event of the active driver, used as the "from" side of every status
	 * transition.
	 */
	private Event lastDuty;
	private int logoutWaitingTries = 0;
	private LogoutTaskController logoutTaskController;

	private ProgressBar progressWheelDrive;
	private ProgressBar progressWheelCycle;
	private ProgressBar progressWheelShift;
	private ProgressBar progressWheelCurrent;
	private TextView tvDriveCounter;
	private TextView tvViolationCount;
	private TextView tvCycleCounter;
	private TextView tvShiftCounter;
	private TextView tvCurrentCounter;
	private TextView tvStatusCounter;
	private TextView tvDiffCurrentCounter;
	/**
	 * Delay in milliseconds between UpdateUI runs, so counters refresh once a minute.
	 */
	private int refreshTime = 60000;
	private String drivingLabel = "";
	private String onDutyLabel = "";
	private String onCycleLabel = "";
	private Toolbar toolbar;
	private TextView tvTotalDrive;
	private TextView tvTotalCycle;
	private TextView tvTotalShift;
	private TextView tvTotalCurrent;
	private TextView tvRuleSetNameHeader;
	private LinearLayout llBtnOn;
	private LinearLayout llBtnOff;
	private LinearLayout llBtnD;
	private LinearLayout llBtnSB;
	private LinearLayout llBtnPS;
	private LinearLayout llBtnPU;
	private LinearLayout llBtnYM;
	private LinearLayout llButtonBar;
	private DrawerLayout drawer;
	private NavigationView navigationView;
	private MenuItem menuBluetoothItem;
	private MenuItem menuECMItem;
	private MenuItem menuCheckEngine;
	private ImageView ivInbox;
	TextView tvDiffTimeValue;
	TextView tvDiffTimeValueCollapse;
	TextView tvDeferralTimeValue;
	TextView tvOffDutyTimeValue;
	TextView tvDeferralDay;
	View viewDeferralInfo;
	View viewTimeDeferredCollapse;
	ImageView closeViewDeferral;
	private CheckBox cbDeferral;
	private PieChart chartDriving;
	private PieChart chartOnDuty;
	private PieChart chartWeekOnDuty;
	private Spinner spCrossingBorderSpinner;
	private Spinner spinJurisdiction;
	private TextView tvCurrentStatus;
	private TextView tvUserNameHeader;
	private TextView tvNotificationCount;
	private TextView tvAnnotationsCount;
	private TextView tvCertificationsCount;
	private TextView tvCarrierEditsCount;
	private TextView tvInspectionsCount;
	private TextView tvShipmentCount;
	private FloatingActionButton ibInspection;
	private TextView tvMalFunction;
	private TextView tvDiagnostic;
	private EditText etLocation;
	private Drawable bluetooth_connected_green;
	private Drawable bluetooth_disabled_red;
	private Drawable ecm_enabled_green;
	private Drawable ecm_disabled_red;
	private Button btnDriver;
	private TextView tvUntilHOSViolation;
	private UiModeManager uiModeManager;
	private Switch switchMode;
	private Switch switchScreenMode;
	private boolean resetShift;
	/**
	 * Rule-set spinner position chosen but not yet confirmed; positionBackSelectedRuleSet holds
	 * the last confirmed one to restore on cancel.
	 */
	private int positionSelectedRuleSet = 0;
	private int positionBackSelectedRuleSet = 0;
	private AlertDialog alertDialogDay2Confirmation;
	private AlertDialog alertDialogOdometer;
	private AlertDialog alertDialogChangeRuleSet;
	private AlertDialog alertDialogLogin;
	private List<Driver> drivers = null;
	/**
	 * Active driver, its accumulated totals, and the optional co-driver; a null coDriver means
	 * driving alone and yields co-driver id 0 and an empty co-driver status.
	 */
	private Driver activeDriver = null;
	private DriverAcum activeDriverAcum = null;
	private Driver coDriver = null;
	/**
	 * Set when the rule-set dialog is cancelled and the spinner is put back to its previous
	 * position.
	 */
	private boolean makeBack = false;


	/**
	 * Jurisdiction id picked in the rule-set dialog; 0 means none was chosen or the choice was
	 * cancelled.
	 */
	private int newJurisdictionSelected = 0;

	private AlertDialog alertDialogDeferral;
	private AlertDialog alertDialogCancelDeferral;
	private int notificationCount;
	private int annotationsCount;
	private int certificationsCount;
	private int carrierEditsCount;
	private int inspectionsCount;
	private int shipmentCount;
	private int violationCount;
	private ToggleButton adverseConditionsButton;
	private ToggleButton automaticLocationButton;
	private ToggleButton inspectionsButton;
	ImageView ivLeft;
	ImageView ivRight;

	private AlertDialog versionAlertDialog;
	ImageView ivSearchLocation;
	private ProgressDialog progressDialogLogout;
	private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;
	/**
	 * Set to 1 before the annotations dialog opens for a driving change.
	 */
	private int annotationCheck = 0;

	private AlertDialog remarkAlert;
	private RemarkVO previousDutyRemark = null;
	private RemarkVO currentDutyRemark = null;

	private ProgressDialog dialog;
	private AdjusterTaskController task = null;

	/**
	 * Completes the pending newDuty with ids, timestamps, vehicle and diagnostic data, then runs
	 * the rule engine; it requires newDuty, lastDuty and activeDriver to be set before it is
	 * called.
	 */
	private void AddNewDutyStatusChange() {
		try {
			// Timestamps here are Unix seconds, so the millisecond clock is divided by 1000 for
			// both this lookup and the event itself.
			Event event = EventBL.GetAfter(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000);
			if (event != null) {
				//Si la lista ya tiene eventos creados con timestamp mayor muestro un mensaje y no permito crear un evento con ese timestamp
				newDuty = null;
				Toast.makeText(this, getString(R.string.error_future_event_exist), Toast.LENGTH_LONG).show();
			} else {
				String mobile_id = MySingleton.getInstance().getMobileId();
				long timestamp = System.currentTimeMillis() / 1000;
				double haxmeter_hours = Utils.GetElapsedEngineHours();
				HosClient hosClient = MySingleton.getInstance().getHosAppClient();
				int hosClientId = 0;

				// Client id comes from the active driver first, then from the app client, and
				// stays 0 when neither is available.
				if (activeDriver != null) {
					hosClientId = activeDriver.getHosClientId();
				} else if (hosClient != null) {
					hosClientId = hosClient.getHosClientId();
				}

				newDuty.setMobileId(mobile_id);
				newDuty.setHosClientId(hosClientId);
				newDuty.setTimestamp(timestamp);
				newDuty.setHosDriverId(activeDriver.getHosDriverId());
				newDuty.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
				// The previous event's ClientData1 is carried forward as this event's ClientData0.
				newDuty.setClientData0(lastDuty.getClientData1());
				EventBL.SetVehicleProfileInfo(newDuty, false);
				newDuty.setType(Core.HeaderType.EVENT.ordinal());
				// Marks the event as active and entered by the driver, with zero verified time;
				// driven miles start at 0 and are only set below when leaving driving.
				newDuty.setVerifiedTime((long) 0);
				newDuty.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
				newDuty.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
				newDuty.setElapsedEngineHours(haxmeter_hours);
				newDuty.setDrivenMiles(0);
				// The check value is computed from the fields set up to this point.
				newDuty.setDataCheckValue(Utils.CalculateDataCheckValue(newDuty, activeDriver));
				newDuty.setExemption(activeDriver.getExemption());

				String lastStatus = EventBL.GetNewDutyStatus(lastDuty);
				String newStatus = EventBL.GetNewDutyStatus(newDuty);

				// Driven miles are the odometer difference only when leaving D and both readings
				// are positive, e.g. last 1250 and new 1310 give 60; otherwise they stay 0.
				if ("D".equals(lastStatus) && newDuty.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0) {
					newDuty.setDrivenMiles(newDuty.getVehicleMiles() - lastDuty.getVehicleMiles());
				}

				EventBL.CheckDiagnosticForEvent(newDuty, activeDriver, coDriver);

				// Diagnostic and malfunction states are stored on the event as 1/0 flags.
				boolean diagnostic = EventBL.IsDiagnostic(mobile_id, activeDriver.getHosDriverId());
				newDuty.setDiagnosticIndicator(diagnostic ? 1 : 0);

				boolean malfunction = EventBL.IsMalFunction(mobile_id);
				newDuty.setMalFunctionIndicator(malfunction ? 1 : 0);
				newDuty.setEventSequenceId(EventBL.GetEventSequenceId(mobile_id));

				if (lastDuty != null) {
					newDuty.setAdditionalData(EventBL.GetAdditionalData(activeDriver, activeDriverAcum, newDuty, lastDuty));
				}

				ArrayList<Violation> violations = new ArrayList<Violation>();
				// The rule engine fills the violations list and returns the updated accumulator,
				// which replaces activeDriverAcum before the Florida check reads it.
				activeDriverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(newDuty, lastDuty, activeDriver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);

				// Under a Florida rule set with an on-shift total of 12 or more, a reminder is
				// shown only when the change enters or leaves D.
				if (Utils.isFlorida(activeDriver.getRuleSet()) && activeDriverAcum.getOnShiftAcum() >= 12) {
					if (newStatus.equals("D") || "D".equals(lastStatus)) {
						Utils.ShowDialog(this, getString(R.string.document_driving_time_title), getString(R.string.document_driving_time_content));
					}
				}

				updateAfterAlgorithm(newStatus, violations);
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Routes a status code to its click handler; codes other than the seven listed are ignored.
	 */
	private void CallByNewStatus(String newStatus) {
		try {
			switch (newStatus) {
				case "ON":
					ONClickStatusChange();
					break;
				case "D":
					DClickStatusChange();
					break;
				case "OFF":
					OFFClickStatusChange();
					break;
				case "SB":
					SBClickStatusChange();
					break;
				case "PS":
					PSClickStatusChange();
					break;
				case "YM":
					YMClickStatusChange();
					break;
				case "PU":
					PUClickStatusChange();
					break;
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Minutes of off-duty time that can still be deferred today; -1 when less than 8 hours are off,
	 * -2 when more than 10 hours are off or on error.
	 */
	private int CalculateNewDeferredTime(long currentTimestamp) {
		int deferredTime = 0;
		double offDailyAcum = 0;

		try {
			offDailyAcum = activeDriverAcum.getOffDailyAcum();
			long dayStart = activeDriverAcum.getDayStartTimestamp();
			// The day start is recomputed for the current moment from the stored day start, so a
			// day boundary since the last update is taken into account.
			dayStart = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), currentTimestamp);
			// Off time is only added when the last event is an off status, since that period is
			// still running.
			boolean newStatusIsOffTime = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);

			if (newStatusIsOffTime) {
				// Hours from the last off event to the day start, e.g. an off event one hour
				// before the day start gives 1.0, so an accumulated 7.5 becomes 8.5.
				double offDuty = (dayStart - lastDuty.getTimestamp()) / 3600.0;

				// Gaps under half an hour, including negative ones when the off event began after
				// the day start, are not counted.
				if (offDuty >= 0.5) {
					offDailyAcum += offDuty;
				}
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());

			return -2;
		}

		// Example: 8.5 hours off gives (10 - 8.5) * 60 = 90 deferrable minutes; exactly 8 gives
		// 120, exactly 10 gives 0.
		if (offDailyAcum >= 8 && offDailyAcum <= 10) {
			deferredTime = (int) ((10 - offDailyAcum) * 60);
		} else if (offDailyAcum < 8) {
			deferredTime = -1;
		} else {
			deferredTime = -2;
		}

		return deferredTime;
	}

	/**
	 * Shows a non-cancellable notice about the deferral; pressing OK re-enables the deferral
	 * checkbox and, when CallToNew is true, resumes the change to nuevoStatus.
	 */
	private void CancelDeferral(String nuevoStatus, long originalTimestamp, boolean CallToNew, String text) {
		try {
			// Any earlier notice is closed first, so only one of these dialogs is shown at a time.
			if (alertDialogCancelDeferral != null && alertDialogCancelDeferral.isShowing()) {
				alertDialogCancelDeferral.dismiss();
			}

			alertDialogCancelDeferral = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert))
					.setMessage(text)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cbDeferral.setEnabled(true);
							dialog.dismiss();

							if (CallToNew) {
								CallByNewStatus(nuevoStatus);
							}
						}
					})
					.show();
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Turns a widget request into a tap on the matching status button, so the normal confirmation
	 * flow runs; asking for the current status does nothing.
	 */
	private void ChangeStatusByWidget(Core.EventTypeWidget eventCodeWidget) {
		String lastStatus = EventBL.GetNewDutyStatus(lastDuty);

		if (!lastStatus.equals(eventCodeWidget.name())) {
			Button buttonForCallClickEvent;

			switch (eventCodeWidget) {
				case ON:
					buttonForCallClickEvent = btnOn;
					break;

				case D:
					// D, PS, PU and YM are only honored when the widget status enables them;
					// otherwise the request is dropped.
					if (MySingleton.getInstance().getWidgetStatus().isEnableD()) {
						buttonForCallClickEvent = btnD;
						break;
					}
					return;
				case OFF:
					buttonForCallClickEvent = btnOff;
					break;

				case PS:
					if (MySingleton.getInstance().getWidgetStatus().isEnablePS()) {
						buttonForCallClickEvent = btnPS;
						break;
					}
					return;

				case PU:
					if (MySingleton.getInstance().getWidgetStatus().isEnablePU()) {
						buttonForCallClickEvent = btnPU;
						break;
					}
					return;

				case SB:
					buttonForCallClickEvent = btnSB;
					break;
				case YM:
					if (MySingleton.getInstance().getWidgetStatus().isEnableYM()) {
						buttonForCallClickEvent = btnYM;
						break;
					}
					return;
				default:
					return;
			}

			buttonForCallClickEvent.callOnClick();
		}
	}

	/**
	 * Asks the driver to confirm deferring time minutes; Cancel changes nothing, while OK records
	 * deferral day 1.
	 */
	private void ConfirmDeferralTime(int time, String currentStatus, String msgDeffTime) {

		try {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert))
					.setMessage(getString(R.string.text_confirm_deferred_time, currentStatus, msgDeffTime))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							long now = System.currentTimeMillis() / 1000;

							// Day 1 is anchored to the start of the current day, calculated the
							// same way as in CalculateNewDeferredTime.
							activeDriverAcum.setDeferralDay(1);

							activeDriverAcum.setDeferralTimestamp(DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), now));

							cbDeferral.setText(R.string.deferral_day_1);
							cbDeferral.setEnabled(true);
							cbDeferral.setChecked(true);

							activeDriverAcum.setOffDutyTimeDeferred(time);
							// The accumulator is saved locally and then queued for transfer, and a
							// day-1 deferral event with a remark is created at the same timestamp.
							DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
							DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);

							EventBL.createDeferralEvent(Core.EventCodeDeferral.DAY_1.getCode(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), getString(R.string.text_remark_deferral_day, String.valueOf(1)), now, time);

							ShowDeferralView();
							updateTimesOfDeferral(time);

							// The outer deferral dialog is closed only after everything is saved,
							// so the driver returns to the main screen with the deferral view
							// updated.
							if (alertDialogDeferral.isShowing()) {
								alertDialogDeferral.dismiss();
							}

							dialog.dismiss();
						}
					})
					.show();
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Builds, but does not show, the dialog that confirms a rule-set change, with view holding the
	 * jurisdiction picker.
	 */
	private void CreateAlertDialogForJurisdiction(final View view) {
		try {
			alertDialogChangeRuleSet = new AlertDialog.Builder(this)
					.setView(view)
					.setTitle(getString(R.string.confirm_changes))
					.setMessage(getString(R.string.confirm_changes_rule_set))
					.setCancelable(true)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Cancel restores the spinner and the pending position to the last
							// confirmed value and clears any chosen jurisdiction.
							spCrossingBorderSpinner.setSelection(positionBackSelectedRuleSet);
							positionSelectedRuleSet = positionBackSelectedRuleSet;
							makeBack = true;
							newJurisdictionSelected = 0;
						}
					})
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (alertDialogChangeRuleSet.isShowing()) {
								alertDialogChangeRuleSet.dismiss();
							}

							// OK commits the pending position as the new fallback, then reads the
							// jurisdiction id from the picker when one is present.
							positionBackSelectedRuleSet = positionSelectedRuleSet;

							if (view != null && spinJurisdiction != null) {
								KeyValue jurisdiction = (KeyValue) spinJurisdiction.getSelectedItem();
								newJurisdictionSelected = jurisdiction.getId();
							}
						}
					})
					.create();
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log("PrincipalActivity:CreateAlertDialogForJurisdiction" + ex.getMessage());
		}
	}

	/**
	 * Starts a change to D, allowed only when neither the driver nor the co-driver is already
	 * driving.
	 */
	private void DClickStatusChange() {
		try {
			String lastStatus = EventBL.GetNewDutyStatus(lastDuty);
			String coStatus = (coDriver != null) ? DriverBL.GetNewDutyStatus(coDriver.getHosDriverId()) : "";

			if (!lastStatus.equals("D") && !coStatus.equals("D")) {

				// An earlier status prompt is dismissed so only one confirmation is on screen.
				if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
					newDutyStatusAlert.dismiss();
				}

				newDutyStatusAlert = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.warning))
						.setMessage(getString(R.string.change_status, "D"))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The statuses are checked again on OK, because a refresh
								// broadcast may have changed them while the dialog was open.
								String lastStatus = EventBL.GetNewDutyStatus(lastDuty);
								String coStatus = (coDriver != null) ? DriverBL.GetNewDutyStatus(coDriver.getHosDriverId()) : "";
								if (!lastStatus.equals("D") && !coStatus.equals("D")) {
									// A non-null event means the change can proceed, so the
									// annotations dialog opens next for the driver's remark.
									newDuty = buildNewEvent("D", Core.EventType.DUTY_STATUS.ordinal(), 3);
									if (newDuty != null) {
										annotationCheck = 1;
										showAnnotationsDialog();
									}
								}
							}
						})
						.create();
				newDutyStatusAlert.show();
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	// Recomputes the remaining times in the background and reschedules itself every refreshTime ms
	private Runnable UpdateUI = new Runnable() {
		@Override
		public void run() {
			try {
				// The remaining-time calculation runs on a worker thread so the main thread is not
				// blocked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UpdateRemainingTimes();
					}
				}).start();

				// The runnable reposts itself, so clearing handler ends the refresh loop after the
				// current run.
				if (handler != null) {
					handler.postDelayed(this, refreshTime);
				}
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().log(ex.getMessage());
			}
		}
	};

	/**
	 * Rebuilds the screen when a "refreshPrincipalView" broadcast reports a driver's new status.
	 */
	private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("refreshPrincipalView".equals(intent.getAction())) {
					int hosDriverId = intent.getIntExtra("hosDriverId", 0);
					String status = intent.getStringExtra("status");

					// If the co-driver started driving, the roles are swapped and both drivers are
					// read again from the singleton before the view is rebuilt; a missing
					// hosDriverId reads as 0.
					if (coDriver != null && coDriver.getHosDriverId() == hosDriverId) {
						if ("D".equals(status)) {
							DriverBL.ToggleDriver();

							activeDriver = MySingleton.getInstance().getActiveDriver();
							coDriver = MySingleton.getInstance().getCoDriver();
						}
					}

					initUI();
					// After the rebuild, the reported status is checked against deferral
					// confirmation.
					checkConfirmationDeferral(status, false);
				}
			}
		}
	};

	/**
	 * Shows a pending server message whenever a "showMessageServer" broadcast arrives.
	 */
	private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("showMessageServer".equals(intent.getAction())) {
					ShowMessageFromServer();
				}
			}
		}
	};

}
