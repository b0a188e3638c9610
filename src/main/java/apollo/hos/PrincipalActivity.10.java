/*
 * Drives the main logged-in screen for the active driver: duty-status buttons, the
 * adverse-conditions and automatic-location toggles, the inspections button, the carrier-edit
 * inbox badge, and the crossing-border ruleset spinner with its jurisdiction dialog. The state
 * they share is activeDriver, activeDriverAcum and lastDuty; initUI reloads the last two from the
 * business-logic layer and then calls refreshUIAfterNewDutyStatusChange. Logout goes through
 * processLogout, which offers certification, and then executeLogout, which shows an exemption
 * notice when needed. A Runnable posted on handlerLogout waits for unsent transfers and reports
 * before starting that logout chain, giving up after ten checks.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ReportBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.ReportService;
import modelClasses.RuleSet;
import services.ReportTransferService;
import services.TransferService;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.RuleSetSpinner;
import utils.Utils;
import utils.ViewManager;

public class PrincipalActivity extends MyActivity
        implements OnChartGestureListener,
        NavigationView.OnNavigationItemSelectedListener,
        IDelegateAdjusterTaskControl,
        IDelegateLogoutTaskController,
        IUpdateLocationSelected,
        OnECMChangeListener {

    /**
     * Driver whose logs the screen shows; most handlers read it without a null check, so it must
     * be loaded before they run.
     */
    private Driver activeDriver = null;
    /**
     * Accumulated-hours record of activeDriver, reloaded in initUI;
     * refreshUIAfterNewDutyStatusChange shows the login dialogs only when it is non-null.
     */
    private DriverAcum activeDriverAcum = null;

    /**
     * Created with the activity, so it posts the logout wait Runnable to that thread's looper,
     * normally the UI thread.
     */
    private final Handler handlerLogout = new Handler();
    /**
     * The wait Runnable dismisses it on both exit paths, so it must be assigned before that
     * Runnable first runs.
     */
    private ProgressDialog progressDialogLogout;
    /**
     * Number of pending-data checks the logout wait loop has made; the tenth check with data still
     * unsent ends the wait.
     */
    private int logoutWaitingTries = 0;

    private ImageView ivInbox;
    /**
     * Badge count rebuilt from zero on every refreshInbox call.
     */
    private int carrierEditsCount;
    private Spinner spinJurisdiction;
    /**
     * While true, the adverse-conditions listener skips saving the driver and rescheduling
     * violations, and only shows the tooltip.
     */
    private boolean resetShift;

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
     * While true, the next ruleset spinner selection opens no dialog; onItemSelected always clears
     * it.
     */
    private boolean makeBack = false; //Para poder conocer en que punto se encuentra el ruleset en caso de que se haga back
    /**
     * Position of the current crossing-border spinner selection; positionBackSelectedRuleSet keeps
     * the one before it, both updated on every selection.
     */
    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    private AlertDialog alertDialogChangeRuleSet;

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
                        // Event timestamps and the current time are passed in seconds, converted
                        // from milliseconds.
                        ShowCertifyingLog2(activeDriver, activeDriverAcum, lastDuty.getTimestamp() / 1000, Calendar.getInstance().getTimeInMillis() / 1000);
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

    private Button btnDriver;
    private Button btnOn;
    private Button btnD;
    private Button btnOff;
    private Button btnSB;
    private Button btnPU;
    private Button btnYM;
    private Button btnPS;
    private ToggleButton inspectionsButton;
    private ToggleButton adverseConditionsButton;
    private ToggleButton automaticLocationButton;
    /**
     * Deferral views; initUI shows the collapsed deferral view only when the deferral info view is
     * not visible.
     */
    View viewTimeDeferredCollapse, viewDeferralInfo;
    /**
     * Last active duty status, loaded in initUI and read by the switch and button listeners to
     * tell whether the vehicle is moving.
     */
    private Event lastDuty;
    /**
     * Both dialogs are closed in initUI before the screen is rebuilt, so none stays open over
     * stale data.
     */
    private AlertDialog remarkAlert = null;
    private AlertDialog newDutyStatusAlert = null;
    private CheckBox cbDeferral;
    private Spinner spCrossingBorderSpinner;
}
