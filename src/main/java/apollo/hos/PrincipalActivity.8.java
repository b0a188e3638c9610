/*
 * Drives the main hours-of-service screen: it refreshes the charts and countdown texts from the
 * active driver's accumulated hours, confirms a switch to YM status, shows the background-location
 * permission notice, and logs out Canada-ruleset drivers when the app flavor forbids them.
 * UpdateRemainingTimes is the core. It reads the cached last duty event and the driver's
 * DriverAcum, derives shift, daily and cycle limits from EventManagerUtil, and asks the ruleset's
 * ViolationManager for the next violation. It then draws the charts for the ruleset and copies the
 * same numbers into the widget status kept in MySingleton. StartUIHandler and StopUIHandler
 * control the periodic refresh, while activeDriver, lastDuty, newDuty and cbDeferral are fields
 * shared across these steps.
 */
package apollo.hos;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;
import services.TransferService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class PrincipalActivity extends MyActivity implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener, IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {

    /**
     * Null until a driver is loaded. UpdateRemainingTimes skips all hour calculations while it is
     * null but still refreshes the buttons and inbox.
     */
    private Driver activeDriver = null;
    private Driver coDriver = null;

    /**
     * Delay in milliseconds before the posted UpdateUI runnable runs, so 60000 means one refresh
     * per minute.
     */
    private int refreshTime = 60000;

    private Handler handler;

    /**
     * Captions for the driving, shift and weekly charts. The Mexico branch uses its own string
     * resources instead of drivingLabel.
     */
    private String drivingLabel = "", onDutyLabel = "", onCycleLabel = "";

    private Button btnOff, btnPS, btnSB, btnD, btnOn, btnPU, btnYM;

    /**
     * Wrappers around the status buttons. UnSelectAllButton null-checks each one, unlike the
     * buttons themselves.
     */
    private LinearLayout llBtnOff, llBtnSB, llBtnD, llBtnOn, llBtnYM, llBtnPU, llBtnPS;

    private PieChart chartDriving, chartOnDuty, chartWeekOnDuty;

    private TextView tvUntilHOSViolation, tvStatusCounter;

    /**
     * Reset to false on every refresh that has both an accumulator and a last duty event.
     */
    private boolean resetShift;

    /**
     * Loaded lazily from EventBL the first time a refresh finds it null, then reused by later
     * refreshes and by the YM dialog.
     */
    private Event lastDuty;

    /**
     * Holds the event built in the YM confirmation until the annotations dialog that follows it
     * runs.
     */
    private Event newDuty;

    private CheckBox cbDeferral;

    /**
     * Set to 1 just before showAnnotationsDialog is called for a YM change.
     */
    private int annotationCheck = 0;

    private AlertDialog alertDialog;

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

    /**
     * Kept so a second tap can dismiss the previous confirmation instead of stacking another.
     */
    private AlertDialog newDutyStatusAlert;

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

}
