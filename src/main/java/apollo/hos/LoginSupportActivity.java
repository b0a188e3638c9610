/*
 * Signs a support technician in through the web service and, on success, puts the app into support
 * mode before opening the vehicle profile. The click handler checks the input and connectivity,
 * then login shows a blocking spinner, builds the request from the newest stored asset and calls
 * the service on a worker thread. storeSupportData runs on that worker thread before the result
 * reaches onLoginSupport on the UI thread, so the carrier and asset data are saved before the next
 * screen opens. The support flag in MySingleton is cleared in onCreate and set again only after
 * the carrier data has been stored.
 */
package apollo.hos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bussinessLogic.AssetBL;
import bussinessLogic.HosClientBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dataAccess.WebServiceControl;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;
import modelClasses.requests.AppLoginRequest;
import modelClasses.responses.LoginSupportResponse;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Login of a support technician (SOAP LogInForSupport). On success the carrier and its assets
 * are stored, the app is put in support mode (MySingleton.isLoginSupport) and the vehicle
 * profile opens with origin "support", so the technician sets up the vehicle without a driver.
 */
public class LoginSupportActivity extends MyActivity {

    private EditText etUserName, etPassword;
    private TextView tvLoginError;
    private Button btnLogin;
    /**
     * Created fresh for each login attempt and dismissed either by onLoginSupport or by onDestroy.
     */
    private ProgressDialog loginDialog;

    private void LoadingUI() {
        etUserName = findViewById(R.id.etUser);
        etPassword = findViewById(R.id.etPass);
        tvLoginError = findViewById(R.id.tvLoginError);
        btnLogin = findViewById(R.id.btnLogin);
    }

    private void LoadingEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvLoginError.setText("");
                // Only the user name is trimmed for this check, so a password made of spaces
                // passes; the same trimmed name is the one sent in the request.
                if (etUserName.getText().toString().trim().length() == 0 || etPassword.getText().toString().length() == 0) {
                    showError(getString(R.string.fill_all_fields));
                } else if (!Utils.IsOnline()) {
                    showError(getString(R.string.no_internet));
                } else {
                    login(etUserName.getText().toString().trim(), etPassword.getText().toString());
                }
            }
        });
    }

    private void showError(String message) {
        tvLoginError.setText(message);
        tvLoginError.setTextColor(Color.RED);
    }

    private void login(String userName, String password) {
        loginDialog = new ProgressDialog(this);
        loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loginDialog.setMessage(getString(R.string.authenticating));
        loginDialog.setCancelable(false);
        loginDialog.show();

        // The newest stored asset tells the server which carrier the device already holds assets
        // for and when they last changed; with no stored asset both values are sent as 0.
        final Asset lastAsset = AssetBL.GetLastAssets();
        final AppLoginRequest request = new AppLoginRequest();
        request.setHOSUserName(userName);
        request.setPassword(password);
        request.setHOSClientIdAsset(lastAsset != null ? lastAsset.getHosClientId() : 0);
        request.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final LoginSupportResponse response = WebServiceControl.LogInForSupport(request);
                // Success needs a response, a code equal to either the plain or the
                // optional-update success code, and a carrier object; a null response after a
                // failed call counts as failure.
                final boolean successful = response != null && response.getCode() != null
                        && (response.getCode() == Core.LoginCodeType.LOGIN_SUCCESS.getCode()
                        || response.getCode() == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode())
                        && response.getHosAppClient() != null;
                if (successful) {
                    // Storing happens here on the worker thread, before the UI callback is posted,
                    // so the database writes stay off the main thread.
                    storeSupportData(response, lastAsset);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginSupport(response, successful);
                    }
                });
            }
        }).start();
    }

    // The carrier and its assets, as the driver login stores them
    private void storeSupportData(LoginSupportResponse response, Asset lastAsset) {
        try {
            HosClient hosClient = response.getHosAppClient();
            MySingleton.getInstance().setHosAppClient(hosClient);
            HosClientBL.ManageHosClient(hosClient);

            List<Asset> assets = response.getAssets();
            if (assets != null) {
                // When nothing was stored before, or the stored assets belong to another carrier,
                // the table is emptied and refilled; otherwise the list goes to
                // AssetBL.ManageAsset. A null asset list leaves the table as it is.
                if (lastAsset == null || !lastAsset.getHosClientId().equals(hosClient.getHosClientId())) {
                    AssetBL.DeleteAll();
                    for (Asset asset : assets) {
                        AssetBL.AddAsset(asset);
                    }
                } else {
                    AssetBL.ManageAsset(assets);
                }
            }
            // Set last inside the try, so an exception while storing leaves support mode off even
            // though the screen still moves on, because success was already decided.
            MySingleton.getInstance().setLoginSupport(true);
        } catch (Exception ex) {
            Utils.CreateLogFile("LoginSupportActivity.storeSupportData: " + ex.getMessage());
        }
    }

    private void onLoginSupport(LoginSupportResponse response, boolean successful) {
        try {
            // The dialog may already be gone if onDestroy dismissed it while the request was
            // running.
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }

            if (successful) {
                Intent intent = new Intent(LoginSupportActivity.this, VehicleProfileActivity.class);
                Bundle bundle = new Bundle();
                // VehicleProfileActivity reads this origin to know it was opened for support,
                // without a driver.
                bundle.putString("origin", "support");
                intent.putExtras(bundle);
                startActivity(intent);
                // Removes this screen from the back stack once the profile is open.
                finish();
            } else {
                // A null response or a null message shows an empty error, so a failed call with no
                // message leaves the error line blank.
                String message = response != null && response.getMessage() != null ? response.getMessage() : "";
                showError(message);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The login screen closed itself to open this one
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every visit so that support mode from an earlier session does not carry over
        // into a new attempt.
        MySingleton.getInstance().setLoginSupport(false);
        setTitle(getString(R.string.text_support_login));
        setContentView(R.layout.activity_login_support);
        LoadingUI();
        LoadingEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Avoids leaking the dialog window when the screen goes away mid-request; the worker
        // thread is not stopped, and its callback still runs afterwards.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }
}
