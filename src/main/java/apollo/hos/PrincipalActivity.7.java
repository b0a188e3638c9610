/*
 * Builds and runs the principal screen's pop-up dialogs: an odometer and location entry dialog, a
 * server-message dispatcher, an off-duty deferral picker and an inbox menu. The odometer dialog
 * reads the vehicle profile from MySingleton and the last ECM reading from Utils. On confirmation
 * it writes a visual odometer and an offset back to the profile and into the pending duty event.
 * The fields annotationCheck, newDuty and activeDriver are shared by these methods and decide
 * which inputs appear. When annotationCheck is 3, the odometer dialog is one step of a longer flow
 * and hands off to showAnnotationsDialog. Every method logs caught exceptions to Crashlytics by
 * message only.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import bussinessLogic.VehicleProfileBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.VehicleProfile;
import modelClasses.responses.CheckAppVersionResponse;
import services.BluetoothService;
import services.TransferService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class PrincipalActivity extends MyActivity implements

        OnChartGestureListener,
        NavigationView.OnNavigationItemSelectedListener,
        IDelegateAdjusterTaskControl,
        IDelegateLogoutTaskController,
        IUpdateLocationSelected,
        OnECMChangeListener
{
    //region Variables
    private int annotationCheck = 0;
    /**
     * The odometer dialog dereferences this without a null check. Its rule set decides whether
     * location is typed or searched. Its distance unit code picks the units: 1 shows miles, and 2
     * converts values to kilometres.
     */
    private Driver activeDriver = null;
    private EditText etLocation;
    /**
     * Duty event being completed. An empty city makes the location field required. A positive
     * vehicle-miles value hides the odometer inputs.
     */
    private Event newDuty;
    /**
     * Used with activeDriver to decide whether the vehicle is moving before any server message is
     * shown.
     */
    private Event lastDuty;
    //endregion

    //region Dialogs
    private AlertDialog alertDialogOdometer;
    /**
     * Kept in a field so both button handlers can dismiss the deferral dialog they belong to.
     */
    private AlertDialog alertDialogDeferral;
    private AlertDialog alertDialog;
    private AlertDialog versionAlertDialog;
    //endregion

    //region Controls
    private CheckBox cbDeferral;
    ImageView ivSearchLocation;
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
    //endregion
}
