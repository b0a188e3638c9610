/*
 * Sets up and drives the main hours-of-service screen. LoadingUI finds and wires the toolbar,
 * navigation drawer, duty-status buttons, pie charts, drawer badge counters and the deferral
 * panel. It also binds the header switches, which write night-mode and keep-screen-on choices into
 * the MySingleton settings. Drawer slides and both switches end in
 * onPrepareOptionsNavigationDrawer, so the drawer is refreshed after each change. The OFF, ON and
 * PS handlers follow one pattern: compare the status EventBL derives from lastDuty with the
 * target, confirm through the shared newDutyStatusAlert dialog, then build newDuty and open the
 * annotations dialog.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import bussinessLogic.EventBL;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Event;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The activity is its own drawer item listener and the gesture listener of the weekly chart, and
 * it receives the delegate callbacks of the interfaces it implements.
 */
public class PrincipalActivity extends MyActivity
    implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener,
        IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected,
        OnECMChangeListener {

  /**
   * Starts null, and LoadingUI reads it to choose the inspections button's visibility; while it is
   * still null the button is shown.
   */
  private Driver activeDriver = null;
  /**
   * Every status handler passes this to EventBL.GetNewDutyStatus to get the current status string,
   * both before showing its dialog and again when OK is pressed.
   */
  private Event lastDuty;
  /**
   * Holds whatever buildNewEvent returned for a confirmed change; the annotations dialog opens
   * only when this is non-null.
   */
  private Event newDuty;
  private Toolbar toolbar;
  private DrawerLayout drawer;
  private PieChart chartDriving;
  private PieChart chartOnDuty;
  private PieChart chartWeekOnDuty;
  private FloatingActionButton ibInspection;
  /**
   * Only one confirmation dialog is kept; each handler dismisses a showing one before replacing
   * it, so two prompts never stack.
   */
  private AlertDialog newDutyStatusAlert;
  private TextView tvDiagnostic;
  private TextView tvMalFunction;
  private CheckBox cbDeferral;
  private TextView tvStatusCounter;
  private TextView tvViolationCount;
  private TextView tvShipmentCount;
  private TextView tvInspectionsCount;
  private TextView tvNotificationCount;
  private TextView tvCertificationsCount;
  private TextView tvAnnotationsCount;
  private TextView tvCarrierEditsCount;
  private NavigationView navigationView;
  /**
   * Bluetooth and ECM state icons, loaded once in LoadingUI.
   */
  private Drawable bluetooth_connected_green;
  private Drawable bluetooth_disabled_red;
  private Drawable ecm_enabled_green;
  private Drawable ecm_disabled_red;
  private TextView tvTotalCycle;
  private TextView tvRuleSetNameHeader;
  private TextView tvUserNameHeader;
  /**
   * Chart labels, filled from string resources in LoadingUI and empty until it runs.
   */
  private String drivingLabel = "";
  private String onDutyLabel = "";
  private String onCycleLabel = "";
  private ImageView ivInbox;

  private ToggleButton adverseConditionsButton;
  private ToggleButton automaticLocationButton;
  private ToggleButton inspectionsButton;
  private Switch switchMode;
  private Switch switchScreenMode;
  private TextView tvUntilHOSViolation;

  //DeferralView
  private int annotationCheck = 0;

  /**
   * Expanded deferral panel and its value fields; it starts hidden and trades places with the
   * collapsed bar through the two click listeners set in LoadingUI.
   */
  View viewDeferralInfo;
  TextView tvDeferralDay;
  TextView tvOffDutyTimeValue;
  TextView tvDeferralTimeValue;
  TextView tvDiffTimeValue;

  //Collapse
  View viewTimeDeferredCollapse;
  TextView tvDiffTimeValueCollapse;

  /**
   * Taken from the system in LoadingUI and used both to read the starting night mode and to set it
   * when the switch changes.
   */
  private UiModeManager uiModeManager;

  /**
   * Close icon of the expanded panel and the two arrows of the collapsed bar; which arrow is
   * visible depends on orientation.
   */
  ImageView closeViewDeferral;
  ImageView ivLeft;
  ImageView ivRight;

  //Blue START CONFIG
  private TextView tvDriveCounter;
  /**
   * These counters, wheels and button containers are assigned only when Utils.isBlueStartConfig()
   * is true and stay null otherwise.
   */
  private TextView tvShiftCounter;
  private TextView tvCycleCounter;
  private TextView tvCurrentCounter;

  private TextView tvTotalDrive;
  private TextView tvTotalShift;
  private TextView tvTotalCurrent;

  private TextView tvDiffCurrentCounter;

  /**
   * The cycle and current wheels open recap information when tapped; drive and shift get no
   * listener.
   */
  private ProgressBar progressWheelDrive;
  private ProgressBar progressWheelShift;
  private ProgressBar progressWheelCycle;
  private ProgressBar progressWheelCurrent;

  private LinearLayout llBtnD;
  private LinearLayout llBtnOn;
  private LinearLayout llBtnOff;
  private LinearLayout llBtnPS;
  private LinearLayout llBtnSB;
  private LinearLayout llBtnYM;
  private LinearLayout llBtnPU;

  private LinearLayout llButtonBar;

  private TextView tvCurrentStatus;

  //BTNS
  private Button btnD;
  private Button btnOn;
  private Button btnOff;
  private Button btnPS;
  private Button btnSB;
  private Button btnYM;
  private Button btnPU;
  private Button btnDriver;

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

}
