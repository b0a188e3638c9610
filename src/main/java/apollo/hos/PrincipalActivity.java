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
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import androidx.core.content.res.ResourcesCompat;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.ViolationBL;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import utilsGraph.TimeFormatter;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.widget.CompoundButton;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import modelClasses.ELD;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import modelClasses.RuleSet;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import android.text.Html;
import bussinessLogic.HOSNotificationBL;
import java.util.Calendar;
import java.util.Date;
import modelClasses.VehicleProfile;
import modelClasses.viewObjects.RemarkYMVO;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import bussinessLogic.VehicleProfileBL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.text.SimpleDateFormat;
import modelClasses.responses.CheckAppVersionResponse;
import services.BluetoothService;
import services.TransferService;
import android.Manifest;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;
import android.appwidget.AppWidgetManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.controllers.PermissionController;
import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.util.TimeZone;
import modelClasses.ECMLinkUpgrade;
import modelClasses.dtc.DTCReport;
import android.bluetooth.BluetoothDevice;
import android.widget.AdapterView;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import modelClasses.ReportService;
import services.ReportTransferService;
import utils.KeyValueSpinner;
import utils.RuleSetSpinner;
import utils.ViewManager;
import android.app.NotificationManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import java.util.Locale;
import modelClasses.Dashboard;
import modelClasses.GPSLocation;
import modelClasses.WidgetStatus;
import modelClasses.requests.AdjusterTaskParams;
import services.AlarmService;
import utils.MyApplication;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import bussinessLogic.DriverCMVBL;
import ecm.data.ECMDoubleValue;
import modelClasses.geolocation.GeoLocation;
import android.content.IntentFilter;
import java.text.MessageFormat;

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
				double elapsedEngineHours = Utils.GetElapsedEngineHours();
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
				newDuty.setElapsedEngineHours(elapsedEngineHours);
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

    /**
     * The buttons are dereferenced without null checks, so a missing button throws; the catch logs
     * it and leaves every later button in its old state. The layout wrappers are optional and
     * checked individually.
     */
    private void DisableAllButton() {
        try {
            btnOff.setEnabled(false);
            btnSB.setEnabled(false);
            btnD.setEnabled(false);
            btnOn.setEnabled(false);
            btnPS.setEnabled(false);
            btnPU.setEnabled(false);
            btnYM.setEnabled(false);
            if(llBtnOff != null) llBtnOff.setEnabled(false);
            if(llBtnSB != null) llBtnSB.setEnabled(false);
            if(llBtnD != null) llBtnD.setEnabled(false);
            if(llBtnOn != null) llBtnOn.setEnabled(false);
            if(llBtnPS != null) llBtnPS.setEnabled(false);
            if(llBtnPU != null) llBtnPU.setEnabled(false);
            if(llBtnYM != null) llBtnYM.setEnabled(false);
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Mirror of DisableAllButton with the same failure behavior: a null button stops enabling at
     * that point.
     */
    private void EnableAllButton() {
        try {
            btnOff.setEnabled(true);
            btnSB.setEnabled(true);
            btnD.setEnabled(true);
            btnOn.setEnabled(true);
            btnPS.setEnabled(true);
            btnPU.setEnabled(true);
            btnYM.setEnabled(true);
            if(llBtnOff != null) llBtnOff.setEnabled(true);
            if(llBtnSB != null) llBtnSB.setEnabled(true);
            if(llBtnD != null) llBtnD.setEnabled(true);
            if(llBtnOn != null) llBtnOn.setEnabled(true);
            if(llBtnPS != null) llBtnPS.setEnabled(true);
            if(llBtnPU != null) llBtnPU.setEnabled(true);
            if(llBtnYM != null) llBtnYM.setEnabled(true);

        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    /**
     * The spinner stays up until the controller reports back through this activity as its
     * IDelegateLogoutTaskController. Any exception while setting up is swallowed without logging.
     */
    private void EndPointLogout() {
        try {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.logging_out));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
            logoutTaskController = new LogoutTaskController();
            logoutTaskController.setListener(this);
            logoutTaskController.execute(1);
        }catch (java.lang.Exception ex)
        {

        }
    }

    /**
     * Picks the dial color: green by default, yellow when warning1_hour <= currentValue <
     * warning2_hour, red at or above warning2_hour. For example, current 9 with warnings 8 and 10
     * gives yellow. isEmpty skips the threshold checks, so the dial stays green, and zeroes both
     * values.
     */
    private void InitGraph(final ProgressBar progressBarDial, double currentValue, int maxValue, double warning1_hour, double warning2_hour, boolean isEmpty){
        try {
            Drawable progressDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.circular_progress_bar_green,null);
            if (isEmpty){
                currentValue = 0;
                maxValue = 0;
            }else if(currentValue >= warning1_hour && currentValue < warning2_hour ){
                progressDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.circular_progress_bar_yellow,null);
            }else if(currentValue >= warning2_hour ){
                progressDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.circular_progress_bar_red,null);
            }
            progressBarDial.setProgressDrawable(progressDrawable);
            final ObjectAnimator animator;
            // With isEmpty, 0 < 0 is false, so an empty dial falls to the else branch and animates
            // to the bar's existing progress.
            if(currentValue < maxValue) {
                animator = ObjectAnimator.ofInt(progressBarDial, "secondaryProgress",
                        0, getCurrentProgress(currentValue, maxValue, progressBarDial.getProgress(), progressBarDial.getMax()));
            }else{
                // current value at or above max value: animate up to the bar's progress
                animator = ObjectAnimator.ofInt(progressBarDial, "secondaryProgress",0, progressBarDial.getProgress());
            }

            // Sweeps secondaryProgress from 0 to the target over two seconds, slowing toward the
            // end.
            animator.setDuration(2000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().log("FloatingSmallViewService: InitGraph" + ex.getMessage());
        }
    }

    /**
     * Daily donut: the remaining slice is maxValue - currentValue, clamped to 0 once the max is
     * exceeded so the ring reads full. For example, max 11 and current 9.5 give slices 9.5 and 1.5
     * with warnings at 9 and 10, so the first-warning color and center text "11H".
     */
    private void InitGraph(PieChart pieChart, double currentValue, int maxValue, String subText, boolean isEmpty){
        try {
            if(currentValue > maxValue)
            {
                InitGraph(pieChart,String.valueOf(maxValue) + "H", currentValue, 0, (maxValue - 2),  (maxValue - 1), isEmpty);
            }
            else
            {
                InitGraph(pieChart,String.valueOf(maxValue) + "H", currentValue, (maxValue - currentValue), (maxValue - 2),  (maxValue - 1), isEmpty);
            }
            pieChart.setDescription(subText);
            // The description offset scales with the system screen density, so at 160 dpi it lands
            // at x 115.2 and y 11.2.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            pieChart.setDescriptionPosition((float) (dm.densityDpi * 0.72),(float) (dm.densityDpi * 0.07));
        }catch(Exception ex){
        }
    }

    /**
     * Builds the two-slice donut: the first slice is the used hours in the threshold color, and
     * the second is emptyValue in the background color. In night mode the center text and
     * description are drawn white.
     */
    private void InitGraph(final PieChart pieChart, String displayText, double currentValue, double emptyValue, double warning1_hour, double warning2_hour ,boolean isEmpty){
        try {
            int pieDisplayTextColor = ResourcesCompat.getColor(getResources(), R.color.white,null);
            if(MySingleton.getInstance().isNightModeEnabled()) {
                pieChart.setCenterTextColor(pieDisplayTextColor);
                pieChart.setDescriptionColor(pieDisplayTextColor);
            }
            Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
            pieChart.setDescriptionTextSize(14);
            pieChart.setUsePercentValues(false);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf"));
            pieChart.setCenterText(displayText);
            pieChart.setCenterTextSize(20f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColorTransparent(true);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setHoleRadius(48f);
            pieChart.setTransparentCircleRadius(51f);
            pieChart.setDrawCenterText(true);
            pieChart.setRotationAngle(0);
            pieChart.setRotationEnabled(false);

            int donutColor = ResourcesCompat.getColor(getResources(), R.color.donutOk,null);
            // Empty mode uses 0 used and 1 remaining, so the ring shows only background color and
            // slice values are hidden below.
            if (isEmpty){
                currentValue = 0;
                emptyValue = 1;
            }else if(currentValue >= warning1_hour && currentValue < warning2_hour){
                donutColor = ResourcesCompat.getColor(getResources(), R.color.donutFirstWarning,null);
            }else if(currentValue >= warning2_hour ){
                donutColor = ResourcesCompat.getColor(getResources(), R.color.donutSecondWarning,null);
            }
            ArrayList<Entry> entries = new ArrayList<Entry>();
            // The x indexes 0 and 1 pair each entry with one of the two blank labels, so slices
            // carry no label text.
            entries.add(new Entry((float)currentValue, 0));
            entries.add(new Entry((float)emptyValue, 1));

            ArrayList<String> labels = new ArrayList<String>();
            labels.add("");
            labels.add("");
            PieDataSet dataset = new PieDataSet(entries, displayText);
            dataset.setSliceSpace(2);
            dataset.setSelectionShift(5);
            List<Integer> colors = new ArrayList<Integer>();
            // Color order must match entry order: the threshold color for used time, then the
            // background color for what remains.
            colors.add(donutColor);
            colors.add(ResourcesCompat.getColor(getResources(), R.color.donutBackground,null));

            dataset.setColors(colors);

            PieData data = new PieData(labels, dataset);
            // Slice values are rendered through TimeFormatter rather than as raw numbers.
            data.setValueFormatter(new TimeFormatter());
            data.setValueTextSize(14f);
            data.setValueTextColor(Color.BLACK);
            data.setValueTypeface(tf);

            if (isEmpty){
                data.setDrawValues(false);
            }
            // Data is replaced before the highlight reset and redraw, and the 1.4 second vertical
            // animation then plays on the new slices.
            pieChart.setData(data);

            // undo all highlights
            pieChart.highlightValues(null);
            pieChart.invalidate();
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            pieChart.getLegend().setEnabled(false);

        }catch(Exception ex){

        }
    }

    /**
     * Weekly donut on chartWeekOnDuty with wider margins: for a max of 70, warnings fall at 58 and
     * 64, so a current of 60 is first-warning with slices 60 and 10. The description sits further
     * right, at densityDpi * 1.2.
     */
    private void InitWeeklyGraph(double currentValue, int maxValue, String subText, boolean isEmpty){
        try {
            if(currentValue > maxValue)
            {
                InitGraph(chartWeekOnDuty,String.valueOf(maxValue) + "H", currentValue, 0, (maxValue - 12), (maxValue - 6), isEmpty);
            }
            else
            {
                InitGraph(chartWeekOnDuty,String.valueOf(maxValue) + "H", currentValue, (maxValue - currentValue), (maxValue - 12), (maxValue - 6), isEmpty);
            }
            chartWeekOnDuty.setDescription(subText);
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            chartWeekOnDuty.setDescriptionPosition((float) (dm.densityDpi * 1.2),(float) (dm.densityDpi * 0.07));
        }catch(Exception ex){
        }
    }

    /**
     * Each counter is keyed by the driver's HOS id and assigned in sequence. If a call throws,
     * counters assigned before it keep their new values, later ones keep their old values, and the
     * message is logged.
     */
    private void LoadCounterValues(){
        try {
            violationCount = ViolationBL.GetViolationsCount(activeDriver.getHosDriverId());
            shipmentCount = ShipmentBL.GetShipmentsCount(activeDriver.getHosDriverId(),"DESC");
            inspectionsCount = ReportBL.GetReportsCount(activeDriver.getHosDriverId());
            notificationCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(),"DESC");
            certificationsCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(),"DESC");
            // Counts events that carry a remark, taken as the size of the returned list.
            annotationsCount = EventBL.GetEventsWithRemark(activeDriver.getHosDriverId()).size();
            if(activeDriverAcum != null) {
                // Overwrites the notification count assigned two lines earlier, so this value or 0
                // is what remains.
                certificationsCount = EventBL.getDatesForCertifying(activeDriverAcum, activeDriver).size();
            }else{
                certificationsCount = 0;
            }
        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().log("PrincipalActivity: LoadCounterValues:" + ex.getMessage());
        }
    }
    //endregion

    //<editor-fold desc="Private Methods">
    // Initializes the main screen and wires up the click handlers of its controls.
    private void LoadingEvent() {
        // Everything below shares one try, so an exception in a setup call or in a registration is
        // logged and every later control is left without a click handler.
        try {
            initializeAutomaticSwitch();
            initializeAdverseConditionsSwitch();
            initializeDVIR();
            LoadingUI();
            initUI();

            // When the vehicle is in motion only an alert appears; otherwise lastDuty is reloaded,
            // so the field holds the latest stored status rather than the one cached earlier when
            // checkConfirmationDeferral runs.
            btnOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The motion check sees the previous lastDuty value, because the reload
                        // happens only in the else branch.
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("ON", true);
                        }
                    } catch (Exception e) {
                        // Exceptions are only logged, so a failed tap gives the user no feedback.
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            // Same guard as the ON button; this one and the SB, PS, OFF, PU and YM buttons below
            // differ only in the code string passed on.
            btnD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("D", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnSB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("SB", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("PS", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("OFF", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnPU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("PU", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnYM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("YM", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            tvDiagnostic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Diagnostics are looked up by device id together with the active driver's
                        // HOS id.
                        List<Core.DiagnosticCode> diagnostics = EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);
                        // An empty list shows no toast at all.
                        if (diagnostics.size() > 0) {
                            String cods = "";
                            for (Core.DiagnosticCode code : diagnostics) {
                                // The separator goes in only once the string is non-empty, so
                                // values 1, 3 and 5 build up as "1", then "1, 3", then "1, 3, 5".
                                if (cods.length() > 0) {
                                    cods += ", ";
                                }
                                cods += code.getValue();
                            }
                            Toast.makeText(PrincipalActivity.this, cods, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            tvMalFunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike diagnostics, malfunctions are queried by device id alone, so the
                        // list is the same whichever driver is active.
                        List<Core.MalfunctionCode> malfunctions = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId());
                        if (malfunctions.size() > 0) {
                            String cods = "";
                            for (Core.MalfunctionCode code : malfunctions) {
                                if (cods.length() > 0) {
                                    cods += ", ";
                                }
                                cods += code.getValue();
                            }
                            Toast.makeText(PrincipalActivity.this, cods, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            ibInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike the duty buttons, this handler leaves lastDuty untouched before
                        // starting the inspection screen.
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            Intent intent = new Intent(PrincipalActivity.this, RoadInspectionActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With exactly two drivers the tap swaps them without any motion check;
                        // ToggleDriver runs first, then the new active driver and co-driver are
                        // read back from MySingleton and the screen is redrawn.
                        if (drivers != null && drivers.size() == 2) {
                            DriverBL.ToggleDriver();
                            activeDriver = MySingleton.getInstance().getActiveDriver();
                            // The cached accumulator belonged to the previous active driver, so it
                            // is dropped here.
                            activeDriverAcum = null;
                            coDriver = MySingleton.getInstance().getCoDriver();
                            initUI();
                        } else {
                            // The co-driver screen can be opened only while stationary, just as
                            // the duty buttons can be used only then.
                            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                                Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            } else {
                                Intent intent = new Intent(PrincipalActivity.this, CoDriverActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            cbDeferral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For any rule set other than Canada the tap does nothing beyond the
                    // checkbox's own toggle.
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        if (((CheckBox) v).isChecked()) {
                            // Checking the box asks EventManagerUtil about availability using a
                            // freshly loaded accumulator, not the cached activeDriverAcum.
                            DriverAcum driverAcumNow = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                            int eDeferral = EventManagerUtil.IsDeferralAvailable(activeDriver, lastDuty, driverAcumNow);

                            // Result 1 goes on to ShowOffDutyTimeDeferred; results 2, 3 and 4 each
                            // undo the check, restore the default text, keep the box enabled and
                            // show their own alert; any other value leaves the box checked with no
                            // message.
                            switch (eDeferral) {
                                case 1:
                                    ShowOffDutyTimeDeferred(driverAcumNow);
                                    break;
                                case 2:
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setChecked(false);
                                    cbDeferral.setEnabled(true);
                                    Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.not_mandatory_hours));
                                    break;
                                case 3:
                                    cbDeferral.setChecked(false);
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setEnabled(true);
                                    Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.min_deferral_hours));
                                    break;
                                case 4:
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setChecked(false);
                                    cbDeferral.setEnabled(true);
                                    Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_off_hours_limit));
                                    break;
                            }
                        } else {
                            // Unchecking the box reloads the accumulator into the shared field; if
                            // none exists, nothing else happens and the box stays unchecked.
                            activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                            if (activeDriverAcum != null) {
                                // A deferral already on day 2 cannot be cleared here: the box is
                                // forced back to checked, relabelled and disabled.
                                if (activeDriverAcum.getDeferralDay() == 2) {
                                    cbDeferral.setChecked(true);
                                    cbDeferral.setText(R.string.deferral_day_2);
                                    cbDeferral.setEnabled(false);
                                } else {
                                    // Unchecking clears the deferral and records a "none" deferral event
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setEnabled(true);
                                    // Both the deferral day and its timestamp go back to zero; the
                                    // accumulator is saved and queued for transfer before the
                                    // event is logged.
                                    activeDriverAcum.setDeferralDay(0);
                                    activeDriverAcum.setDeferralTimestamp(0L);
                                    DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                                    DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                                    // The event time is in whole seconds through integer division,
                                    // so a clock reading of 5,250 ms would become 5.
                                    EventBL.createDeferralEvent(Core.EventCodeDeferral.NONE.getCode(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), PrincipalActivity.this.getString(R.string.text_remark_none), System.currentTimeMillis()/1000L, 0);
                                    // Both deferral views are closed only after the accumulator
                                    // and the event are written.
                                    CloseDeferralView();
                                    CloseDeferralViewCollapse();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures during setup and registration reach this catch; the handlers run later
            // on taps, outside it.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

  /**
   * Must run before any of these views are touched, since every view field is assigned here; it
   * also fixes the start state of the switches, deferral views and inspections button.
   */
  private void LoadingUI() {

    //ToolBar
    toolbar = this.findViewById(R.id.toolbar);
    // The toolbar becomes the action bar first, so the drawer toggle built next has a bar to put
    // its icon on.
    this.setSupportActionBar(toolbar);

    //Drawer
    drawer = this.findViewById(R.id.drawer_layout);
    navigationView = this.findViewById(R.id.nav_view);

    // The same string resource serves as both the open and the close description of the toggle.
    ActionBarDrawerToggle toggle =
        new ActionBarDrawerToggle(
            this,
            drawer,

                toolbar,
            R.string.title_activity_principal,
            R.string.title_activity_principal) {

          /** Called when a drawer has settled in a completely closed state. */
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
          }

          /** Called when a drawer has settled in a completely open state. */
          public void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
          }

          @Override
          public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);

            // Runs on every slide frame, so the drawer contents are rebuilt many times during one
            // drag and are current once it is visible.
            onPrepareOptionsNavigationDrawer();

          }
        };

    drawer.addDrawerListener(toggle);
    // Matches the toggle icon to the drawer's current open or closed state.
    toggle.syncState();

    navigationView.setNavigationItemSelectedListener(this);

    // Labels are read once here from resources, so later locale changes reach them only when
    // LoadingUI runs again.
    drivingLabel = this.getString(R.string.driven);
    onDutyLabel = this.getString(R.string.on_shift);
    onCycleLabel = this.getString(R.string.on_cycle);

    btnDriver = findViewById(R.id.btnDriver);

    btnOn = findViewById(R.id.btnOn);
    // All seven status buttons start with white text.
    btnOn.setTextColor(getResources().getColor(R.color.white_text_button));

    btnD = findViewById(R.id.btnD);
    btnD.setTextColor(getResources().getColor(R.color.white_text_button));

    btnOff = findViewById(R.id.btnOff);
    btnOff.setTextColor(getResources().getColor(R.color.white_text_button));

    btnPS = findViewById(R.id.btnPS);
    btnPS.setTextColor(getResources().getColor(R.color.white_text_button));

    btnPU = findViewById(R.id.btnPU);
    btnPU.setTextColor(getResources().getColor(R.color.white_text_button));

    btnYM = findViewById(R.id.btnYM);
    btnYM.setTextColor(getResources().getColor(R.color.white_text_button));

    btnSB = findViewById(R.id.btnSB);
    btnSB.setTextColor(getResources().getColor(R.color.white_text_button));

    // In night mode resetTextButtonColors overrides the white set above, which is why it comes
    // after those calls.
    if (MySingleton.getInstance().isNightModeEnabled()) {
      resetTextButtonColors();
    }

    tvUntilHOSViolation = findViewById(R.id.tvUntilHOSViolation);
    tvStatusCounter = findViewById(R.id.tvStatusCounter);
    tvDiagnostic = findViewById(R.id.tvDiagnostic);
    tvMalFunction = findViewById(R.id.tvMalFunction);
    cbDeferral = findViewById(R.id.cbDeferral);

    chartDriving = findViewById(R.id.chartDriving);
    chartOnDuty = findViewById(R.id.chartOnDuty);

    chartWeekOnDuty = findViewById(R.id.chartWeekOnDuty);
    // Only the weekly chart reports gestures to this activity.
    chartWeekOnDuty.setOnChartGestureListener(this);

    ibInspection = findViewById(R.id.ibInspection);
    llButtonBar = findViewById(R.id.bottom_navigation);

    // Header fields come from header view 0, so the header layout must contain these ids.
    tvRuleSetNameHeader = navigationView.getHeaderView(0).findViewById(R.id.tvRuleSetNameHeader);

    tvUserNameHeader = navigationView.getHeaderView(0).findViewById(R.id.tvUserNameHeader);

    switchMode = navigationView.getHeaderView(0).findViewById(R.id.switchMode);
    switchScreenMode = navigationView.getHeaderView(0).findViewById(R.id.switchScreenMode);

    uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

    // On API 21 and below the night switch is hidden and gets no listener; above that it starts
    // checked only when the system night mode is MODE_NIGHT_YES.
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
      switchMode.setVisibility(View.GONE);
    } else {
      switchMode.setVisibility(View.VISIBLE);
      switchMode.setChecked(uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES);
      switchMode.setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

              // The drawer is closed before the mode changes, since setting the AppCompat default
              // night mode can recreate the activity.
              drawer.closeDrawer(GravityCompat.START);

              // Each branch writes the same choice to three places: the MySingleton flag, the
              // system UiModeManager and the AppCompat default mode.
              try {
                if (isChecked) {
                  MySingleton.getInstance().setNightModeEnabled(true);
                  uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                  AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                  MySingleton.getInstance().setNightModeEnabled(false);
                  uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                  AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
              } catch (Exception ex) {

                // A failure in any of the three writes is only logged, and the drawer refresh
                // below still runs.
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
              }

              onPrepareOptionsNavigationDrawer();
            }
          });
    }

    // The screen setting is kept as the string "ON" or "OFF"; any other value reads as off.
    boolean value = MySingleton.getInstance().getScreenConfig().equals("ON");

    // The checked state is set before the listener is attached, so restoring it neither saves the
    // key again nor touches the window flag.
    switchScreenMode.setChecked(value);

    // A change is both persisted under the key "ScreenConfig" and applied to this window at once
    // through FLAG_KEEP_SCREEN_ON.
    switchScreenMode.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {
                  if (isChecked) {
                    MySingleton.getInstance().setScreenConfig("ON");
                    Utils.SaveKey("ScreenConfig", "ON");
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                  } else {
                    MySingleton.getInstance().setScreenConfig("OFF");
                    Utils.SaveKey("ScreenConfig", "OFF");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                  }
                } catch (Exception ex) {
                  FirebaseCrashlytics.getInstance().log(ex.getMessage());
                }

                  onPrepareOptionsNavigationDrawer();
              }
            });

    // Each badge is the action view of a drawer menu item cast to TextView, so those items' action
    // layouts must be TextViews or the cast throws.
    tvViolationCount =
        (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.ViolationMenu));

    tvShipmentCount =
        (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.ShipmensMenu));

    tvInspectionsCount =
        (TextView)
            MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.InspectionDVIR));

    tvNotificationCount =
        (TextView)
            MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.NotificationsMenu));

    tvCertificationsCount =
        (TextView)
            MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.CertifyLogMenu));

    tvAnnotationsCount =
        (TextView)
            MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.AnnotationsMenu));

    tvCarrierEditsCount =
        (TextView)
            MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.CarrierEditsMenu));

    //Blue START CONFIG
    if (Utils.isBlueStartConfig()) {
      // Any lookup failure here is caught, which leaves the remaining Blue START fields null.
      try {
        findViewById(R.id.llBlueStartDials).setVisibility(View.VISIBLE);
        llBtnOn = findViewById(R.id.llBtnOn);
        llBtnD = findViewById(R.id.llBtnD);
        llBtnOff = findViewById(R.id.llBtnOFF);
        llBtnPS = findViewById(R.id.llBtnPS);
        llBtnPU = findViewById(R.id.llBtnPU);
        llBtnSB = findViewById(R.id.llBtnSB);
        llBtnYM = findViewById(R.id.llBtnYM);

        tvDriveCounter = findViewById(R.id.tvDriveCounter);
        tvTotalDrive = findViewById(R.id.tvTotalDrive);

        tvShiftCounter = findViewById(R.id.tvShiftCounter);
        tvTotalShift = findViewById(R.id.tvTotalShift);

        tvCycleCounter = findViewById(R.id.tvCycleCounter);
        tvTotalCycle = findViewById(R.id.tvTotalCycle);

        tvCurrentCounter = findViewById(R.id.tvCurrentCounter);
        tvTotalCurrent = findViewById(R.id.tvTotalCurrent);
        tvDiffCurrentCounter = findViewById(R.id.tvDiffCurrentCounter);

        tvCurrentStatus = findViewById(R.id.tvCurrentStatus);

        progressWheelDrive = findViewById(R.id.progressWheelDrive);
        progressWheelShift = findViewById(R.id.progressWheelShift);
        progressWheelCycle = findViewById(R.id.progressWheelCycle);
        progressWheelCurrent = findViewById(R.id.progressWheel);

        // Each wheel passes itself to showRecapInformation, so the recap knows which wheel was
        // tapped.
        progressWheelCycle.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showRecapInformation(progressWheelCycle);
          }
        });

        progressWheelCurrent.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showRecapInformation(progressWheelCurrent);
          }
        });

      } catch (Exception ex) {
      }

    }

    // Diagnostic and malfunction labels are hidden only for an ELD whose operating mode is 1; with
    // no ELD or any other mode they stay as laid out.
    ELD eld = MySingleton.getInstance().getEld();
    if (eld != null && eld.getOperatingMode() == 1) {
      tvDiagnostic.setVisibility(View.GONE);
      tvMalFunction.setVisibility(View.GONE);
    }

    adverseConditionsButton = this.findViewById(R.id.bt_adverse_conditions);

    automaticLocationButton = this.findViewById(R.id.bt_automatic_location);
    // The automatic location toggle is always hidden.
    automaticLocationButton.setVisibility(View.GONE);


    inspectionsButton = this.findViewById(R.id.bt_dvir_inspection);

    //If driver don't have access to DVIR
    if (activeDriver != null && activeDriver.getDvirAccess() != 1) {
      // Hidden only when a driver is loaded and its DVIR access is not 1; INVISIBLE keeps the
      // button's space in the layout. With activeDriver still null the else branch shows it.
      inspectionsButton.setVisibility(View.INVISIBLE);
    } else {
      inspectionsButton.setVisibility(View.VISIBLE);
    }

    // Context.getDrawable(int) needs API 21 or later.
    bluetooth_connected_green = getDrawable(R.drawable.ic_bluetooth_connected_green_24dp);
    bluetooth_disabled_red = getDrawable(R.drawable.ic_bluetooth_disabled_red_24dp);

    ecm_enabled_green = getDrawable(R.drawable.ic_ecm_enabled_green_24dp);
    ecm_disabled_red = getDrawable(R.drawable.ic_ecm_disabled_red_24dp);

    ivInbox = this.findViewById(R.id.ivInbox);

    //DeferralView
    viewDeferralInfo = findViewById(R.id.viewTimeDeferred);
    // Both deferral views start hidden, and only the click listeners below make either one
    // visible.
    viewDeferralInfo.setVisibility(View.GONE);

    //Collapse
    viewTimeDeferredCollapse = findViewById(R.id.viewTimeDeferredCollapse);
    viewTimeDeferredCollapse.setVisibility(View.GONE);
    closeViewDeferral = viewDeferralInfo.findViewById(R.id.ivCloseDeferral);
    tvDeferralDay = viewDeferralInfo.findViewById(R.id.tvDeferralDay);
    tvOffDutyTimeValue = viewDeferralInfo.findViewById(R.id.tvOffDutyTimeValue);
    tvDeferralTimeValue = viewDeferralInfo.findViewById(R.id.tvDeferralTimeValue);
    tvDiffTimeValue = viewDeferralInfo.findViewById(R.id.tvDiffTimeValue);
    //Collapse
    tvDiffTimeValueCollapse = viewTimeDeferredCollapse.findViewById(R.id.tvDiffTimeValueCollapse);
    ivLeft = viewTimeDeferredCollapse.findViewById(R.id.ivLeft);
    // Hidden here and then set again by the orientation check below.
    ivLeft.setVisibility(View.GONE);
    ivRight = viewTimeDeferredCollapse.findViewById(R.id.ivRight);

    // Landscape shows the left arrow and portrait the right one, so exactly one arrow is visible.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

      ivRight.setVisibility(View.GONE);
      ivLeft.setVisibility(View.VISIBLE);

    } else {

      ivRight.setVisibility(View.VISIBLE);
      ivLeft.setVisibility(View.GONE);

    }

    closeViewDeferral.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Closing the expanded panel reveals the collapsed bar in its place.
            CloseDeferralView();
            viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
          }
        });

    viewTimeDeferredCollapse.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Tapping the collapsed bar hides it before reopening the full panel, so the two are
            // never shown together.
            viewTimeDeferredCollapse.setVisibility(View.GONE);
            ShowDeferralView();
          }
        });
  }


  /**
   * Asks the driver to confirm a change to OFF, then builds the event and opens the annotations
   * dialog.
   */
  private void OFFClickStatusChange() {

    try {

    // Nothing happens when the current status is already OFF.
    if (!EventBL.GetNewDutyStatus(lastDuty).equals("OFF")) {
      if (this.newDutyStatusAlert != null && this.newDutyStatusAlert.isShowing()) {
        this.newDutyStatusAlert.dismiss();
      }
      // The dialog can be cancelled with the back button, and Cancel only closes it.
      this.newDutyStatusAlert =
          new AlertDialog.Builder(PrincipalActivity.this)
              .setTitle(getString(R.string.warning))
              .setMessage(getString(R.string.change_status, "OFF"))
              .setCancelable(true)
              .setNegativeButton(
                  getString(R.string.cancel),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                  })
              .setPositiveButton(
                  getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      // The status is checked again at OK time, since lastDuty can change while
                      // the dialog is open.
                      if (!EventBL.GetNewDutyStatus(lastDuty).equals("OFF")) {
                        // Create a new event
                        newDuty = buildNewEvent("OFF", Core.EventType.DUTY_STATUS.ordinal(), 1);

                        // buildNewEvent gets "OFF", the DUTY_STATUS ordinal and 1 here, while the
                        // ON and PS handlers pass 4; annotationCheck is set to 1 before the
                        // annotations dialog opens.
                        if (newDuty != null) {
                          // ATTACH ANNOTATIONS
                          annotationCheck = 1;
                          showAnnotationsDialog();
                        }
                      }
                    }
                  })
              .create();
      this.newDutyStatusAlert.show();
    }
    }catch (Exception ex){

      // Any exception, including one from EventBL, is logged and no dialog is shown.
      FirebaseCrashlytics.getInstance().log(ex.getMessage());
    }
  }

  /**
   * Same flow as OFFClickStatusChange with "ON" as the target and 4 as buildNewEvent's last
   * argument.
   */
  private void ONClickStatusChange() {

    try{
    // Nothing happens when the current status is already ON.
    if (!EventBL.GetNewDutyStatus(lastDuty).equals("ON")) {
      if (this.newDutyStatusAlert != null && this.newDutyStatusAlert.isShowing()) {
        this.newDutyStatusAlert.dismiss();
      }
      this.newDutyStatusAlert =
          new AlertDialog.Builder(PrincipalActivity.this)
              .setTitle(getString(R.string.warning))
              .setMessage(getString(R.string.change_status, "ON"))
              .setCancelable(true)
              .setNegativeButton(
                  getString(R.string.cancel),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                  })
              .setPositiveButton(
                  getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      // Re-checked at OK time so a status that became ON while the dialog was open
                      // is not logged twice.
                      if (!EventBL.GetNewDutyStatus(lastDuty).equals("ON")) {
                        // Create a new event
                        newDuty = buildNewEvent("ON", Core.EventType.DUTY_STATUS.ordinal(), 4);

                        if (newDuty != null) {
                          // ATTACH ANNOTATIONS
                          annotationCheck = 1;
                          showAnnotationsDialog();
                        }
                      }
                    }
                  })
              .create();
      this.newDutyStatusAlert.show();
    }
    }catch(Exception ex){
      FirebaseCrashlytics.getInstance().log(ex.getMessage());
    }
  }

  /**
   * Same flow as ONClickStatusChange, including 4 as the last argument, with "PS" as the target
   * status.
   */
  private void PSClickStatusChange() {

    try{
    // Nothing happens when the current status is already PS.
    if (!EventBL.GetNewDutyStatus(lastDuty).equals("PS")) {
      if (this.newDutyStatusAlert != null && this.newDutyStatusAlert.isShowing()) {
        this.newDutyStatusAlert.dismiss();
      }
      this.newDutyStatusAlert =
          new AlertDialog.Builder(PrincipalActivity.this)
              .setTitle(getString(R.string.warning))
              .setMessage(getString(R.string.change_status, "PS"))
              .setCancelable(true)
              .setNegativeButton(
                  getString(R.string.cancel),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                  })
              .setPositiveButton(
                  getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      if (!EventBL.GetNewDutyStatus(lastDuty).equals("PS")) {
                        // Create a new event
                        newDuty = buildNewEvent("PS", Core.EventType.DUTY_STATUS.ordinal(), 4);

                        if (newDuty != null) {
                          // ATTACH ANNOTATIONS
                          annotationCheck = 1;
                          showAnnotationsDialog();
                        }
                      }
                    }
                  })
              .create();
      // Shown only after any earlier prompt was dismissed above, so this is the single dialog on
      // screen.
      this.newDutyStatusAlert.show();
    }
    }catch(Exception ex){
      FirebaseCrashlytics.getInstance().log(ex.getMessage());
    }
  }

	/**
	 * Asks to confirm a change to PU, and does nothing when the status from lastDuty is already
	 * PU.
	 */
	private void PUClickStatusChange() {
		try {
			if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
				if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
					newDutyStatusAlert.dismiss();
				}
				// Rebuilt on every call rather than reused, so its title and message always match
				// the requested status.
				newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "PU")).setCancelable(true)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Checked again at click time because lastDuty is a field and can
								// be reassigned while the dialog is open.
								if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
									// PU is built with the ALLOWED_CONDITIONS event type and a
									// last argument of 1, whereas SB uses DUTY_STATUS and 2.
									newDuty = buildNewEvent("PU", Core.EventType.ALLOWED_CONDITIONS.ordinal(), 1);
									if (newDuty != null) {
										annotationCheck = 1;
										showAnnotationsDialog();
									}
								}
							}
						}).create();
				newDutyStatusAlert.show();
			}
		} catch (Exception ex) {
			// Failures are only logged, so the user sees no dialog when one is thrown here.
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Same flow as PUClickStatusChange, for the SB status.
	 */
	private void SBClickStatusChange() {
		try {
			if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
				if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
					newDutyStatusAlert.dismiss();
				}
				newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "SB")).setCancelable(true)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
									// Built with the DUTY_STATUS ordinal and 2, unlike the PU
									// branch.
									newDuty = buildNewEvent("SB", Core.EventType.DUTY_STATUS.ordinal(), 2);
									if (newDuty != null) {
										annotationCheck = 1;
										showAnnotationsDialog();
									}
								}
							}
						}).create();
				newDutyStatusAlert.show();
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Shows the ON-duty remark dialog, pre-filled from duty's remark; fuel entry is offered only
	 * when duty is non-null.
	 */
	private void ShowAnnotationForON(Event duty) {
		try {
			final Event previousDuty = duty;
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.custom_list_onduty, null, false);

			final CheckBox cbPreTi = popupView.findViewById(R.id.cbPreTi);
			final CheckBox cbPostTi = popupView.findViewById(R.id.cbPostTi);
			final CheckBox cbFueling = popupView.findViewById(R.id.cbFueling);
			final CheckBox cbLoading = popupView.findViewById(R.id.cbLoading);
			final CheckBox cbUnloading = popupView.findViewById(R.id.cbUnloading);
			final CheckBox cbHooking = popupView.findViewById(R.id.cbHooking);
			final CheckBox cbDropping = popupView.findViewById(R.id.cbDropping);
			final CheckBox cbRepairing = popupView.findViewById(R.id.cbRepairing);
			final CheckBox cbDotInspection = popupView.findViewById(R.id.cbDotInspection);
			final CheckBox cbWaitingTime = popupView.findViewById(R.id.cbWaitingTime);
			final EditText etOther = popupView.findViewById(R.id.etOther);
			final EditText etFuelPurchased = popupView.findViewById(R.id.etFuelPurchased);
			final TextView tvGallons = popupView.findViewById(R.id.tvGallons);
			final TextView tvError = popupView.findViewById(R.id.tvError);
			final CheckBox cbCrossingBorder = popupView.findViewById(R.id.cbCrossingBorder);
			spCrossingBorderSpinner = popupView.findViewById(R.id.spCrossingBorderSpinner);

			// Run before the remark is parsed, since a crossing-border remark below makes
			// spCrossingBorderSpinner visible.
			loadRuleSetForAnnotationON(cbCrossingBorder);

			// Optional views start hidden and are revealed only by the conditions that follow.
			tvError.setVisibility(View.GONE);
			etFuelPurchased.setVisibility(View.GONE);
			cbFueling.setVisibility(View.GONE);
			tvGallons.setVisibility(View.GONE);
			cbWaitingTime.setVisibility(View.GONE);

			if (previousDuty != null) {
				etFuelPurchased.setVisibility(View.VISIBLE);
				cbFueling.setVisibility(View.VISIBLE);
				tvGallons.setVisibility(View.VISIBLE);
				// At most 3 digits before and 2 after the decimal point
				etFuelPurchased.setFilters(new InputFilter[]{
						new DigitsKeyListener(false, true) {
							int beforeDecimal = 3;
							int afterDecimal = 2;
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								String temp = etFuelPurchased.getText() + source.toString();
								if(temp.equals(".")) {
									// A lone "." becomes "0." so that the amount never starts with
									// the point.
									return "0.";
								}
								else if(!temp.contains(".")) {
									if(temp.length() > this.beforeDecimal) {
										return "";
									}
								}
								else if(temp.substring(temp.indexOf(".") + 1).length() > this.afterDecimal) {
									return "";
								}
								// When the length limits pass, DigitsKeyListener with no sign and
								// decimal allowed still strips non-digit characters.
								return super.filter(source, start, end, dest, dstart, dend);
							}
						}
				});
				// On leaving the amount field, the fueling box follows whether any amount was
				// typed, so clearing the field also unchecks it.
				etFuelPurchased.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							cbFueling.setChecked(etFuelPurchased.getText().toString().length() > 0);
						}
					}
				});

				// Fuel unit code 2 labels the amount in liters; the same code makes the OK handler
				// convert the amount to gallons.
				if(activeDriver.getFuelUnitCode() == 2){
					tvGallons.setText(getString(R.string.liters));
				}
			}

			// Waiting time is offered only under asphalt, oilfield or Canadian oilfield rule sets.
			if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOilfield(activeDriver.getRuleSet()) || Utils.isOilfieldCanada(this.activeDriver.getRuleSet())) {
				cbWaitingTime.setVisibility(View.VISIBLE);
			}
			// Each comma-separated piece is trimmed and matched to a localized label; a piece that
			// matches no label is appended to the Other field, so "X, Y" with both unmatched
			// yields Other "X, Y".
			if (previousDuty != null && previousDuty.getRemark().length() > 0) {
				String[] remarks = previousDuty.getRemark().split(",");
				for (String remark : remarks) {
					remark = remark.trim();
					if (remark.equals(getString(R.string.pre_ti))) {
						cbPreTi.setChecked(true);
					} else if (remark.equals(getString(R.string.post_ti))) {
						cbPostTi.setChecked(true);
					} else if (remark.equals(getString(R.string.loading))) {
						cbLoading.setChecked(true);
					} else if (remark.equals(getString(R.string.unloading))) {
						cbUnloading.setChecked(true);
					} else if (remark.equals(getString(R.string.hooking))) {
						cbHooking.setChecked(true);
					} else if (remark.equals(getString(R.string.dropping))) {
						cbDropping.setChecked(true);
					} else if (remark.equals(getString(R.string.repairing))) {
						cbRepairing.setChecked(true);
					} else if (remark.equals(getString(R.string.dot_inspection))) {
						cbDotInspection.setChecked(true);
					} else if (remark.equals(getString(R.string.waiting_time))) {
						cbWaitingTime.setChecked(true);
					} else if (remark.equals(getString(R.string.text_crossing_border))) {
						cbCrossingBorder.setChecked(true);
						spCrossingBorderSpinner.setVisibility(View.VISIBLE);
					} else {
						if (etOther.getText().length() > 0) {
							remark = etOther.getText() + ", " + remark;
						}
						etOther.setText(remark);
					}
				}
			}
			if (remarkAlert != null && remarkAlert.isShowing()) {
				remarkAlert.dismiss();
			}
			// A null positive listener is replaced after show, because getButton returns the
			// button only once the dialog is shown, and so a failed check keeps the dialog open.
			remarkAlert = new AlertDialog.Builder(this).setView(popupView).setTitle(getString(R.string.remark_title, "ON-DUTY")).setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null).create();
			remarkAlert.show();
			// Keeps the soft keyboard hidden when the dialog opens, since the Other and fuel
			// fields would otherwise draw focus.
			remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						RemarkONVO remark = new RemarkONVO();
						String remarkString = "";
						tvError.setText("");

						etFuelPurchased.setError(null);

						// Any typed fuel amount forces fueling on, even if the box was left
						// unchecked.
						if (previousDuty != null && etFuelPurchased.getText().toString().length() > 0) {
							cbFueling.setChecked(true);
						}

						// Labels are appended in a fixed order, each after ", ", producing the
						// same format that the pre-fill parsing splits apart.
						if (cbPreTi.isChecked()) {
							remarkString = "" + getString(R.string.pre_ti);
							remark.setPreti(true);
						}
						if (cbPostTi.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.post_ti);
							remark.setPostti(true);
						}
						if (previousDuty != null && cbFueling.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.fueling);
							remark.setFueling(true);
						}
						if (cbLoading.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.loading);
							remark.setLoading(true);
						}
						if (cbUnloading.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.unloading);
							remark.setUnloading(true);
						}
						if (cbHooking.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.hooking);
							remark.setHooking(true);
						}
						if (cbDropping.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.dropping);
							remark.setDropping(true);
						}
						if (cbRepairing.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.repairing);
							remark.setRepairing(true);
						}
						if (cbDotInspection.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.dot_inspection);
							remark.setDotInspection(true);
						}
						if (cbWaitingTime.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.waiting_time);
							remark.setWaitingTime(true);
						}
						if (etOther.getText().length() > 0) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += etOther.getText();
							remark.setOther(etOther.getText().toString());
						}

						// Read before the crossing-border check and cast to RuleSet; newRuleSet is
						// dereferenced when the box is checked.
						RuleSet newRuleSet = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
						if (cbCrossingBorder.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.text_crossing_border);
							remark.setCrossingBorder(true);
							// A rule set goes into the remark only when it differs from the
							// driver's, and a non-Canadian one also sets the USA jurisdiction;
							// choosing the driver's own rule set clears it to null.
							if (activeDriver.getRuleSet() != newRuleSet.getRulesetId().intValue()) {
								remark.setRuleSet(newRuleSet);
								if (!Utils.isCanada(newRuleSet.getRulesetId()))
									remark.setJurisdictionCode(Core.JurisdictionCode.USA);
							} else {
								remark.setRuleSet(null);
							}
						}

						// Fueling without an amount marks the field with an error and keeps the
						// dialog open.
						if (previousDuty != null && cbFueling.isChecked() && etFuelPurchased.getText().toString().length() == 0) {
							etFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
						} else {
							// An empty remark passes, but a non-empty one must be 4 to 60
							// characters: an Other text of "ab" alone gives length 2 and shows the
							// range error.
							if (remarkString.length() > 0 && (remarkString.length() < 4 || remarkString.length() > 60)) {
								tvError.setVisibility(View.VISIBLE);
								tvError.setText(getString(R.string.field_between, 4, 60));
								tvError.setTextColor(Color.RED);
							} else {
								if (remarkAlert != null && remarkAlert.isShowing()) {
									remarkAlert.dismiss();
								}
								if (cbFueling.isChecked()) {
									// The input filter allows only digits and one point, so the
									// parse sees forms like "12.5" or "0.".
									double fuelGallonsLiters = Double.valueOf(etFuelPurchased.getText().toString());
									// With unit code 2 the liters are converted, so the stored
									// amount is always in gallons.
									remark.setFuelGallonsAmount(activeDriver.getFuelUnitCode() == 2 ?
											Utils.ConvertLitersToGallons(fuelGallonsLiters) : fuelGallonsLiters);
								}
								remark.setRemark(remarkString);
								// Stores the remark, then moves the annotation sequence forward by
								// raising annotationCheck before showAnnotationsDialog.
								setRemark(remark);
								annotationCheck += 1;
								showAnnotationsDialog();
							}
						}
					}
			});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Shows the PU remark dialog with four reason options plus free text, pre-filled from duty's
	 * remark the same way as the ON-duty dialog.
	 */
	private void ShowAnnotationForPU(final Event duty) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View content = layoutInflater.inflate(R.layout.custom_list_pu, null, false);
			final TextView tvError = content.findViewById(R.id.tvError);
			final CheckBox cbDrivingBobtail = content.findViewById(R.id.cb_driving_bobtail);
			final CheckBox cbWorkLocation = content.findViewById(R.id.cb_going_work_location);
			final CheckBox cbReturningHome = content.findViewById(R.id.cb_returning_home);
			final CheckBox cbRestArea = content.findViewById(R.id.cb_going_rest_area);
			final EditText etOther = content.findViewById(R.id.etOther);
			tvError.setVisibility(View.GONE);
			// Pieces not matching one of the four labels collect into the Other field, separated
			// by ", ".
			if (duty != null && duty.getRemark().length() > 0) {
				String[] remarks = duty.getRemark().split(",");
				for (String remark : remarks) {
					remark = remark.trim();
					if (remark.equals(getString(R.string.driving_bobtail))) {
						cbDrivingBobtail.setChecked(true);
					} else if (remark.equals(getString(R.string.going_work_location))) {
						cbWorkLocation.setChecked(true);
					} else if (remark.equals(getString(R.string.returning_home))) {
						cbReturningHome.setChecked(true);
					} else if (remark.equals(getString(R.string.going_rest_area))) {
						cbRestArea.setChecked(true);
					} else {
						if (etOther.getText().length() > 0) {
							remark = etOther.getText() + ", " + remark;
						}
						etOther.setText(remark);
					}
				}
			}

			if (remarkAlert != null && remarkAlert.isShowing()) {
				remarkAlert.dismiss();
			}

			remarkAlert = new AlertDialog.Builder(this).setView(content).setTitle(getString(R.string.remark_title, "PU")).setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null).create();
			// The positive listener is attached after show for the same reason as in the ON-duty
			// dialog, so OK only closes the dialog on success.
			remarkAlert.show();
			remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RemarkPUVO remark = new RemarkPUVO();
					String remarkString = "";
					// Pieces are appended in checkbox order, and the first one sets the string
					// without a leading separator.
					if (cbDrivingBobtail.isChecked()) {
						remark.setDrivingBobtail(true);
						remarkString = "" + getString(R.string.driving_bobtail);
					}
					if (cbWorkLocation.isChecked()) {
						remark.setGoingWork(true);
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += getString(R.string.going_work_location);
					}
					if (cbReturningHome.isChecked()) {
						remark.setReturningHome(true);
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += getString(R.string.returning_home);
					}
					if (cbRestArea.isChecked()) {
						remark.setGoingRest(true);
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += getString(R.string.going_rest_area);
					}
					if (etOther.getText().length() > 0) {
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// Unlike the ON-duty dialog, an empty remark here does nothing at all: the
					// dialog stays open and no error is shown.
					if (remarkString.length() > 0) {
						// The bounds are inclusive, so lengths 4 and 60 are accepted while 3 or 61
						// shows the error.
						if (remarkString.length() < 4 || remarkString.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
						} else {
							if (remarkAlert != null && remarkAlert.isShowing()) {
								remarkAlert.dismiss();
							}
							remark.setRemark(remarkString);
							setRemark(remark);
							annotationCheck += 1;
							showAnnotationsDialog();
						}
					}
				}
			});

		} catch (Exception ex) {
			// As elsewhere, a thrown exception only logs its message, and the dialog may stay
			// unshown.
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

    /**
     * Opens the remark dialog, pre-filled from the event's existing remark; a valid OK stores a
     * RemarkYMVO through setRemark and then reopens the annotations dialog.
     */
    private void ShowAnnotationForYM(Event event){
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View viewDialog = layoutInflater.inflate(R.layout.custom_list_ym, null, false);

            final TextView tvError = (TextView) viewDialog.findViewById(R.id.tvError);
            final CheckBox cbLoading = (CheckBox) viewDialog.findViewById(R.id.cb_loading);
            final CheckBox cbUnloading = (CheckBox) viewDialog.findViewById(R.id.cb_unloading);
            final CheckBox cbInsideYard = (CheckBox) viewDialog.findViewById(R.id.cb_inside_yard);
            final EditText etOther = (EditText) viewDialog.findViewById(R.id.etOther);
            tvError.setVisibility(View.GONE);

            // Each comma-separated part that equals one of the three known labels ticks its
            // checkbox, and any other part is appended to the Other field. For example, "<loading
            // label>, gate 4, dock 2" ticks Loading and fills Other with "gate 4, dock 2". A null
            // event skips pre-filling.
            if(event!=null && event.getRemark().length()>0){
                String temRemark = event.getRemark();
                String[] arrayRemarks = temRemark.split(",");
                for (String eachRemark:arrayRemarks) {
                    eachRemark = eachRemark.trim();
                    if(eachRemark.equals(getString(R.string.loading))){
                        cbLoading.setChecked(true);
                    }else if(eachRemark.equals(getString(R.string.unloading))){
                        cbUnloading.setChecked(true);
                    }else if(eachRemark.equals(getString(R.string.working_inside_yard))){
                        cbInsideYard.setChecked(true);
                    }else{
                        // Joins several unknown parts back with ", " so that none of them is lost.
                        if(etOther.getText().length()>0){
                            eachRemark = etOther.getText() + ", " + eachRemark;
                        }
                        etOther.setText(eachRemark);
                    }
                }
            }

            // Closes a remark dialog left open from an earlier call before the field is reused.
            if(remarkAlert!=null && remarkAlert.isShowing()){
                remarkAlert.dismiss();
            }

            // The positive button gets a null listener here and its real listener only after
            // show(). In this way an invalid remark does not close the dialog automatically.
            remarkAlert = new AlertDialog.Builder(PrincipalActivity.this)
                    .setView(viewDialog)
                    .setTitle(getString(R.string.remark_title, "YM"))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null).create();
            remarkAlert.show();

            // Keeps the keyboard hidden when the dialog opens, so the checkboxes stay visible.
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // getButton returns the button only after show(), which is why this listener is
            // attached after the show call.
            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemarkYMVO remarkVO = new RemarkYMVO();
                    String remark = "";
                    // Builds the remark in a fixed order (loading, unloading, inside yard, other),
                    // with ", " placed only between parts that are present. The view object gets a
                    // matching flag for each part.
                    if(cbLoading.isChecked()){
                        remark += getString(R.string.loading);
                        remarkVO.setLoading(true);
                    }
                    if(cbUnloading.isChecked()){
                        if(remark.length()>0){
                            remark += ", ";
                        }
                        remark += getString(R.string.unloading);
                        remarkVO.setUnloading(true);
                    }
                    if(cbInsideYard.isChecked()){
                        if(remark.length()>0){
                            remark += ", ";
                        }
                        remark += getString(R.string.working_inside_yard);
                        remarkVO.setWorkingYard(true);
                    }
                    if(etOther.getText().length()>0){
                        if(remark.length()>0){
                            remark += ", ";
                        }
                        remark += etOther.getText();
                        remarkVO.setOther(etOther.getText().toString());
                    }

                    // With nothing ticked and Other empty, pressing OK does nothing and the dialog
                    // stays open.
                    if(remark.length()>0){
                        // The combined text must be 4 to 60 characters inclusive. A 3-character
                        // Other entry alone fails, shows the red error and leaves the dialog open.
                        if(remark.length()<4 || remark.length()>60){
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(getString(R.string.field_between, 4, 60));
                            tvError.setTextColor(Color.RED);
                            return;
                        }

                        if(remarkAlert!=null && remarkAlert.isShowing()){
                            remarkAlert.dismiss();
                        }
                        remarkVO.setRemark(remark);
                        setRemark(remarkVO);
                        // The counter goes up only after a remark has been saved, and it must be
                        // updated before showAnnotationsDialog runs.
                        annotationCheck+=1;
                        showAnnotationsDialog();
                    }
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks the driver to certify records when uncertified events exist in the day before the start
     * of the current status. It offers to close, to certify that day right away, or to open the
     * certification list when older records are also pending.
     */
    private void ShowCertifyingLog(Driver driver, DriverAcum driverAcum, long startDate, long endDate) {
        if (driverAcum != null) {
            try {
                // Returns a start time in seconds, and any value of 0 or below means no dialog is
                // shown. The queries below use activeDriver, not the driver parameter.
                long startDayDateInsideStatus = EventManagerUtil.GetStartDayInsideStatus(driver, driverAcum, startDate, endDate);
                if (startDayDateInsideStatus > 0) {
                    Date startDayInsideStatus = new Date(startDayDateInsideStatus * 1000);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startDayInsideStatus);
                    // This steps back one calendar day. For a status start at 08:00 on day N,
                    // lastDayDate is 08:00 on day N-1.
                    calendar.add(Calendar.DATE, -1);
                    Date lastDayDate = calendar.getTime();
                    // These are the events between lastDayDate and the status start, in seconds.
                    // An empty list ends the method without a dialog.
                    List<Event> pendingCertifies = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), lastDayDate.getTime() / 1000, startDayInsideStatus.getTime() / 1000);
                    if (pendingCertifies.size() > 0) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog, null, false);
                        TextView title = dialogView.findViewById(R.id.tvTitle);
                        TextView message = (TextView) dialogView.findViewById(R.id.tvMessage);
                        Button btnAction2 = dialogView.findViewById(R.id.btAction2);
                        Button btnAction3 = dialogView.findViewById(R.id.btAction3);
                        Button btnAction4 = dialogView.findViewById(R.id.btAction4);
                        // Looks for events from time 0 up to lastDayDate. If any exist, the button
                        // that opens CertifyRecordListActivity is shown.
                        List<Event> currCert = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), 0, lastDayDate.getTime() / 1000);
                        if (currCert.size() > 0) {
                            btnAction4.setVisibility(View.VISIBLE);
                        } else {
                            btnAction4.setVisibility(View.GONE);
                        }
                        title.setText(getString(R.string.warning));
                        message.setText(getString(R.string.hereby_certify_2));
                        btnAction2.setText(getString(R.string.not_ready));
                        btnAction2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        btnAction3.setText(getString(R.string.text_button_certification_24h));
                        btnAction3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // Builds a CERT event stamped now, with empty location, zero
                                // distance, miles and engine hours, and a verified time equal to
                                // the certified day's start.
                                String mobileId = MySingleton.getInstance().getMobileId();
                                long currTimestamp = (System.currentTimeMillis() / 1000);
                                // The client id comes from activeDriver, then from the app's
                                // client, and defaults to 0 when both are null.
                                int hosClientId = 0;
                                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                                if (activeDriver != null) {
                                    hosClientId = activeDriver.getHosClientId();
                                } else if (hosClient != null) {
                                    hosClientId = hosClient.getHosClientId();
                                }
                                Event e = new Event();
                                e.setMobileId(mobileId);
                                e.setHosClientId(hosClientId);
                                e.setTimestamp(currTimestamp);
                                e.setHosDriverId(activeDriver.getHosDriverId());
                                e.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                                EventBL.SetVehicleProfileInfo(e, false);
                                e.setCity("");
                                e.setState("");
                                e.setLatitude("");
                                e.setLongitude("");
                                e.setDistanceLastCoordinates(0);
                                e.setVehicleMiles(0);
                                e.setElapsedEngineHours(0);
                                e.setType(Core.HeaderType.EVENT.ordinal());
                                e.setOldDriverStatus("");
                                e.setNewDriverStatus("CERT");
                                e.setVerifiedTime(lastDayDate.getTime() / 1000);//Verified time in seconds
                                e.setClientData0(0);
                                e.setClientData1(0);
                                // The sequence id comes from EventBL for this mobile id, so it
                                // must be read at creation time, just before the insert.
                                int maxEventSequenceId = EventBL.GetEventSequenceId(mobileId);
                                e.setEventSequenceId(maxEventSequenceId);
                                e.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                e.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                e.setEventType(Core.EventType.CERTIFICATION.ordinal());
                                // Numbers this certification after those already in the same
                                // window. With 2 found, the new event code is 3; with 0 found, it
                                // is 1.
                                int maxEventCode = EventBL.GetLastNCertification(activeDriver.getHosDriverId(), lastDayDate.getTime() / 1000, startDayInsideStatus.getTime() / 1000);
                                e.setEventCode(maxEventCode + 1);
                                // Calculated from the event and driver as they are at this point,
                                // so only the fields assigned above go into this value.
                                e.setDataCheckValue(Utils.CalculateDataCheckValue(e, activeDriver));
                                e.setExemption(activeDriver.getExemption());

                                //UPDATE TO ALL EVENTS THE SAME VERIFIED TIME
                                for (Event eventC : pendingCertifies) {
                                    eventC.setVerifiedTime(e.getTimestamp());
                                    EventBL.UpdateEvent(eventC);
                                }

                                long id = EventBL.AddEvent(e);
                                //INSERT INTO TRANSFER TABLE
                                if (id > 0) {
                                    EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                }
                            }
                        });
                        btnAction4.setText(getString(R.string.text_button_certification));
                        btnAction4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so the dialog only closes through Not Ready or the 24h
                        // button. Opening the list leaves it showing.
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    }

    /**
     * After a change to D or ON, runs the driving DVIR notification check when the new status is D
     * and then reminds the driver that a DVIR is required when the vehicle or cycle has changed.
     * Other statuses do nothing.
     */
    private void ShowDVIR(Event e) {
        try {
            String statusSelected = EventBL.GetNewDutyStatus(e);
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

            if (statusSelected.equals("D") || statusSelected.equals("ON")) {

                //DVIR DRIVING NOTIFICATION
                if (statusSelected.equals("D") && vp != null) {
                    // Runs only for D and only when a vehicle profile exists.
                    HOSNotificationBL.ValidateDrivingDVIRNotification(activeDriver, e, activeDriverAcum,vp);
                }

                //DVIR CHANGE VEHICLE NOTIFICATION
                if (lastDuty.getTimestamp() == 0 || e.getResetType() > 0 || (vp != null && !EventBL.isSameVehicleProfileCMV(vp.getTractorNumber(), vp.getTractorVin(), lastDuty.getTractorNumber(), lastDuty.getTractorVin()))) {
                    new AlertDialog.Builder(PrincipalActivity.this)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.require_dvir))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    /**
     * Confirms a day-2 off-duty deferral once. On OK it marks the checkbox, stores the deferred
     * time on the accumulator, writes a DAY_2 deferral event and refreshes the shown times. When
     * showChangeDutyStatus is true, it then continues to the pending status change.
     */
    private void ShowDay2DeferralConfirmation(String newDriverStatus, long currTimestamp,
                                              boolean showChangeDutyStatus, int deferralOffDutyTime,
                                              String suggestedTime) {
        try {
            // Once the flag is "1", the pending status change still goes ahead, only without the
            // dialog.
            if ("1".equals(showDay2DeferralConfirmation)) {
                if (showChangeDutyStatus) {
                    CallByNewStatus(newDriverStatus);
                }
                return;
            }

            if (alertDialogDay2Confirmation != null && alertDialogDay2Confirmation.isShowing()) {
                alertDialogDay2Confirmation.dismiss();
            }

            // The message shows the deferred minutes as text along with the suggested time. With
            // only an OK button and no cancel, the dialog can be closed only by confirming.
            alertDialogDay2Confirmation = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_confirm_deferred_time,
                            getTimeInText(deferralOffDutyTime),
                            suggestedTime))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Locks the checkbox as checked so that the deferral cannot be taken
                            // back from the screen.
                            cbDeferral.setText(R.string.deferral_day_2);
                            cbDeferral.setChecked(true);
                            cbDeferral.setEnabled(false);
                            
                            // Must be set before the update and transfer below, so the stored and
                            // sent accumulator carries the deferred time.
                            activeDriverAcum.setOffDutyTimeDeferred(deferralOffDutyTime);
                            
                            // The remark is formatted with day number "2". The event uses the
                            // timestamp passed in by the caller, not the time of the click.
                            EventBL.createDeferralEvent(Core.EventCodeDeferral.DAY_2.getCode(),
                                    Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                    getString(R.string.text_remark_deferral_day, String.valueOf(2)),
                                    currTimestamp, deferralOffDutyTime);

                            DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                            DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                            
                            updateTimesOfDeferral(deferralOffDutyTime);

                            dialog.dismiss();
                            
                            // The status change runs last, after the deferral is stored, so it
                            // sees the updated accumulator.
                            if (showChangeDutyStatus) {
                                CallByNewStatus(newDriverStatus);
                            }
                        }
                    })
                    .create();
            alertDialogDay2Confirmation.show();

            //SAVE FLAG
            Utils.SaveKey("showDay2", "1");

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    /**
     * Warns that the current device does not meet the requirement in the
     * text_not_device_for_canada message. Cancel undoes the crossing-border choice, and the other
     * button leaves this screen to scan for devices.
     */
    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Resets the crossing-border spinner to its first entry, undoing the
                            // selection that led to this warning.
                            spCrossingBorderSpinner.setSelection(0);
                        }
                    })
                    .setPositiveButton(getString(R.string.scan_devices), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(PrincipalActivity.this, DeviceListActivity.class);
                            // Tags the device list with origin "principal". This activity then
                            // finishes, so the device list replaces it on the back stack.
                            i.putExtra("origin", "principal");
                            startActivity(i);
                            finish();
                        }
                    }).show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
    //endregion

    //region Alerts
    private void ShowLocationOdometer() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = factory.inflate(R.layout.custom_location_odometer, null, false);

                    etLocation = view.findViewById(R.id.etLocation);
                    ivSearchLocation = view.findViewById(R.id.ivSearchLocation);
                    TextView tvLocationLabel = view.findViewById(R.id.textView1);
                    LinearLayout lyLocation =  view.findViewById(R.id.lyLocation);
                    LinearLayout llDashOdometer = view.findViewById(R.id.llDashOdometer);
                    LinearLayout llDashOdometerConfirmation = view.findViewById(R.id.llDashOdometerConfirmation);
                    // Location is hidden only in annotation step 3 when the duty already has a
                    // city. In every other case it is shown, with focus cleared.
                    if(annotationCheck == 3 && newDuty!=null && newDuty.getCity().length() > 0)
                    {
                        etLocation.setVisibility(View.GONE);
                        tvLocationLabel.setVisibility(View.GONE);
                        lyLocation.setVisibility(View.GONE);
                    }
                    else
                    {
                        etLocation.setVisibility(View.VISIBLE);
                        tvLocationLabel.setVisibility(View.VISIBLE);
                        lyLocation.setVisibility(View.VISIBLE);
                        etLocation.clearFocus();
                    }

                    // Canadian rule sets make the text field read-only, so a location can only
                    // come from the search icon. Other rule sets type it directly and hide the
                    // icon.
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        etLocation.setEnabled(false);
                        ivSearchLocation.setVisibility(View.VISIBLE);
                    } else {
                        etLocation.setEnabled(true);
                        ivSearchLocation.setVisibility(View.GONE);

                    }

                    ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(Utils.isCanada(activeDriver.getRuleSet())) {
                                etLocation.setError(null);
                                etLocation.clearFocus();

                                // The activity is passed twice: once as the context and once as
                                // the IUpdateLocationSelected it implements.
                                Utils.ShowLocationAlert(
                                        getString(R.string.text_hin_search_location),
                                        "",
                                        0,
                                        0,
                                        activeDriver,
                                        PrincipalActivity.this,
                                        PrincipalActivity.this);
                            }
                        }
                    });

                    final EditText etOdometer = view.findViewById(R.id.etOdometer);
                    final EditText etOdometerConfirmation = view.findViewById(R.id.etOdometerConfirmation);


                    // Prefill value: with a positive ECM reading, the dash odometer is ECM plus
                    // the stored offset, e.g. 100000 + 250 = 100250. Otherwise the stored visual
                    // mile is used. Profile values are held in miles.
                    Double lastReadOdometer = Utils.GetLastReadOdometer();
                    //Check if last read odometer is greater than 0
                    Double dashOdometer = lastReadOdometer > 0?
                            lastReadOdometer + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile() :
                            MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();

                    // Only unit code 2 converts to kilometres, so the prefill matches the unit the
                    // driver enters in.
                    if(activeDriver != null && activeDriver.getDistanceUnitCode() == 2)
                    {
                        dashOdometer = Utils.ConvertMilesToKm(dashOdometer);
                    }

                    setEditTextFilter(etOdometer);
                    setEditTextFilter(etOdometerConfirmation);

                    // Both fields start with the same text, so the confirmation check passes
                    // unless the driver edits only one of them.
                    etOdometer.setText(dashOdometer.toString());
                    etOdometerConfirmation.setText(dashOdometer.toString());
                    String mileValueScreen;
                    TextView tvOdometerLabel = view.findViewById(R.id.textView2);
                    TextView tvOdometerConfirmationLabel = view.findViewById(R.id.textView3);

                    // Code 1 labels the fields in miles and any other code in kilometres. The
                    // conversion above applies only to code 2.
                    if(activeDriver.getDistanceUnitCode() == 1)
                    {
                        mileValueScreen = getString(R.string.miles);
                    }
                    else
                    {
                        mileValueScreen = getString(R.string.kilometers);
                    }

                    tvOdometerLabel.setText(getString(R.string.visual_odometer, mileValueScreen));
                    tvOdometerConfirmationLabel.setText(getString(R.string.visual_odometer_confirmation, mileValueScreen));

                    // The odometer rows appear when there is no duty or its vehicle miles are not
                    // positive. A duty that already carries a reading hides them, and the OK
                    // handler then copies the stored offset and visual values instead.
                    if(newDuty == null || newDuty.getVehicleMiles() <= 0)
                    {
                        llDashOdometer.setVisibility(View.VISIBLE);
                        llDashOdometerConfirmation.setVisibility(View.VISIBLE);
                        etOdometer.setVisibility(View.VISIBLE);
                        tvOdometerLabel.setVisibility(View.VISIBLE);
                        etOdometerConfirmation.setVisibility(View.VISIBLE);
                        tvOdometerConfirmationLabel.setVisibility(View.VISIBLE);
                    }
                    else
                    {

                        llDashOdometer.setVisibility(View.GONE);
                        llDashOdometerConfirmation.setVisibility(View.GONE);
                        etOdometer.setVisibility(View.GONE);
                        tvOdometerLabel.setVisibility(View.GONE);
                        etOdometerConfirmation.setVisibility(View.GONE);
                        tvOdometerConfirmationLabel.setVisibility(View.GONE);
                    }

                    // Null button listeners plus a later getButton override keep the default
                    // auto-dismiss from firing. getButton returns the buttons only after show(),
                    // so the order of these two calls matters.
                    alertDialogOdometer = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(view)
                            .setTitle(getString(R.string.enter_missing_information))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();
                    alertDialogOdometer.show();
                    alertDialogOdometer.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View View) {

                            // Old errors are cleared first, so only the check that fails on this
                            // press shows a message.
                            etLocation.setError(null);
                            etLocation.setError(null);
                            etOdometer.setError(null);
                            etOdometerConfirmation.setError(null);

                            //region Location is required when the duty has no city
                            if (newDuty != null &&  newDuty.getCity().length() == 0) {
                                // The trimmed text must be at least 5 characters, while the 60
                                // limit counts the untrimmed text. For example, "  Ab " trims to 2
                                // and is rejected.
                                if(etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60)
                                {
                                    etLocation.setError(getString(R.string.field_between, 5, 60));
                                    return;

                                }
                            }
                            //endregion

                            //region Odometer validation
                            if (newDuty != null && newDuty.getVehicleMiles() == 0)
                            {
                                // The odometer is required only when the duty has exactly zero
                                // vehicle miles.
                                if(etOdometer.getText().toString().trim().length() == 0)
                                {
                                    etOdometer.setError(getString(R.string.field_required));
                                    return;
                                }
                            }

                            // The two entries are compared as trimmed strings, not numbers, so
                            // "100.0" and "100" count as a mismatch.
                            if (!etOdometer.getText().toString().trim().equals(etOdometerConfirmation.getText().toString().trim()) )
                            {
                                etOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
                                etOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
                                return;
                            }

                            // The zero check runs only while the odometer rows are visible. When
                            // they are hidden, their prefilled text is never parsed.
                            if(llDashOdometer.getVisibility() == View.VISIBLE)
                            {
                                if ( Double.parseDouble(etOdometer.getText().toString().trim()) == 0||Double.parseDouble(etOdometerConfirmation.getText().toString().trim()) == 0 )
                                {
                                    etOdometer.setError(getString(R.string.error_not_valid_odometer));
                                    etOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer));
                                    return;
                                }
                            }
                            //endregion

                            if(annotationCheck == 3 && newDuty != null && newDuty.getCity().length() == 0)
                            {
                                // The typed location is written only in annotation step 3, and
                                // only when the duty had no city.
                                newDuty.setDriverLocationDesc(etLocation.getText().toString());
                            }

                            //region Update odometer values
                            if(llDashOdometer.getVisibility() == View.VISIBLE) {
                                // A value entered in kilometres is converted back to miles, so the
                                // profile and duty always store miles.
                                double visualVehicleMiles = Double.valueOf(etOdometer.getText().toString());
                                double oldOffsetVehicleMiles = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();


                                if (activeDriver.getDistanceUnitCode() == 2) {
                                    visualVehicleMiles = Utils.ConvertKmToMiles(visualVehicleMiles);
                                }
                                VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

                                // When an ECM odometer exists, offset = visual − ECM, e.g. 100250
                                // − 100000 = 250. The prefill formula adds this back, so the next
                                // dialog shows 100250 again. The profile is saved, and in step 3
                                // the duty gets all three values.
                                if (Utils.GetLastOdometerByTime() > 0) {
                                    double ecmVehicleMiles = Utils.GetLastReadOdometer();
                                    if (ecmVehicleMiles > 0 && visualVehicleMiles > 0) {
                                        double offsetVehicle = visualVehicleMiles - ecmVehicleMiles;
                                        vp.setEcmVehicleMiles(ecmVehicleMiles);
                                        vp.setOffsetVehicleMile(offsetVehicle);
                                        vp.setVisualVehicleMile(visualVehicleMiles);
                                        VehicleProfileBL.AddVehicleProfile(vp);
                                        if(annotationCheck == 3)
                                        {
                                            newDuty.setVehicleMiles(ecmVehicleMiles);
                                            newDuty.setOffsetVehicleMiles(offsetVehicle);
                                            newDuty.setVisualVehicleMiles(visualVehicleMiles);
                                        }
                                    }
                                } else {
                                    // Without an ECM reading, the duty in step 3 records zero ECM
                                    // miles, the entered visual value and the previous offset. The
                                    // profile's last ECM value is reset to 0, and so is the
                                    // Bluetooth service's last reading if the service is running.
                                    if(annotationCheck == 3)
                                    {
                                        newDuty.setVehicleMiles(0);
                                        newDuty.setVisualVehicleMiles(visualVehicleMiles);
                                        newDuty.setOffsetVehicleMiles(oldOffsetVehicleMiles);
                                    }
                                    vp.setVisualVehicleMile(visualVehicleMiles);
                                    vp.getLastEcmVehicleMiles().setValue(0.0);
                                    VehicleProfileBL.AddVehicleProfile(vp);

                                    if (BluetoothService.isRunning() && BluetoothService.getLastOdometerValue() != null) {
                                        BluetoothService.getLastOdometerValue().setValue(0.0);
                                    }
                                }
                            }else{
                                //If is not visible, set offset and visual vehicle miles.
                                newDuty.setOffsetVehicleMiles(MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile());
                                newDuty.setVisualVehicleMiles(MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile());
                            }
                            //endregion

                            if (annotationCheck == 3) {
                                // The counter moves to 4 before showAnnotationsDialog runs, so
                                // that dialog sees the next step.
                                annotationCheck++;
                                showAnnotationsDialog();
                            }
                            // Reached only after every check has passed, so the dialog closes just
                            // on a successful OK.
                            if (alertDialogOdometer.isShowing())
                                alertDialogOdometer.dismiss();

                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Only exceptions raised while posting the Runnable land here. Errors inside the
            // Runnable and the click handlers run later and are not caught by this block.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
    /**
     * Runs only when the vehicle is stopped and none of the Veosphere, Garmin or DVIR
     * configurations is active. Stored update data refreshes the singleton's code and message, and
     * then the code picks which dialog or action follows.
     */
    private void ShowMessageFromServer() {
        try {

            if (!Utils.isVehicleInMotion(activeDriver, lastDuty) &&
                    !Utils.isVeosphereConfig() && 
                    !Utils.isGarminConfig() && 
                    !Utils.isDVIRConfig()) {

                // Holds the app-version response saved as JSON under this key. When it is missing
                // or empty, whatever the singleton already holds is used.
                String updateAppData = Utils.GetValue("UpdateAppData");

                if(updateAppData!=null &&
                        updateAppData.length()>0) {

                    CheckAppVersionResponse response = new Gson().fromJson(
                            updateAppData,
                            new TypeToken<CheckAppVersionResponse>() {
                            }.getType());

                    if(response != null) {

                        MySingleton.getInstance().setCodeLogin(
                                response.getCode());
                        MySingleton.getInstance().setMessageFromServer(
                                response.getMessage());

                        if (response.getCode().equals(
                                Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                            // A required update is dropped once the installed version reaches the
                            // minimum, e.g. minimum 40 with installed 42. The checks below then
                            // find no message.
                            if(response.getMinAppVersion() <= Utils.GetVersionCode()) {
                                clearMessageFromServer();
                            }
                        }
                    }
                }

                if (MySingleton.getInstance().getMessageFromServer() != null &&
                        MySingleton.getInstance().getMessageFromServer().length() > 0 &&
                        MySingleton.getInstance().getCodeLogin() != 0) {

                    if (MySingleton.getInstance().getCodeLogin()
                            .equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()) ) {
                        // An optional update shows a version dialog with the flag true and then
                        // falls through to clear the message, so it appears only once.
                        showAlertDialog(
                                Utils.buildVersionControlDialog(
                                    MySingleton.getInstance().getMessageFromServer(),
                                    this,
                                    getString(R.string.next),
                                    true),
                                versionAlertDialog);

                    } else if (MySingleton.getInstance().getCodeLogin()
                            .equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode()) ) {

                        // A required update passes false as the last argument to the same dialog
                        // builder as the optional case.
                        showAlertDialog(
                                Utils.buildVersionControlDialog(
                                        MySingleton.getInstance().getMessageFromServer(),
                                        this,
                                        getString(R.string.next),
                                        false
                                        ),
                                versionAlertDialog);

                        // A required update keeps the message from the server
                        return;

                    } else if (MySingleton.getInstance().getCodeLogin()
                            .equals(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode())) {

                        // The forced-logout code logs the driver out with the source tag
                        // "principal" and the server message, then falls through to clear the
                        // message.
                        TransferService.Logout(
                                this,
                                activeDriver.getHosDriverId(),
                                "principal",
                                MySingleton.getInstance().getMessageFromServer());

                    } else if (MySingleton.getInstance().getCodeLogin()
                            .equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode())) {
                        Utils.ShowDialog(this, getString(R.string.alert), MySingleton.getInstance().getMessageFromServer());
                    } else {
                        // An unrecognised code returns without clearing, so the message stays in
                        // the singleton.
                        return;
                    }
                }

                // Reached after the optional-update, logout and success cases, or when there was
                // no message at all.
                clearMessageFromServer();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
    /**
     * Lets the driver pick deferred off-duty time on a seek bar in minutes, capped at 120 minus
     * the accumulated hours × 60. For example, 0.5 hours accumulated gives a limit of ceil(120 −
     * 30) = 90. A null accumulator, or one of 2 hours or more, gives 120.
     */
    private void ShowOffDutyTimeDeferred(DriverAcum driverAcumNow) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = factory.inflate(R.layout.custom_off_duty_time_deferred, null, false);

                    final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
                    final TextView tvHoursValue = (TextView)view.findViewById(R.id.tvHoursValue);
                    final TextView tvHours = (TextView) view.findViewById(R.id.tvHours);
                    final TextView tvError = (TextView) view.findViewById(R.id.tvError);
                    tvError.setVisibility(View.INVISIBLE);

                    final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    final Calendar calendar = Calendar.getInstance();

                    // Math.ceil rounds a fractional limit up, e.g. 0.755 hours → 120 − 45.3 = 74.7
                    // → 75 minutes.
                    int progress = driverAcumNow != null && driverAcumNow.getOff2HDailyAcum() < 2 ?
                            (int) Math.ceil(120 - driverAcumNow.getOff2HDailyAcum() * 60) : 120;

                    seekBar.setProgress(progress);
                    seekBar.setMax(progress);
                    tvHours.setText(getString(progress >= 60 ? R.string.hours : R.string.minutes));

                    // Splits the minutes into hours and minutes, which works because the value
                    // never exceeds 120. 90 gives 1 and 30, shown as "01:30". 120 gives 2 and 60,
                    // and the 60 is reset to 0, shown as "02:00". 45 gives "00:45".
                    int hours = progress / 60;
                    int minutes = progress < 60 ? progress : progress - 60;
                    minutes = minutes == 60 ? 0 : minutes;
                    calendar.set(Calendar.HOUR_OF_DAY, hours);
                    calendar.set(Calendar.MINUTE, minutes);
                    tvHoursValue.setText(df.format(calendar.getTime()));

                    // A limit of zero shows the error at once, because no deferral time is left.
                    if (progress == 0) {
                        tvError.setVisibility(View.VISIBLE);
                    }

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // The error is hidden on every move and shown again only if the bar
                            // returns to 0.
                            tvError.setVisibility(View.INVISIBLE);
                            // The unit label switches to hours at 60 minutes or more, matching the
                            // formatted time.
                            tvHours.setText(getString(i >= 60 ? R.string.hours : R.string.minutes));
                            int hours = i / 60;
                            int minutes = i < 60 ? i : i - 60;
                            minutes = minutes == 60 ? 0 : minutes;
                            calendar.set(Calendar.HOUR_OF_DAY, hours);
                            calendar.set(Calendar.MINUTE, minutes);
                            String formattedTime = df.format(calendar.getTime());
                            tvHoursValue.setText(formattedTime);

                            if (i == 0) {
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                    });

                    // Not cancelable, so the driver must press OK or Cancel. Both buttons are
                    // overridden after show() so they can control dismissal themselves.
                    alertDialogDeferral = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(view)
                            .setTitle(getString(R.string.enter_deferred_time_information))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();
                    alertDialogDeferral.show();

                    // Cancelling unchecks the deferral box and enables it again before closing.
                    alertDialogDeferral.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cbDeferral.setChecked(false);
                            cbDeferral.setEnabled(true);
                            if (alertDialogDeferral.isShowing())
                                alertDialogDeferral.dismiss();
                        }
                    });

                    alertDialogDeferral.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Pressing OK at zero keeps the dialog open with the error shown.
                            // Otherwise the minutes, the formatted time and the unit label go to
                            // ConfirmDeferralTime, and this handler does not dismiss the dialog
                            // itself.
                            if (seekBar.getProgress() == 0) {
                                tvError.setVisibility(View.VISIBLE);
                            } else {
                                ConfirmDeferralTime(seekBar.getProgress(),
                                        tvHoursValue.getText().toString(),
                                        tvHours.getText().toString());
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
    /**
     * Shows the inbox layout as a floating menu with four entries. Only the carrier entry opens
     * another screen, and each entry closes the menu.
     */
    private void ShowOptionsForInbox(){
        try {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.activity_inbox, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
            builder.setView(view);
            builder.setCancelable(true);
            // This local variable hides the alertDialog field, so the click handlers below close
            // this menu only.
            final AlertDialog alertDialog = builder.create();
            // Making the window background transparent lets the inflated layout's own background
            // and shape show through.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.show();

            LinearLayout itemContainerCarrier = view.findViewById(R.id.item_container_carrier);
            LinearLayout itemContainerShipment = view.findViewById(R.id.item_container_shipment);
            LinearLayout itemContainerDRiver = view.findViewById(R.id.item_container_driver);
            LinearLayout itemContainerAssets = view.findViewById(R.id.item_container_assets);

            itemContainerCarrier.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Opens the carrier list first, then closes the menu.
                    Intent intent = new Intent(PrincipalActivity.this, CarrierEditListActivity.class);
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });

            itemContainerShipment.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            itemContainerDRiver.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            itemContainerAssets.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Builds and shows the permission notice on the UI thread. Because the dialog is not
     * cancelable, the agree button and the close icon are the only ways out. Both save the
     * ACCESS_BACKGROUND_LOCATION key under its own name and call askPermissions, in slightly
     * different order, then dismiss.
     */
    private void ShowPermissionView(String strTitle, String strMessage) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent because the AlertDialog builder attaches the view
                    // itself.
                    View viewEdit = inflater.inflate(R.layout.view_alert_dialog, null, false);

                    TextView tvTitle = viewEdit.findViewById(R.id.tvTitle);
                    TextView tvMessage = viewEdit.findViewById(R.id.tvMessage);
                    Button btnAgree = viewEdit.findViewById(R.id.btnAgree);
                    ImageView ivClose = viewEdit.findViewById(R.id.ivClose);

                    tvTitle.setText(strTitle);
                    tvMessage.setText(strMessage);

                    btnAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            askPermissions();
                            // alertDialog is reassigned each time the notice is built, so this
                            // dismisses whichever dialog is current.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            askPermissions();
                            Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    // Stored in the field so both click handlers can dismiss it.
                    alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(viewEdit)
                            .setCancelable(false)
                            .create();

                    // The window exists only after create(), which is why the animation and
                    // soft-input mode are set after the dialog is built.
                    alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    alertDialog.show();
                    // Keeps the keyboard hidden, since the notice has no input fields.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowEditView: " + e1.getMessage());
        }
    }

    /**
     * Cancels any pending UpdateUI on the old handler before creating a new one, so repeated calls
     * never leave two refresh chains running. The no-argument Handler binds to the calling
     * thread's Looper, so this must be called from a thread that has one.
     */
    private void StartUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(UpdateUI);
            }

            handler = new Handler();
            // Posts one run after refreshTime. Whatever keeps the refresh going must post UpdateUI
            // again.
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the pending refresh and drops the handler. A later StartUIHandler then finds it null
     * and simply creates a fresh one.
     */
    private void StopUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(UpdateUI);
            }

            handler = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the selected state on every status button and its wrapper, so the caller can then
     * select exactly one. A failure on any button skips the remaining lines and is only logged to
     * Crashlytics.
     */
    private void UnSelectAllButton() {
        try {
            btnOff.setSelected(false);
            btnPS.setSelected(false);
            btnSB.setSelected(false);
            btnD.setSelected(false);
            btnOn.setSelected(false);
            btnPU.setSelected(false);
            btnYM.setSelected(false);

            if (llBtnOff != null) {
                llBtnOff.setSelected(false);
            }

            if (llBtnPS != null) {
                llBtnPS.setSelected(false);
            }

            if (llBtnSB != null) {
                llBtnSB.setSelected(false);
            }

            if (llBtnD != null) {
                llBtnD.setSelected(false);
            }

            if (llBtnOn != null) {
                llBtnOn.setSelected(false);
            }

            if (llBtnPU != null) {
                llBtnPU.setSelected(false);
            }

            if (llBtnYM != null) {
                llBtnYM.setSelected(false);
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Recomputes every countdown and chart. All work runs on the UI thread because it touches
     * views. The outer try only guards posting the Runnable, not exceptions thrown later inside
     * run().
     */
    private void UpdateRemainingTimes() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Seconds since the epoch; every timestamp compared below is in seconds.
                    long currentTime = System.currentTimeMillis() / 1000;

                    checkBluetoothAndECMConnectionIcons();

                    checkCheckEngineIcon();

                    if (activeDriver != null) {
                        checkOperatingMode();

                        // lastDuty is fetched only once and is then kept across refreshes.
                        if (lastDuty == null) {
                            lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                        }
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                        int ruleSet = activeDriver.getRuleSet();

                        // A deferral taken a day ago moves to its second day with a new day start
                        if (driverAcum != null && Utils.isCanada(ruleSet) && cbDeferral.isChecked() && driverAcum.getDeferralDay() == 1 && currentTime - driverAcum.getDeferralTimestamp() >= 86400) {
                            long dayStartTime = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);
                            driverAcum.setDeferralDay(2);
                            driverAcum.setDayStartTimestamp(dayStartTime);
                        }

                        String strLatitude = "";
                        strLatitude = Utils.getLatitude(lastDuty, ruleSet);

                        String message = "";
                        String message2 = "";
                        boolean isDeferralDay = false;
                        // The cycle limit depends only on ruleset and jurisdiction, and it is not
                        // recalculated in the normal-conditions branch below.
                        int onCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, activeDriver.getJurisdictionCode());

                        boolean selectedAdverse = EventManagerUtil.useAdveverseCondition(activeDriver.getRuleSet());

                        // Shift limits use the adverse allowance only when the ruleset permits
                        // adverse conditions and the driver has them set to 1.
                        int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), selectedAdverse && activeDriver.getAdverseConditions() == 1);

                        int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), selectedAdverse && activeDriver.getAdverseConditions() == 1);

                        if (driverAcum != null && lastDuty != null) {
                            String newStatus = EventBL.GetNewDutyStatus(lastDuty);


                            resetShift = false;

                            // Daily limits test the driver's adverse flag alone, not
                            // selectedAdverse. The driving limit also depends on the current
                            // deferral day.
                            int drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), activeDriver.getAdverseConditions() == 1);

                            int onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), activeDriver.getAdverseConditions() == 1);


                            String adverseConditionsStatus = checkAdverseConditionStatus(ruleSet, strLatitude, newStatus);

                            // When the adverse check reports normal conditions, all four shift and
                            // daily limits are recomputed without the adverse allowance. This
                            // overrides the values chosen above.
                            if (adverseConditionsStatus.equals("NORMAL_COND")) {
                                drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);

                                onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);

                                drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), false);

                                onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);


                            }

                            ViolationManager manager = ViolationFactory.MakeViolationManager(ruleSet);
                            if (manager != null) {
                                // The next violation is derived from the last duty event, the
                                // accumulator and all five limits, so these must be final before
                                // this call.
                                Violation currentViolation = manager.getNextViolation(activeDriver, lastDuty, driverAcum, ruleSet, drivingShiftHoursAmount, onDutyShiftHoursAmount, onCycleHoursAmount, drivingDailyHoursAmount, onDutyDailyHoursAmount);

                                // Only violations still in the future produce a message. Past or
                                // absent ones leave message empty, which clears the text view.
                                if (currentViolation != null && currentViolation.getViolationTimestamp() > currentTime) {

                                    String remainHours;
                                    // Example: a violation 5 hours away (18000 s) is shown as
                                    // hours and minutes. One 30 hours away (108000 s, at least
                                    // 86400) switches to the format with days.
                                    if (Math.abs(currentViolation.getViolationTimestamp() - currentTime) < 86400) {
                                        remainHours = Utils.FormatDateToString(currentViolation.getViolationTimestamp(), currentTime, "h ", "m") + System.lineSeparator() + currentViolation.getViolation();
                                    } else {
                                        remainHours = Utils.FormatDateWithDaysToString(currentViolation.getViolationTimestamp(), currentTime, "d", "h", "m") + System.lineSeparator() + currentViolation.getViolation();
                                    }

                                    // Code -1 marks a reset rather than a violation, so it gets
                                    // the reset_in label.
                                    if (currentViolation.getViolationCode() == -1) {
                                        message = getResources().getString(R.string.reset_in) + " " + remainHours;
                                    } else {
                                        message = getResources().getString(R.string.possible_violation_in) + " " + remainHours;
                                    }
                                }
                            }

                            // Despite its name, this holds seconds elapsed since the last duty
                            // change. For example, 7200 s gives hour = 2.0.
                            long hours = currentTime - lastDuty.getTimestamp();

                            double hour = hours / 3600.0;

                            // The time-in-status text is formatted only while the elapsed hours
                            // stay below 400000. Otherwise message2 stays empty.
                            if (hour < 400000) {
                                message2 = Utils.FormatSecondToString(currentTime - lastDuty.getTimestamp());
                            }

                            // The deferral box shows as checked for Canada rulesets when a
                            // deferral day is recorded or the box is already checked. For other
                            // rulesets it is always unchecked at the end of the refresh.
                            if (Utils.isCanada(ruleSet) && (driverAcum.getDeferralDay() != 0 || cbDeferral.isChecked())) {
                                isDeferralDay = true;
                            }
                        }

                        // Computed even when driverAcum or lastDuty is null; CurrentStatusManager
                        // receives them as they are.
                        double assignedHours = CurrentStatusManager.GetDrivingShift(driverAcum, lastDuty, ruleSet, activeDriver);

                        /*------ MEXICO ----------*/
                        if (Utils.isMexico(ruleSet)) {
                            chartWeekOnDuty.setVisibility(View.GONE);
                            double hoursDriven = CurrentStatusManager.GetHoursSinceBreak(activeDriver, driverAcum, lastDuty);
                            InitGraph(chartDriving, assignedHours, drivingShiftHoursAmount, getString(R.string.daily) + " " + getString(R.string.driven), false);
                            InitGraph(chartOnDuty, hoursDriven, 5, getString(R.string.driven), false);

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(assignedHours);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(hoursDriven);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                            MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);

                        } else if (Utils.isOilfieldCanada(ruleSet)) {
                            chartWeekOnDuty.setVisibility(View.GONE);
                            InitGraph(chartDriving, assignedHours, drivingShiftHoursAmount, drivingLabel, false);
                            double onDutyShift = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, ruleSet, activeDriver);
                            InitGraph(chartOnDuty, onDutyShift, onDutyShiftHoursAmount, onDutyLabel, false);

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(assignedHours);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                            MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                        } else {
                            // Every other ruleset shows all three charts. The adverse styling is
                            // passed to the charts only for Alaska with adverse conditions on.
                            chartWeekOnDuty.setVisibility(View.VISIBLE);
                            boolean isAdverseCondition = false;
                            if (Utils.isAlaska(ruleSet) && activeDriver.getAdverseConditions() == 1) {
                                isAdverseCondition = true;
                            }
                            InitGraph(chartDriving, assignedHours, drivingShiftHoursAmount, drivingLabel, isAdverseCondition);
                            double onDutyShift = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, ruleSet, activeDriver);
                            InitGraph(chartOnDuty, onDutyShift, onDutyShiftHoursAmount, onDutyLabel, isAdverseCondition);
                            double onDutyCycle = CurrentStatusManager.GetOnDutyCycle(driverAcum, lastDuty, ruleSet);
                            InitWeeklyGraph(onDutyCycle, onCycleHoursAmount, onCycleLabel, false);

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(assignedHours);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(onDutyCycle);
                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                            MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(onCycleHoursAmount);
                        }

                        // The widget mirrors the text only when the view exists, so a missing view
                        // also leaves the widget's value unchanged.
                        if (tvUntilHOSViolation != null) {
                            tvUntilHOSViolation.setText(message);
                            MySingleton.getInstance().getWidgetStatus().setNextViolation(message);
                        }

                        if (tvStatusCounter != null) {
                            tvStatusCounter.setText(message2);
                            MySingleton.getInstance().getWidgetStatus().setTimeStatus(message2);
                            // Read here without a null check, which is fine because this block
                            // runs only inside the activeDriver check.
                            MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());
                        }

                        // Writes back the deferral state computed above, which the next refresh
                        // reads again in the day-rollover test.
                        if (cbDeferral != null) {
                            cbDeferral.setChecked(isDeferralDay);
                        }
                    }

                    // These steps run even when no active driver is loaded.
                    activeButton();
                    updatePUButtonWidget();
                    refreshInbox();
                    updateDeferral();
                    // Dereferences lastDuty unconditionally, so it depends on a last duty event
                    // having been loaded.
                    checkConfirmationDeferral(lastDuty.getNewDriverStatus(), false);

                    if (Utils.isBlueStartConfig()) {
                        // The progress bar is fed from the widget status filled above, so it
                        // reflects this refresh's values.
                        updateProgressBar(MySingleton.getInstance().getWidgetStatus());
                    }

                    LoadCounterValues();
                }
            });
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    /**
     * Runs only when the ruleset setting is Canada. The driver and co-driver are checked
     * independently, and each one whose ruleset is Canada is logged out through TransferService
     * with a message naming the role, if the flavor does not allow Canada. Any exception is
     * ignored.
     */
    private void VerifyCanadaPermission() {
        try {
            if (Utils.isRuleSetCanada()) {
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    TransferService.Logout(this, activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));
                }

                if (coDriver != null && Utils.isCanada(coDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    TransferService.Logout(this, coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void YMClickStatusChange() {
        try {
            // Does nothing when the current status is already YM, so no dialog appears.
            String status = EventBL.GetNewDutyStatus(lastDuty);
            if (!status.equals("YM")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();

                newDutyStatusAlert = new AlertDialog.Builder(PrincipalActivity.this).setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status, "YM")).setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Checked again at click time because the status may have changed
                                // while the dialog was open. This prevents building a duplicate YM
                                // event.
                                if (!EventBL.GetNewDutyStatus(lastDuty).equals("YM")) {
                                    // The event is built with the ALLOWED_CONDITIONS type ordinal
                                    // and code 2. The annotation step runs only when building
                                    // succeeds.
                                    newDuty = buildNewEvent("YM", Core.EventType.ALLOWED_CONDITIONS.ordinal(), 2);

                                    if (newDuty != null) {
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        }).create();

                // Cancelable, so backing out leaves status and newDuty untouched, like the empty
                // cancel handler.
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /***
     * Method to active or deactive each buttons according to the rules.
      */
	private void activeButton() {

		// Any exception here, for example from a null activeDriver, drivers or lastDuty, is only
		// logged to Crashlytics, and the buttons stay as they were when it was thrown.
		try {

			// Starting with everything enabled means each rule below only has to switch off, or
			// set, its own button.
			this.EnableAllButton();

			// Driving is disabled while the co-driver's own current status is YM, D or PU. Any
			// other co-driver status, or no co-driver at all, enables it.
			if (this.coDriver != null){
				String coDriverStatus = DriverBL.GetNewDutyStatus(this.coDriver.getHosDriverId());
				if ("YM".equals(coDriverStatus) || "D".equals(coDriverStatus) || "PU".equals(coDriverStatus)){
					btnD.setEnabled(false);
					if(llBtnD != null)
						llBtnD.setEnabled(false);
				}else {
					btnD.setEnabled(true);
					if(llBtnD != null)
						llBtnD.setEnabled(true);
				}
			}else {
				btnD.setEnabled(true);
				if(llBtnD != null)
					llBtnD.setEnabled(true);
			}

            // With one driver, or with more than two, PS stays disabled.
            if(this.drivers.size() == 2){
                btnPS.setEnabled(true);
                if(llBtnPS != null)
                    llBtnPS.setEnabled(true);
            }else{
                btnPS.setEnabled(false);
                if(llBtnPS != null)
                    llBtnPS.setEnabled(false);
            }

			boolean activateYardMoveButton = EventManagerUtil.activateYardMoveButton(activeDriver, coDriver);

			this.btnYM.setEnabled(activateYardMoveButton);
			if(llBtnYM != null)
				this.llBtnYM.setEnabled(activateYardMoveButton);

			// Under a Canadian rule set, a driver already in YM keeps the YM button even when yard
			// move would not be allowed now. If no ECM device is connected, DisableAllButton runs
			// first, so YM ends up as the only re-enabled button.
			if(Utils.isCanada(activeDriver.getRuleSet())){
				if("YM".equals(lastDuty.getNewDriverStatus())){
					if(!activateYardMoveButton){
						boolean isECMConnected = ConnectionManager.getInstance().isDeviceConnected();
						if(!isECMConnected){
							this.DisableAllButton();
						}
						this.btnYM.setEnabled(true);
						if(llBtnYM != null)
							this.llBtnYM.setEnabled(true);
					}
				}
			}


			// The totals are read fresh from DriverAcumBL here rather than taken from
			// activeDriverAcum. If they or lastDuty are null, PU keeps the state EnableAllButton
			// gave it.
			DriverAcum acum = DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId());

			if(acum != null && lastDuty != null){
				boolean activatePU = EventManagerUtil.ActivatePersonalUse(activeDriver, coDriver, acum, lastDuty);

				this.btnPU.setEnabled(activatePU);
				if(llBtnPU != null)
					this.llBtnPU.setEnabled(activatePU);

				// Works like the Canadian YM rule above: a driver already in PU keeps PU, and
				// everything else is disabled when no ECM device is connected.
				if(Utils.isCanada(activeDriver.getRuleSet())){
					if("PU".equals(lastDuty.getNewDriverStatus())){
						if(!activatePU){
							boolean isECMConnected = ConnectionManager.getInstance().isDeviceConnected();
							if(!isECMConnected){
								this.DisableAllButton();
							}
							this.btnPU.setEnabled(true);
							if(llBtnPU != null)
								this.llBtnPU.setEnabled(true);
						}
					}
				}
			}

			// Clearing every selection and text color first leaves only the buttons chosen below
			// highlighted.
			this.UnSelectAllButton();

			this.resetTextButtonColors();

			// The status key comes from the event. A key that no case matches falls to default,
			// which leaves only OFF selected.
			String newButton = EventBL.GetNewDutyStatus(lastDuty);

			// OFF is selected by default, and every case then clears it unless the status also
			// counts as off.
			this.btnOff.setSelected(true);
			if(this.llBtnOff != null)
				this.llBtnOff.setSelected(true);


			switch (newButton) {

				case "ON":
					this.btnOn.setSelected(true);
					if(this.llBtnOn != null)
						this.llBtnOn.setSelected(true);

					this.btnOff.setSelected(false);
                    if(this.llBtnOff != null)
                        this.llBtnOff.setSelected(false);

					break;

				// In Canada, PU keeps OFF selected too, so both buttons appear active. Under other
				// rule sets only PU is selected.
				case "PU":
					this.btnPU.setSelected(true);
					if(this.llBtnPU != null)
						this.llBtnPU.setSelected(true);

					if(Utils.isCanada(activeDriver.getRuleSet())){
						this.btnOff.setSelected(true);
						if(this.llBtnOff != null)
							this.llBtnOff.setSelected(true);
					}else{
						this.btnOff.setSelected(false);
                        if(this.llBtnOff != null)
                            this.llBtnOff.setSelected(false);
					}
					break;

				// ON-WT has no button of its own and is shown on the ON button.
				case "ON-WT":
					this.btnOn.setSelected(true);
					if(this.llBtnOn != null)
						this.llBtnOn.setSelected(true);

					this.btnOff.setSelected(false);
                    if(this.llBtnOff != null)
                        this.llBtnOff.setSelected(false);

					break;

				case "D":
					this.btnD.setSelected(true);
					if(this.llBtnD != null)
						this.llBtnD.setSelected(true);

					this.btnOff.setSelected(false);
                    if(this.llBtnOff != null)
                        this.llBtnOff.setSelected(false);

					break;

				case "SB":
					this.btnSB.setSelected(true);
					if(this.llBtnSB != null)
						this.llBtnSB.setSelected(true);

					this.btnOff.setSelected(false);
                    if(this.llBtnOff != null)
                        this.llBtnOff.setSelected(false);

					break;

				// In Canada, yard move also highlights ON next to YM.
				case "YM":
					this.btnYM.setSelected(true);
					if(this.llBtnYM != null)
						this.llBtnYM.setSelected(true);

					if(Utils.isCanada(activeDriver.getRuleSet())){
						this.btnOn.setSelected(true);
						if(this.llBtnOn != null)
							this.llBtnOn.setSelected(true);
					}

					this.btnOff.setSelected(false);
                    if(this.llBtnOff != null)
                        this.llBtnOff.setSelected(false);


					break;

                case "PS":
                    this.btnPS.setSelected(true);
                    if(this.llBtnPS != null)
                        this.llBtnPS.setSelected(true);

                    this.btnOff.setSelected(false);
                    if(this.llBtnOff != null)
                        this.llBtnOff.setSelected(false);

                    break;

				default:
					break;
			}

            // The widget is refreshed only after the selection is final, so it matches the
            // buttons.
            this.updateWidget();

		}catch (Exception ex){
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * On Android 6.0 (API 23) and later, this opens the overlay-permission settings screen for
	 * this package when drawing over other apps is not allowed. The result comes back to
	 * onActivityResult with request code 123. On older versions it does nothing.
	 */
	private void askForSystemOverlayPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (!Settings.canDrawOverlays(PrincipalActivity.this)) {
				//If the draw over permission is not available to open the settings screen
				//to grant the permission.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 123);
			}
		}
	}

	/**
	 * On Android 10 (API 29) and later, an explanation view is shown and true is returned when
	 * Utils.GetValue gives an empty string for the background-location permission name and
	 * PermissionController still reports missing permissions. In every other case the result is
	 * whatever PermissionController.askPermissions returns.
	 */
	private boolean askPermissions(){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			String[] permissions = PermissionController.getPermissions();
			String permAndroidLocation = Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

			if(permAndroidLocation.equals("") && PermissionController.needPermission(this, permissions)){
				String description = getString(R.string.text_information_location);
				// With a DVIR configuration the explanation uses a different description text.
				if(Utils.isDVIRConfig())
					description = getString(R.string.text_information_location_dvir);
				this.ShowPermissionView(getString(R.string.text_title_information_location), description);
				return true;
			}

			return PermissionController.askPermissions(this);

		}else{
			return PermissionController.askPermissions(this);
		}
	}

	/**
	 * The old status and clientData1 are copied from lastDuty, so each event records the
	 * transition it continues. Any exception, such as a null lastDuty, returns null, so callers
	 * must check the result.
	 */
	private Event buildNewEvent(String newStatus, int eventType, int eventCode){

		try{

			Event event = new Event();

			event.setOldDriverStatus(lastDuty.getNewDriverStatus());
			event.setClientData0(lastDuty.getClientData1());
			event.setNewDriverStatus(newStatus);

            // Passenger seat is stored as an ON event with a client-data marker and a remark, so
            // PS never shows up as newDriverStatus in a stored event.
            if("PS".equals(newStatus)){
                event.setClientData1(2); // Passenger Seat
                event.setNewDriverStatus("ON");
                event.setRemark(getString(R.string.text_passenger_seat_remark));
            }else
                event.setClientData1(0);

			event.setEventType(eventType);
			event.setEventCode(eventCode);
			// With no active driver, both the rule set and the jurisdiction fall back to 0.
			event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
			event.setJurisdictionCode(activeDriver != null ? activeDriver.getJurisdictionCode() : 0);

			return event;

		}catch (Exception ex){
			return null;
		}
	}

	/**
	 * Returns one of three status keys, or an empty string when the factory has no manager for the
	 * rule set or the manager returns an unrecognized key. Each key also changes the toggle, and
	 * DISABLE_ADV_COND can change lastDuty as well.
	 */
	private String checkAdverseConditionStatus(int ruleSetCode, String lastAdverseCondition, String newDutyStatus){
		AdverseConditionsManager manager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSetCode);

		if(manager != null){
			String adverseConditionStatus = manager.getAdverseConditionStatus(ruleSetCode, activeDriverAcum, activeDriver.getJurisdictionCode(), lastDuty);

			switch (adverseConditionStatus){
				// These changes happen only when the toggle was disabled. A new status of D or ON
				// enables it and shows a tooltip over it, while any other status unchecks it. If
				// the toggle is already enabled, nothing changes.
				case "ENABLE_ADV_COND":
					if(!adverseConditionsButton.isEnabled()){
						if(newDutyStatus.equals("D") || newDutyStatus.equals("ON")){
							adverseConditionsButton.setEnabled(true);

							SimpleTooltip tooltip =new SimpleTooltip.Builder(this)
									.anchorView(adverseConditionsButton)
									.text(getString(R.string.adverse_conditions_allowed))
                                    .gravity(Gravity.TOP)
									.animated(true)
									.transparentOverlay(false)
									.build();

							tooltip.show();
						}else {
							if(adverseConditionsButton.isChecked())
								adverseConditionsButton.setChecked(false);
						}
					}

					return "ENABLE_ADV_COND";
				// The toggle is locked. It is forced on when the driver's adverse-conditions
				// setting equals this rule set's factory code. While it is checked, a lastDuty
				// without the flag gets the flag, is saved, and is queued for transfer as an added
				// event.
				case "DISABLE_ADV_COND":
					if(adverseConditionsButton.isEnabled())
						adverseConditionsButton.setEnabled(false);
					if(activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(ruleSetCode)){
						if(!adverseConditionsButton.isChecked())
							adverseConditionsButton.setChecked(true);
					}

					if(adverseConditionsButton.isChecked()){
						if(!EventManagerUtil.isAdverseConditionEnable(ruleSetCode, lastDuty.getAdverseConditions())){
							lastDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(ruleSetCode, lastDuty.getAdverseConditions()));
							EventBL.UpdateEvent(lastDuty);
							EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
						}
					}

					return "DISABLE_ADV_COND";

				// Normal conditions leave the toggle both disabled and unchecked.
				case "NORMAL_COND":
					if(adverseConditionsButton.isEnabled())
						adverseConditionsButton.setEnabled(false);
					if(adverseConditionsButton.isChecked())
						adverseConditionsButton.setChecked(false);

					return "NORMAL_COND";
			}
		}

		return "";
	}

	/**
	 * The widget is treated as present whenever a valid app-widget id is stored, and only then is
	 * each connection state copied to the widget status.
	 */
	private void checkBluetoothAndECMConnectionIcons(){

		boolean widgetEnable = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID;

		// The Bluetooth icon is updated only while its menu item is visible. The ECM icon is
		// updated whenever its menu item exists.
		if(this.menuBluetoothItem != null && this.menuBluetoothItem.isVisible()){
			if(ConnectionManager.getInstance().isDeviceConnected()){
				this.menuBluetoothItem.setIcon(bluetooth_connected_green);

				if(widgetEnable)
					MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(true);
			}else{
				this.menuBluetoothItem.setIcon(bluetooth_disabled_red);

				if(widgetEnable)
					MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(false);
			}
		}

		if(this.menuECMItem != null){
			if(ECMDataManager.getInstance().isECMConnected()){
				this.menuECMItem.setIcon(ecm_enabled_green);

				if(widgetEnable)
					MySingleton.getInstance().getWidgetStatus().setActiveECM(true);

			}else{
				this.menuECMItem.setIcon(ecm_disabled_red);

				if(widgetEnable)
					MySingleton.getInstance().getWidgetStatus().setActiveECM(false);
			}
		}
	}

	/**
	 * The check-engine item is visible only when all of these hold: Bluetooth configuration, an
	 * active driver, a client whose getDtcCodes() is 1, and a last DTC report with at least one
	 * code. Every other case hides it.
	 */
	private void checkCheckEngineIcon(){

		if(this.menuCheckEngine != null){

			HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

			if(Utils.isBluetoothConfig() && this.activeDriver != null && hosAppClient != null && hosAppClient.getDtcCodes() == 1) {
				DTCReport dtcReport = MySingleton.getInstance().getLastDTCReport();

				if (dtcReport != null) {
					if (dtcReport.getCodes().size() != 0) {
						this.menuCheckEngine.setVisible(true);
					}else{
						this.menuCheckEngine.setVisible(false);
					}
				}else{
					this.menuCheckEngine.setVisible(false);
				}
			}else {
				this.menuCheckEngine.setVisible(false);
			}
		}
	}

	private void checkConfirmationDeferral(String newStatus, boolean isOn) {
		try {
			// All timestamps are in seconds. isDayAdvanced is true once at least 86400 s (one day)
			// have passed since the deferral timestamp.
			long currentTime = System.currentTimeMillis() / 1000;
			boolean isDayAdvanced = activeDriverAcum != null && (currentTime - activeDriverAcum.getDeferralTimestamp()) >= 86400;

			// Deferral handling runs on deferral day 2, or on day 1 when a Canadian driver changes
			// to a status other than D after a full day has passed. In every other case only isOn
			// decides whether CallByNewStatus runs.
			if (activeDriverAcum != null && ((!"D".equals(newStatus) && Utils.isCanada(activeDriver.getRuleSet())
					&& activeDriverAcum.getDeferralDay() == 1 && isDayAdvanced) || activeDriverAcum.getDeferralDay() == 2)) {
			
			
				long dayFrom = 0;
				long dayTo = 0;
				int deferralDayTime = 0;

				String strMeasure;
				// On day 1 the window is the day after the day start. For example, a day start of
				// 1000 gives dayFrom 87400 and dayTo 173799. On day 2 the window starts at the day
				// start itself.
				if (activeDriverAcum.getDeferralDay() == 1) {
					dayFrom = activeDriverAcum.getDayStartTimestamp() + 86400;
					
					if(isDayAdvanced){
						// The computed time chooses the branch below. A positive value asks for
						// confirmation. A negative value on day 1 cancels the deferral, with -1
						// selecting the daily-off message and any other negative the minimum-reset
						// message. Zero just proceeds.
						deferralDayTime = CalculateNewDeferredTime(currentTime);
					}
					
				} else {
					dayFrom = activeDriverAcum.getDayStartTimestamp(); // Here deferral day is = 2
				}

				// The unit text is hours at 60 or more, otherwise minutes, which also covers 0 and
				// negative values.
				if (deferralDayTime >= 60) {
					strMeasure = getString(R.string.hours);
				} else {
					strMeasure = getString(R.string.minutes);
				}

				dayTo = dayFrom + 86400 - 1;

				Event existEventDeferral = EventBL.existDeferralEvent(activeDriver.getHosDriverId(), dayFrom, dayTo);

				// If a deferral event with event code 2 already exists inside the window, the
				// change proceeds without a prompt. When isOn is false, only the confirmation or
				// cancel dialogs can come out of this method.
				if (existEventDeferral != null && existEventDeferral.getEventCode() == 2) {
					if (isOn)
						this.CallByNewStatus(newStatus);

				} else if (deferralDayTime > 0) {

					this.ShowDay2DeferralConfirmation(newStatus, currentTime, isOn, deferralDayTime, strMeasure);

				} else {

					if (deferralDayTime < 0 && activeDriverAcum.getDeferralDay() == 1) {
						String message = deferralDayTime == -1 ? getString(R.string.required_off_daily_hours_day_1) : getString(R.string.min_deferral_hours_reset);
						this.CancelDeferral(newStatus, currentTime, isOn, message);
					} else {
						if (isOn)
							this.CallByNewStatus(newStatus);
					}
				}

			}else if (isOn) {
				this.CallByNewStatus(newStatus);
			}

		}catch (Exception ex){
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * An upgrade is offered only when the connected device reports it can be upgraded, the new
	 * status is OFF or SB, and the stored upgrade has getUpgradeAvailable() equal to 1.
	 */
	private void checkFirmwareUpgrade(String newDutyStatus){
		
		if(BluetoothConnectionManager.getInstance().isDeviceUpgradeable() && BluetoothConnectionManager.getInstance().isDeviceConnected()){
			if(newDutyStatus.equals("OFF") || newDutyStatus.equals("SB")){
				final ECMLinkUpgrade upgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
				if(upgrade != null && upgrade.getUpgradeAvailable() == 1){
					// Each "not ready" answer adds one to numberTries and saves it. Once the count
					// is above 2, the next qualifying change opens the upgrade screen directly,
					// with no choice.
					if(upgrade.getNumberTries() > 2){
						Intent goToFirmwareUpgrade = new Intent(PrincipalActivity.this, FirmwareUpgradeActivity.class);
						startActivity(goToFirmwareUpgrade);
					}else {
						AlertDialog.Builder alert = new AlertDialog.Builder(PrincipalActivity.this);
						// The dialog cannot be cancelled, so the driver must choose one of its two
						// buttons.
						alert.setCancelable(false)
								.setTitle(getString(R.string.ecm_upgrade_available))
								.setMessage(getString(R.string.want_upgrade_firmware))
								.setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										upgrade.setNumberTries(upgrade.getNumberTries() + 1);
										ECMLinkUpgradeBL.UpdateECMLinkUpgrade(upgrade);
									}
								})
								.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent goToFirmwareUpgrade = new Intent(PrincipalActivity.this, FirmwareUpgradeActivity.class);
										startActivity(goToFirmwareUpgrade);
									}
								});
						AlertDialog dialog = alert.create();
						dialog.show();
					}
				}
			}
		}	
	}

	/**
	 * The local activeDriver and coDriver hide the fields of the same names and are read from
	 * MySingleton, so this method does not depend on the fields being set.
	 */
	private void checkOperatingMode(){

		ELD eld = MySingleton.getInstance().getEld();
		Driver activeDriver = MySingleton.getInstance().getActiveDriver();
		Driver coDriver = MySingleton.getInstance().getCoDriver();

		// The ELD, the active driver or the co-driver having a non-zero operating mode starts the
		// check against a fixed cutoff instant.
		if((eld != null && eld.getOperatingMode() != 0) ||
			(activeDriver != null && activeDriver.getEldOperatingMode() != 0) ||
			(coDriver != null && coDriver.getEldOperatingMode() != 0)){

			TimeZone timeZone = TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone());
			Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTimeZone(timeZone);

			// The cutoff is built field by field in the active driver's time zone, and
			// milliseconds are cleared so that the comparison is exact.
			calendar.set(java.util.Calendar.YEAR, 2019);
			calendar.set(java.util.Calendar.MONTH, 11);
			calendar.set(java.util.Calendar.DAY_OF_MONTH, 16);
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 1);
			calendar.set(java.util.Calendar.MINUTE, 0);
			calendar.set(java.util.Calendar.SECOND, 0);
			calendar.set(java.util.Calendar.MILLISECOND, 0);

			// Once the cutoff has passed, every non-zero operating mode is set to 0 and saved, and
			// the diagnostic and malfunction labels are shown.
			if(System.currentTimeMillis() >= calendar.getTimeInMillis()){
				MySingleton.getInstance().getEld().setOperatingMode(0);
				EldBL.AddEld(MySingleton.getInstance().getEld());

				this.tvDiagnostic.setVisibility(View.VISIBLE);
				this.tvMalFunction.setVisibility(View.VISIBLE);

				if(activeDriver != null && activeDriver.getEldOperatingMode() != 0){
					MySingleton.getInstance().getActiveDriver().setEldOperatingMode(0);
					DriverBL.UpdateDriver(MySingleton.getInstance().getActiveDriver());
				}

				if(coDriver != null && coDriver.getEldOperatingMode() != 0){
					MySingleton.getInstance().getCoDriver().setEldOperatingMode(0);
					DriverBL.UpdateDriver(MySingleton.getInstance().getCoDriver());
				}
			}
		}

		// The indicators are colored only in operating mode 0. Each is red when flagged and light
		// gray otherwise. The diagnostic check uses the mobile id and the active driver's id (0
		// when there is no driver), while the malfunction check uses only the mobile id.
		if(MySingleton.getInstance().getEld() != null && MySingleton.getInstance().getEld().getOperatingMode() == 0){
			boolean isDiagnostic = EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);

			int diagnosticColor = Color.rgb(210, 209, 209);
			int malFuntionColor = Color.rgb(210, 209, 209);

			if(isDiagnostic)
				diagnosticColor = Color.RED;

			if(this.tvDiagnostic != null)
				this.tvDiagnostic.setTextColor(diagnosticColor);

			boolean isMalFunction = EventBL.IsMalFunction(MySingleton.getInstance().getMobileId());

			if(isMalFunction)
				malFuntionColor = Color.RED;

			if(this.tvMalFunction != null)
				this.tvMalFunction.setTextColor(malFuntionColor);
		}
	}

    private void executeLogout() {
        // An exemption value of 1 makes the driver acknowledge the exemption reason in a
        // non-cancelable dialog; EndPointLogout only runs after OK is pressed.
        if (activeDriver.getExemption() == 1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false).setMessage(getString(R.string.exemption_mode_title) + "\n" + getString(R.string.text_reason_exemption) + " " + activeDriver.getReasonExemption())
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            EndPointLogout();
                        }
                    });
            alert.setTitle(getString(R.string.exemption_mode_subject));
            AlertDialog diag = alert.create();
            diag.show();
        } else {
            EndPointLogout();
        }
    }

    /**
     * Fills the jurisdiction spinner inside the given inflated dialog view with the two Canadian
     * regions, then preselects the driver's current jurisdiction.
     */
    private void fillJurisdictionView(View viewSelectJurisdiction) {
        try {
            spinJurisdiction = (Spinner) viewSelectJurisdiction.findViewById(R.id.spinJurisdiction);
            ArrayList<KeyValue> keyValues = new ArrayList<>();
            keyValues.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
            keyValues.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));

            KeyValueSpinner keyValueSpinner = new KeyValueSpinner(this, keyValues);
            spinJurisdiction.setAdapter(keyValueSpinner);
            // Selection is posted to run after the spinner is attached and laid out; when the
            // driver's jurisdiction code is not among the two entries (index -1), the first entry,
            // CANADA_SOUTH, is selected.
            spinJurisdiction.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int position = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(activeDriver.getJurisdictionCode());
                        if (position != -1)
                            spinJurisdiction.setSelection(position);
                        else
                            spinJurisdiction.setSelection(0);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });
            // The selection listener is empty, so picking a region changes nothing here; the
            // choice stays in spinJurisdiction for other code to read.
            spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView parentView) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("PrincipalActivity: fillJurisdictionView" + e.getMessage());
        }

    }

    /**
     * Builds the logout wait loop: each run counts pending transfers and reports, starts a send in
     * the background if none is running, and either reschedules itself, gives up, or proceeds to
     * logout.
     */
    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                int recordsTransfer = 0;
                int recordsReports = 0;
                int totalUnsentRecords = 0;

                // Counts queued transfer records for this driver; a send thread starts only when
                // there are records, the service is running, and it is not already sending, so
                // overlapping runs never start a second send.
                recordsTransfer = TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size();
                if (recordsTransfer > 0 && TransferService.isRunning() && !TransferService.isIsSendingData()) {
                    Thread TransferThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TransferService.sendData();
                        }
                    });
                    TransferThread.start();
                }

                // Pending reports are counted across all drivers, not only activeDriver, so
                // another driver's unsent report also delays this logout.
                List<ReportService> reportTransfers = ReportBL.GetPendingReports();
                if (reportTransfers != null && reportTransfers.size() > 0) {
                    //Reseteamos la bandera WIFI ONLY
                    for (ReportService reportService : reportTransfers) {
                        if (reportService.getWifiOnly() == 1) {
                            reportService.setWifiOnly(0);
                            ReportBL.updateDVIRReport(reportService);
                        }
                    }

                    recordsReports = reportTransfers.size();
                    // Same guard as for transfers: one report send at a time, and only while the
                    // service is running.
                    if (recordsReports > 0 && ReportTransferService.isRunning() && !ReportTransferService.isIsSendingData()) {
                        Thread ReportTransferServiceThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ReportTransferService.runService();
                            }
                        });
                        ReportTransferServiceThread.start();
                    }
                }

                // Example: 2 transfers and 1 report give 3, so the loop waits; only when both
                // counts are 0 does it call processLogout.
                totalUnsentRecords = recordsTransfer + recordsReports;
                if (totalUnsentRecords > 0) {
                    logoutWaitingTries++;
                    // Starting at 0, checks 1 to 9 reschedule 5000 ms later, and check 10 shows
                    // the cannot-logout toast instead; so the wait lasts about 45 seconds after
                    // the first check.
                    if (logoutWaitingTries < 10) {
                        handlerLogout.postDelayed(this, 5000);
                    } else {
                        if (progressDialogLogout.isShowing()) {
                            progressDialogLogout.dismiss();
                        }
                        Toast.makeText(PrincipalActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Nothing left to send, so the dialog is dismissed before processLogout may
                    // open its own certification dialog.
                    if (progressDialogLogout.isShowing()) {
                        progressDialogLogout.dismiss();
                    }
                    processLogout();
                }
            }
        };
    }

    /**
     * Clears the stored server message, the login code and the saved UpdateAppData value so they
     * do not show again; failures are only logged.
     */
    private void clearMessageFromServer() {
        try {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Turns a duration in minutes into "HH:mm" text by writing hours and minutes into today's
     * Calendar and formatting that time.
     */
    private String getTimeInText(double time) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            // Example: 135 gives hours 2 and minutes 135 - 120 = 15, which formats as "02:15"; 45
            // gives hours 0 and minutes 45; fractions are cut off, so 59.9 gives "00:59".
            int hours = (int) (time / 60);
            int minutes = 0;
            if (time == 60)
                minutes = 0;
            else if (time <= 60)
                minutes = (int) time;
            else
                minutes = (int) (time - (hours * 60));
            // Calendar is lenient by default, so 1440 minutes or more roll into the next day and
            // only the time of day is formatted, for example 1500 gives "01:00".
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        // Returned only when formatting threw.
        return "00:00";
    }

    /**
     * Rebuilds the screen from stored data: closes open duty and remark dialogs, syncs the toggles
     * with the driver, reloads the last duty status and accumulations, then refreshes the buttons
     * and remaining times.
     */
    private void initUI() {
        try {
            if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                newDutyStatusAlert.dismiss();
            if (remarkAlert != null && remarkAlert.isShowing())
                remarkAlert.dismiss();
            if (activeDriver != null) {
                //check if adverse conditions is enable
                adverseConditionsButton.setChecked(activeDriver.getAdverseConditions() > 0);

                // The deferral checkbox is offered only for Canadian rulesets that are not the
                // Canadian oilfield ruleset.
                if (Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isOilfieldCanada(activeDriver.getRuleSet()))
                    cbDeferral.setVisibility(View.VISIBLE);
                else
                    cbDeferral.setVisibility(View.GONE);

                // Both values must be loaded before the refresh call, which reads lastDuty and
                // activeDriverAcum.
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                refreshUIAfterNewDutyStatusChange();
                // With at least one deferral day, the collapsed deferral view is the opposite of
                // the deferral info view, so only one of the two is visible.
                if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() >= 1)
                    if (viewDeferralInfo.getVisibility() == View.VISIBLE)
                        viewTimeDeferredCollapse.setVisibility(View.GONE);
                    else
                        viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
            }

            // Automatic location is always off after initUI: a stored value of 1 is reset to 0 and
            // saved before the toggle is unchecked.
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }

            automaticLocationButton.setChecked(false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    private void initializeAdverseConditionsSwitch() {
        try {
            adverseConditionsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //check if change state
                    if (activeDriver == null || !((activeDriver.getAdverseConditions() == 1 && !isChecked) || (activeDriver.getAdverseConditions() == 0 && isChecked)))
                        return;

                    if (!resetShift) {
                        // Saves the new value, then recomputes remaining times and rebuilds the
                        // violation schedule from lastDuty using the new value, in that order.
                        int adverseChange = isChecked ? 1 : 0;
                        activeDriver.setAdverseConditions(adverseChange);
                        DriverBL.UpdateDriver(activeDriver);
                        UpdateRemainingTimes();

                        ScheduleBL.UpdateViolationsSchedule(lastDuty, activeDriver, activeDriver.getAdverseConditions() == 1);
                    }

                    // The tooltip is shown whenever the switch turns on, even when resetShift
                    // skipped saving.
                    if (isChecked) {
                        SimpleTooltip tooltip = new SimpleTooltip.Builder(PrincipalActivity.this)
                                .anchorView(adverseConditionsButton)
                                .text(getString(R.string.adverse_conditions_checked))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build();
                        tooltip.show();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void initializeAutomaticSwitch() {
        try {
            // Uses a click listener, so the toggle has already flipped itself when this runs; the
            // stored ELD setting, not the toggle, decides the new value.
            automaticLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the vehicle is moving, the setting cannot change and the toggle is
                    // reset to the stored value so the screen does not show a change that was not
                    // saved.
                    boolean isVehicleMoving = Utils.isVehicleInMotion(activeDriver, lastDuty);
                    if (isVehicleMoving) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        automaticLocationButton.setChecked(MySingleton.getInstance().getEld().getAutomaticLocation() == 1);
                    } else {
                        ELD eld = MySingleton.getInstance().getEld();
                        // Flips the stored value, 1 to 0 and anything else to 1, then saves the
                        // ELD before choosing the matching tooltip.
                        int automatic = eld.getAutomaticLocation() == 1 ? 0 : 1;
                        eld.setAutomaticLocation(automatic);
                        EldBL.AddEld(eld);

                        SimpleTooltip tooltip;
                        if (eld.getAutomaticLocation() == 1) {
                            tooltip = new SimpleTooltip.Builder(PrincipalActivity.this)
                                    .anchorView(automaticLocationButton)
                                    .text(getString(R.string.automatic_location_on_info))
                                    .gravity(Gravity.TOP)
                                    .animated(true)
                                    .transparentOverlay(false)
                                    .build();
                        } else {
                            tooltip = new SimpleTooltip.Builder(PrincipalActivity.this)
                                    .anchorView(automaticLocationButton)
                                    .text(getString(R.string.automatic_location_off_info))
                                    .gravity(Gravity.TOP)
                                    .animated(true)
                                    .transparentOverlay(false)
                                    .build();
                        }

                        tooltip.show();
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a drawer count badge only for positive counts; 1 to 10 are shown as the number and 11
     * or more as "+10", and 0 or less hides the view.
     */
    private void initializeCountDrawer(TextView textView, int count) {
        int visibility = View.GONE;
        if (count > 0) {
            visibility = View.VISIBLE;
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            textView.setText(count < 11 ? String.valueOf(count) : "+10");
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
        textView.setVisibility(visibility);
    }

    /**
     * Opens the inspection reports screen on click, except while the vehicle is moving, when a
     * drive-carefully alert is shown instead.
     */
    private void initializeDVIR() {
        try {
            inspectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isVehicleMoving = Utils.isVehicleInMotion(activeDriver, lastDuty);
                    if (isVehicleMoving) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    } else {
                        Intent registeredToReports = new Intent(PrincipalActivity.this, ReportsActivity.class);
                        startActivity(registeredToReports);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sets up the crossing-border ruleset choice for the driver's current ruleset; when only one
     * ruleset applies, both the spinner and its checkbox are hidden and no listeners are attached.
     */
    private void loadRuleSetForAnnotationON(CheckBox cbCrossingBorder) {
        List<RuleSet> ruleSets = RuleSetBL.getRulesetsForCrossingBorder(activeDriver.getRuleSet());
        if (ruleSets.size() == 1) {
            spCrossingBorderSpinner.setVisibility(View.GONE);
            cbCrossingBorder.setVisibility(View.GONE);
        } else {
            ArrayList<RuleSet> rules = new ArrayList<RuleSet>();
            for (RuleSet rs : ruleSets) {
                rules.add(rs);
            }

            RuleSetSpinner ruleSetSpinner = new RuleSetSpinner(this, rules);
            spCrossingBorderSpinner.setAdapter(ruleSetSpinner);

            spCrossingBorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    boolean allowJurisdiction = true;
                    // Position 0 never opens a dialog, so the first entry, which the spinner
                    // selects when its adapter is set, changes nothing by itself.
                    if (position != 0 && !makeBack) {
                        // The adapter's item id is used as the jurisdiction code in the Canada
                        // device check below.
                        int jurisdiction = (int) id;
                        RuleSet ruleSetSelected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                        if (ruleSetSelected != null && Utils.isCanada(ruleSetSelected.getRulesetId())) {
                            //Si es canadiense validaremos que el equipo este permitido para el uso de canada
                            BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                            // The device check runs only when a Bluetooth device is known; with
                            // none, the Canadian jurisdiction dialog still opens.
                            if (device != null) {
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());

                                //Este metodo debe detectar si el ELD es compatible con region canadiense
                                if (Utils.isAllowToUseCanada() && Utils.isCanada(jurisdiction) && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                                    ShowDeviceValidation();
                                    allowJurisdiction = false;
                                }
                            }

                            //Mostrar dialog de jurisdiccion con estilos
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            // Canadian rulesets get a dialog built around the jurisdiction
                            // spinner; other rulesets get the dialog with no extra view.
                            View viewSelectJurisdiction = inflater.inflate(R.layout.custom_select_jurisdiction, null, false);
                            CreateAlertDialogForJurisdiction(viewSelectJurisdiction);
                            fillJurisdictionView(viewSelectJurisdiction);
                        } else {
                            CreateAlertDialogForJurisdiction(null);
                        }
                        if (allowJurisdiction)
                            alertDialogChangeRuleSet.show();
                    }
                    // Runs for every selection, including position 0 and makeBack ones, so the two
                    // positions always hold the last two selections.
                    makeBack = false;
                    positionBackSelectedRuleSet = positionSelectedRuleSet;
                    positionSelectedRuleSet = position;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            cbCrossingBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout, so
                    // unchecking does not shift the views around it.
                    spCrossingBorderSpinner.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Before logging out, looks for events that still need certifying; with any, the driver
     * chooses to log out anyway or to certify first.
     */
    private void processLogout() {
        List<Event> recordsToReview = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), 0L, 0L);
        if (recordsToReview.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.certify_log_message))
                    .setNegativeButton(getString(R.string.logout_without_certifying), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            executeLogout();
                        }
                    })
                    .setPositiveButton(getString(R.string.certify_log), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Choosing certify does not log out here; it opens the certify list
                            // with origin "logout".
                            Intent certifyRecord = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                            certifyRecord.putExtra("origin", "logout");
                            startActivity(certifyRecord);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            executeLogout();
        }
    }

    /**
     * Starts the logout flow when the activity was opened with the ACTION_LOGOUT_DRIVER action and
     * has extras; any other intent is ignored.
     */
    private void processLogoutByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null && "ACTION_LOGOUT_DRIVER".equals(intent.getAction())) {
                processLogout();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("PrincipalActivity.processLogoutByReceiver: " + ex.getMessage());
        }
    }

    /**
     * Updates the inbox icon with the number of carrier edit events for the driver, then enables
     * it only when the menu is shown and events were found.
     */
    private void refreshInbox() {
        try {
            boolean hasEvents = false;
            carrierEditsCount = 0;
            List<Event> events = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            // The icon is shown when any carrier edit event exists, even if the filter below
            // leaves the count at 0. Example: three events, two unidentified assignments with
            // event code 1 and one other edit, give a badge of 1.
            if (events.size() > 0) {
                for (Event e : events) {
                    // Unidentified and co-driver assignments only count when their event code is 3
                    if ((e.getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue() ||
                            e.getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue() ||
                            e.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                            e.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
                            && e.getEventCode() != 3)
                        continue;

                    carrierEditsCount++;
                }

                ivInbox.setVisibility(View.VISIBLE);
                ivInbox.setEnabled(true);
                ivInbox.setImageDrawable(ViewManager.buildCounterDrawable(carrierEditsCount, R.drawable.baseline_email_white_36, this, R.layout.inbox_layout));
                hasEvents = true;
                ivInbox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent openCarrierEdits = new Intent(PrincipalActivity.this, CarrierEditListActivity.class);
                        startActivity(openCarrierEdits);
                    }
                });

            } else {
                // hasEvents is still false here, so with no events the icon is disabled but its
                // visibility is left as it was.
                ivInbox.setEnabled(hasEvents);
            }

            // Final gate: even with events, the icon stays visible but disabled when showMenu() is
            // false.
            if (showMenu() && hasEvents) {
                ivInbox.setVisibility(View.VISIBLE);
                ivInbox.setEnabled(true);
            } else
                ivInbox.setEnabled(false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Shows the driver's name, runs the one-time login dialogs, refreshes the duty buttons, and
     * starts recomputing remaining times; it does nothing unless both activeDriver and lastDuty
     * are loaded.
     */
    private void refreshUIAfterNewDutyStatusChange() {
        try {
            if (activeDriver != null && lastDuty != null) {
                String driver = String.format("%s %s", activeDriver.getFirstName(), activeDriver.getLastName());
                btnDriver.setText(driver);
                if (activeDriverAcum != null) {
                    // A startedLogin value of 1 shows the certifying and login dialogs once; the
                    // flag is cleared and saved so later refreshes skip them.
                    if (activeDriver.getStartedLogin() == 1) {
                        activeDriver.setStartedLogin(0);
                        // The event timestamp is already in seconds; the current time is converted
                        // from milliseconds.
                        ShowCertifyingLog(activeDriver, activeDriverAcum, lastDuty.getTimestamp(), Calendar.getInstance().getTimeInMillis() / 1000);
                        ShowDialogForLogin();
                        DriverBL.UpdateDriver(activeDriver);
                    }
                    ShowMessageFromServer();
                }
                activeButton();
                // Remaining times are recalculated off the UI thread
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateRemainingTimes();
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Puts all seven duty-status buttons back to the default text color, so only the button set
     * afterwards is highlighted.
     */
    private void resetTextButtonColors() {
        btnOn.setTextColor(getResources().getColor(R.color.white_text_button));
        btnD.setTextColor(getResources().getColor(R.color.white_text_button));
        btnOff.setTextColor(getResources().getColor(R.color.white_text_button));
        btnPS.setTextColor(getResources().getColor(R.color.white_text_button));
        btnPU.setTextColor(getResources().getColor(R.color.white_text_button));
        btnYM.setTextColor(getResources().getColor(R.color.white_text_button));
        btnSB.setTextColor(getResources().getColor(R.color.white_text_button));
    }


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
			versionAlertDialog = builder.create();
			versionAlertDialog.show();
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
				dialog.show();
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
					long endTimestamp =  (activeDriverAcum.getCycleStartTimestamp() + (long)(EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) * 24 * 3600));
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
		ShowCertifyingLog(activeDriver, activeDriverAcum, lastDuty.getTimestamp(), newDuty.getTimestamp());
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

    /**
     * Fills the deferral panel. offDailyAcum is in hours, because everything added to it is
     * seconds divided by 3600. Deferral day 0 leaves the views unchanged, and any exception is
     * only logged to Crashlytics.
     */
    private void updateTimesOfDeferral(final int totalSecondsDeferred) {
        try {
            if (activeDriver != null && activeDriverAcum != null) {
                double offDailyAcum = activeDriverAcum.getOffDailyAcum();
                long dateNow = System.currentTimeMillis() / 1000;
                long dayStartClockTimeSeconds = activeDriverAcum.getDayStartTimestamp();
                long nextDayStartClockTimeSeconds = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), dateNow);
                // Running off-duty time is added only while the last duty event is an off-time
                // status; otherwise the stored accumulator is shown as is.
                boolean isDutyOffDuty = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);
                if (isDutyOffDuty) {
                    // The total restarts when now is past the next day start and at least 86400
                    // seconds have passed since this day started. Example: now is 2 hours after
                    // the next day start, so offDailyAcum becomes 0 + 2.0.
                    if (dateNow > nextDayStartClockTimeSeconds && dateNow - dayStartClockTimeSeconds >= 24 * 60 * 60) {
                        offDailyAcum = 0.0;
                        double addOffTimeStart = (double) (dateNow - nextDayStartClockTimeSeconds) / 3600.0;
                        // Stretches under half an hour are ignored: 20 minutes gives 0.33 and adds
                        // nothing, while 45 minutes gives 0.75 and is added.
                        if (addOffTimeStart >= 0.5) {
                            offDailyAcum += addOffTimeStart;
                        }
                    } else {
                        // Still inside the same day, so only the time since the last duty change
                        // is added, in hours, under the same half-hour minimum.
                        double addOffTime = (double) (dateNow - lastDuty.getTimestamp()) / 3600.0;
                        if (addOffTime >= 0.5) {
                            offDailyAcum += addOffTime;
                        }
                    }
                }
                switch (activeDriverAcum.getDeferralDay()) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        String off_time_text;
                        // Hours times 60 is passed on, while the deferred value below is passed in
                        // its own units.
                        off_time_text = getTimeInText(offDailyAcum * 60);
                        tvOffDutyTimeValue.setText(off_time_text);
                        String tv_time_deferred_text = getTimeInText(totalSecondsDeferred);
                        tvDeferralTimeValue.setText(tv_time_deferred_text);
                        // Example: totalSecondsDeferred 120 gives 600 - 120 = 480.
                        int timeDiff = 600 - totalSecondsDeferred;
                        String tv_difference_just_text = getTimeInText(timeDiff);
                        tvDiffTimeValue.setText(tv_difference_just_text);
                        tvDiffTimeValueCollapse.setText(tv_difference_just_text);
                        // If 86400 seconds have passed since the deferral timestamp, day 1 is
                        // shown as day 2, and the difference switches to the sum, so 120 gives
                        // 720.
                        if (dateNow - activeDriverAcum.getDeferralTimestamp() >= 24 * 60 * 60) {
                            tvDeferralDay.setText(getString(R.string.deferral_day_2_toolbar));
                            timeDiff = totalSecondsDeferred + 600;
                            tv_difference_just_text = getTimeInText(timeDiff);
                            tvDiffTimeValue.setText(tv_difference_just_text);
                            tvDiffTimeValueCollapse.setText(tv_difference_just_text);
                        } else {
                            tvDeferralDay.setText(getString(R.string.deferral_day_1_toolbar));
                        }
                        return;
                    }
                    case 2: {
                        String off_time_text;
                        off_time_text = getTimeInText(offDailyAcum * 60);
                        tvOffDutyTimeValue.setText(off_time_text);
                        String tv_time_deferred_text = getTimeInText(totalSecondsDeferred);
                        tvDeferralTimeValue.setText(tv_time_deferred_text);
                        // On day 2 the difference is always the sum, so 120 gives 720.
                        int timeDiff = totalSecondsDeferred + 600;
                        String tv_difference_just_text = getTimeInText(timeDiff);
                        tvDiffTimeValue.setText(tv_difference_just_text);
                        tvDiffTimeValueCollapse.setText(tv_difference_just_text);
                        tvDeferralDay.setText(getString(R.string.deferral_day_2_toolbar));
                        return;
                    }
                    default:
                        return;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Copies the selected state of the seven status buttons, and the enabled state of D, PS, YM
     * and PU only, into the shared WidgetStatus. resetStatus runs first, so no earlier flag
     * survives.
     */
    private void updateWidget() {
        WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
        widgetStatus.resetStatus();
        widgetStatus.setON(btnOn.isSelected());
        widgetStatus.setD(btnD.isSelected());
        widgetStatus.setOFF(btnOff.isSelected());
        widgetStatus.setSB(btnSB.isSelected());
        widgetStatus.setPS(btnPS.isSelected());
        widgetStatus.setYM(btnYM.isSelected());
        widgetStatus.setPU(btnPU.isSelected());
        widgetStatus.setEnableD(btnD.isEnabled());
        widgetStatus.setEnablePS(btnPS.isEnabled());
        widgetStatus.setEnableYM(btnYM.isEnabled());
        widgetStatus.setEnablePU(btnPU.isEnabled());
        MySingleton.getInstance().setWidgetStatus(widgetStatus);
        // An app widget id of 0 means no widget is placed, so the redraw is skipped.
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
        }
    }

    /**
     * The exit animation and the arrow that is shown depend on orientation: landscape shows ivLeft
     * and portrait shows ivRight. The view is set to GONE right after the animation starts, in any
     * orientation.
     */
    public void CloseDeferralView() {
        if (viewDeferralInfo.getVisibility() == View.VISIBLE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_out_right);
                ivRight.setVisibility(View.GONE);
                ivLeft.setVisibility(View.VISIBLE);
                viewDeferralInfo.startAnimation(animation);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_out);
                viewDeferralInfo.startAnimation(animation);
                ivRight.setVisibility(View.VISIBLE);
                ivLeft.setVisibility(View.GONE);
            }
            viewDeferralInfo.setVisibility(View.GONE);
        }
    }

    public void CloseDeferralViewCollapse() {
        if (viewTimeDeferredCollapse.getVisibility() == View.VISIBLE) {
            viewTimeDeferredCollapse.setVisibility(View.GONE);
        }
    }


    //Listener ECM
    @Override
    public void OnECMOdometerChange(ECMDoubleValue odometer) {
        // Asks for location and odometer only when no odometer dialog is already open, the vehicle
        // is not in motion, and the reading is non-null and above zero.
        if ((alertDialogOdometer == null || !alertDialogOdometer.isShowing()) && !Utils.isVehicleInMotion(activeDriver, lastDuty)) {
            if (odometer != null) {
                if (odometer.getValue() > 0) {
                    ShowLocationOdometer();
                }
            }
        }

    }

    //Listener UI
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null && etLocation != null) {
            // Produces text such as "name , province", with a space on both sides of the comma.
            String location = String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince());
            etLocation.setText(location);
        }
    }

    /**
     * The panel is made visible before the animation is picked; in an orientation that is neither
     * landscape nor portrait it appears without animation.
     */
    public void ShowDeferralView() {
        viewDeferralInfo.setVisibility(View.VISIBLE);
        Animation animation;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_to_left);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        } else {
            return;
        }
        viewDeferralInfo.startAnimation(animation);

    }

    /**
     * Builds a read-only summary of the active driver's exemption, personal-use and yard-move
     * flags. A flag equal to 1 shows a check mark; any other value hides the icon. The exemption
     * reason row is shown only when exemption is 1. Any failure while building the dialog is
     * logged, and no dialog appears.
     */
    public void ShowDialogForLogin() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View root = layoutInflater.inflate(R.layout.custom_information_view, null, false);
            ImageView ivPUCheck = root.findViewById(R.id.ivPuCheck);
            ImageView ivYMCheck = root.findViewById(R.id.ivYmCheck);
            ImageView iVExemption = root.findViewById(R.id.ivExemption);
            LinearLayout llTextReason = root.findViewById(R.id.llTextReason);
            TextView tvReasonExemption = root.findViewById(R.id.tvReasonExemption);
            if (activeDriver.getExemption() == 1) {
                iVExemption.setImageResource(R.drawable.baseline_done_white_24);
                llTextReason.setVisibility(View.VISIBLE);
                tvReasonExemption.setText(activeDriver.getReasonExemption());
            } else {
                iVExemption.setVisibility(View.INVISIBLE);
                llTextReason.setVisibility(View.GONE);
            }

            if (activeDriver.getPersonalUse() == 1) {
                ivPUCheck.setImageResource(R.drawable.baseline_done_white_24);
            } else {
                ivPUCheck.setVisibility(View.INVISIBLE);
            }
            if (activeDriver.getYardMove() == 1) {
                ivYMCheck.setImageResource(R.drawable.baseline_done_white_24);
            } else {
                ivYMCheck.setVisibility(View.INVISIBLE);
            }
            // The dialog is not cancelable, so back or an outside tap does not close it. Both
            // buttons only dismiss it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.exemption_mode_title))
                    .setView(root)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
                                alertDialogLogin.dismiss();
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {

                            if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
                                alertDialogLogin.dismiss();
                            }
                        }
                    });
            // The dialog is stored in the field so the button listeners can check isShowing before
            // they dismiss it.
            alertDialogLogin = alertDialogBuilder.create();
            alertDialogLogin.show();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("PrincipalActivity.showDialogForLogin: " + ex.getMessage());
        }

    }


    /**
     * Scales by maxValue over minValue and rounds. Example: valueProgress 3, maxValue 100 and
     * minValue 12 give round(300 / 12.0) = 25. The division is done in double, so a zero minValue
     * does not throw.
     */
    public int getCurrentProgress(final double valueProgress, final int minValue, final int maxValue, final int defaultReturn) {
        long valueUIToCompute;
        valueUIToCompute = Math.round(((valueProgress * maxValue) / minValue));
        return (int) valueUIToCompute;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 is checked against the overlay permission: if the app still cannot draw
        // overlays on API 23 and up, the activity closes. This result is not passed to super.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs after the adjuster task has finished. It dismisses the progress dialog, records the new
     * duty status change, clears the rule-set and annotation selection state, and calls onResume
     * directly so the screen reloads.
     */
    @Override
    public void onAdjustedTask() {
        dialog.dismiss();
        AddNewDutyStatusChange();
        annotationCheck = 0;
        positionSelectedRuleSet = 0;
        positionBackSelectedRuleSet = 0;
        makeBack = false;
        onResume();
    }

    /**
     * Another driver logged in; the screen is refreshed through onResume once the progress dialog
     * is gone.
     */
    @Override
    public void onAnotherDriverLogged() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        onResume();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Opens the carrier edit list tagged with origin "principal" and finishes this activity, so it
     * is not left on the back stack.
     */
    @Override
    public void onCarrierEdit() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent(this, CarrierEditListActivity.class);
        intent.putExtra("origin", "principal");
        startActivity(intent);
        finish();
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    /**
     * A single tap on the weekly on-duty chart opens the recap; the other chart gestures do
     * nothing.
     */
    @Override
    public void onChartSingleTapped(MotionEvent me) {
        showRecapInformation(chartWeekOnDuty);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }


    /**
     * Maps the tapped layout container to its status button and fires that button's click
     * listener, so tapping the whole row acts like tapping the button. Unknown ids are ignored.
     */
    public void onClickButton(View view) {
        if (view != null) {
            try {
                Button btn;
                switch (view.getId()) {
                    case R.id.llBtnOn:
                        btn = btnOn;
                        break;
                    case R.id.llBtnYM:
                        btn = btnYM;
                        break;
                    case R.id.llBtnD:
                        btn = btnD;
                        break;
                    case R.id.llBtnOFF:
                        btn = btnOff;
                        break;
                    case R.id.llBtnPS:
                        btn = btnPS;
                        break;
                    case R.id.llBtnPU:
                        btn = btnPU;
                        break;
                    case R.id.llBtnSB:
                        btn = btnSB;
                        break;
                    default:
                        btn = null;
                        break;
                }
                if (btn != null) {
                    btn.callOnClick();
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the theme is set before setContentView inflates the layout, and the
        // active driver is read before LoadingUI and LoadingEvent use it.
        super.onCreate(savedInstanceState);
        Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);
        // This start flag is cleared again in onDestroy.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(PrincipalActivity.this);
        setContentView(R.layout.activity_main);
        askForSystemOverlayPermission();
        showDay2DeferralConfirmation = utils.Utils.GetValue("showDay2");
        activeDriver = MySingleton.getInstance().getActiveDriver();
        LoadingUI();
        LoadingEvent();
        processLogoutByReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal, menu);
        // Menu items are kept in fields so the check methods can change their icons and visibility
        // later. The Bluetooth item is hidden when no connection state is available.
        menuBluetoothItem = menu.findItem(R.id.BluetoothConnection);
        if (!Utils.isConnectionStateDisponible()) {
            menuBluetoothItem.setVisible(false);
        }
        menuECMItem = menu.findItem(R.id.ECMConnection);
        checkBluetoothAndECMConnectionIcons();
        menuCheckEngine = menu.findItem(R.id.CheckEngine);
        checkCheckEngineIcon();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the flag that onCreate set.
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    /**
     * Logout has succeeded. Local ECM link upgrade and driver-CMV records are deleted and the
     * widget is updated. The login screen then starts with NEW_TASK and CLEAR_TASK, so no earlier
     * screen can be reached with back.
     */
    @Override
    public void onLogout() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ECMLinkUpgradeBL.DeleteAll();
        DriverCMVBL.DeleteAllDriverCMV();
        updateWidgetLogout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogoutFailure() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Logout has failed; the driver stays on this screen and sees a long toast.
        Toast.makeText(PrincipalActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
    }


    /**
     * The Devices, Diagnostic and Vehicle Profile entries pass origin "principal" and finish this
     * activity; the other entries open on top of it. Any exception is swallowed, the drawer is
     * still closed, and true is returned so the item counts as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent;
        try {
            switch (item.getItemId()) {
                case R.id.AboutEld: {
                    intent = new Intent(this, AboutEldActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.AnnotationsMenu: {
                    intent = new Intent(this, AnnotationListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.CertifyLogMenu: {
                    intent = new Intent(this, CertifyRecordListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.CarrierEditsMenu: {
                    intent = new Intent(this, CarrierEditListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.CertificationMenu: {
                    intent = new Intent(this, CertificationActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.DevicesMenu: {
                    intent = new Intent(this, DeviceListActivity.class);
                    intent.putExtra("origin", "principal");
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.DiagnosticMenu: {
                    intent = new Intent(this, DiagnosticDashboardActivity.class);
                    intent.putExtra("origin", "principal");
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.DTCCodeMenu: {
                    intent = new Intent(this, DTCCodesActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.DriverProfileMenu: {
                    intent = new Intent(this, DriverProfileActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.FirmwareUpgradeMenu: {
                    intent = new Intent(this, FirmwareUpgradeActivity.class);
                    intent.putExtra("action", 1);
                    startActivity(intent);
                    break;
                }
                case R.id.LogbookMenu: {
                    intent = new Intent(this, LogbookTabActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.NotificationsMenu: {
                    intent = new Intent(this, NotificationListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.ShipmensMenu: {
                    intent = new Intent(this, ShipmentListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.InspectionDVIR: {
                    intent = new Intent(this, ReportsActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.VehicleProfileMenu: {
                    intent = new Intent(this, VehicleProfileActivity.class);
                    intent.putExtra("origin", "principal");
                    startActivity(intent);
                    finish();
                    break;
                }
                case R.id.ViolationMenu: {
                    intent = new Intent(this, ViolationListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.coDriverLoginMenu: {
                    // Co-driver login opens only when exactly one driver is logged in and the
                    // vehicle is not in motion; while moving, a drive-carefully alert is shown.
                    if (drivers != null && drivers.size() == 1) {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            intent = new Intent(this, CoDriverActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case R.id.helpAndSupport: {
                    intent = new Intent(this, HelpAndSupportActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.LogoutMenu: {
                    // ValidateLogout returns a status string. Three values only show a toast
                    // explaining why logout is blocked, TRANSFERS_PENDING waits for data to
                    // upload, and any other value logs out at once.
                    String returnedLogout = DriverBL.ValidateLogout(activeDriver, coDriver);
                    switch (returnedLogout) {
                        case "NO_CONNECTION":
                            Toast.makeText(PrincipalActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                            break;
                        case "PS_ACTIVE":
                            Toast.makeText(PrincipalActivity.this, getString(R.string.exit_passenger_seat), Toast.LENGTH_LONG).show();
                            break;
                        case "OFF_DUTY_BEFORE_LOGOUT":
                            Toast.makeText(PrincipalActivity.this, getString(R.string.to_go_off), Toast.LENGTH_LONG).show();
                            break;
                        case "TRANSFERS_PENDING": {
                            // Transfer and report services are started first. Then a
                            // non-cancelable progress dialog is shown and the polling runnable is
                            // posted with no delay, its tries counter reset to 0.
                            utils.Utils.StartTransferService();
                            utils.Utils.StartReportService();
                            progressDialogLogout = new ProgressDialog(PrincipalActivity.this);
                            progressDialogLogout.setMessage(getString(R.string.data_to_transfer));
                            progressDialogLogout.setCancelable(false);
                            progressDialogLogout.show();
                            logoutWaitingTries = 0;
                            runnable = getRunnable();
                            handlerLogout.postDelayed(runnable, 0);
                            break;
                        }
                        default:
                            processLogout();
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            //Do Nothing.
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        try {
            // Only the menu toggle, check-engine and dash-cam items act; other ids fall through
            // and still return true.
            switch (item.getItemId()) {
                case R.id.ShowMenu: {
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                    } else {
                        drawer.closeDrawer(GravityCompat.START);
                    }
                    break;
                }
                case R.id.CheckEngine: {
                    intent = new Intent(this, DTCCodesActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.DashCam: {
                    // The dash cam is blocked while the vehicle is in motion, as co-driver login
                    // is.
                    if (utils.Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    } else {
                        intent = new Intent(this, DashCamActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // do nothing.
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both singleton values are set on pause as well as on resume, so the singleton still
        // points at this activity while it is in the background.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        if (task != null) {
            // The listener is cleared before cancelling so a task that finishes late cannot call
            // back into a paused activity.
            task.setListener(null);
            task.cancel(true);
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                // The reference is cleared only when the dialog was showing; a created but hidden
                // dialog keeps its reference.
                dialog = null;
            }
        }
        if (versionAlertDialog != null && versionAlertDialog.isShowing()) {
            versionAlertDialog.dismiss();
        }
        if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
            newDutyStatusAlert.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (alertDialogOdometer != null && alertDialogOdometer.isShowing()) {
            alertDialogOdometer.dismiss();
        }
        if (alertDialogDeferral != null && alertDialogDeferral.isShowing()) {
            alertDialogDeferral.dismiss();
        }
        if (remarkAlert != null && remarkAlert.isShowing()) {
            remarkAlert.dismiss();
        }
        if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
            alertDialogLogin.dismiss();
        }
        if (logoutTaskController != null) {
            logoutTaskController.cancel(true);
            // Nulling the controller means a later logout must build a new one, since a cancelled
            // task cannot be reused.
            logoutTaskController = null;
        }

        if (alertDialogChangeRuleSet != null && alertDialogChangeRuleSet.isShowing()) {
            alertDialogChangeRuleSet.dismiss();
            // The rule-set selection is reset only when the dialog was actually open, so a closed
            // dialog's last choice survives a pause.
            positionSelectedRuleSet = 0;
            positionBackSelectedRuleSet = 0;
            makeBack = false;
        }

        if (progressDialogLogout != null && progressDialogLogout.isShowing()) {
            progressDialogLogout.dismiss();
        }
        handlerLogout.removeCallbacks(runnable);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Visibility is computed once per call; every item outside the listed ids gets this same
        // value.
        boolean val = showMenu();
        if (menu != null) {
            int size = menu.size();
            for (int x = 0; x < size; x++) {
                MenuItem item = menu.getItem(x);
                switch (item.getItemId()) {
                    // These four action items keep whatever visibility they already have.
                    case R.id.BluetoothConnection:
                    case R.id.DashCam:
                    case R.id.ShowMenu:
                    case R.id.ECMConnection:
                        break;
                    case R.id.CheckEngine:
                        // The check-engine item is refreshed through checkCheckEngineIcon instead
                        // of following showMenu.
                        checkCheckEngineIcon();
                        break;
                    default:
                        item.setVisible(val);
                        break;
                }
            }
        }
        // Always returns true, so the menu is displayed even when every item was hidden.
        return true;
    }

    public boolean onPrepareOptionsNavigationDrawer() {
        boolean isBluetoothConnected = Utils.isBluetoothConfig();
        boolean val = showMenu();
        Menu menu = navigationView.getMenu();
        if (menu != null) {
            int sizeMainMenu = menu.size();
            for (int x = 0; x < sizeMainMenu; x++) {
                MenuItem item = menu.getItem(x);
                // Every item is unchecked first, so no stale selection stays highlighted when the
                // drawer is shown again.
                item.setChecked(false);
                switch (item.getItemId()) {
                    case R.id.Home:
                        break;
                    case R.id.AboutEld_SubMenu:
                        int sizeSubMenu = item.getSubMenu().size();
                        for (int y = 0; y < sizeSubMenu; y++) {
                            MenuItem itemSubMenu = item.getSubMenu().getItem(y);
                            itemSubMenu.setChecked(false);
                            // The co-driver login entry is skipped here, so it keeps its current
                            // visibility even while other About entries are hidden.
                            if (itemSubMenu.getItemId() != R.id.coDriverLoginMenu)
                                itemSubMenu.setVisible(val);
                        }
                        break;
                    case R.id.ViolationMenu:
                        item.setVisible(val);
                        initializeCountDrawer(tvViolationCount, violationCount);
                        break;
                    case R.id.CertifyLogMenu:
                        item.setVisible(val);
                        initializeCountDrawer(tvCertificationsCount, certificationsCount);
                        break;

                    case R.id.CarrierEditsMenu:
                        // The badge is filled only when there are carrier edits, and the entry is
                        // hidden when the count is zero. For example, count 0 hides it even when
                        // val is true.
                        if (carrierEditsCount > 0)
                            initializeCountDrawer(tvCarrierEditsCount, carrierEditsCount);
                        item.setVisible(val && carrierEditsCount > 0);
                        break;

                    case R.id.ShipmensMenu:
                        item.setVisible(val);
                        initializeCountDrawer(tvShipmentCount, shipmentCount);
                        break;

                    case R.id.InspectionDVIR:
                        // DVIR is hidden when the active driver's DVIR access is anything but 1.
                        // With no active driver it falls to the else branch and follows val.
                        if (activeDriver != null && activeDriver.getDvirAccess() != 1) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(val);
                            initializeCountDrawer(tvInspectionsCount, inspectionsCount);
                        }
                        break;

                    case R.id.AnnotationsMenu:
                        item.setVisible(val);
                        initializeCountDrawer(tvAnnotationsCount, annotationsCount);
                        break;

                    case R.id.NotificationsMenu:
                        item.setVisible(val);
                        initializeCountDrawer(tvNotificationCount, notificationCount);
                        break;

                    case R.id.Devices_SubMenu: {
                        HosClient hosAppClient;
                        int sizeDevicesSubMenu = item.getSubMenu().size();
                        for (int y = 0; y < sizeDevicesSubMenu; y++) {
                            MenuItem itemSubMenu = item.getSubMenu().getItem(y);
                            itemSubMenu.setChecked(false);
                            if (itemSubMenu.getItemId() == R.id.FirmwareUpgradeMenu) {
                                // Firmware upgrade is offered only when the connected device
                                // reports it can be upgraded and is connected.
                                boolean v = ConnectionManager.getInstance().isDeviceUpgradeable()
                                        && ConnectionManager.getInstance().isDeviceConnected();
                                itemSubMenu.setVisible(v && val);
                            } else if (itemSubMenu.getItemId() == R.id.DevicesMenu)
                                itemSubMenu.setVisible(isBluetoothConnected && val);
                            else if (itemSubMenu.getItemId() == R.id.DTCCodeMenu) {
                                hosAppClient = MySingleton.getInstance().getHosAppClient();
                                // DTC codes need an active driver, a client with dtcCodes equal to
                                // 1 and device support, all on top of val.
                                itemSubMenu.setVisible((activeDriver != null && hosAppClient != null &&
                                        hosAppClient.getDtcCodes() == 1 && ConnectionManager.getInstance().deviceSupportsDTC()) && val);
                            } else
                                itemSubMenu.setVisible(val);
                        }
                        break;
                    }

                    default:
                        item.setVisible(val);
                        break;
                }
            }
        }

        // The header shows the driver's full name and rule-set name, or blanks when nobody is
        // logged in or the rule set is not found.
        if (activeDriver != null) {
            String headerTitle1 = activeDriver.getFirstName() + " " + activeDriver.getLastName();
            tvUserNameHeader.setText(headerTitle1);
            RuleSet ruleSet = RuleSetBL.getRuleSetName(activeDriver.getRuleSet());
            tvRuleSetNameHeader.setText(ruleSet != null ? ruleSet.getRulesetName() : "");
        } else {
            tvUserNameHeader.setText("");
            tvRuleSetNameHeader.setText("");
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Any exception in this method is swallowed, so a failure part-way leaves the remaining
        // steps undone without notice.
        try {
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            activeDriver = MySingleton.getInstance().getActiveDriver();

            // With no active driver, login is started in a fresh task that clears this one.
            // Execution still continues to the permission checks below with a null driver.
            if (activeDriver == null) {
                Intent i = new Intent(this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                drivers = DriverBL.GetDrivers();
                coDriver = MySingleton.getInstance().getCoDriver();
                initUI();

                Intent intent = getIntent();
                if (intent != null && intent.getAction() != null) {
                    // The intent action must match an EventTypeWidget constant name. Any other
                    // action makes valueOf throw, and the catch then skips askPermissions and
                    // VerifyCanadaPermission.
                    Core.EventTypeWidget widget = Core.EventTypeWidget.valueOf(intent.getAction());
                    ChangeStatusByWidget(widget);
                }
            }
            // Permission prompts are shown only when the vehicle is not in motion, so they do not
            // interrupt driving.
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty))
                askPermissions();

            VerifyCanadaPermission();
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers registered here must be unregistered in onStop. Unregistering one that was
        // never registered throws, so the two methods must stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"));
            registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"));
        }
        ECMDataManager.getInstance().setOnECMChangeListener(this);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
        StartUIHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(refreshViewReceiver);
        unregisterReceiver(messageServerViewReceiver);
        ECMDataManager.getInstance().setOnECMChangeListener(null);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(false);
        StopUIHandler();
    }

    /**
     * Returns whether the restricted menu items may be shown. For Canada rule sets it depends only
     * on the vehicle not being in motion. Otherwise items are hidden while the last duty status is
     * "D", and also when there is no last duty event at all.
     */
    public boolean showMenu() {
        if (activeDriver != null) {
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                return !Utils.isVehicleInMotion(activeDriver, lastDuty);
            }
        }
        if (lastDuty != null)
            return !"D".equals(lastDuty.getNewDriverStatus());
        else
            return false;
    }

    /**
     * A null status leaves every counter unchanged. Drive, shift and cycle are always drawn, and
     * the current wheel mirrors either driving or shift depending on isD.
     */
    public void updateProgressBar(WidgetStatus widgetStatus) {

        if (widgetStatus != null) {

            try {
                TimeFormatter timeFormatter = new TimeFormatter();

                String drivingHM = timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                tvDriveCounter.setText(drivingHM);
                tvTotalDrive.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");
                // Besides amount and limit, InitGraph gets limit minus 2 and limit minus 1. For
                // example, an 11-hour driving limit passes 9 and 10.
                InitGraph(progressWheelDrive, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount()
                        , widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() - 1, false);

                String CurrentShiftHM = timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                tvShiftCounter.setText(CurrentShiftHM);
                tvTotalShift.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");
                InitGraph(progressWheelShift, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(),
                        widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);

                String CurrentCycleHM = timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountCycle());
                tvCycleCounter.setText(CurrentCycleHM);
                tvTotalCycle.setText(String.valueOf(widgetStatus.getCycleHoursAmount()) + "H");
                // Cycle uses wider offsets than drive and shift: a 70-hour cycle passes 58 and 64.
                InitGraph(progressWheelCycle, widgetStatus.getCurrentAmountCycle(), widgetStatus.getCycleHoursAmount(),
                        widgetStatus.getCycleHoursAmount() - 12, widgetStatus.getCycleHoursAmount() - 6, false);

                // When isD is true the current wheel shows driving against the driving limit;
                // otherwise it shows on-duty shift time against the shift limit.
                if (widgetStatus.isD()) {
                    String amountDrivingHM = timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                    tvCurrentCounter.setText(amountDrivingHM);
                    tvTotalCurrent.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");

                    tvCurrentStatus.setText(getString(R.string.text_driven_upper));

                    // Remaining time is limit minus used, formatted by TimeFormatter. For example,
                    // limit 11 and used 8.5 gives 2.5. At or past the limit the text_hours_empty
                    // string is shown instead.
                    if (widgetStatus.getCurrentAmountDriving() >= widgetStatus.getDrivingShiftHoursAmount()) {
                        tvDiffCurrentCounter.setText(getString(R.string.text_hours_empty));
                    } else {
                        double diff = widgetStatus.getDrivingShiftHoursAmount() - widgetStatus.getCurrentAmountDriving();
                        String CurrentHM = timeFormatter.getFormattedValue((float) diff);
                        tvDiffCurrentCounter.setText(String.valueOf(CurrentHM));
                    }

                    InitGraph(progressWheelCurrent, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount(),
                            widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() - 1, false);
                } else {
                    String amountShiftHM = timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                    tvCurrentCounter.setText(amountShiftHM);

                    tvCurrentStatus.setText(getString(R.string.text_shift_upper));
                    tvTotalCurrent.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");

                    // Same remaining-time rule as the driving branch, applied to the on-duty shift
                    // amount and limit.
                    if (widgetStatus.getCurrentAmountShift() >= widgetStatus.getOnDutyShiftHoursAmount())
                        tvDiffCurrentCounter.setText(getString(R.string.text_hours_empty));
                    else {
                        double diff = widgetStatus.getOnDutyShiftHoursAmount() - widgetStatus.getCurrentAmountShift();

                        String CurrentHM = timeFormatter.getFormattedValue((float) diff);
                        tvDiffCurrentCounter.setText(String.valueOf(CurrentHM));
                    }
                    InitGraph(progressWheelCurrent, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(),
                            widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);
                }
            } catch (Exception ex) {
                // Errors are logged to Crashlytics rather than thrown, so views updated before the
                // failure keep their new values and later ones stay as they were.
                FirebaseCrashlytics.getInstance().log(MessageFormat.format("FloatingSmallViewService: {0}{1}", "updateProgressBar", ex.getMessage()));
            }
        }
    }
}
