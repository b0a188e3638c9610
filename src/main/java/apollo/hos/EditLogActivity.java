/*
 * Lets the active driver add a new duty-status event or edit an existing one, chosen by whether
 * the launching intent carries an "event" extra. onCreate loads the driver, its time zone and,
 * when editing, the neighbouring events before and next, then fills the form through initEditUI or
 * initAddUI. Date and time picks are validated before they change startCalendar, and the confirm
 * button sends new events through addEvent and edits through editEvent and then addEvent. A valid
 * result is saved through EventBL, either after a confirmation dialog or straight away. The screen
 * then closes with RESULT_OK, sometimes only after AdjusterTaskController calls back
 * onAdjustedTask.
 */
package apollo.hos;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IUpdateLocationSelected;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class EditLogActivity extends MyActivity implements IDelegateAdjusterTaskControl, IDelegateDatePicker, IUpdateLocationSelected {
    private Driver driver;
    private TimeZone timeZone;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private TextView tvElapsedTime;
    private TextView tvDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private LinearLayout llDrivenMiles;
    private EditText etLocation;
    private ImageView ivSearchLocation;
    private EditText etTextAreaReason;
    private Button confirmChangesButton;

    private LinearLayout endDateTimeLinearLayout;
    private TextView elapsedTimeTitle;

    /**
     * The proposed start of the event in the driver's time zone; it is read by the pickers,
     * addEvent and editEvent as epoch seconds (getTimeInMillis() / 1000). endCalendar is only
     * assigned in edit mode.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    /**
     * Set by editEvent and read later by addEvent and confirmUpdateEvent. They are static, so
     * every instance of this activity shares one set of values.
     */
    private static boolean isStatusUpdated;
    private static boolean isLocationUpdated;
    private static boolean isDateUpdated;

    private List<String> statusList;
    private Spinner statusesSpinner;

    /**
     * The event being edited, or null when adding. before and next are its stored neighbours,
     * looked up in onCreate, and stay null in add mode.
     */
    private Event event;
    private Event before;
    private Event next;

    /**
     * Shared save path for both modes: it builds the candidate event from the form, checks it
     * against its neighbours with validateEvent, then asks EditLogController.checkFromApp for a
     * code. Only code 200 saves; every other handled code shows either a field error or a toast.
     */
    private void addEvent() {
        // Calendar millis are turned into the epoch seconds that events store; for example, 90,000
        // ms becomes 90.
        long timestamp = startCalendar.getTimeInMillis() / 1000;
        String status = String.valueOf(this.statusesSpinner.getSelectedItem());
        String location = this.etLocation.getText().toString();
        String remark = this.etTextAreaReason.getText().toString();

        // build the new event from the form values
        Event newEvent = EventBL.buildNewEvent(this.event, before, timestamp, status, isLocationUpdated, isDateUpdated, location, remark);

        boolean isError = !this.validateEvent(timestamp);
        if (isError) {
            return;//-- Error by this condition
        }
        // When adding there is no original timestamp, so 0 is passed to the controller.
        long updatedTime = this.event != null ? this.event.getTimestamp() : 0;
        int responseCode = EditLogController.checkFromApp(newEvent, updatedTime);
        int errorStringResId = 0;
        switch (responseCode) {
            case 200:
                // A null event means add mode, so code 200 goes to createEvent. Otherwise the edit
                // goes to updateEvent and the diagnostic check runs on the new event with the
                // driver and co-driver.
                if (this.event == null)
                    createEvent(newEvent);
                else {
                    updateEvent(newEvent);
                    EventBL.CheckDiagnosticForEvent(newEvent, driver, MySingleton.getInstance().getCoDriver());
                }
                return;
            case 502:
            case 503:
                errorStringResId = R.string.error_not_valid_status;
                break;
            // Codes 504 and 505 mark the offending input field and return, so no toast is shown.
            case 504:
                this.etLocation.setError(getString(R.string.field_between, 5, 60));
                return;
            case 505:
                this.etTextAreaReason.setError(getString(R.string.remark_validation));
                return;
            case 506:
                errorStringResId = R.string.error_not_valid_date;
                break;
        }
        // Codes that no case handles leave errorStringResId at 0, and nothing is shown.
        if (errorStringResId != 0) {
            Toast.makeText(EditLogActivity.this, getString(errorStringResId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the user to LoginActivity on a fresh task when no active driver exists, clearing the
     * back stack, and closes this screen.
     */
    private void checkLogout() {
        if (this.driver == null) {
            Intent i = new Intent(EditLogActivity.this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

            finish();

        }
    }

    /**
     * Saves a new event and starts the adjuster task. The screen closes in onAdjustedTask, not
     * here.
     */
    private void confirmAddEvent(Event event) {
        EventBL.ConfirmAddEvent(event);
        // execute hos adjuster task
        AdjusterTaskController task = new AdjusterTaskController();
        task.setListener(EditLogActivity.this);
        // The task gets the driver and a cycle start timestamp worked out from the driver's
        // accumulated totals and rule set.
        task.execute(new AdjusterTaskParams(this.driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(this.driver.getHosDriverId()), this.driver.getRuleSet())));

    }

    /**
     * The original event is disabled first in both branches, so the new event replaces it instead
     * of sitting beside it.
     */
    private void confirmUpdateEvent(Event newEvent) {
        EventBL.disableEvent(this.event); // disable the original event

        // A status or date change needs the full update with its neighbours plus the adjuster
        // task. A location-only or remark-only change just stores the new event, queues it for
        // transfer with ADD_EVENT, and closes at once.
        if (isStatusUpdated || isDateUpdated) {
            EventBL.confirmUpdateEvent(newEvent, this.event, next, before, isStatusUpdated, isLocationUpdated);
            // execute hos adjuster task
            AdjusterTaskController task = new AdjusterTaskController();
            task.setListener(EditLogActivity.this);
            task.execute(new AdjusterTaskParams(this.driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(this.driver.getHosDriverId()), this.driver.getRuleSet())));

        } else {
            EventBL.AddEvent(newEvent);
            // add the event to transfer
            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /*
      Before create event revise if is a driving event
    */
    private void createEvent(final Event event) {
        // Only a "D" status asks for confirmation. If no later event exists, the message keeps the
        // current-driving text in place of a duration.
        String status = EventBL.GetNewDutyStatus(event);
        String durationText = getString(R.string.current_status_driving);

        if ("D".equals(status)) {

            Event after = EventBL.GetAfter(driver.getHosDriverId(), event.getTimestamp());//-- get next event
            if (after != null) {
                durationText = Utils.FormatDateToString(event.getTimestamp(), after.getTimestamp(), "h ", "m");//-- format duration
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(getString(R.string.create_driving_title));

            alertDialog.setMessage(getString(R.string.create_driving_message) + " " + durationText);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    confirmAddEvent(event);
                }
            });

            // on pressing cancel button
            alertDialog.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            alertDialog.show();
        } else {
            confirmAddEvent(event);
        }
    }

    /**
     * Removes every comma-separated part of remark that equals waitingTime exactly and joins the
     * rest with commas. With parts A, WT and B and waitingTime WT it returns "A,B"; an empty
     * remark returns "". Parts are compared whole, so " WT" with a leading space is kept.
     */
    public static String createRemarkForNotONWT(String remark, String waitingTime) {
        String onWTRemark = "";
        int size = remark.length();
        if (size > 0) {
            String[] splitSting = remark.split(",");
            if (splitSting != null) {
                for (int i = 0; i < splitSting.length; i++) {
                    if (!splitSting[i].equals(waitingTime)) {
                        if (onWTRemark.length() > 0)
                            onWTRemark += ",";
                        onWTRemark += splitSting[i];
                    }
                }

            }
        }
        return onWTRemark;
    }

    /**
     * Checks what changed in the edited event and saves it if the changes are valid.
     */
    private void editEvent() {

        // Location and remark are trimmed here, so whitespace-only edits don't count as changes.
        // addEvent later reads the untrimmed fields.
        String location = this.etLocation.getText().toString().trim();
        String status = String.valueOf(this.statusesSpinner.getSelectedItem());
        String remark = this.etTextAreaReason.getText().toString().trim();
        // These flags are stored in the static fields for addEvent and confirmUpdateEvent to read.
        // The remark flag is local and only feeds somethingChange.
        isLocationUpdated = EditLogController.isLocationUpdated(event, location);
        isStatusUpdated = EditLogController.isStatusUpdated(event, status);
        long timestamp = startCalendar.getTimeInMillis() / 1000;
        isDateUpdated = EditLogController.isDateUpdated(event, timestamp);
        boolean isRemarkOpdated = EditLogController.isRemarkUpdated(event, remark);
        boolean somethingChange = isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkOpdated;

        String errorMsg = null;
        //-- determinate step
        if (!somethingChange) {
            errorMsg = getString(R.string.event_no_edited);
        } else {//-- if something change
            if (!isDateUpdated) {//-- call update with new data
                addEvent();
            } else if (this.before == null || this.next == null || this.before.getTimestamp() >= timestamp || (this.next != null && this.next.getTimestamp() <= timestamp)) {//-- if the date have new data
                errorMsg = getString(R.string.date_time_wrong);
            } else {
                addEvent();
            }
        }

        if (errorMsg != null) {

            Toast.makeText(EditLogActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order of the list matters because initEditUI selects the current status by its index
     * here.
     */
    private void fillStatusSpinner() {
        statusList = new ArrayList<>();

        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");
        //check if asphalt or oilfield

        if (Utils.isAsphalt(this.driver.getRuleSet()) || Utils.isOilfield(this.driver.getRuleSet()) || Utils.isOilfieldCanada(this.driver.getRuleSet())) {
            statusList.add("ON-WT");
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Add mode hides the end, elapsed and distance views, starts at the current time, and prefills
     * the location from Utils.getGeoLocation.
     */
    private void initAddUI() {
        endDateTimeLinearLayout.setVisibility(View.GONE);
        tvElapsedTime.setVisibility(View.GONE);
        elapsedTimeTitle.setVisibility(View.GONE);
        llDrivenMiles.setVisibility(View.GONE);
        fillStatusSpinner();

        this.startCalendar = Calendar.getInstance();

        this.startCalendar.setTimeZone(timeZone);

        this.tvStartDate.setText(this.dateFormatter.format(this.startCalendar.getTime()));
        this.tvStartTime.setText(this.timeFormatter.format(this.startCalendar.getTime()));
        String geoLocation = Utils.getGeoLocation();

        this.etLocation.setText(geoLocation);
    }

    /**
     * Fills the form from the edited event; the spinner must be filled before the status can be
     * selected.
     */
    private void initEditUI() {
        fillStatusSpinner();

        statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(this.event)));

        this.startCalendar = Calendar.getInstance();

        this.startCalendar.setTimeZone(timeZone);

        // Event timestamps are seconds, so they are scaled back to millis for Calendar.
        this.startCalendar.setTimeInMillis(this.event.getTimestamp() * 1000L);

        this.tvStartDate.setText(this.dateFormatter.format(this.startCalendar.getTime()));
        this.tvStartTime.setText(this.timeFormatter.format(this.startCalendar.getTime()));
        this.etLocation.setText(this.event.getLocation());
        this.etTextAreaReason.setText(this.event.getRemark());
        this.startDateRelativeLayout.setEnabled(true);
        this.startTimeRelativeLayout.setEnabled(true);

        // A D or PU event whose origin is 1 or 4, or any D or PU event while the Utils config flag
        // is set, gets its status and start date/time pickers locked. The next block also locks
        // date/time when the previous event is D under the same flag.
        boolean disableFields = Utils.isAllFleetillaConfig();
        boolean isDrivingEvent = this.event != null && ("D".equals(EventBL.GetNewDutyStatus(this.event)) || "PU".equals(EventBL.GetNewDutyStatus(this.event)));
        boolean isEventAutomatic = this.event != null && (this.event.getEventOrigin() == 1 || this.event.getEventOrigin() == 4);

        if (this.event != null && isDrivingEvent && (isEventAutomatic || disableFields)) {
            this.statusesSpinner.setEnabled(false);
            this.startDateRelativeLayout.setEnabled(false);
            this.startTimeRelativeLayout.setEnabled(false);
        }

        if (this.before != null && "D".equals(EventBL.GetNewDutyStatus(this.before)) && disableFields) {
            this.startDateRelativeLayout.setEnabled(false);
            this.startTimeRelativeLayout.setEnabled(false);
        }

        // endCalendar defaults to the current time, and the end fields show that time when no next
        // event exists.
        this.endCalendar = Calendar.getInstance();

        if (this.next != null) {
            this.endCalendar.setTimeInMillis(this.next.getTimestamp() * 1000L);

            this.tvEndDate.setText(this.dateFormatter.format(this.endCalendar.getTime()));
            this.tvEndTime.setText(this.timeFormatter.format(this.endCalendar.getTime()));

            // Display the driven miles
            if ("D".equals(EventBL.GetNewDutyStatus(this.event)) && this.next.getDrivenMiles() > 0) {

                double milesDriven = this.next.getDrivenMiles();
                String distanceDescription = getString(R.string.miles);

                if (this.driver != null && this.driver.getDistanceUnitCode() == 2) {
                    distanceDescription = getString(R.string.kilometers);
                    milesDriven = Utils.ConvertMilesToKm(milesDriven);
                }

                this.tvDrivenMiles.setText(String.valueOf(Math.round(milesDriven)));
                this.tvDrivenMilesLabel.setText(getString(R.string.driven_distance, distanceDescription));
            } else {
                this.llDrivenMiles.setVisibility(View.GONE);
            }

            // Elapsed time runs from this event to next, or to now when there is no next event.
            String elapsedTime = Utils.FormatDateToString(this.event.getTimestamp(), this.next.getTimestamp(), "h", "m");

            this.tvElapsedTime.setText(elapsedTime);
        } else {
            this.llDrivenMiles.setVisibility(View.GONE);

            this.tvEndDate.setText(this.dateFormatter.format(endCalendar.getTime()));
            this.tvEndTime.setText(this.timeFormatter.format(this.endCalendar.getTime()));

            String elapsedTime = Utils.FormatDateToString(this.event.getTimestamp(), this.endCalendar.getTimeInMillis() / 1000, "h", "m");

            this.tvElapsedTime.setText(elapsedTime);
        }
    }

    /**
     * Must run after initEditUI or initAddUI, because the pickers read startCalendar when opened.
     */
    private void initEvents() {
        setStartDateEvent();
        setStartTimeEvent();
        setConfirmChangesEvent();
    }

    private void initUI() {
        this.statusesSpinner = (Spinner) this.findViewById(R.id.spStatus);
        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String status = String.valueOf(statusesSpinner.getSelectedItem());
                String waitingTimeString = getString(R.string.waiting_time);
                String onWTRemark;
                String currentRemark = etTextAreaReason.getText().toString();
                if (status.equals("ON-WT")) {
                    if (!currentRemark.contains(waitingTimeString)) {
                        onWTRemark = waitingTimeString;
                        if (currentRemark.length() > 0)
                            onWTRemark += "," + currentRemark;
                    } else {
                        onWTRemark = currentRemark;
                    }
                } else {
                    if (currentRemark.contains(waitingTimeString)) {
                        onWTRemark = createRemarkForNotONWT(currentRemark, waitingTimeString);
                    } else {
                        onWTRemark = currentRemark;
                    }
                }
                etTextAreaReason.setText(onWTRemark);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.startDateRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_start_date);
        this.startTimeRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_start_time);
        this.tvStartDate = (TextView) this.findViewById(R.id.tvPickStartDate);
        this.tvStartTime = (TextView) this.findViewById(R.id.tvPickStartTime);
        this.tvEndDate = (TextView) this.findViewById(R.id.tvPickEndDate);
        this.tvEndTime = (TextView) this.findViewById(R.id.tvPickEndTime);
        this.tvElapsedTime = (TextView) this.findViewById(R.id.tvTimeElapsed);
        this.tvDrivenMiles = (TextView) this.findViewById(R.id.tvDrivenMiles2);
        this.tvDrivenMilesLabel = (TextView) this.findViewById(R.id.tvDrivenMilesLabel);
        this.llDrivenMiles = (LinearLayout) this.findViewById(R.id.llDrivenMiles);
        this.etLocation = (EditText) this.findViewById(R.id.etLocation);
        this.etTextAreaReason = (EditText) this.findViewById(R.id.etReasonTextArea);
        this.confirmChangesButton = (Button) this.findViewById(R.id.btConfirmChanges);

        this.endDateTimeLinearLayout = (LinearLayout) this.findViewById(R.id.llEndDateTime);
        this.elapsedTimeTitle = (TextView) this.findViewById(R.id.tv_time_elapsed_title);

        // In night mode the remark box gets a transparent background.
        if (MySingleton.getInstance().isNightModeEnabled()) {
            this.etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
        }

        ivSearchLocation = (ImageView) findViewById(R.id.ivSearchLocation);
        // Location search is offered only under Canadian rule sets. A selected address comes back
        // through OnLocationSelected.
        ivSearchLocation.setVisibility(Utils.isCanada(driver.getRuleSet()) ? View.VISIBLE : View.GONE);

        ivSearchLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Utils.isCanada(driver.getRuleSet())) {
                    etLocation.clearFocus();
                    String message = getString(R.string.text_hin_search_location);
                    Utils.ShowLocationAlert(message, "", 0, 0, driver, EditLogActivity.this, EditLogActivity.this);
                }
            }
        });

    }

    /**
     * The same button either adds or edits, depending on whether an event was passed in.
     */
    private void setConfirmChangesEvent() {
        this.confirmChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (event == null) {
                    addEvent();
                } else {
                    editEvent();
                }
            }
        });
    }

    /**
     * The pickers get a copy of startCalendar, so startCalendar only changes when eventDatePicked
     * or eventTimePicked accepts a pick.
     */
    private void setStartDateEvent() {
        this.startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDatePicker customDatePicker = new CustomDatePicker();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startCalendar.getTimeInMillis());
                calendar.setTimeZone(timeZone);
                customDatePicker.initValues(calendar);

                customDatePicker.setObserver(EditLogActivity.this);

                customDatePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    private void setStartTimeEvent() {
        this.startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTimePicker customTimePicker = new CustomTimePicker();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startCalendar.getTimeInMillis());
                calendar.setTimeZone(timeZone);
                customTimePicker.initValues(calendar);

                customTimePicker.setObserver(EditLogActivity.this);

                customTimePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * A date change on an event that is, or follows, a D event asks for confirmation before
     * confirmUpdateEvent runs; all other edits go straight through.
     */
    private void updateEvent(final Event newEvent) {
        String eventStatus = EventBL.GetNewDutyStatus(this.event);
        String beforeStatus = EventBL.GetNewDutyStatus(this.before);

        if (("D".equals(eventStatus) || "D".equals(beforeStatus)) && isDateUpdated) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(getString(R.string.edit_driving_title));
            String message = getString(R.string.edit_driving_message);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    confirmUpdateEvent(newEvent);
                }
            });

            // on pressing cancel button
            alertDialog.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            alertDialog.show();

        } else {
            this.confirmUpdateEvent(newEvent);
        }
    }

    /**
     * Runs only while the elapsed view is visible. In add mode that view is GONE and endCalendar
     * is never assigned, so the method does nothing.
     */
    private void updateTimeElapsed() {
        try {
            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {
                String elapsedTime = Utils.FormatDateToString(this.startCalendar.getTimeInMillis() / 1000, this.endCalendar.getTimeInMillis() / 1000, "h ", "m");
                this.tvElapsedTime.setText(elapsedTime);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns false after showing a toast when timestamp breaks a neighbour rule. In edit mode the
     * stored before is used; in add mode the event before timestamp is looked up.
     */
    private boolean validateEvent(long timestamp) {

        try {
            Event before = this.before != null ? this.before : EventBL.GetBefore(driver.getHosDriverId(), timestamp);
            if (before == null) {
                Toast.makeText(EditLogActivity.this, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                return false;
            }

            boolean isDriving = before != null && ("D".equals(EventBL.GetNewDutyStatus(before)) || "PU".equals(EventBL.GetNewDutyStatus(before)));
            boolean isEventAutomatic = before != null && (before.getEventOrigin() == 1 || before.getEventOrigin() == 4);

            // When the previous event is D or PU with origin 1 or 4, the new time may not fall
            // before the next stored event after it. For example, with that event at 2000, a
            // timestamp of 1500 is rejected.
            if (before != null && isDriving && isEventAutomatic) {
                Event afterBefore = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), before.getTimestamp());
                if (afterBefore != null && afterBefore.getTimestamp() > timestamp) {
                    Toast.makeText(EditLogActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            if (this.event != null) {
                isDriving = "D".equals(EventBL.GetNewDutyStatus(this.event)) || "PU".equals(EventBL.GetNewDutyStatus(this.event));
                isEventAutomatic = this.event.getEventOrigin() == 1 || this.event.getEventOrigin() == 4;

                // An edited D or PU event with origin 1 or 4 may only move earlier; any timestamp
                // later than its own is rejected.
                if (isDriving && isEventAutomatic) {
                    if (this.event.getTimestamp() < timestamp) {
                        Toast.makeText(EditLogActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            //-- get the next event
            Event after = EventBL.GetAfter(driver.getHosDriverId(), timestamp);
            // Some event must exist after timestamp, or the event is refused.
            if (after == null) {
                Toast.makeText(EditLogActivity.this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception ignored) {
        }

        return true;
    }

    @Override
    public void OnLocationSelected(GeoLocation address) {
        if (address != null && etLocation != null) {
            // The location text is built from the place name and province, joined by " , ".
            etLocation.setText(String.format("%s , %s", address.getGeoGraphicalName(), address.getProvince()));
        }
    }

    @Override
    public void eventDatePicked(DatePicker picker, int year, int month, int day, String target) {
        // The candidate keeps the picked date and startCalendar's hour and minute, while its
        // seconds come from the current clock. The month is zero-based, as in Calendar.
        Calendar calendar = GregorianCalendar.getInstance();
        //from Greenwich to Local Time
        calendar.setTimeZone(timeZone);
        calendar.set(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, this.startCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, this.startCalendar.get(Calendar.MINUTE));

        long timestamp = calendar.getTimeInMillis() / 1000;
        if (!this.validateEvent(timestamp)) {
            return;
        }

        // startCalendar is changed only after validation passes, and it keeps its own time of day.
        this.startCalendar.set(year, month, day);

        this.tvStartDate.setText(this.dateFormatter.format(this.startCalendar.getTime()));
        updateTimeElapsed();
    }

    @Override
    public void eventTimePicked(TimePicker picker, int hour, int minute, String target) {
        Calendar calendar = GregorianCalendar.getInstance();
        //from Greenwich to Local Time
        calendar.setTimeZone(timeZone);
        // Mirrors eventDatePicked: it keeps startCalendar's date, applies the picked hour and
        // minute, and commits only after validateEvent passes.
        calendar.set(this.startCalendar.get(Calendar.YEAR), this.startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        long timestamp = calendar.getTimeInMillis() / 1000;
        if (!this.validateEvent(timestamp)) {
            return;
        }

        this.startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        this.startCalendar.set(Calendar.MINUTE, minute);

        this.tvStartTime.setText(this.timeFormatter.format(this.startCalendar.getTime()));
        updateTimeElapsed();
    }

    @Override
    public void onAdjustedTask() {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflate with it.
        Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);
        super.onCreate(savedInstanceState);

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        this.setContentView(R.layout.activity_edit_log);

        this.driver = MySingleton.getInstance().getActiveDriver();

        this.checkLogout();
        if (this.driver == null) {
            return;
        }

        // The driver must be loaded first; the time zone set here is the one every calendar and
        // formatter uses.
        this.timeZone = TimeZone.getTimeZone(this.driver.TimeZone());

        this.initUI();

        // Both the formatters and the before/next lookups must exist before initEditUI or
        // initAddUI, which use them; initUI has already bound the views they fill.
        if (getIntent().getExtras() != null && getIntent().hasExtra("event")) {
            this.event = (Event) getIntent().getExtras().get("event");
        }

        this.dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        this.dateFormatter.setTimeZone(timeZone);
        this.timeFormatter = new SimpleDateFormat("HH:mm");
        this.timeFormatter.setTimeZone(timeZone);

        if (this.event != null) {
            this.next = EventBL.GetAfter(driver.getHosDriverId(), this.event.getTimestamp());
            this.before = EventBL.GetBefore(driver.getHosDriverId(), this.event.getTimestamp());
            initEditUI();
        } else {
            this.initAddUI();
        }

        this.initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both pause and resume mark this screen as the current foreground activity in
        // MySingleton; onDestroy clears the start flag.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // Coming back to this screen stops FloatingSmallViewService.
        stopService(new Intent(this, FloatingSmallViewService.class));
    }
}
