/*
 * Runs the app's login screen, from the first permission prompts to the screen that comes after a
 * successful login. Startup code asks for permissions, and only when askPermissions reports
 * nothing pending does LoadAfterAllPermissions pick a destination, from the intent's extras, the
 * stored drivers and the vehicle profile. A login, or a device configuration, runs on
 * LoginTaskController and returns through onLogin, which can show a rule-set and jurisdiction
 * confirmation before runDynamicAlgorithm starts AdjusterTaskController; onAdjustedTask then moves
 * on to vehicle profile selection. An intent with action ACTION_LOGIN_DRIVER sets
 * isLoginAutomatic, and that flag makes several steps press the login button themselves.
 */
package apollo.hos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import dataAccess.WebServiceControl;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;

import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.LoginTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Acts as the listener for three callbacks: onLogin receives the login or configuration result,
 * onAdjustedTask receives the end of the log adjustment, and OnLocationSelected receives the place
 * picked in the location search.
 */
public class LoginActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IDelegateLoginTaskControl, IUpdateLocationSelected {

    /**
     * Request codes placed in each LoginRequest. onLogin compares getAction() with these same two
     * values to tell a driver login from a device configuration.
     */
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    /**
     * Action code handed to ShowPermissionView for the background-location notice. The other
     * action codes used with that view (101, 103, 104) appear as literals in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int ACCESS_BACKGROUND_LOCATION_PATH = 1;
    private static final int ALLOW_FILE_ACCESS_PATH = 2;

    /**
     * alertDialog is shared by the configure prompt, the "configured" message and the permission
     * view. Each new dialog replaces and dismisses the previous one, and onPause and onDestroy
     * close whichever one is current. versionAlertDialog holds only the update-required dialog, so
     * that dialog can't replace the others.
     */
    private AlertDialog alertDialog = null, versionAlertDialog;
    private EditText etLocation;
    private Button btnLogin;
    private TextView btnSupport, tvLoginError;
    private EditText etUserName, etPassword;
    /**
     * At most one login task is kept. launchLoginTask cancels the previous task before starting a
     * new one, onLogin clears the field, and onPause detaches and cancels the task.
     */
    private LoginTaskController loginTaskController;
    /**
     * dialog is the spinner shown during runDynamicAlgorithm and closed in onAdjustedTask.
     * loginDialog is the spinner shown during a LoginTaskController run.
     */
    private ProgressDialog dialog, loginDialog;
    private Spinner lenguages_spinner;
    /**
     * Index into LocaleManager.getLenOption() of the language in use. The spinner listener
     * compares new positions with it, so the first programmatic selection doesn't restart the
     * activity.
     */
    private int selectedLenguage = 0;
    /**
     * Set to true only by processLoginByReceiver. While true, a finished permission round or a
     * successful configuration presses the login button automatically, and showConfigureELDDialog
     * skips its prompt and configures at once.
     */
    private boolean isLoginAutomatic = false;

    /**
     * Builds a dialog that can't be cancelled. It shows the driving, on-duty and cycle hour limits
     * of the pending rule set and asks the driver to accept or reject the pending rule-set and
     * jurisdiction changes in config. Reject, accept and any exception all end in
     * runDynamicAlgorithm, except an accept that fails validation: then the dialog stays open with
     * only reject usable. onLogin calls this only when config.changeRuleSet() is true.
     */
    private void ConfirmChangeCycle(DriverConfig config, final Driver activeDriver) {

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent because the AlertDialog takes ownership of
            // it through setView.
            View layout = inflater.inflate(R.layout.custom_cycle_change, null, false);

            final LinearLayout llCycleChange = layout.findViewById(R.id.llCycleChange);
            final TextView tvCycleChange = layout.findViewById(R.id.tvCycleChange);
            final LinearLayout llJurisdictionChange = layout.findViewById(R.id.llJurisdictionChange);
            final LinearLayout llLocationTitle = layout.findViewById(R.id.llLocationTitle);
            final LinearLayout llLocation = layout.findViewById(R.id.llLocation);

            final LinearLayout llCycleDonat = layout.findViewById(R.id.llCycleDonat);
            // Stored in the field, not a local, so that OnLocationSelected can write the place
            // chosen in the search dialog into it.
            etLocation = layout.findViewById(R.id.etLocation);

            final ImageView ivSearchLocation = layout.findViewById(R.id.ivSearchLocation);

            final Button btnCancel = layout.findViewById(R.id.btnBack);
            // The layout's back and save buttons are reused here as reject and accept.
            btnCancel.setText(getString(R.string.reject));

            final Button btnDone = layout.findViewById(R.id.btnSave);
            btnDone.setText(getString(R.string.accept));

            TextView tvJurisdictionChange = layout.findViewById(R.id.tvJurisdictionChange);
            final TextView tvDriving = layout.findViewById(R.id.tvDriving);
            final TextView tvOn = layout.findViewById(R.id.tvOn);
            TextView tvCycle = layout.findViewById(R.id.tvCycle);

            final TextView tvError = layout.findViewById(R.id.tvError);
            // Stays empty unless EventBL.ValidateChangeCycle rejects the change on accept.
            tvError.setText("");

            // All three limits are computed for the new rule set and the new jurisdiction, not the
            // driver's current ones. A driving amount of 11, for example, is shown as "11H".
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction(), false);
            int on = EventManagerUtil.getOnDutyShiftHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction(), false);
            int cycle = EventManagerUtil.getOnDutyCycleHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction());

            tvDriving.setText(String.format("%sH", String.valueOf(driving)));
            tvOn.setText(String.format("%sH", String.valueOf(on)));
            tvCycle.setText(String.format("%sH", String.valueOf(cycle)));

            if (config.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, RuleSetBL.getRuleSetName(config.getNewRuleSet()).getRulesetName()));
                // For rule sets where Utils.isOilfieldCanada is true, the llCycleDonat row is
                // hidden even though the cycle-change section is shown.
                if (Utils.isOilfieldCanada(config.getNewRuleSet())) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }
            if (config.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, Core.JurisdictionCoordinates.getJurisdictionByCode(config.getNewJurisdiction()).getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // The location section appears only when Utils.getGeoLocation() returns an empty
            // string, meaning no place is known and the driver must give one.
            final boolean showLocation = Utils.getGeoLocation().length() == 0 ? true : false;

            if (showLocation) {
                etLocation.setVisibility(View.VISIBLE);

                llLocationTitle.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);

                llLocationTitle.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
            }
            // The field can be typed in unless a location is required and the new rule set is
            // Canadian. In that case it is read-only and can only be filled through the search
            // icon and OnLocationSelected.
            if (!showLocation || !Utils.isCanada(config.getNewRuleSet())) {
                etLocation.setEnabled(true);
            } else {
                etLocation.setEnabled(false);
            }

            // The location search is only offered when the location has to be picked (Canada)
            ivSearchLocation.setVisibility(showLocation && Utils.isCanada(config.getNewRuleSet()) ? View.VISIBLE : View.GONE);

            etLocation.clearFocus();
            // Clears any old validation error and opens the location search with this activity
            // passed twice. Its OnLocationSelected writes the chosen place into etLocation.
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etLocation.setError(null);
                    etLocation.clearFocus();
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, LoginActivity.this, LoginActivity.this);
                }
            });

            // Not cancelable, so back presses and outside taps do nothing and the driver must use
            // reject or accept to go on.
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(this).setView(layout)
                            .setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set))
                            .setCancelable(false);
            // This local dialog shadows the alertDialog field. The listeners below close it
            // themselves, and onPause and onDestroy don't see it through the field.
            final AlertDialog alertDialog = alertDialogBuilder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reject records the refusal of the cycle change. A pending jurisdiction
                    // change is still created, using the current geolocation, so a jurisdiction
                    // change is applied whichever button is pressed.
                    EventBL.RejectChangeCycle(activeDriver, config, true);

                    if (config.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                    // Continues into the log adjustment and navigation, the same step that ends
                    // accept.
                    runDynamicAlgorithm(activeDriver);
                }
            });

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean error = false;

                    // The location must be 5 to 60 characters long. The lower bound is checked on
                    // the trimmed text and the upper bound on the raw text, so "Ab12" fails for
                    // being too short and a 61-character entry fails for being too long.
                    if (showLocation && (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60)) {
                        etLocation.setError(LoginActivity.this.getString(R.string.field_between, 5, 60));
                        error = true;
                    }

                    if (!error) {

                        // Stays empty when the location field is hidden, and the empty value is
                        // what reaches ValidateChangeCycle and CreateChangeJurisdiction.
                        String location = "";

                        if (showLocation) {
                            location = etLocation.getText().toString().trim();
                        }

                        boolean showChanges = true;

                        // The check uses changeCycle(), not the changeRuleSet() that opened this
                        // dialog. It validates the change against the driver's last active
                        // duty-status event and the given location.
                        if (config.changeCycle()) {
                            Event lastBasicDS = EventBL.GetLastActiveDutyStatusWithDriver(activeDriver.getHosDriverId());

                            if (!EventBL.ValidateChangeCycle(activeDriver, config, true, lastBasicDS, location)) {
                                tvError.setText(getString(R.string.text_change_cycle_error));
                                // After a failed validation accept is disabled for the rest of
                                // this dialog, so the only way out is reject.
                                btnDone.setEnabled(false);
                                showChanges = false;
                            }
                        }

                        // The jurisdiction event is created only after validation passes, then the
                        // dialog closes and processing goes on as it does after reject.
                        if (showChanges) {
                            if (config.changeJurisdiction()) {
                                EventBL.CreateChangeJurisdiction(config, location);
                            }

                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }

                            runDynamicAlgorithm(activeDriver);
                        }
                    }
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
            runDynamicAlgorithm(activeDriver);
        }
    }

    /**
     * Runs once askPermissions reports nothing pending. It starts the background service that fits
     * the configuration, then routes by the intent's "origin": boot start, transfer lock, or
     * server message. Next it checks the HOSDriverId extra, then the number of stored drivers.
     * Each path ends in one of three ways: another activity starts and this one finishes, the
     * login form stays for input, or goToNextActivity runs.
     */
    private void LoadAfterAllPermissions() {
        try {
            // Outside DVIR configuration the alarm service starts only once the ELD is configured.
            // The DVIR configuration starts the report service instead.
            if (!Utils.isDVIRConfig()) {
                if (EldBL.isELDConfigured()) {
                    Utils.StartAlarmService();
                }
            } else {
                Utils.StartReportService();
            }

            // A boot start with an active driver skips the login. With a vehicle profile it opens
            // that configuration's dashboard or device list; without one it goes to vehicle
            // profile selection.
            if ("bootReceiver".equals(getIntent().getStringExtra("origin")) && MySingleton.getInstance().getActiveDriver() != null) {
                if (MySingleton.getInstance().getVehicleProfile() != null) {
                    Intent intent;
                    if (Utils.isDVIRConfig()){
                        intent = new Intent(LoginActivity.this, DashboardDVIRActivity.class);
                    } else if (Utils.isBluetoothConfig()) {
                        intent = new Intent(LoginActivity.this, DeviceListActivity.class);
                        intent.putExtra("origin", "principal");
                    } else {
                        intent = new Intent(LoginActivity.this, DiagnosticDashboardActivity.class);
                        intent.putExtra("origin", "principal");
                    }
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so back from the
                    // dashboard doesn't return to this login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    DriverBL.VerifyDriverStatus();
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    goToNextActivity();
                    return;
                }
            } else if ("transfer".equals(getIntent().getStringExtra("origin"))) {
                // The origin is blanked in the intent first because this same intent is reused: a
                // language change restarts the activity with getIntent(), and every permission
                // round calls this method again. Without the reset the lock alert would appear
                // each time.
                getIntent().putExtra("origin", "");
                Utils.ShowSystemAlert(getString(R.string.account_locked),
                getString(R.string.driver_logged_different_device),
                        60,
                        Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(),
                        null,
                        null);
                return;
            } else if("principal".equals(getIntent().getStringExtra("origin")) &&  getIntent().getStringExtra("MessageFromServer") != null){
                String primaryMessage = getIntent().getStringExtra("MessageFromServer");
                getIntent().putExtra("origin", "");
                getIntent().putExtra("MessageFromServer", "");

                Utils.ShowSystemAlert(getString(R.string.account_locked),
                        primaryMessage,
                        60,
                        Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(),
                        null,
                        null);
                return;
            }

            // The number of locally stored drivers decides the branches below. Zero, one, and two
            // or more each lead somewhere different.
            int amount = DriverBL.GetDrivers().size();
            Intent intent = getIntent();

            // The default of 0 stands for "no driver requested"; only a positive id selects the
            // driver-specific path.
            int id = intent.getIntExtra("HOSDriverId", 0);

            if (id > 0) {
                // navigate to main menu
                Driver driver = DriverBL.GetDriver(id);

                // The requested driver isn't stored on this device. With no drivers, the form is
                // prefilled with the user name. With more than one, the two_drivers alert is
                // shown. With exactly one, CoDriverActivity opens with the user name.
                if (driver == null) {

                    String username = intent.getStringExtra("HOSUserName");

                    if (amount == 0) {
                        etUserName.setText(username);
                        return;
                    } else if (amount > 1) {
                        Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.two_drivers));
                        return;
                    } else {
                        Intent intent3 = new Intent(LoginActivity.this, CoDriverActivity.class);
                        intent3.putExtra("HOSUserName", username);
                        startActivity(intent3);
                        finish();
                        return;
                    }
                } else {
                    Driver active = MySingleton.getInstance().getActiveDriver();

                    // The requested driver is stored but isn't the active one, so
                    // DriverBL.ToggleDriver() runs before navigating.
                    if (active != null && active.getHosDriverId() != driver.getHosDriverId()) {
                        DriverBL.ToggleDriver();
                    }

                    // With a vehicle profile the main screen opens directly and gets every extra
                    // of the original intent. Without one, execution falls through to
                    // goToNextActivity at the end.
                    if (MySingleton.getInstance().getVehicleProfile() != null) {
                        Intent intent2;
                        if (!Utils.isDVIRConfig()) {
                            intent2 = new Intent(LoginActivity.this, PrincipalActivity.class);
                        } else {
                            intent2 = new Intent(LoginActivity.this, DashboardDVIRActivity.class);
                        }
                        Bundle extras = intent.getExtras();
                        if (extras != null)
                            intent2.putExtras(extras);
                        startActivity(intent2);
                        finish();
                        return;
                    }
                }
            } else {
                // With no stored driver and no HOSDriverId the form stays on screen. An
                // unconfigured ELD also gets the configure prompt.
                if (amount == 0) {
                    if (!EldBL.isELDConfigured()) {
                        showConfigureELDDialog();
                    }

                    return;
                } else {
                    if (amount <= 0) {
                        return;
                    }
                    // At least one driver is stored and a vehicle profile exists, so the main
                    // screen for the configuration opens with the original extras.
                    if (MySingleton.getInstance().getVehicleProfile() != null) {
                        Intent intent1;
                        if (!Utils.isDVIRConfig()) {
                            intent1 = new Intent(LoginActivity.this, PrincipalActivity.class);
                        } else {
                            intent1 = new Intent(LoginActivity.this, DashboardDVIRActivity.class);
                        }
                        Bundle extras = intent.getExtras();
                        if (extras != null)
                            intent1.putExtras(extras);
                        startActivity(intent1);
                        finish();
                        return;
                    }
                }
            }

            // Reached when a driver exists but no vehicle profile is set, so the vehicle profile
            // screen is next.
            goToNextActivity();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    private void LoadingEvent() {

        // LocaleManager.setNewLocale runs on every selection, including the posted setSelection
        // from LoadingUI. The activity restarts only when the position differs from
        // selectedLenguage.
        lenguages_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String locale = LocaleManager.getLenOption().get(position);
                LocaleManager.setNewLocale(LoginActivity.this, locale);
                if (position != selectedLenguage) {
                    // The home-screen widget's texts are refreshed in the new language only when a
                    // valid widget id is stored.
                    int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                    if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                        AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                    }
                    // Restarting with the same intent makes attachBaseContext apply the new
                    // locale, and keeps extras such as the ACTION_LOGIN_DRIVER credentials.
                    finish();
                    startActivity(getIntent());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Support opens only after every permission step is done and the ELD is configured;
        // otherwise the configure prompt appears. The options-menu Support entry behaves the same
        // way.
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!askPermissions(false)) {
                    if (EldBL.isELDConfigured()) {
                        startActivity(new Intent(LoginActivity.this, LoginSupportActivity.class));
                        finish();
                    } else {
                        showConfigureELDDialog();
                    }
                }
            }
        });


        // The checks run in this order: speed, pending permissions, ELD configuration, empty
        // fields, connectivity, driver count, mobile id. Only the last one launches the login
        // task. Every refusal that sets an error message also reports it with code 0 through
        // HosLinkReceiver; success is reported later, from onLogin.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tvLoginError.setText("");
                // intValue() cuts off the fraction, so a speed of 10.9 still allows login and 11
                // blocks it.
                if (Utils.GetLastSpeed().intValue() > 10) {
                    Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else if (!askPermissions(true)) {
                    if (!EldBL.isELDConfigured()) {
                        showConfigureELDDialog();
                    } else {
                        int textId;
                        String textString;
                        // Only raw length is checked, so a field holding just spaces counts as
                        // filled.
                        if (etUserName.getText().toString().length() == 0 || etPassword.getText().toString().length() == 0) {
                            textId = R.string.fill_all_fields;
                            tvLoginError.setText(textId);
                            tvLoginError.setTextColor(Color.RED);
                            textString = getString(textId);
                        } else if (!Utils.IsOnline()) {
                            textId = R.string.no_internet;
                            tvLoginError.setText(textId);
                            tvLoginError.setTextColor(Color.RED);
                            textString = getString(textId);
                        } else {
                            List<Driver> listDriver = DriverBL.GetDrivers();
                            // Zero or one stored driver allows this login; two or more are refused
                            // with two_drivers.
                            if (listDriver.size() <= 1) {
                                String idDeviceMobile = MySingleton.getInstance().getMobileId();
                                // The mobile id must be non-null, non-empty and neither "not
                                // available" nor "unknown". showConfigureELDDialog applies the
                                // same test before configuring.
                                if (idDeviceMobile == null || idDeviceMobile.length() == 0 ||
                                        idDeviceMobile.equals("not available") ||
                                        idDeviceMobile.equals("unknown")) {
                                    tvLoginError.setText(getString(R.string.invalid_eld));
                                    tvLoginError.setTextColor(Color.RED);
                                    textString = getString(R.string.invalid_eld);
                                } else {
                                    launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                                    return;
                                }
                            } else {
                                textId = R.string.two_drivers;
                                tvLoginError.setText(textId);
                                tvLoginError.setTextColor(Color.RED);
                                textString = getString(textId);
                            }
                        }
                        // Each branch that reaches this line has set textString, so the failure
                        // reason is sent along with status 0.
                        HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, textString);
                    }
                }
            }
        });
    }

    private void LoadingUI() {
        // Reset to 0 so that a language missing from the list falls back to the first option.
        selectedLenguage = 0;
        String defaultLenguage = LocaleManager.getLanguage();
        ArrayList<String> lenOption = LocaleManager.getLenOption();

        // Finds the position of the current language code. With options ["en","es"] and language
        // "es", selectedLenguage becomes 1.
        for (int i = 0; i < lenOption.size(); i++) {
            if (lenOption.get(i).equals(defaultLenguage)) {
                selectedLenguage = i;
                break;
            }
        }

        lenguages_spinner = findViewById(R.id.lenguages_spinner);
        // The spinner shows the labels from getLenguageOption(), but positions are mapped through
        // getLenOption(), so both lists must have the same order and length.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lenguages_spinner.setAdapter(dataAdapter);

        // Selection is posted to run after the spinner's layout pass. It triggers onItemSelected,
        // which is already registered by then because LoadingEvent runs right after this method in
        // onCreate.
        lenguages_spinner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    lenguages_spinner.setSelection(selectedLenguage);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log(ex.getMessage());
                }
            }
        });

        btnLogin = findViewById(R.id.btnLogin);
        btnSupport = findViewById(R.id.btnSupport);

        tvLoginError = findViewById(R.id.tvLoginError);

        etUserName = findViewById(R.id.etUser);
        etPassword = findViewById(R.id.etPass);

        TextView tvVersion = findViewById(R.id.tv_app_version);
        String version = Utils.GetVersionCode() + Utils.GetSubVersionCode();
        tvVersion.setText("Version " +version);

        // If the current language wasn't in the list, index 0 is used, and its code differs from
        // the current one. In that case the first option's locale is saved and the activity
        // restarts with the same intent.
        String newLocale = lenOption.get(selectedLenguage);
        if (!defaultLenguage.equals(newLocale)) {
            LocaleManager.setNewLocale(LoginActivity.this, newLocale);
            finish();
            startActivity(getIntent());
        }
    }

    private void SetMode() {
        try {
            // Only runs on Android 10 and later. There the app follows the system day/night
            // setting and stores a night-mode flag in MySingleton.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    MySingleton.getInstance().setNightModeEnabled(true);
                } else {
                    MySingleton.getInstance().setNightModeEnabled(false);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Returns true while a permission prompt or explanation is outstanding and false when nothing
     * is pending. Callers go on only on false. On Android 10 and later the background-location
     * explanation comes first, unless the driver already acknowledged it or no listed permission
     * is needed. isBtnLoginClicked is true only from the login button, so an automatic login
     * presses the button at most once per call and never recursively.
     */
    private boolean askPermissions(boolean isBtnLoginClicked) {

        // Solo se aplica en android Q en adelante
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] accessLocationPermission = PermissionController.getPermissions();
            // The key is written by the explanation view's buttons; an empty value means the
            // driver hasn't acknowledged the notice yet.
            boolean accessLocationValue = !Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("");

            if (accessLocationValue || !PermissionController.needPermission(LoginActivity.this, accessLocationPermission)) {
                boolean askPerm = PermissionController.askPermissions(this);
                // In automatic mode, finishing the permission requests leads straight into the
                // login checks.
                if (!askPerm && isLoginAutomatic && !isBtnLoginClicked) {
                    btnLogin.callOnClick();
                }
                return askPerm;
            }
            
            String message = getString(R.string.text_information_location);
            if (Utils.isDVIRConfig()) {
                message = getString(R.string.text_information_location_dvir);
            }
                
            // Returns true so the caller waits. The flow picks up again from the explanation
            // view's buttons.
            ShowPermissionView(getString(R.string.text_title_information_location), message, ACCESS_BACKGROUND_LOCATION_PATH, R.drawable.ic_location_on_gray_24dp);

            return true;
        } else {
            boolean askPerm = PermissionController.askPermissions(this);
            if (!askPerm && isLoginAutomatic && !isBtnLoginClicked) {
                btnLogin.callOnClick();
            }
            return askPerm;
        }
    }

    private void goToNextActivity() {

        // The "login" origin extra tells VehicleProfileActivity where it was opened from, and
        // finishing here removes the login screen from the back stack.
        Intent intent = new Intent(LoginActivity.this, VehicleProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("origin", "login");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a spinner that can't be cancelled, replaces any running login task, and sends the
     * request code with the current user name and password. The result comes back to onLogin,
     * which dismisses the spinner.
     */
    private void launchLoginTask(int requestCode, String message) {

        loginDialog = new ProgressDialog(this);
        loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loginDialog.setMessage(message);
        loginDialog.setCancelable(false);
        loginDialog.show();

        if (loginTaskController != null) {
            loginTaskController.cancel(true);
        }
        loginTaskController = new LoginTaskController();
        loginTaskController.setListener(LoginActivity.this);
        LoginRequest request = new LoginRequest(requestCode, etUserName.getText().toString(), etPassword.getText().toString());
        loginTaskController.execute(request);
    }

    /**
     * Handles an external login request: an intent with action ACTION_LOGIN_DRIVER and extras
     * carrying user, password and language ("en" when absent). If the language differs from the
     * current one, the locale is switched and the activity restarts with this same intent. The new
     * instance then runs this method again, the languages match, and it presses login.
     */
    private void processLoginByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if ("ACTION_LOGIN_DRIVER".equals(action)) {
                    isLoginAutomatic = true;
                    Bundle extras = intent.getExtras();
                    String user = extras.getString("user", "");
                    String password = extras.getString("password", "");
                    String language = extras.getString("language", "en");

                    etUserName.setText(user);
                    etPassword.setText(password);

                    if (!LocaleManager.getLanguage().equals(language)) {
                        ArrayList<String> lenOption = LocaleManager.getLenOption();
                        for (int i = 0; i < lenOption.size(); i++) {
                            if (lenOption.get(i).equals(language)) {
                                selectedLenguage = i;
                                break;
                            }
                        }

                        // Moves the spinner to the requested language before restarting, so the
                        // new instance starts with the matching selection.
                        lenguages_spinner.setSelection(selectedLenguage);

                        LocaleManager.setNewLocale(LoginActivity.this, language);
                        finish();
                        startActivity(intent);
                        return;
                    }

                    // Goes through the same checks as a manual tap. With isLoginAutomatic set, a
                    // missing ELD configuration is configured right away instead of prompting.
                    btnLogin.callOnClick();
                }
            }
        } catch (Exception ex) {
            // Failures here are written to the app's log file rather than to Crashlytics.
            Utils.CreateLogFile("LoginActivity.processLoginByReceiver: " + ex.getMessage());
        }
    }

    /**
     * Dismisses the previous dialog passed in, then builds and shows a new one. Callers store the
     * returned dialog back into the same field, so each field keeps at most one dialog on screen.
     * It returns null if creating the dialog throws.
     */
    private AlertDialog showAlertDialog(AlertDialog.Builder adBuilder, AlertDialog alDialog) {
        AlertDialog alert = null;
        try {
            if (alDialog != null)
                alDialog.dismiss();

            alert = adBuilder.create();
            alert.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        return alert;
    }

    /**
     * In automatic mode the prompt is skipped and the configuration task starts at once. Otherwise
     * a cancelable prompt offers Configure, which does the same. Either way an invalid mobile id
     * stops the configuration and shows an error, worded for DVIR or ELD to match the
     * configuration.
     */
    private void showConfigureELDDialog() {
        try {
            if (isLoginAutomatic) {
                String idDevice = MySingleton.getInstance().getMobileId();
                if (idDevice == null || idDevice.length() == 0 || idDevice.equals("not available") || idDevice.equals("unknown")) {
                    tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld));
                    tvLoginError.setTextColor(Color.RED);
                    return;
                }

                launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
            } else {
                AlertDialog.Builder adBuilderE = new AlertDialog.Builder(this);
                adBuilderE.setCancelable(true)
                        .setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_not_configured) : getString(R.string.eld_not_configured))
                        .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String idDevice = MySingleton.getInstance().getMobileId();
                                if (idDevice == null || idDevice.length() == 0 || idDevice.equals("not available") || idDevice.equals("unknown")) {
                                    tvLoginError.setText(Utils.isDVIRConfig() ? getString(R.string.invalid_dvir) : getString(R.string.invalid_eld));
                                    tvLoginError.setTextColor(Color.RED);
                                    return;
                                }

                                launchLoginTask(CONFIG_ELD_REQUEST, Utils.isDVIRConfig() ? getString(R.string.configuring_dvir) : getString(R.string.configuring_eld));
                            }
                        });

                // Shown through showAlertDialog so that any dialog already in alertDialog is
                // dismissed and replaced.
                alertDialog = showAlertDialog(adBuilderE, alertDialog);
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        // etLocation is set only after ConfirmChangeCycle has run, hence the null check. A place
        // comes out as "Name , Province".
        if (geoLocation != null && etLocation != null) {
            etLocation.setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
        }
    }

   /**
    * Replaces the current alertDialog with an explanation view built on the UI thread. Agree and
    * close both run the same steps for the given action. Action 1 records that the
    * background-location notice was seen and asks again. 103 and 101 open the file-access and
    * overlay settings if still needed. 104 requests the general permissions. Any other action, or
    * a 101 or 103 no longer needed, asks again. When askPermissions returns false,
    * LoadAfterAllPermissions continues the startup.
    */
   public void ShowPermissionView (final String title, final String message, final int action, final int imageLogo) {
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.view_alert_dialog, null, false);

                    final TextView tvTitle = layout.findViewById(R.id.tvTitle);
                    final TextView tvMessage = layout.findViewById(R.id.tvMessage);
                    final Button btnAgree = layout.findViewById(R.id.btnAgree);
                    final ImageView ivClose = layout.findViewById(R.id.ivClose);
                    final ImageView ivLogoPermission = layout.findViewById(R.id.ivLogoPermission);

                    tvTitle.setText(title);
                    tvMessage.setText(message);
                    ivLogoPermission.setImageResource(imageLogo);

                    btnAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(action == ACCESS_BACKGROUND_LOCATION_PATH) {
                                // Only whether this key has a value matters; once it is set,
                                // askPermissions skips this explanation from then on.
                                Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                                if (!askPermissions(false)) {
                                    LoadAfterAllPermissions();
                                }
                            }
                            else if( action == 103 && PermissionController.needFullFileAccessPermission(LoginActivity.this)){
                                PermissionController.requestFullAccessFilePermission(LoginActivity.this);
                            }
                            else if( action == 101 && PermissionController.needOverlayPermission(LoginActivity.this)){
                                PermissionController.requestOverlayPermission(LoginActivity.this);
                            }
                            else if( action == 104){
                                PermissionController.requestGeneralPermission(LoginActivity.this);
                            }
                            else if (!askPermissions(false)) {
                                LoadAfterAllPermissions();
                            }

                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                        }
                    });

                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(action == ACCESS_BACKGROUND_LOCATION_PATH) {
                                Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                                if (!askPermissions(false)) {
                                    LoadAfterAllPermissions();
                                }
                            }
                            else if( action == 103 && PermissionController.needFullFileAccessPermission(LoginActivity.this)){
                                PermissionController.requestFullAccessFilePermission(LoginActivity.this);
                            }
                            else if( action == 101 && PermissionController.needOverlayPermission(LoginActivity.this)){
                                PermissionController.requestOverlayPermission(LoginActivity.this);
                            }
                            else if( action == 104){
                                PermissionController.requestGeneralPermission(LoginActivity.this);
                            }
                            else if (!askPermissions(false)) {
                                LoadAfterAllPermissions();
                            }

                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                        }
                    });

                    AlertDialog.Builder adBuilder = new AlertDialog.Builder(LoginActivity.this)
                            .setView(layout)
                            .setCancelable(false);
                    alertDialog = adBuilder.create();
                    // The window exists once create() has run, so the animation can be set before
                    // show().
                    alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    alertDialog.show();
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowEditView: " + ex.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity uses is wrapped with the saved locale. That wrapping is why
        // finishing and restarting after setNewLocale shows the new language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message;
        int action;
        switch (requestCode) {
            case 101:
                if(PermissionController.needOverlayPermission(this)){
                    message = getString(R.string.text_overlay_permission);
                    action = 101;
                    ShowPermissionView(getString(R.string.text_title_information_location), message, action, R.drawable.baseline_swipe_white_18);
                } else {
                    askPermissions(false);
                }
                break;
            case 103:
                if( PermissionController.needFullFileAccessPermission(this)) {
                    message = getString(R.string.text_full_file_access_permission);
                    action = 103;
                    ShowPermissionView(getString(R.string.text_title_information_location), message, action, R.drawable.ic_save_white_18dp);
                } else {
                    askPermissions(false);
                }
                break;
            case 104:
                askPermissions(false);
                break;
        }
    }

    @Override
    public void onAdjustedTask() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        goToNextActivity();
    }

    @Override
    public void onBackPressed() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        if (packageName != null && packageName.length() > 0) {
            String[] strings = packageName.split("\\.");
            if (strings.length > 0) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(strings[0] + ".edash");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // In this configuration, a device that hasn't finished initial setup
            // (DEVICE_PROVISIONED other than 1, with 0 when the setting is missing) gets a log
            // entry, then the activity finishes and the process exits.
            if (Utils.isVeosphereCalampConfig()) {
                // DEVICE_PROVISIONED -> Indicates whether the device has completed its initial setup.
                // Bearable values: 0 - device is not provisioned, 1 - device is provisioned.
                int deviceProvisioned = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
                if (deviceProvisioned != 1) {
                    Utils.CreateLogFile("LoginActivity.onCreate: Settings.Global.DEVICE_PROVISIONED = " + String.valueOf(deviceProvisioned));
                    finish();
                    System.exit(0);
                }
            }

            // The theme has to be applied before super.onCreate and setContentView, or the views
            // would be inflated with the default theme.
            Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);
            super.onCreate(savedInstanceState);

            // Marks this activity as the one in front, for code that reads these singleton flags.
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);

            // The order is required: the layout before LoadingUI finds its views, and LoadingUI
            // before LoadingEvent attaches listeners to them.
            setContentView(R.layout.activity_login);
            SetMode();
            LoadingUI();
            LoadingEvent();

            // Routing waits until permissions are settled; if a prompt is shown, the dialogs and
            // permission callbacks call LoadAfterAllPermissions later.
            if (!askPermissions(false)) {
                LoadAfterAllPermissions();
            }

            // Runs last so that the fields and listeners exist when it fills the credentials and
            // presses login.
            processLoginByReceiver();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // The menu holds the Support entry, whose visibility onPrepareOptionsMenu sets.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so they don't outlive the destroyed activity's
        // window.
        MySingleton.getInstance().setFlagStartActivity(false);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void onLogin(LoginTaskResponse loginTaskResponse) {

        loginTaskController = null;

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        try {
            int requestCode = loginTaskResponse.getAction();
            if (requestCode == LOGIN_REQUEST) {
                if (loginTaskResponse.getSuccessful()) { // navigate to main menu
                    if (loginTaskResponse.getDriver() != null) {
                        Driver loginDriver = loginTaskResponse.getDriver();
                        String DriverConfigJson = Utils.GetValue("DriverConfigKey");
                        boolean showedConfirm = false;
                        // Pending driver configuration changes are read only when Canadian rules
                        // are allowed and a saved JSON value under "DriverConfigKey" exists. A
                        // rule-set change goes through the confirmation dialog, which later runs
                        // runDynamicAlgorithm itself. A jurisdiction-only change is recorded right
                        // away with the current geolocation.
                        if (Utils.isAllowToUseCanada() && DriverConfigJson != null && DriverConfigJson.length() > 0) {
                            DriverConfig driverConfig = new Gson().fromJson(DriverConfigJson, DriverConfig.class);
                            if (driverConfig != null) {
                                if (driverConfig.changeRuleSet()) {
                                    ConfirmChangeCycle(driverConfig, loginDriver);
                                    showedConfirm = true;
                                } else if (driverConfig.changeJurisdiction()) {
                                    EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                                }
                            }
                        }
                        // Skipped when the confirmation dialog is showing, so the adjustment runs
                        // exactly once, from the dialog's buttons.
                        if (!showedConfirm) {
                            runDynamicAlgorithm(loginDriver);
                        }

                    }
                    // Success is reported with status 1, even when the response has no driver.
                    HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 1, getString(R.string.login_success));
                } else {
                    if (loginTaskResponse.getDriver() != null) {
                        Driver loginDriver = loginTaskResponse.getDriver();

                        // A failed login that still returned a driver is logged out on the device
                        // and on the server, using this device's mobile id, so no half-logged-in
                        // driver is left behind.
                        DriverBL.Logout(loginDriver.getHosDriverId());
                        WebServiceControl.Logout(loginDriver.getHosDriverId(), MySingleton.getInstance().getMobileId());

                    }

                    if (loginTaskResponse.getCode() == Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode()) {
                        // For the configurations checked here an update-required failure gets a
                        // plain alert; the others get the version-control dialog, kept in
                        // versionAlertDialog.
                        if (Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig()) {
                            Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), loginTaskResponse.getMessage());
                        } else {
                            AlertDialog.Builder adBuilderVersion = Utils.buildVersionControlDialog(loginTaskResponse.getMessage(), LoginActivity.this, getString(R.string.cancel), true);
                            versionAlertDialog = showAlertDialog(adBuilderVersion, versionAlertDialog);
                        }
                    }

                    ((TextView) findViewById(R.id.tvLoginError)).setText(loginTaskResponse.getMessage());
                    ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
                    // Every failed login is also reported with status 0 and the server's message.
                    HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, loginTaskResponse.getMessage());
                }
            } else if (requestCode == CONFIG_ELD_REQUEST) {
                // After a successful configuration, an automatic login carries on by pressing
                // login. A manual one shows a confirmation whose OK resumes routing through
                // LoadAfterAllPermissions.
                if (loginTaskResponse.getSuccessful()) {
                    if (isLoginAutomatic) {
                        btnLogin.callOnClick();
                    } else {
                        AlertDialog.Builder adBuilderToolStatus = new AlertDialog.Builder(this);
                        adBuilderToolStatus.setMessage(Utils.isDVIRConfig() ? getString(R.string.dvir_configured) : getString(R.string.eld_configured))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoadAfterAllPermissions();
                                    }
                                });

                        alertDialog = showAlertDialog(adBuilderToolStatus, alertDialog);
                    }
                } else {
                    // On configuration failure the prompt returns. In automatic mode,
                    // showConfigureELDDialog starts the configuration task again at once.
                    HosLinkReceiver.notifyResponseInLoginProcess(LoginActivity.this, 0, loginTaskResponse.getMessage());
                    showConfigureELDDialog();
                }
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches the Support button: it opens support only when permissions are settled and the
        // ELD is configured. Any item returns true.
        try {
            int id = item.getItemId();

            if (id == R.id.SupportMenu) {
                if (!askPermissions(false)) {
                    if (EldBL.isELDConfigured()) {
                        startActivity(new Intent(LoginActivity.this, LoginSupportActivity.class));
                        finish();
                    } else {
                        showConfigureELDDialog();
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Keeps this activity registered as the one in front even while it is paused.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        if (versionAlertDialog != null && versionAlertDialog.isShowing()) {
            versionAlertDialog.dismiss();
        }

        // The listener is removed before cancelling, so a result that arrives late doesn't reach a
        // paused activity. The driver has to start the login again after returning.
        if (loginTaskController != null) {
            loginTaskController.setListener(null);
            loginTaskController.cancel(true);
            loginTaskController = null;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Support menu entry is hidden in DVIR configuration and shown otherwise.
        boolean isDVIRConfig = Utils.isDVIRConfig();
        if (menu != null) {
            int size = menu.size();

            for (int i = 0; i < size; i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == R.id.SupportMenu) {
                    if (!isDVIRConfig) {
                        menuItem.setVisible(true);
                    } else {
                        menuItem.setVisible(false);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {
            // Empty results, which a cancelled request can produce, are ignored so nothing is
            // counted.
            if (permissions == null || permissions.length == 0) {
                return;
            }

            if (grantResults == null || grantResults.length == 0) {
                return;
            }

            boolean reloadPermission = true;

            if (requestCode == 1) {
                boolean pvFlag = false;

                for (int i = 0; i < grantResults.length && !pvFlag; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        pvFlag = true;
                        String times = Utils.GetValue(permissions[i]);
                        if (times != null && times.length() > 0) {
                            int number = Integer.parseInt(times) + 1;
                            if (number < 3) {
                                Utils.SaveKey(permissions[i], String.valueOf(number));
                            } else {
                                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    
                                    String message = getString(R.string.text_information_location);
                                    if (Utils.isDVIRConfig()) {
                                        message = getString(R.string.text_information_location_dvir);
                                    }
                                    
                                    ShowPermissionView(getString(R.string.text_title_information_location), message, 104, R.drawable.ic_location_on_gray_24dp);
                                    reloadPermission = false;
                                }
                            }
                        } else {
                            Utils.SaveKey(permissions[i], "1");
                        }
                    }
                }

                if (pvFlag) {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                boolean pvFlag = false;
                String permissionDenied = "";
                for (int i = 0; i < grantResults.length && !pvFlag; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        pvFlag = true;
                        permissionDenied = permissions[i];
                    }
                }

                if (pvFlag) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissionDenied.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        PermissionController.requestFullLocationPermission(this);
                    }
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
            }
            // Usually goes on through askPermissions. When the explanation view was shown instead,
            // automatic mode presses login directly.
            if (reloadPermission) {
                askPermissions(false);
            } else if (isLoginAutomatic) {
                btnLogin.callOnClick();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            ((TextView) findViewById(R.id.tvLoginError)).setText("");

            super.onResume();
            // The floating view service is stopped while the login screen is in front.
            stopService(new Intent(LoginActivity.this, FloatingSmallViewService.class));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Shows a spinner that can't be cancelled. It derives the driver's cycle start from the stored
     * accumulators and rule set, then queues a transfer with motive DELETE_VIOLATIONS and data of
     * the form {"timestamp": value}. Then it starts AdjusterTaskController with the driver and the
     * day-cycle timestamp. The task's end arrives in onAdjustedTask, which closes the spinner and
     * navigates.
     */
    public void runDynamicAlgorithm(Driver active) {
        try {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.updating_logs));
            dialog.setCancelable(false);
            dialog.show();

            // The first value is the day-cycle timestamp from the driver's accumulators under the
            // driver's rule set. GetStartingCycleTimestamp turns it into the cycle start that goes
            // into the transfer.
            long timestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(active.getHosDriverId()), active.getRuleSet());
            long tempTimestamp = EventManagerUtil.GetStartingCycleTimestamp(active, timestamp);

            JSONObject data = new JSONObject();
            data.put("timestamp", tempTimestamp);

            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(active.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);

            AdjusterTaskController task = new AdjusterTaskController();
            task.setListener(LoginActivity.this);

            // The day-cycle timestamp is computed again from the same inputs, and this value, not
            // the cycle start, is what the adjuster task gets.
            timestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(active.getHosDriverId()), active.getRuleSet());
            task.execute(new AdjusterTaskParams(active, timestamp));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
}
