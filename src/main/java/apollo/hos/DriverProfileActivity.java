/*
 * Shows the active driver's profile and lets the driver change ruleset, distance units, starting
 * 24-hour time, Canadian jurisdiction and exemption, then records those changes. onCreate stores
 * the driver's current values as the baseline, LoadingUI builds the views and selector listeners
 * that show or hide Save against that baseline, and LoadingEvent wires Save. Save validates,
 * checks the cycle-reset time off for some ruleset changes, writes the new values onto the held
 * driver and opens ConfirmChangeCycle. That dialog either reloads the stored driver or records
 * events, saves the driver and runs AdjusterTaskController, whose onAdjustedTask callback closes
 * the screen.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class DriverProfileActivity extends MyActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected
{
    /**
     * Driver being edited, taken from MySingleton in onCreate. The Save handler writes pending
     * changes onto it before the confirm dialog opens, so until that dialog is answered it holds
     * unconfirmed values.
     */
    private Driver activeDriver;

    /**
     * Shown only while a Canadian ruleset is selected, both at load time and from the ruleset
     * selector listener.
     */
    private LinearLayout llJurisdiction;
    private CheckBox cbAllowDriverExemption;
    /**
     * etLocation is reassigned each time ConfirmChangeCycle inflates its dialog, so
     * OnLocationSelected fills the field of the latest dialog.
     */
    private EditText etReasonExemption, etLocation;
    private TextView tvConfirmation;
    private Button btnSave;
    /**
     * The ruleset, units and jurisdiction selectors are matched against the old values by KeyValue
     * id; the starting 24-hour selector is built but kept hidden.
     */
    private Spinner spRuleSet, spUnitsSet, spStarting24hTime, spinJurisdiction;
    /**
     * Baseline captured in onCreate before the UI is built; every selector listener compares
     * against it to decide Save visibility, and the save flow uses it to decide which events to
     * record.
     */
    private int oldRuleSet, oldUnitRuleId, oldStarting24hTime, oldJurisdictionCode;

    /**
     * Adjuster task started after a confirmed save; onPause detaches this activity from it and
     * cancels it.
     */
    private AdjusterTaskController task = null;

    /**
     * Builds and shows the non-cancelable confirmation dialog for a change already written onto
     * activeDriver. It shows the driving, on-duty shift and on-duty cycle hours of the new ruleset
     * and jurisdiction, shows the cycle and jurisdiction sections only for what changed, and asks
     * for a location when none is known. Back reloads the driver from storage; Save records the
     * events, persists the driver and starts the adjuster task.
     */
    private void ConfirmChangeCycle(int oldRuleSet, int newRuleset, int oldJurisdictionCode, int newJurisdictionCode)
    {
        // These flags are computed once from the arguments and are captured by the Save listener
        // below, so they decide which events are recorded.
        boolean changeRuleSet = oldRuleSet != newRuleset;
        boolean changeJurisdictionCode = oldJurisdictionCode != newJurisdictionCode;

        try
        {
            KeyValue ruleSet = (KeyValue) spRuleSet.getSelectedItem();
            KeyValue jurisdictionChange = (KeyValue) spinJurisdiction.getSelectedItem();
            // The jurisdiction selector holds only the two Canadian entries, so when the caller
            // forces the USA code the label is built from the USA constant instead of the
            // spinner's selection.
            if (newJurisdictionCode == Core.JurisdictionCoordinates.USA.getCode())
            {
                jurisdictionChange = new KeyValue(Core.JurisdictionCoordinates.USA.getCode(), Core.JurisdictionCoordinates.USA.getValue());
            }
            final LayoutInflater inflater = (LayoutInflater) DriverProfileActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_cycle_change, null, false);
            LinearLayout llCycleChange = (LinearLayout) view.findViewById(R.id.llCycleChange);
            TextView tvCycleChange = (TextView) view.findViewById(R.id.tvCycleChange);
            LinearLayout llJurisdictionChange = (LinearLayout) view.findViewById(R.id.llJurisdictionChange);
            LinearLayout llLocationTitle = (LinearLayout) view.findViewById(R.id.llLocationTitle);
            LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);
            LinearLayout llCycleDonat = view.findViewById(R.id.llCycleDonat);

            etLocation = (EditText) view.findViewById(R.id.etLocation);
            ImageView ivSearchLocation = (ImageView) view.findViewById(R.id.ivSearchLocation);
            Button btnBack = (Button) view.findViewById(R.id.btnBack);
            Button btnSave = (Button) view.findViewById(R.id.btnSave);
            TextView ltvJurisdictionChange = view.findViewById(R.id.tvJurisdictionChange);

            TextView tvDriving = view.findViewById(R.id.tvDriving);
            TextView tvOn = view.findViewById(R.id.tvOn);
            TextView tvCycle = view.findViewById(R.id.tvCycle);

            // Hours come from the new ruleset and jurisdiction, not the driver's old values; a
            // value of 11, for example, is shown as "11H".
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(newRuleset, newJurisdictionCode, false);
            int onShift = EventManagerUtil.getOnDutyShiftHoursAmount(newRuleset, newJurisdictionCode, false);
            int onCycle = EventManagerUtil.getOnDutyCycleHoursAmount(newRuleset, newJurisdictionCode);

            tvDriving.setText(String.format("%sH", String.valueOf(driving)));
            tvOn.setText(String.format("%sH", String.valueOf(onShift)));
            tvCycle.setText(String.format("%sH", String.valueOf(onCycle)));

            if(changeRuleSet) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, ruleSet.getValue()));
                // For an oilfield Canada ruleset the llCycleDonat section is hidden while the rest
                // of the cycle section stays visible.
                if (Utils.isOilfieldCanada(newRuleset)) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }

            if (changeJurisdictionCode) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                ltvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, jurisdictionChange.getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // A location is asked for only when Utils.getGeoLocation returns an empty string;
            // otherwise the location views are hidden and no location is validated.
            boolean isLocationRequired = Utils.getGeoLocation().length() == 0;
            if (isLocationRequired) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
                llLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
            }

            // With a Canadian ruleset the field cannot be typed into; it is filled only through
            // the search icon, whose result arrives in OnLocationSelected. Otherwise the driver
            // types the location and the icon is hidden.
            if (isLocationRequired && Utils.isCanada(newRuleset)) {
                etLocation.setEnabled(false);
                ivSearchLocation.setVisibility(View.VISIBLE);
            } else {
                etLocation.setEnabled(true);
                ivSearchLocation.setVisibility(View.GONE);
            }
            etLocation.clearFocus();
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etLocation.setError(null);
                    etLocation.clearFocus();
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, DriverProfileActivity.this, (IUpdateLocationSelected) DriverProfileActivity.this);
                }
            });

            // Not cancelable, so only the Back and Save buttons close it.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).setTitle(getString(R.string.confirm_changes)).setCancelable(false).create();
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // The change is cancelled: the shared driver gets back its stored values
                    activeDriver = DriverBL.GetDriver(activeDriver.getHosDriverId());
                    // The reloaded driver replaces the pending edits both here and in the
                    // singleton, so later screens do not see the unconfirmed ruleset, units or
                    // jurisdiction.
                    MySingleton.getInstance().setActiveDriver(activeDriver);
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean hasError = false;

                    // The trimmed text must have at least 5 characters and the untrimmed text at
                    // most 60. For example "  abcd  " trims to 4 and fails, and 61 typed
                    // characters fail; an error keeps the dialog open.
                    if (isLocationRequired && (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60)) {
                        etLocation.setError(getString(R.string.field_between, 5, 60));
                        hasError = true;
                    }

                    if (!hasError) {
                        // When no location was asked for, the events are built with an empty
                        // location string.
                        String geoLocation = isLocationRequired ? etLocation.getText().toString().trim() : "";
                        int RulesetAux;

                        // A cycle event is recorded only when both the old and new rulesets are
                        // Canadian. The cycle value is 2 when the new ruleset id is 6 and 1 for
                        // any other id; for example a change to id 6 records cycle 2 with a remark
                        // carrying "2".
                        if (changeRuleSet && Utils.isCanada(oldRuleSet) && Utils.isCanada(newRuleset))
                        {
                            RulesetAux = newRuleset == 6 ? 2 : 1;

                            // Timestamps are in Unix seconds, taken from the current time in
                            // milliseconds divided by 1000.
                            Event Event = EventBL.buildCycleEvent(RulesetAux, Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                    getString(R.string.text_remark_cycle, String.valueOf(RulesetAux)),
                                    System.currentTimeMillis() / 1000, newRuleset, geoLocation);
                            if (Event != null) {
                                // Each non-null event is queued for transfer with ADD_EVENT and
                                // then stored locally; a null from the builder records nothing.
                                EventBL.AddEventToTransfer(Event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                EventBL.AddEvent(Event);
                            }
                        }

                        // The jurisdiction event is recorded whenever the code changed, whether or
                        // not the ruleset changed, including a switch to the USA code forced by a
                        // non-Canadian ruleset.
                        if (changeJurisdictionCode) {
                            Event Event = EventBL.buildJurisdictionEvent(newJurisdictionCode, Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                    getString(R.string.text_remark_jurisdiction, String.valueOf(newJurisdictionCode)),
                                    System.currentTimeMillis() / 1000, newRuleset, geoLocation);


                            if (Event != null) {
                                EventBL.AddEventToTransfer(Event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                EventBL.AddEvent(Event);
                            }

                            // After a jurisdiction change, notifications with id 7 are removed and
                            // the stored last jurisdiction is cleared.
                            LocalNotificationManager.getInstance().removeNotifications(7);
                            JurisdictionDataManager.getInstance().setLastJurisdiction(null);


                        }
                        // Kept in a field so that onAdjustedTask and onPause can dismiss it after
                        // this dialog closes.
                        dialog = new ProgressDialog(DriverProfileActivity.this);
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setMessage(getString(R.string.updating_logs));
                        dialog.setCancelable(false);
                        dialog.show();
                        // Checks the ruleset already written onto activeDriver. A Canadian ruleset
                        // turns on the driver's Canada flag, and the client's flag too when the
                        // client exists and has it off; only then is the client queued, set on the
                        // singleton and managed.
                        if (Utils.isCanada(activeDriver.getRuleSet())) {
                            if (activeDriver.getCanadaEnabled() == 0)
                                activeDriver.setCanadaEnabled(1);

                            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                            if (hosClient != null && hosClient.getCanadaEnabled() == 0) {
                                hosClient.setCanadaEnabled(1);
                                HosClientBL.AddHosClientToTransfer(hosClient, activeDriver);
                                MySingleton.getInstance().setHosAppClient(hosClient);
                                HosClientBL.ManageHosClient(hosClient);
                            }
                        }

                        // The driver is updated and queued for transfer before the task starts, so
                        // the task receives the new ruleset and jurisdiction.
                        DriverBL.UpdateDriver(activeDriver);
                        DriverBL.AddDriverToTransfer(activeDriver);
                        task = new AdjusterTaskController();
                        task.setListener(DriverProfileActivity.this);
                        // Params carry the driver and the cycle-days timestamp computed from the
                        // driver's stored accumulation and the new ruleset.
                        AdjusterTaskParams params = new AdjusterTaskParams(activeDriver,
                                EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));
                        task.execute(params);
                        // The confirm dialog is closed after the task starts; the progress dialog
                        // stays until onAdjustedTask or onPause.
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }

                }
            });
            alertDialog.show();
        }
        catch (Exception ex)
        {
            // A failure while building the dialog is only logged; the dialog is not shown and the
            // pending edits stay on activeDriver.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    private ProgressDialog dialog;

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null && etLocation != null) {
            etLocation.setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
        }

    }

    @Override
    public void onAdjustedTask()
    {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        onBackPressed();
    }

    /**
     * Wires the Save button of the profile screen. It relies on LoadingUI having assigned btnSave
     * and the selectors, which is why onCreate calls LoadingUI first.
     */
    private void LoadingEvent()
    {
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    boolean hasError = false;

                    String reasonExemption = etReasonExemption.getText().toString().trim();
                    boolean isAllowExemption = cbAllowDriverExemption.isChecked();

                    // A reason is required only when the exemption box is checked and the driver
                    // is allowed to change it; an empty trimmed reason sets an error and stops the
                    // save.
                    if(isAllowExemption && activeDriver.getAllowExemptionSelection() == 1 && reasonExemption.length() == 0)
                    {
                        etReasonExemption.setError(getString(R.string.field_required));
                        hasError = true;
                    }

                    if(!hasError)
                    {
                        KeyValue ruleset = (KeyValue) spRuleSet.getSelectedItem();
                        int rulesetId = ruleset.getId();

                        boolean changedRuleSet = rulesetId != oldRuleSet;
                        boolean canChangeRuleSet = true;

                        // Entre rulesets canadienses o desde oilfield se exige haber cumplido el tiempo de reinicio del ciclo
                        if(changedRuleSet && ((Utils.isCanada(oldRuleSet) && Utils.isCanada(rulesetId)) || Utils.isOilfieldCanada(oldRuleSet)))
                        {
                            // The reset hours come from the old ruleset, since the time off has to
                            // satisfy the cycle being left.
                            int hoursLimit = EventManagerUtil.getCycleResetHours(oldRuleSet, null);
                            Event Event = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

                            // With no last duty status event the check is skipped and timeOff
                            // stays 0, so the change is allowed.
                            double timeOff = 0;

                            if(Event != null){
                                long timestamp = System.currentTimeMillis() / 1000;
                                // Time since the last status counts only when that status is off
                                // duty; it is converted from seconds to hours.
                                if(EventBL.newStatusIsOffTime(Event)) {
                                    timeOff = (timestamp - Event.getTimestamp()) / 3600.0;
                                }

                                // The change is blocked only when both the stored off accumulation
                                // and that sum with the current off time are under the limit. For
                                // a limit of 36 and an accumulation of 30, four hours off gives 34
                                // and blocks, seven hours gives 37 and allows.
                                if(Event.getOffAcum() < hoursLimit && (Event.getOffAcum() + timeOff) < hoursLimit)
                                {
                                    canChangeRuleSet = false;
                                }

                            }
                        }

                        if(canChangeRuleSet)
                        {

                            // One code sets both the distance and the fuel unit: 1 is miles and
                            // gallons, 2 is kilometers and liters.
                            int distCodeAux =  ((KeyValue) spUnitsSet.getSelectedItem()).getId();
                            if(distCodeAux != oldUnitRuleId)
                            {
                                activeDriver.setDistanceUnitCode(distCodeAux);
                                activeDriver.setFuelUnitCode(distCodeAux);
                            }

                            // Sólo setea el ruleset si cambió
                            if(rulesetId != oldRuleSet)
                            {
                                // Al salir de la región del ruleset anterior se desactivan las condiciones adversas
                                if((Utils.isUSA(oldRuleSet)&& !Utils.isUSA(rulesetId)) ||
                                        (Utils.isCanada(oldRuleSet)&& !Utils.isCanada(rulesetId)) ||
                                        (Utils.isAlaska(oldRuleSet)&& !Utils.isAlaska(rulesetId))||
                                        (Utils.isFlorida(oldRuleSet)&& !Utils.isFlorida(rulesetId)) )
                                    activeDriver.setAdverseConditions(0);


                                // The ruleset id, name and change time in Unix seconds are set
                                // together, only when the ruleset differs from the baseline.
                                activeDriver.setRuleSet(ruleset.getId());
                                activeDriver.setRuleSetName(ruleset.getValue());
                                activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);


                            }

                            // Id 0 is midnight and 1 is now, matching the list built in LoadingUI.
                            int s24hAux =  ((KeyValue) spStarting24hTime.getSelectedItem()).getId();
                            if(s24hAux != oldStarting24hTime)
                                activeDriver.setStarting24hTime(s24hAux);

                            // The reason is cleared when the box is unchecked, so an unchecked
                            // exemption never keeps old text.
                            activeDriver.setExemption(cbAllowDriverExemption.isChecked() ? 1 : 0);
                            activeDriver.setReasonExemption(!cbAllowDriverExemption.isChecked() ? "" : reasonExemption);

                            boolean hasChange = false;
                            // The spinner code is applied first, then overridden below for any
                            // non-Canadian ruleset.
                            int jurisdictionCode = ((KeyValue) spinJurisdiction.getSelectedItem()).getId();
                            if (jurisdictionCode != oldJurisdictionCode) {
                                hasChange = true;
                            }


                            if(hasChange){
                                activeDriver.setJurisdictionCode(jurisdictionCode);
                            }

                            int newJurisdictionCode = jurisdictionCode;

                            // A non-Canadian ruleset always ends with the USA jurisdiction code,
                            // whatever the hidden jurisdiction spinner shows; that code is also
                            // what the confirm dialog compares with the old one.
                            if(!Utils.isCanada(rulesetId)){
                                activeDriver.setJurisdictionCode(Core.JurisdictionCoordinates.USA.getCode());
                                newJurisdictionCode = Core.JurisdictionCoordinates.USA.getCode();
                            }

                            // All edits are already on activeDriver at this point; the dialog
                            // either persists them or reloads the driver on Back.
                            ConfirmChangeCycle(oldRuleSet, rulesetId, oldJurisdictionCode, newJurisdictionCode);
                        }
                        else
                        {
                            // Nothing has been written to the driver when the ruleset change is
                            // blocked.
                            ShowChangeCycleTimeOff();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any failure in the save handler is shown in red on the screen and logged.
                    tvConfirmation.setText(R.string.driver_profile_not_saved);
                    tvConfirmation.setTextColor(Color.RED);
                    FirebaseCrashlytics.getInstance().log(ex.getMessage());
                }
            }
        });
    }

    /**
     * Fills the read-only profile fields and builds the exemption controls and the four selectors,
     * each of whose listeners shows or hides Save by comparing with the baseline values. It also
     * assigns btnSave and tvConfirmation, which LoadingEvent and the listeners use.
     */
    private void LoadingUI()
    {
        // Carrier name and id stay empty when no client is set on the singleton.
        String carrierName = "", carrierId = "";
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

        if (hosAppClient != null) {
            carrierName = hosAppClient.getCarrierName();
            carrierId = hosAppClient.getCarrierId();
        }

        TextView tvNameUser = (TextView) findViewById(R.id.tvName);
        tvNameUser.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());

        TextView tvHOSId = (TextView) findViewById(R.id.tvHOSId);
        tvHOSId.setText(activeDriver.getHosUserName());

        TextView tvCarrierName = (TextView) findViewById(R.id.tvCarrierName);
        tvCarrierName.setText(carrierName);

        TextView tvCarrierId = (TextView) findViewById(R.id.tvCarrierId);
        tvCarrierId.setText(carrierId);

        TextView tvHomeBaseName = (TextView) findViewById(R.id.tvHomeBaseName);
        tvHomeBaseName.setText(activeDriver.getHomeBase().getHomeBaseName());

        TextView tvTimeZoneName = (TextView) findViewById(R.id.tvTimeZone);
        tvTimeZoneName.setText(activeDriver.TimeZoneName());

        TextView tvLabelLicenseState = (TextView) findViewById(R.id.tvLabelLicenceState);
        tvLabelLicenseState.setText(Utils.isCanada(activeDriver.getRuleSet()) ? R.string.license_state_canada : R.string.license_state);

        TextView tvLicenseState = (TextView)findViewById(R.id.tvLicenseState);
        tvLicenseState.setText(activeDriver.getLicenseState());

        TextView tvLicenseNumber = (TextView)findViewById(R.id.tvLicenseNumber);
        tvLicenseNumber.setText(activeDriver.getLicenseNumber());

        LinearLayout llReasonExemption = (LinearLayout) findViewById(R.id.llReasonExemption);

        etReasonExemption = (EditText) findViewById(R.id.etReasonExemption);
        cbAllowDriverExemption = (CheckBox) findViewById(R.id.cbAllowDriverExemption);

        // An active exemption with an empty stored reason shows the text_remark_none string
        // instead of a blank field, and the cursor is moved to the end of the text.
        if(activeDriver.getExemption() == 1)
        {
            cbAllowDriverExemption.setChecked(true);
            etReasonExemption.setText((activeDriver.getReasonExemption().length() > 0) ? activeDriver.getReasonExemption(): getString(R.string.text_remark_none));
            etReasonExemption.setSelection(etReasonExemption.getText().length());
            llReasonExemption.setVisibility(View.VISIBLE);
        }
        else
        {
            cbAllowDriverExemption.setChecked(false);
            etReasonExemption.setText("");
            llReasonExemption.setVisibility(View.INVISIBLE);
        }

        // When the driver may not choose an exemption, both controls are disabled and only show
        // the stored state.
        if(activeDriver.getAllowExemptionSelection() == 1)
        {
            cbAllowDriverExemption.setEnabled(true);
            etReasonExemption.setEnabled(true);
        }
        else
        {
            cbAllowDriverExemption.setEnabled(false);
            etReasonExemption.setEnabled(false);
        }

        cbAllowDriverExemption.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Save is hidden when the box matches the stored exemption and shown when it
                // differs; the reason area follows the box.
                if ((activeDriver.getExemption() == 1 && isChecked == true) || (activeDriver.getExemption() == 0 && isChecked == false))
                {
                    btnSave.setVisibility(View.GONE);
                }
                else
                {
                    btnSave.setVisibility(View.VISIBLE);
                }

                if(isChecked)
                    llReasonExemption.setVisibility(View.VISIBLE);
                else
                    llReasonExemption.setVisibility(View.INVISIBLE);
            }
        });

        etReasonExemption.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Save shows when an exemption is being turned on, or when an existing exemption's
                // reason text differs from the stored one; otherwise it becomes invisible.
                if ( (activeDriver.getExemption() == 0 && cbAllowDriverExemption.isChecked()) || (activeDriver.getExemption() == 1 && !s.toString().equals(activeDriver.getReasonExemption())) )
                {
                    btnSave.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnSave.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Mode 0 shows "ELD" and 1 shows "AOBRDs"; any other value leaves the label empty.
        String operatingMode = "";
        switch(activeDriver.getEldOperatingMode())
        {
            case 0 : {operatingMode = "ELD"; break;}
            case 1 : {operatingMode = "AOBRDs"; break;}
        }

        TextView tvOperatingMode = ((TextView) findViewById(R.id.tvOperatingMode));
        tvOperatingMode.setText(operatingMode);

        // Setea el selector determinado del ruleSet
        ArrayList<KeyValue> rulesetsList = new ArrayList<KeyValue>();
        // Only the rulesets returned for this driver are listed, each as a KeyValue of ruleset id
        // and name.
        List<RuleSet> rulesets = RuleSetBL.getRuleSetsForDriver(activeDriver);
        for (RuleSet ruleSet : rulesets) {
            rulesetsList.add(new KeyValue(ruleSet.getRulesetId(), ruleSet.getRulesetName()));
        }
        KeyValueSpinner adapterRuleSes = new KeyValueSpinner(this ,rulesetsList);
        spRuleSet = (Spinner) findViewById(R.id.spinRuleSet);
        spRuleSet.setAdapter(adapterRuleSes);

        // The selection is posted to run after the spinner is set up; when the driver's ruleset is
        // not in the list the index is -1 and the default selection stays.
        spRuleSet.post(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    KeyValueSpinner myAdapter = (KeyValueSpinner) spRuleSet.getAdapter();
                    int index = myAdapter.getIndexById(activeDriver.getRuleSet());
                    if(index != -1){
                        spRuleSet.setSelection(index);
                    }
                }
                catch (Exception ex)
                {
                    FirebaseCrashlytics.getInstance().log(ex.getMessage());
                }
            }
        });

        // verifica el selector de ruleSes
        spRuleSet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id)
            {
                // The device check runs only when a Bluetooth device is known. If Canada use is
                // allowed, a Canadian ruleset is picked and the device type found by its name is
                // not allowed for Canada, ShowDeviceValidation offers to restore the old ruleset
                // or scan for devices.
                BluetoothDevice btDevice = BluetoothConnectionManager.getInstance().getDevice();
                if (btDevice != null) {
                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(btDevice.getName());

                    if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id)) {

                        if(!Utils.isDeviceAllowToUseCanada(deviceType))
                        {
                            ShowDeviceValidation();
                        }
                    }
                }

                // Save appears when the selected id differs from the baseline; it is hidden only
                // when the units, starting time and jurisdiction spinners are all back at their
                // baseline ids, otherwise its visibility is left as it is.
                if (id != oldRuleSet)
                {
                    btnSave.setVisibility(View.VISIBLE);
                }
                else if (oldUnitRuleId == spUnitsSet.getSelectedItemId() && oldStarting24hTime == spStarting24hTime.getSelectedItemId()
                        && oldJurisdictionCode == spinJurisdiction.getSelectedItemId()) {
                    btnSave.setVisibility(View.GONE);
                }


                if(Utils.isCanada((int) id))
                    llJurisdiction.setVisibility(View.VISIBLE);
                else
                    llJurisdiction.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> spinner) {}
        });

        // The selector listeners above read btnSave only when they fire, so assigning it here,
        // after they are set, is enough for them.
        btnSave = (Button) findViewById(R.id.btnSave);
        tvConfirmation = (TextView) findViewById(R.id.tvConfirmation);

        // Setea el selector determinado de las unidades
        ArrayList<KeyValue> listDistUnits = new ArrayList<KeyValue>();
        listDistUnits.add(new KeyValue(1, (getString(R.string.miles) + "/" + getString(R.string.gallons))) );
        listDistUnits.add(new KeyValue(2, (getString(R.string.kilometers) + "/" + getString(R.string.liters))));
        KeyValueSpinner adapterDistUnits = new KeyValueSpinner(this ,listDistUnits);
        spUnitsSet = (Spinner) findViewById(R.id.spinUnitsSet);
        spUnitsSet.setAdapter(adapterDistUnits);
        // The unit code is used as a zero-based index minus one, so code 1 selects the first entry
        // and code 2 the second.
        spUnitsSet.post(new Runnable() {
            @Override
            public void run() {
                spUnitsSet.setSelection(activeDriver.getDistanceUnitCode() - 1);
            } });
        spUnitsSet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                if (id != oldUnitRuleId) {
                    btnSave.setVisibility(View.VISIBLE);
                } else if (oldRuleSet == spRuleSet.getSelectedItemId()
                        && oldStarting24hTime == spStarting24hTime.getSelectedItemId()
                        && oldJurisdictionCode == spinJurisdiction.getSelectedItemId()) {
                    btnSave.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> spinner) {}
        });

        // Setea el selector determinado de la hora de inicio de 24h
        TextView tvStarting_24h_time = (TextView) findViewById(R.id.tvStarting_24h_time);
        ArrayList<KeyValue> starting24hTime = new ArrayList<KeyValue>();

        starting24hTime.add(new KeyValue(0,getString(R.string.midnight)));
        starting24hTime.add(new KeyValue(1, getString(R.string.now)));
        KeyValueSpinner adapterStarting24hTime = new KeyValueSpinner(this ,starting24hTime);
        spStarting24hTime = (Spinner) findViewById(R.id.sp_starting_24h_time);
        spStarting24hTime.setAdapter(adapterStarting24hTime);
        // The spinner is kept hidden; the text view set below shows the driver's value instead.
        spStarting24hTime.setVisibility(View.GONE);
        spStarting24hTime.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    spStarting24hTime.setSelection(activeDriver.getStarting24hTime());
                }
                catch (Exception ignored){}
            } });
        spStarting24hTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id)
            {
                if( id != oldStarting24hTime)
                    btnSave.setVisibility(View.VISIBLE);
                else if(oldUnitRuleId == spUnitsSet.getSelectedItemId() && oldRuleSet == spRuleSet.getSelectedItemId() && oldJurisdictionCode == spinJurisdiction.getSelectedItemId())
                    btnSave.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> spinner) {}
        });
        // The stored starting time is used directly as a list index, so 0 reads midnight and 1
        // reads now.
        tvStarting_24h_time.setText(starting24hTime.get(activeDriver.getStarting24hTime()).getValue());

        // Setea el selector determinado de las ley
        llJurisdiction = (LinearLayout) findViewById(R.id.llJurisdiction);

        // The jurisdiction section starts visible only for a Canadian ruleset; the ruleset
        // listener toggles it afterwards.
        if(activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
            llJurisdiction.setVisibility(View.VISIBLE);
        } else {
            llJurisdiction.setVisibility(View.GONE);
        }

        spinJurisdiction = findViewById(R.id.spinJurisdiction);
        ArrayList<KeyValue> listJurisdiction = new ArrayList<KeyValue>();
        // Only the two Canadian jurisdictions are listed, so a driver holding the USA code gets
        // index -1 and the first entry is selected.
        listJurisdiction.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
        listJurisdiction.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));

        KeyValueSpinner adapterJurisdiction = new KeyValueSpinner(this, listJurisdiction);
        spinJurisdiction.setAdapter(adapterJurisdiction);
        spinJurisdiction.post(new Runnable() {
            @Override
            public void run() {

                try
                {
                    KeyValueSpinner myAdapter = (KeyValueSpinner) spinJurisdiction.getAdapter();
                    int index = myAdapter.getIndexById(activeDriver.getJurisdictionCode());
                    if(index != -1){
                        spinJurisdiction.setSelection(index);
                    } else {
                        spinJurisdiction.setSelection(0);
                    }
                }
                catch (Exception ex)
                {
                    FirebaseCrashlytics.getInstance().log(ex.getMessage());
                }
            }
        });

        spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Save shows when the jurisdiction id differs from the baseline; it is hidden only
                // when units, ruleset and jurisdiction are all at their baseline ids.
                if (l != oldJurisdictionCode) {
                    btnSave.setVisibility(View.VISIBLE);
                } else if (oldUnitRuleId == spUnitsSet.getSelectedItemId()
                        && oldRuleSet == spRuleSet.getSelectedItemId()
                        && oldJurisdictionCode == spinJurisdiction.getSelectedItemId()) {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Tells the driver the ruleset cannot change yet because too little off-duty time has accrued;
     * its only button closes it.
     */
    private void ShowChangeCycleTimeOff()
    {
        try
        {
            new AlertDialog.Builder(this).setTitle(getString(R.string.alert)).setMessage(getString(R.string.text_change_cycle_error)).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Warns that the connected device type cannot be used with a Canadian ruleset. Cancel puts the
     * ruleset spinner back on the baseline ruleset when it is in the list; scan opens
     * DeviceListActivity with origin "principal" and closes this screen.
     */
    private void ShowDeviceValidation()
    {
        try
        {
            new AlertDialog.Builder(this).setTitle(getString(R.string.alert)).setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada))).setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            try
                            {
                                KeyValueSpinner myAdapter = (KeyValueSpinner) spRuleSet.getAdapter();
                                int index = myAdapter.getIndexById(oldRuleSet);
                                if(index != -1){
                                    spRuleSet.setSelection(index);
                                }
                            }
                            catch (Exception ex)
                            {
                                FirebaseCrashlytics.getInstance().log(ex.getMessage());
                            }

                        }
                    }).setPositiveButton(getString(R.string.scan_devices), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            Intent i = new Intent(DriverProfileActivity.this, DeviceListActivity.class);
                            i.putExtra("origin", "principal");
                            startActivity(i);
                            finish();
                        }
                    }).show();
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * The task listener is cleared before cancelling so a finishing task cannot call
     * onAdjustedTask on this paused activity; the driver was already saved before the task
     * started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (task != null) {
            task.setListener(null);
            task.cancel(true);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Besides the normal back handling, a screen opened with the ACTION_JURISDICTION_NOTIFICATION
     * action opens PrincipalActivity before finishing.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("ACTION_JURISDICTION_NOTIFICATION")) {
                    startActivity(new Intent(DriverProfileActivity.this, PrincipalActivity.class));
                }
            }
        }
        finish();
    }

    /**
     * Without an active driver the screen goes to LoginActivity with a cleared task and builds no
     * UI. Otherwise the baseline values are captured before LoadingUI so the selector listeners
     * compare against the unchanged driver, and LoadingUI runs before LoadingEvent because it
     * assigns btnSave.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if(activeDriver == null)
        {
            Intent mainIntent = new Intent(this, LoginActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
            finish();
        }
        else
        {
            oldUnitRuleId = activeDriver.getDistanceUnitCode();
            oldRuleSet = activeDriver.getRuleSet();
            oldStarting24hTime = activeDriver.getStarting24hTime();
            oldJurisdictionCode = activeDriver.getJurisdictionCode();

            setContentView(R.layout.activity_driver_profile);
            LoadingUI();
            LoadingEvent();
        }
    }
}
