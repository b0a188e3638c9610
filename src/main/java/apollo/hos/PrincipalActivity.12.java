/*
 * Main screen activity for the active driver. It drives the duty-status buttons and mirrors them
 * to the home-screen widget, fills the deferral panel from the driver's accumulated off-duty time,
 * and handles the navigation drawer and the action-bar menu. It also runs the logout flow and
 * reacts to ECM odometer updates. onCreate sets up the singleton flags and the layout, reads the
 * active driver and then loads the UI and events. The shared fields activeDriver,
 * activeDriverAcum, lastDuty and dialog are read by many handlers: motion checks, deferral math
 * and the delegate callbacks that dismiss the progress dialog.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import apollo.hos.widget.AppWidget;
import bussinessLogic.DriverBL;
import bussinessLogic.DriverCMVBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import ecm.data.ECMDoubleValue;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.WidgetStatus;
import modelClasses.geolocation.GeoLocation;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class PrincipalActivity extends MyActivity implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener, IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {

    private DrawerLayout drawer;
    private AlertDialog alertDialogLogin;
    private AlertDialog alertDialogOdometer;
    private Button btnD;
    private Button btnOff;
    private Button btnOn;
    private Button btnPS;
    private Button btnPU;
    private Button btnSB;
    private Button btnYM;
    private PieChart chartWeekOnDuty;
    private EditText etLocation;
    ImageView ivLeft;
    ImageView ivRight;
    /**
     * Latest duty event; motion checks use it, and updateTimesOfDeferral uses it to decide whether
     * off-duty time is still running.
     */
    private Event lastDuty;
    private MenuItem menuBluetoothItem;
    private MenuItem menuCheckEngine;
    private MenuItem menuECMItem;
    /**
     * Logged-in drivers; the co-driver login entry only acts when this holds exactly one driver.
     */
    private List<Driver> drivers = null;
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    private ProgressDialog progressDialogLogout;
    /**
     * Counter for the logout polling runnable; it is reset to 0 each time a pending-transfer
     * logout starts.
     */
    private int logoutWaitingTries = 0;
    private Runnable runnable;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, the main thread here.
     */
    private final Handler handlerLogout = new Handler();
    /**
     * Progress dialog that the adjuster and logout delegate callbacks dismiss before they act.
     */
    private ProgressDialog dialog;
    /**
     * These four rule-set and annotation values are put back to their defaults in onAdjustedTask.
     */
    private int annotationCheck = 0;
    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;
    //  View DEFERRAL //
    private String showDay2DeferralConfirmation;
    TextView tvDeferralDay;
    TextView tvDeferralTimeValue;
    TextView tvDiffTimeValue;
    TextView tvDiffTimeValueCollapse;
    TextView tvOffDutyTimeValue;
    View viewDeferralInfo;
    View viewTimeDeferredCollapse;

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
                        drawer.closeDrawer(GravityCompat.END);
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
}
