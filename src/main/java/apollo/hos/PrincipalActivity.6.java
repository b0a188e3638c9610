/*
 * Builds the main screen's modal dialogs and acts on what the driver picks in them. There is a
 * remark picker that turns checkboxes and free text into one comma-separated remark, and a
 * certification prompt that can write a CERT event for the day before the current status start.
 * There is also a DVIR reminder after a change to D or ON, a one-time day-2 deferral confirmation,
 * and a device-validation prompt tied to the crossing-border spinner. The methods read the shared
 * driver, accumulator and last-duty fields, so those must be set before they run. Any exception is
 * caught and only its message goes to Crashlytics, so a failure leaves no dialog open.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.HOSNotificationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.viewObjects.RemarkYMVO;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Keeps each open dialog in a field so that a repeat call can dismiss the earlier one before it
 * builds a new one.
 */
public class PrincipalActivity extends MyActivity implements
        OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener,
        IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {


    /**
     * Holds the certification dialog; its Not Ready and 24h buttons dismiss it through this field,
     * which is assigned before the dialog is shown.
     */
    private AlertDialog alertDialog;
    /**
     * Holds the day-2 deferral confirmation so that a second call closes any copy still on screen.
     */
    private AlertDialog alertDialogDay2Confirmation;

    /*Variables only for remarks*/
    private AlertDialog remarkAlert;

    /**
     * Supplies the driver and client ids for certification events; ShowCertifyingLog2 and ShowDVIR
     * dereference it without a null check on most paths.
     */
    private Driver activeDriver=null;
    private DriverAcum activeDriverAcum=null;
    /**
     * When null, new certification events get co-driver id 0.
     */
    private Driver coDriver=null;
    /**
     * Read by ShowDVIR: a timestamp of 0 or a different tractor from the current vehicle profile
     * triggers the DVIR reminder.
     */
    private Event lastDuty;
    private int annotationCheck = 0;//Counts the annotations saved from the remark dialogs
    /**
     * When this holds "1", ShowDay2DeferralConfirmation skips its dialog entirely.
     */
    private String showDay2DeferralConfirmation;
    private CheckBox cbDeferral;
    private Spinner spCrossingBorderSpinner;

    /**
     * Opens the remark dialog, pre-filled from the event's existing remark; a valid OK stores a
     * RemarkYMVO through setRemark and then reopens the annotations dialog.
     */
    private void ShowAnnotationForYM(Event event){
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View viewDialog = layoutInflater.inflate(R.layout.custom_list_ym, null, false);

            final TextView tvError = (TextView) viewDialog.findViewById(R.id.tvError);
            final CheckBox cbLoading = (CheckBox) viewDialog.findViewById(R.id.cb_loading);
            final CheckBox cbUnloading = (CheckBox) viewDialog.findViewById(R.id.cb_unloading);
            final CheckBox cbInsideYard = (CheckBox) viewDialog.findViewById(R.id.cb_inside_yard);
            final EditText etOther = (EditText) viewDialog.findViewById(R.id.etOther);
            tvError.setVisibility(View.GONE);

            // Each comma-separated part that equals one of the three known labels ticks its
            // checkbox, and any other part is appended to the Other field. For example, "<loading
            // label>, gate 4, dock 2" ticks Loading and fills Other with "gate 4, dock 2". A null
            // event skips pre-filling.
            if(event!=null && event.getRemark().length()>0){
                String temRemark = event.getRemark();
                String[] arrayRemarks = temRemark.split(",");
                for (String eachRemark:arrayRemarks) {
                    eachRemark = eachRemark.trim();
                    if(eachRemark.equals(getString(R.string.loading))){
                        cbLoading.setChecked(true);
                    }else if(eachRemark.equals(getString(R.string.unloading))){
                        cbUnloading.setChecked(true);
                    }else if(eachRemark.equals(getString(R.string.working_inside_yard))){
                        cbInsideYard.setChecked(true);
                    }else{
                        // Joins several unknown parts back with ", " so that none of them is lost.
                        if(etOther.getText().length()>0){
                            eachRemark = etOther.getText() + ", " + eachRemark;
                        }
                        etOther.setText(eachRemark);
                    }
                }
            }

            // Closes a remark dialog left open from an earlier call before the field is reused.
            if(remarkAlert!=null && remarkAlert.isShowing()){
                remarkAlert.dismiss();
            }

            // The positive button gets a null listener here and its real listener only after
            // show(). In this way an invalid remark does not close the dialog automatically.
            remarkAlert = new AlertDialog.Builder(PrincipalActivity.this)
                    .setView(viewDialog)
                    .setTitle(getString(R.string.remark_title, "YM"))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null).create();
            remarkAlert.show();

            // Keeps the keyboard hidden when the dialog opens, so the checkboxes stay visible.
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // getButton returns the button only after show(), which is why this listener is
            // attached after the show call.
            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemarkYMVO remarkVO = new RemarkYMVO();
                    String remark = "";
                    // Builds the remark in a fixed order (loading, unloading, inside yard, other),
                    // with ", " placed only between parts that are present. The view object gets a
                    // matching flag for each part.
                    if(cbLoading.isChecked()){
                        remark += getString(R.string.loading);
                        remarkVO.setLoading(true);
                    }
                    if(cbUnloading.isChecked()){
                        if(remark.length()>0){
                            remark += ", ";
                        }
                        remark += getString(R.string.unloading);
                        remarkVO.setUnloading(true);
                    }
                    if(cbInsideYard.isChecked()){
                        if(remark.length()>0){
                            remark += ", ";
                        }
                        remark += getString(R.string.working_inside_yard);
                        remarkVO.setWorkingYard(true);
                    }
                    if(etOther.getText().length()>0){
                        if(remark.length()>0){
                            remark += ", ";
                        }
                        remark += etOther.getText();
                        remarkVO.setOther(etOther.getText().toString());
                    }

                    // With nothing ticked and Other empty, pressing OK does nothing and the dialog
                    // stays open.
                    if(remark.length()>0){
                        // The combined text must be 4 to 60 characters inclusive. A 3-character
                        // Other entry alone fails, shows the red error and leaves the dialog open.
                        if(remark.length()<4 || remark.length()>60){
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(getString(R.string.field_between, 4, 60));
                            tvError.setTextColor(Color.RED);
                            return;
                        }

                        if(remarkAlert!=null && remarkAlert.isShowing()){
                            remarkAlert.dismiss();
                        }
                        remarkVO.setRemark(remark);
                        setRemark(remarkVO);
                        // The counter goes up only after a remark has been saved, and it must be
                        // updated before showAnnotationsDialog runs.
                        annotationCheck+=1;
                        showAnnotationsDialog();
                    }
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Asks the driver to certify records when uncertified events exist in the day before the start
     * of the current status. It offers to close, to certify that day right away, or to open the
     * certification list when older records are also pending.
     */
    private void ShowCertifyingLog2(Driver driver, DriverAcum driverAcum, long startDate, long endDate) {
        if (driverAcum != null) {
            try {
                // Returns a start time in seconds, and any value of 0 or below means no dialog is
                // shown. The queries below use activeDriver, not the driver parameter.
                long startDayDateInsideStatus = EventManagerUtil.GetStartDayInsideStatus(driver, driverAcum, startDate, endDate);
                if (startDayDateInsideStatus > 0) {
                    Date startDayInsideStatus = new Date(startDayDateInsideStatus * 1000);
                    Calendar instace = Calendar.getInstance();
                    instace.setTime(startDayInsideStatus);
                    // Field 5 is Calendar.DATE, so this steps back one calendar day. For a status
                    // start at 08:00 on day N, lastDayDate is 08:00 on day N-1.
                    instace.add(5, -1);
                    Date lastDayDate = instace.getTime();
                    // These are the events between lastDayDate and the status start, in seconds.
                    // An empty list ends the method without a dialog.
                    List<Event> pendingCertifies = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), lastDayDate.getTime() / 1000, startDayInsideStatus.getTime() / 1000);
                    if (pendingCertifies.size() > 0) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.custom_dialog, null, false);
                        TextView title = dialogView.findViewById(R.id.tvTitle);
                        TextView message = (TextView) dialogView.findViewById(R.id.tvMessage);
                        Button btnAction2 = dialogView.findViewById(R.id.btAction2);
                        Button btnAction3 = dialogView.findViewById(R.id.btAction3);
                        Button btnAction4 = dialogView.findViewById(R.id.btAction4);
                        // Looks for events from time 0 up to lastDayDate. If any exist, the button
                        // that opens CertifyRecordListActivity is shown.
                        List<Event> currCert = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), 0, lastDayDate.getTime() / 1000);
                        if (currCert.size() > 0) {
                            btnAction4.setVisibility(View.VISIBLE);
                        } else {
                            btnAction4.setVisibility(View.GONE);
                        }
                        title.setText(getString(R.string.warning));
                        message.setText(getString(R.string.hereby_certify_2));
                        btnAction2.setText(getString(R.string.not_ready));
                        btnAction2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        btnAction3.setText(getString(R.string.text_button_certification_24h));
                        btnAction3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // Builds a CERT event stamped now, with empty location, zero
                                // distance, miles and engine hours, and a verified time equal to
                                // the certified day's start.
                                String mobileId = MySingleton.getInstance().getMobileId();
                                long currTimestamp = (System.currentTimeMillis() / 1000);
                                // The client id comes from activeDriver, then from the app's
                                // client, and defaults to 0 when both are null.
                                int hosClientId = 0;
                                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                                if (activeDriver != null) {
                                    hosClientId = activeDriver.getHosClientId();
                                } else if (hosClient != null) {
                                    hosClientId = hosClient.getHosClientId();
                                }
                                Event e = new Event();
                                e.setMobileId(mobileId);
                                e.setHosClientId(hosClientId);
                                e.setTimestamp(currTimestamp);
                                e.setHosDriverId(activeDriver.getHosDriverId());
                                e.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                                EventBL.SetVehicleProfileInfo(e, false);
                                e.setCity("");
                                e.setState("");
                                e.setLatitude("");
                                e.setLongitude("");
                                e.setDistanceLastCoordinates(0);
                                e.setVehicleMiles(0);
                                e.setElapsedEngineHours(0);
                                e.setType(Core.HeaderType.EVENT.ordinal());
                                e.setOldDriverStatus("");
                                e.setNewDriverStatus("CERT");
                                e.setVerifiedTime(lastDayDate.getTime() / 1000);//Verified time in seconds
                                e.setClientData0(0);
                                e.setClientData1(0);
                                // The sequence id comes from EventBL for this mobile id, so it
                                // must be read at creation time, just before the insert.
                                int maxEventSequenceId = EventBL.GetEventSequenceId(mobileId);
                                e.setEventSequenceId(maxEventSequenceId);
                                e.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                e.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                e.setEventType(Core.EventType.CERTIFICATION.ordinal());
                                // Numbers this certification after those already in the same
                                // window. With 2 found, the new event code is 3; with 0 found, it
                                // is 1.
                                int maxEventCode = EventBL.GetLastNCertification(activeDriver.getHosDriverId(), lastDayDate.getTime() / 1000, startDayInsideStatus.getTime() / 1000);
                                e.setEventCode(maxEventCode + 1);
                                // Calculated from the event and driver as they are at this point,
                                // so only the fields assigned above go into this value.
                                e.setDataCheckValue(Utils.CalculateDataCheckValue(e, activeDriver));
                                e.setExemption(activeDriver.getExemption());

                                //UPDATE TO ALL EVENTS THE SAME VERIFIED TIME
                                for (Event eventC : pendingCertifies) {
                                    eventC.setVerifiedTime(e.getTimestamp());
                                    EventBL.UpdateEvent(eventC);
                                }

                                long id = EventBL.AddEvent(e);
                                //INSERT INTO TRANSFER TABLE
                                if (id > 0) {
                                    EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                }
                            }
                        });
                        btnAction4.setText(getString(R.string.text_button_certification));
                        btnAction4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                                startActivity(intent);
                            }
                        });
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so the dialog only closes through Not Ready or the 24h
                        // button. Opening the list leaves it showing.
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(ex.getMessage());
            }
        }
    }

    /**
     * After a change to D or ON, runs the driving DVIR notification check when the new status is D
     * and then reminds the driver that a DVIR is required when the vehicle or cycle has changed.
     * Other statuses do nothing.
     */
    private void ShowDVIR(Event e) {
        try {
            String statusSelected = EventBL.GetNewDutyStatus(e);
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

            if (statusSelected.equals("D") || statusSelected.equals("ON")) {

                //DVIR DRIVING NOTIFICATION
                if (statusSelected.equals("D") && vp != null) {
                    // Runs only for D and only when a vehicle profile exists.
                    HOSNotificationBL.ValidateDrivingDVIRNotification(activeDriver, e, activeDriverAcum,vp);
                }

                //DVIR CHANGE VEHICLE NOTIFICATION
                if (lastDuty.getTimestamp() == 0 || e.getResetType() > 0 || (vp != null && !EventBL.isSameVehicleProfileCMV(vp.getTractorNumber(), vp.getTractorVin(), lastDuty.getTractorNumber(), lastDuty.getTractorVin()))) {
                    new AlertDialog.Builder(PrincipalActivity.this)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.require_dvir))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    /**
     * Confirms a day-2 off-duty deferral once. On OK it marks the checkbox, stores the deferred
     * time on the accumulator, writes a DAY_2 deferral event and refreshes the shown times. When
     * showChangeDutyStatus is true, it then continues to the pending status change.
     */
    private void ShowDay2DeferralConfirmation(String newDriverStatus, long currTimestamp,
                                              boolean showChangeDutyStatus, int deferralOffDutyTime,
                                              String suggestedTime) {
        try {
            // Once the flag is "1", the pending status change still goes ahead, only without the
            // dialog.
            if ("1".equals(showDay2DeferralConfirmation)) {
                if (showChangeDutyStatus) {
                    CallByNewStatus(newDriverStatus);
                }
                return;
            }

            if (alertDialogDay2Confirmation != null && alertDialogDay2Confirmation.isShowing()) {
                alertDialogDay2Confirmation.dismiss();
            }

            // The message shows the deferred minutes as text along with the suggested time. With
            // only an OK button and no cancel, the dialog can be closed only by confirming.
            alertDialogDay2Confirmation = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_confirm_deferred_time,
                            getTimeInText(deferralOffDutyTime),
                            suggestedTime))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Locks the checkbox as checked so that the deferral cannot be taken
                            // back from the screen.
                            cbDeferral.setText(R.string.deferral_day_2);
                            cbDeferral.setChecked(true);
                            cbDeferral.setEnabled(false);
                            
                            // Must be set before the update and transfer below, so the stored and
                            // sent accumulator carries the deferred time.
                            activeDriverAcum.setOffDutyTimeDeferred(deferralOffDutyTime);
                            
                            // The remark is formatted with day number "2". The event uses the
                            // timestamp passed in by the caller, not the time of the click.
                            EventBL.createDeferralEvent(Core.EventCodeDeferral.DAY_2.getCode(),
                                    Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                    getString(R.string.text_remark_deferral_day, String.valueOf(2)),
                                    currTimestamp, deferralOffDutyTime);

                            DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                            DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                            
                            updateTimesOfDeferral(deferralOffDutyTime);

                            dialog.dismiss();
                            
                            // The status change runs last, after the deferral is stored, so it
                            // sees the updated accumulator.
                            if (showChangeDutyStatus) {
                                CallByNewStatus(newDriverStatus);
                            }
                        }
                    })
                    .create();
            alertDialogDay2Confirmation.show();

            //SAVE FLAG
            Utils.SaveKey("showDay2", "1");

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    /**
     * Warns that the current device does not meet the requirement in the
     * text_not_device_for_canada message. Cancel undoes the crossing-border choice, and the other
     * button leaves this screen to scan for devices.
     */
    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Resets the crossing-border spinner to its first entry, undoing the
                            // selection that led to this warning.
                            spCrossingBorderSpinner.setSelection(0);
                        }
                    })
                    .setPositiveButton(getString(R.string.scan_devices), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(PrincipalActivity.this, DeviceListActivity.class);
                            // Tags the device list with origin "principal". This activity then
                            // finishes, so the device list replaces it on the back stack.
                            i.putExtra("origin", "principal");
                            startActivity(i);
                            finish();
                        }
                    }).show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }
}
