/*
 * The login button checks the form and the device state in order, then either shows the first
 * failure or starts LoginTaskController. The login result comes back in onLogin. On success, a
 * cycle change stored under DriverConfigKey may first need the driver's accept or reject.
 * runDynamicAlgorithm then queues a DELETE_VIOLATIONS transfer and runs AdjusterTaskController,
 * and its onAdjustedTask callback returns to the main screen. Failed button checks and login
 * results are also reported through HosLinkReceiver.notifyResponseInLoginProcess, with 1 for
 * success and 0 for failure. loginDialog covers the login and dialog covers the adjustment; each
 * is dismissed by its callback or in onDestroy.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLoginTaskControl;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;

import tasks.AdjusterTaskController;
import tasks.LoginTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Login of a second driver (co-driver) while one driver is logged in. The co-driver is logged in
 * through LoginTaskController as on the login screen, which keeps the driver already logged in as
 * the active driver and stores the new one as the co-driver. Opened from the main screen, from the
 * login screen (extra HOSUserName) and by a partner app (action ACTION_LOGIN_CO_DRIVER with the
 * extras user and password), which is answered through HosLinkReceiver.
 */
public class CoDriverActivity extends MyActivity implements IDelegateLoginTaskControl, IDelegateAdjusterTaskControl {

    private static final int LOGIN_REQUEST = 2;

    private EditText etUserName, etPassword;
    private TextView tvLoginError;
    private Button btnLogin;
    private LoginTaskController loginTaskController;
    private ProgressDialog loginDialog, dialog;
    // The driver logged in before, who stays the active driver
    private Driver activeDriver;

    private void LoadingUI() {
        etUserName = findViewById(R.id.etUser);
        etPassword = findViewById(R.id.etPass);
        tvLoginError = findViewById(R.id.tvLoginError);
        btnLogin = findViewById(R.id.btnLogin);

        TextView tvActiveDriver = findViewById(R.id.tvActiveDriver);
        // Shows who is already logged in, formatted as "Last, First (user)".
        tvActiveDriver.setText(activeDriver.getLastName() + ", " + activeDriver.getFirstName() + " (" + activeDriver.getHosUserName() + ")");

        // Prefills the user name when the caller passes HOSUserName.
        String userName = getIntent().getStringExtra("HOSUserName");
        if (userName != null) {
            etUserName.setText(userName);
        }
    }

    private void LoadingEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvLoginError.setText("");
                String textString;
                String userName = etUserName.getText().toString().trim();
                String idDeviceMobile = MySingleton.getInstance().getMobileId();
                // The checks run in this order, and only the first one that fails is reported. A
                // last speed above 10 blocks the login before the fields are even read.
                if (Utils.GetLastSpeed().intValue() > 10) {
                    Utils.ShowDialog(CoDriverActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                    textString = getString(R.string.drive_carefully);
                } else if (userName.length() == 0 || etPassword.getText().toString().length() == 0) {
                    textString = getString(R.string.fill_all_fields);
                } else if (!Utils.IsOnline()) {
                    textString = getString(R.string.no_internet);
                } else if (DriverBL.GetDrivers().size() != 1) {
                    textString = getString(R.string.two_drivers);
                } else if (userName.equalsIgnoreCase(activeDriver.getHosUserName())) {
                    textString = getString(R.string.text_co_driver_same_driver);
                } else if (idDeviceMobile == null || idDeviceMobile.length() == 0 ||
                        idDeviceMobile.equals("not available") || idDeviceMobile.equals("unknown")) {
                    textString = getString(R.string.invalid_eld);
                } else {
                    launchLoginTask(userName);
                    // Returning here skips the error display; the outcome arrives later in
                    // onLogin.
                    return;
                }
                tvLoginError.setText(textString);
                tvLoginError.setTextColor(Color.RED);
                // The failure text also goes to HosLinkReceiver with status 0, so a partner app
                // waiting on the login gets an answer.
                HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this, 0, textString);
            }
        });
    }

    private void launchLoginTask(String userName) {
        loginDialog = new ProgressDialog(this);
        loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loginDialog.setMessage(getString(R.string.authenticating));
        // The dialog cannot be cancelled, so the driver cannot act during authentication. onLogin
        // dismisses it.
        loginDialog.setCancelable(false);
        loginDialog.show();

        loginTaskController = new LoginTaskController();
        // Registers this activity as the listener that receives onLogin.
        loginTaskController.setListener(CoDriverActivity.this);
        loginTaskController.execute(new LoginRequest(LOGIN_REQUEST, userName, etPassword.getText().toString()));
    }

    private void processLoginByReceiver() {
        try {
            Intent intent = getIntent();
            // Only this action with extras starts an automatic login. A missing extra becomes an
            // empty string, which the button's field check then rejects.
            if (intent != null && intent.getExtras() != null && "ACTION_LOGIN_CO_DRIVER".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                etUserName.setText(extras.getString("user", ""));
                etPassword.setText(extras.getString("password", ""));
                // callOnClick runs the same checks as a tap. It only works because onCreate calls
                // LoadingEvent first, which sets the listener.
                btnLogin.callOnClick();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("CoDriverActivity.processLoginByReceiver: " + ex.getMessage());
        }
    }

    // A Canada driver may come with a new cycle or jurisdiction, confirmed as on the login screen
    private void ConfirmChangeCycle(final DriverConfig config, final Driver coDriver) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set))
                .setMessage(getString(R.string.confirm_changes_cycle_set, RuleSetBL.getRuleSetName(config.getNewRuleSet()).getRulesetName()))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reject calls RejectChangeCycle with false. A jurisdiction change in the
                        // config is still recorded, and both buttons go on to runDynamicAlgorithm.
                        EventBL.RejectChangeCycle(coDriver, config, false);
                        if (config.changeJurisdiction()) {
                            EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                        }
                        runDynamicAlgorithm(coDriver);
                    }
                })
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Event lastBasicDS = EventBL.GetLastActiveDutyStatusWithDriver(coDriver.getHosDriverId());
                        // If validation fails, the driver gets a toast and no jurisdiction event
                        // is created, but the logs are still adjusted.
                        if (!EventBL.ValidateChangeCycle(coDriver, config, true, lastBasicDS, Utils.getGeoLocation())) {
                            Toast.makeText(CoDriverActivity.this, getString(R.string.text_change_cycle_error), Toast.LENGTH_LONG).show();
                        } else if (config.changeJurisdiction()) {
                            EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                        }
                        runDynamicAlgorithm(coDriver);
                    }
                });
        builder.create().show();
    }

    private void runDynamicAlgorithm(Driver coDriver) {
        try {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(getString(R.string.updating_logs));
            dialog.setCancelable(false);
            dialog.show();

            // timestamp is taken from the co-driver's accumulated data and rule set and is passed
            // unchanged to the adjuster task. The transfer instead carries tempTimestamp, which
            // GetStartingCycleTimestamp derives from it.
            long timestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId()), coDriver.getRuleSet());
            long tempTimestamp = EventManagerUtil.GetStartingCycleTimestamp(coDriver, timestamp);

            JSONObject data = new JSONObject();
            data.put("timestamp", tempTimestamp);

            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(coDriver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            // The transfer is queued before the adjuster task starts.
            TransferBL.AddTransferToTransfer(transfer);

            AdjusterTaskController task = new AdjusterTaskController();
            task.setListener(CoDriverActivity.this);
            task.execute(new AdjusterTaskParams(coDriver, timestamp));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
            onAdjustedTask();
        }
    }

    @Override
    public void onAdjustedTask() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Intent intent = new Intent(this, PrincipalActivity.class);
        // CLEAR_TOP brings an existing main screen forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogin(LoginTaskResponse loginTaskResponse) {
        // The finished controller is dropped; each tap creates a new one.
        loginTaskController = null;

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        try {
            Driver loginDriver = loginTaskResponse.getDriver();
            if (loginTaskResponse.getSuccessful() && loginDriver != null) {
                HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this, 1, getString(R.string.login_success));

                // Prefers the co-driver the singleton now holds, falling back to the driver in the
                // response.
                Driver coDriver = MySingleton.getInstance().getCoDriver() != null ? MySingleton.getInstance().getCoDriver() : loginDriver;
                String driverConfigJson = Utils.GetValue("DriverConfigKey");
                // The stored driver config is read only where Canada use is allowed and a
                // non-empty value is stored.
                if (Utils.isAllowToUseCanada() && driverConfigJson != null && driverConfigJson.length() > 0) {
                    DriverConfig driverConfig = new Gson().fromJson(driverConfigJson, DriverConfig.class);
                    // A rule set change waits for the driver's answer in ConfirmChangeCycle, which
                    // continues the flow itself, hence the return. A jurisdiction-only change is
                    // recorded at once.
                    if (driverConfig != null && driverConfig.changeRuleSet()) {
                        ConfirmChangeCycle(driverConfig, coDriver);
                        return;
                    } else if (driverConfig != null && driverConfig.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                    }
                }
                runDynamicAlgorithm(coDriver);
            } else {
                // A failed login that still returned a valid driver other than the active one logs
                // that driver out. The active driver is left logged in.
                if (loginDriver != null && loginDriver.getHosDriverId() > 0 && loginDriver.getHosDriverId() != activeDriver.getHosDriverId()) {
                    DriverBL.Logout(loginDriver.getHosDriverId());
                }
                String message = loginTaskResponse.getMessage() != null ? loginTaskResponse.getMessage() : "";
                tvLoginError.setText(message);
                tvLoginError.setTextColor(Color.RED);
                HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this, 0, message);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            // No driver to pair with: the login screen logs the driver in
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            // The return is needed because the rest of onCreate reads activeDriver.
            return;
        }

        setTitle(getString(R.string.text_co_driver_login));
        setContentView(R.layout.activity_co_driver);
        LoadingUI();
        LoadingEvent();
        // Runs after LoadingEvent, so an automatic login reaches the button listener.
        processLoginByReceiver();
    }

    @Override
    protected void onDestroy() {
        // Dismissing open dialogs here keeps them from outliving the destroyed activity's window.
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
