/*
 * Drives the duty-status controls of the main hours-of-service screen. It works out which status
 * buttons are enabled and which one shows as selected, using the active driver, the co-driver, the
 * last duty event and the accumulated totals. It also builds new duty events from the last one,
 * keeps the adverse-conditions toggle in step with the rule set's manager, and checks deferral
 * rules before a status change. When the driver goes OFF or SB it can offer an ECM firmware
 * upgrade, and it refreshes the Bluetooth, ECM, check-engine, diagnostic and malfunction
 * indicators. State moves through the fields lastDuty, activeDriver, coDriver, activeDriverAcum
 * and drivers, which must be set before these methods run, and through MySingleton, which also
 * holds the home-screen widget status.
 */
package apollo.hos;
import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.dtc.DTCReport;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The screen answers chart gestures, navigation-drawer selections, adjuster and logout task
 * callbacks, location selection and ECM change notifications.
 */
public class PrincipalActivity extends MyActivity implements  OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener, IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {


	/**
	 * Only checkAdverseConditionStatus changes its enabled and checked state, and it always does
	 * so in relation to the status the driver is about to take.
	 */
	private ToggleButton adverseConditionsButton;

    /**
     * Every status Button has an optional LinearLayout twin (llBtn...), and both are always
     * updated together.
     */
    private Button btnOn;
    private Button btnPU;
    private Button btnD;
    private Button btnSB;
    private Button btnOff;
    private Button btnYM;
    private Button btnPS;

    /**
     * Any of these layouts may be null, so every access is guarded, while the Buttons themselves
     * are used without null checks.
     */
    private LinearLayout llBtnOn;
    private LinearLayout llBtnPU;
    private LinearLayout llBtnD;
    private LinearLayout llBtnSB;
    private LinearLayout llBtnOff;
    private LinearLayout llBtnYM;
    private LinearLayout llBtnPS;

    /**
     * These stay null until the options menu exists, and the icon and visibility methods skip them
     * while they are null.
     */
    private MenuItem menuBluetoothItem;
    private MenuItem menuECMItem;
    private MenuItem menuCheckEngine;
    /**
     * These icons are swapped onto the menu items by checkBluetoothAndECMConnectionIcons to show
     * connection state.
     */
    private Drawable bluetooth_disabled_red;
    private Drawable bluetooth_connected_green;
    private Drawable ecm_enabled_green;
    private Drawable ecm_disabled_red;

    private TextView tvDiagnostic;
    private TextView tvMalFunction;

    /**
     * The most recent duty event for the active driver. It decides which button is selected, gives
     * a new event its old status, and carries the adverse-condition flag that
     * checkAdverseConditionStatus may update in place.
     */
    private Event lastDuty;
    /**
     * If this list holds exactly two drivers, passenger seat is offered. If it is null,
     * activeButton throws and the exception is logged.
     */
    private List<Driver> drivers = null;
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    /**
     * Stays null when there is no co-driver, and activeButton then always enables driving.
     */
    private Driver coDriver = null;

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
			boolean isDayAdvanced = (currentTime - activeDriverAcum.getDeferralTimestamp()) >= 86400;

			// Deferral handling runs on deferral day 2, or on day 1 when a Canadian driver changes
			// to a status other than D after a full day has passed. In every other case only isOn
			// decides whether CallByNewStatus runs.
			if ((!"D".equals(newStatus) && Utils.isCanada(activeDriver.getRuleSet())
					&& activeDriverAcum.getDeferralDay() == 1 && isDayAdvanced) || activeDriverAcum.getDeferralDay() == 2) {
			
			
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

}
