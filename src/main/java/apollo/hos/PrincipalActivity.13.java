/*
 * Main driver screen: it shows hours-of-service counters as progress wheels and hides most menu
 * and drawer items while the driver may not use them. onStart and onStop form a pair: they
 * register and unregister two broadcast receivers, attach and detach the ECM listener, set the
 * widget-visibility flag and start or stop the UI handler. onResume reloads the active driver from
 * the shared singleton, sends the user to login when there is none, rebuilds the UI and replays
 * any widget action carried as the intent's action. onPause cancels running tasks and dismisses
 * every open dialog. updateProgressBar turns a WidgetStatus into counter text and wheel settings.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.RuleSetBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.text.MessageFormat;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.WidgetStatus;

import tasks.AdjusterTaskController;
import tasks.LogoutTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Serves as its own chart-gesture, navigation-item, adjuster-task, logout-task, location-selection
 * and ECM-change callback, so those components call straight back into this activity.
 */
public class PrincipalActivity extends MyActivity implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener, IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {
    private NavigationView navigationView;

    private ProgressBar progressWheelDrive, progressWheelShift, progressWheelCycle, progressWheelCurrent;
    private TextView tvCurrentStatus, tvCurrentCounter, tvDiffCurrentCounter, tvDriveCounter, tvShiftCounter, tvCycleCounter, tvTotalDrive, tvTotalShift, tvTotalCycle, tvTotalCurrent;
    private TextView tvUserNameHeader, tvRuleSetNameHeader;

    /**
     * Driver data is refreshed from DriverBL, DriverAcumBL and the singleton on every onResume, so
     * these values may be stale between resumes.
     */
    private List<Driver> drivers = null;
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;

    /**
     * Logout runnable posted to handlerLogout; onPause removes it so it cannot fire while the
     * screen is paused.
     */
    private Runnable runnable;
    private final Handler handlerLogout = new Handler();
    private ProgressDialog dialog;

    /**
     * Every one of these dialogs that is showing is dismissed in onPause, so a new dialog field
     * must also be added there.
     */
    private AlertDialog versionAlertDialog, newDutyStatusAlert, alertDialog, remarkAlert, alertDialogOdometer, alertDialogDeferral, alertDialogLogin;
    /**
     * Running adjuster task; onPause detaches its listener and cancels it.
     */
    private AdjusterTaskController task = null;
    /**
     * Badge counts shown beside drawer entries by onPrepareOptionsNavigationDrawer.
     */
    private int notificationCount, violationCount, certificationsCount, carrierEditsCount, annotationsCount,
            inspectionsCount, shipmentCount;
    private TextView tvCarrierEditsCount, tvViolationCount, tvNotificationCount, tvCertificationsCount, tvAnnotationsCount, tvInspectionsCount, tvShipmentCount;
    /**
     * Most recent duty event; showMenu and the motion check read its status.
     */
    private Event lastDuty;
    private ProgressDialog progressDialogLogout;
    private LogoutTaskController logoutTaskController;
    private AlertDialog alertDialogChangeRuleSet;
    /**
     * Selection state of the rule-set change dialog, reset to 0/false when that dialog is
     * dismissed in onPause.
     */
    private int positionSelectedRuleSet = 0, positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;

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
        registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"));
        registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"));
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

    private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver only acts on "showMessageServer",
            // the action it was registered for.
            if (intent != null && "showMessageServer".equals(intent.getAction())) {
                ShowMessageFromServer();
            }
        }
    };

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
