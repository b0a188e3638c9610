/*
 * Shows one day of a driver's duty events in a list and lets the driver add, edit, remove, assign
 * and annotate them. onViewCreated pins the day to midnight in the driver's time zone, and
 * refreshData loads that day's events through EventBL and hands the new list to the adapter, which
 * reports row clicks back through the IDelegateLogListOnclick methods. Removing an event also
 * starts an AdjusterTaskController run, and its completion callback refreshes the list again. A
 * run cancelled in onPause is restarted in onResume. Remark edits go through one of three dialogs,
 * picked by event type and code, and a saved remark replaces the event with a fresh copy.
 */
package apollo.hos.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.MySingleton;

/**
 * Acts as the listener for both the adjuster task and the list adapter, so all row actions and
 * task completion land back here.
 */
public class LogsFragment extends Fragment implements IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    /**
     * Request code shared by both launches of EditLogActivity; onActivityResult refreshes only for
     * this code.
     */
    private final int REQUEST_EDIT_LOG_CODE = 33;
    private ListView logsListView = null;
    /**
     * Holds the events currently shown. refreshData swaps in a new list and passes it to the
     * adapter, so the positions the adapter reports index into this same list.
     */
    private List<Event> duties;
    /**
     * Non-null while an adjuster run is pending or was cancelled by onPause. onAdjustedTask clears
     * it, which is how onResume tells a finished run from one that still needs restarting.
     */
    private AdjusterTaskController task;
    /**
     * Only one remark dialog is kept; each Show* method dismisses any open one before building
     * another.
     */
    private AlertDialog remarkAlert;
    private LogListAdapter adapter;
    /**
     * The day being displayed. refreshData reads only its date part and recomputes midnight in the
     * driver's time zone.
     */
    private GregorianCalendar lastDate;
    private TextView emptyViewTextView;
    private Driver driver;

    public LogsFragment() {
        // Starts with an empty list so the adapter built in onViewCreated never receives null
        // before the first refreshData.
        duties = new ArrayList<>();
    }

    public static LogsFragment newInstance() {
        LogsFragment fragment = new LogsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_logs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no active driver, lastDate stays null and refreshData skips loading, so the list
        // stays empty.
        driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null) {
            lastDate = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
            // Midnight of the current day in the driver's zone. Milliseconds are left as they are;
            // refreshData later divides by 1000, which drops them.
            lastDate.setTime(Calendar.getInstance().getTime());
            lastDate.set(Calendar.HOUR_OF_DAY, 0);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);
        }

        FloatingActionButton fabAddLog = view.findViewById(R.id.fab_add_log);
        if (fabAddLog != null) {
            fabAddLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editEventIntent;
                    // Opens the editor with no "event" extra, unlike eventOnClickEditLog, so the
                    // editor starts from a blank event.
                    editEventIntent = new Intent(getActivity(), EditLogActivity.class);
                    // NO_HISTORY keeps the editor out of the back stack once the user navigates
                    // away from it.
                    editEventIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(editEventIntent, REQUEST_EDIT_LOG_CODE);

                }
            });
        }

        logsListView = view.findViewById(R.id.lvLogs);

        logsListView.setDivider(new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.listDivider)));
        logsListView.setDividerHeight(1);

        // The adapter gets the driver as it stands now, which may be null if no driver is active.
        adapter = new LogListAdapter(getActivity(), duties, driver);
        adapter.setObserver(this);
        logsListView.setAdapter(adapter);
        emptyViewTextView = view.findViewById(R.id.tv_empty_view);

        // Loads the first day of events only after the adapter and empty-view are in place,
        // because refreshData updates both.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener first stops a late completion from calling onAdjustedTask on a
        // paused fragment. task stays non-null on purpose so onResume can spot the interrupted
        // run.
        if (task != null) { // Cancel the async task
            task.setListener(null);
            task.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a run cancelled in onPause is still referenced here; a finished run was cleared by
        // onAdjustedTask and is not repeated.
        if (task != null) { // Restart the async task cancelled on pause
            startAdjuster();
        }
    }

    private void startAdjuster() {
        // A new controller is built each time, because a cancelled or executed one is not reused.
        // Requires a non-null driver, since its id and rule set are read below.
        task = new AdjusterTaskController();
        task.setListener(this);
        // The task's window comes from EventManagerUtil, using the driver's stored accumulation
        // and rule set.
        AdjusterTaskParams params = new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet()));
        task.execute(params);
    }

    @Override
    public void eventOnRemoveClick(final int position) {
        // A position that is no longer in duties, for example after a refresh shrank the list, is
        // ignored with no message.
        try {
            Event event = duties.get(position);
            // On success the list is reloaded first and then the adjuster is run, whose callback
            // reloads it again. On failure nothing changes and a short toast is shown.
            if (EventBL.RemoveEvent(event)) {
                refreshData();
                startAdjuster();
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
            }
        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    public void eventOnAssignClick(final int index, final Event duty, final Driver codriver, final String selectedItem) {
        // Assignment is handed to EventBL together with the active driver; the list is not
        // refreshed here.
        EventBL.AssignEventToCoDriver(index, duty, driver, codriver, selectedItem);
    }

    @Override
    public void eventOnClickEditLog(final int position) {
        try {
            Intent editEventIntent;
            editEventIntent = new Intent(getActivity(), EditLogActivity.class);
            editEventIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Event event;
            event = duties.get(position);
            // The chosen event is passed under the "event" key so the editor opens it for change
            // instead of creating a new one.
            editEventIntent.putExtra("event", event);
            startActivityForResult(editEventIntent, REQUEST_EDIT_LOG_CODE);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    public void eventOnClickAddAnnotation(int position) {
        Event event;
        event = duties.get(position);
        if (event != null) {
            // If the driver has any carrier-edit events, the user is sent to
            // CarrierEditListActivity instead of the remark dialog.
            if (EventBL.GetCarrierEditEvents(event.getHosDriverId()).size() > 0) {
                startActivity(new Intent(getActivity(), CarrierEditListActivity.class));
            } else {
                ShowCreateRemark(event);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed edits leave the list as it is; only RESULT_OK for this request code
        // reloads it.
        if ((requestCode == REQUEST_EDIT_LOG_CODE) && (resultCode == Activity.RESULT_OK)) {
            refreshData();
        }
    }

    @Override
    public void onAdjustedTask() {
        // Clearing task marks the run as finished, so a later onResume does not start it again.
        task = null;
        refreshData();
    }

    /**
     * Loads events from midnight to the next midnight of lastDate in the driver's zone, as epoch
     * seconds. If midnight is S seconds, end is S plus 86,400 on a normal day; add(DAY_OF_MONTH,
     * 1) follows the calendar, so a day with a clock change gives a different span. Any exception
     * is logged to Crashlytics and the old list stays on screen.
     */
    public void refreshData() {
        try {
            if (driver != null) {
                Date selectedDate = lastDate.getTime();
                TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
                GregorianCalendar calendar = new GregorianCalendar(tz);
                calendar.setTime(selectedDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long start = calendar.getTimeInMillis() / 1000;
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                long end = calendar.getTimeInMillis() / 1000;
                duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), start, end);
                // Before onViewCreated builds the adapter, the new list is stored but not shown;
                // the adapter picks up duties when it is created.
                if (adapter != null) {
                    adapter.setDuties(duties);
                    adapter.notifyDataSetChanged();
                    updateViewsVisibility();
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    private void ShowAnnotationForON(final Event duty) {
        try {
            LogbookTabActivity activity = (LogbookTabActivity) getActivity();
            if (activity != null && activity.getActiveDriver() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_list_onduty, null, false);

                final CheckBox cbPreTi = view.findViewById(R.id.cbPreTi);
                final CheckBox cbPostTi = view.findViewById(R.id.cbPostTi);
                final CheckBox cbFueling = view.findViewById(R.id.cbFueling);
                final CheckBox cbLoading = view.findViewById(R.id.cbLoading);
                final CheckBox cbUnloading = view.findViewById(R.id.cbUnloading);
                final CheckBox cbHooking = view.findViewById(R.id.cbHooking);
                final CheckBox cbDropping = view.findViewById(R.id.cbDropping);
                final CheckBox cbRepairing = view.findViewById(R.id.cbRepairing);
                final CheckBox cbDotInspection = view.findViewById(R.id.cbDotInspection);
                final CheckBox cbWaitingTime = view.findViewById(R.id.cbWaitingTime);
                final EditText etOther = view.findViewById(R.id.etOther);
                final EditText etFuelPurchased = view.findViewById(R.id.etFuelPurchased);
                final TextView tvGallons = view.findViewById(R.id.tvGallons);
                final TextView tvError = view.findViewById(R.id.tvError);
                final CheckBox cbCrossingBorder = view.findViewById(R.id.cbCrossingBorder);
                final Spinner spCrossingBorderSpinner = view.findViewById(R.id.spCrossingBorderSpinner);

                // The crossing-border spinner stays INVISIBLE, so it keeps its space, while fuel
                // and waiting-time inputs are GONE and never feed the remark.
                spCrossingBorderSpinner.setVisibility(View.INVISIBLE);

                tvError.setVisibility(View.GONE);

                etFuelPurchased.setVisibility(View.GONE);
                cbFueling.setVisibility(View.GONE);
                tvGallons.setVisibility(View.GONE);

                cbWaitingTime.setVisibility(View.GONE);

                // Splits the stored remark on commas and trims each part. Parts that match no
                // checkbox label are joined back into Other with ", ", so a stored "foo,bar"
                // reappears as "foo, bar".
                if (duty.getRemark().length() > 0) {
                    String[] remarks = duty.getRemark().split(",");
                    for (String remark : remarks) {
                        remark = remark.trim();
                        if (remark.equals(getString(R.string.pre_ti))) {
                            cbPreTi.setChecked(true);
                        } else if (remark.equals(getString(R.string.post_ti))) {
                            cbPostTi.setChecked(true);
                        } else if (remark.equals(getString(R.string.loading))) {
                            cbLoading.setChecked(true);
                        } else if (remark.equals(getString(R.string.unloading))) {
                            cbUnloading.setChecked(true);
                        } else if (remark.equals(getString(R.string.hooking))) {
                            cbHooking.setChecked(true);
                        } else if (remark.equals(getString(R.string.dropping))) {
                            cbDropping.setChecked(true);
                        } else if (remark.equals(getString(R.string.repairing))) {
                            cbRepairing.setChecked(true);
                        } else if (remark.equals(getString(R.string.dot_inspection))) {
                            cbDotInspection.setChecked(true);
                        } else if (remark.equals(getString(R.string.text_crossing_border))) {
                            cbCrossingBorder.setChecked(true);
                        } else {
                            if (etOther.getText().length() > 0) {
                                remark = etOther.getText() + ", " + remark;
                            }
                            etOther.setText(remark);
                        }
                    }
                }

                if (remarkAlert != null && remarkAlert.isShowing()) {
                    remarkAlert.dismiss();
                }

                // The positive button is given a null listener here and wired after show(), so a
                // click runs only the custom handler and the dialog stays open when validation
                // fails.
                remarkAlert = (new AlertDialog.Builder(getActivity())).setView(view).setTitle(getString(R.string.remark)).setCancelable(true).setPositiveButton(getString(R.string.ok), null).setNegativeButton(getString(R.string.cancel), null).create();
                remarkAlert.show();
                // Keeps the soft keyboard closed when the dialog opens, even though it has an
                // EditText.
                remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // getButton returns a button only after show(), which is why this wiring follows
                // remarkAlert.show().
                remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rebuilds the remark in a fixed order: checkbox labels first, then Other
                        // text, then crossing border, each separated by ", ". Two checked boxes A
                        // and B give "A, B", whatever order they had in the stored remark.
                        String remark = "";

                        tvError.setText("");
                        tvError.setVisibility(View.GONE);
                        if (cbPreTi.isChecked()) {
                            remark = remark + getString(R.string.pre_ti);
                        }
                        if (cbPostTi.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.post_ti);
                        }
                        if (cbLoading.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.loading);
                        }
                        if (cbUnloading.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.unloading);
                        }
                        if (cbHooking.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.hooking);
                        }
                        if (cbDropping.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.dropping);
                        }
                        if (cbRepairing.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.repairing);
                        }
                        if (cbDotInspection.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.dot_inspection);
                        }

                        if (etOther.getText().length() > 0) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + etOther.getText();
                        }

                        if (cbCrossingBorder.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark += getString(R.string.text_crossing_border);
                        }

                        // Accepts 4 to 60 characters, counting separators. An empty result
                        // (nothing checked, no Other) has length 0 and shows the error, unlike the
                        // other two dialogs, which ignore an empty result.
                        if (remark.length() >= 4 && remark.length() <= 60) {
                            if (remarkAlert != null && remarkAlert.isShowing()) {
                                remarkAlert.dismiss();
                            }

                            // An unchanged remark just closes the dialog; only a different text
                            // creates a replacement event.
                            if (!duty.getRemark().equals(remark)) {
                                updateEvent(duty, remark);
                            }
                        } else {
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(
                                    getString(R.string.field_between, 4, 60));
                            tvError.setTextColor(Color.RED);
                        }
                    }

                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    private void ShowAnnotationForPU(final Event duty) {
        try {
            LogbookTabActivity activity = (LogbookTabActivity) getActivity();
            if (activity != null && activity.getActiveDriver() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_list_pu, null, false);

                final TextView tvError = view.findViewById(R.id.tvError);
                final CheckBox cbDrivingBobtail = view.findViewById(R.id.cb_driving_bobtail);
                final CheckBox cbWorkLocation = view.findViewById(R.id.cb_going_work_location);
                final CheckBox cbReturningHome = view.findViewById(R.id.cb_returning_home);
                final CheckBox cbRestArea = view.findViewById(R.id.cb_going_rest_area);
                final EditText etOther = view.findViewById(R.id.etOther);

                tvError.setVisibility(View.GONE);

                if (duty.getRemark().length() > 0) {
                    String[] remarks = duty.getRemark().split(",");
                    for (String remark : remarks) {
                        remark = remark.trim();
                        if (remark.equals(getString(R.string.driving_bobtail))) {
                            cbDrivingBobtail.setChecked(true);
                        } else if (remark.equals(getString(R.string.going_work_location))) {
                            cbWorkLocation.setChecked(true);
                        } else if (remark.equals(getString(R.string.returning_home))) {
                            cbReturningHome.setChecked(true);
                        } else if (remark.equals(getString(R.string.going_rest_area))) {
                            cbRestArea.setChecked(true);
                        } else {
                            if (etOther.getText().length() > 0) {
                                remark = etOther.getText() + ", " + remark;
                            }
                            etOther.setText(remark);
                        }
                    }
                }

                if (remarkAlert != null && remarkAlert.isShowing()) {
                    remarkAlert.dismiss();
                }

                // Unlike the on-duty dialog, setCancelable is not called here, so the builder's
                // default cancel behavior applies.
                remarkAlert = (new AlertDialog.Builder(activity)).setView(view).setTitle(getString(R.string.remark)).setPositiveButton(getString(R.string.ok), null).setNegativeButton(getString(R.string.cancel), null).create();
                remarkAlert.show();
                remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Joins the checked labels in checkbox order and then Other, each
                        // separated by ", ".
                        String remark = "";
                        if (cbDrivingBobtail.isChecked()) {
                            remark = remark + getString(R.string.driving_bobtail);
                        }
                        if (cbWorkLocation.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.going_work_location);
                        }
                        if (cbReturningHome.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.returning_home);
                        }
                        if (cbRestArea.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.going_rest_area);
                        }

                        if (etOther.getText().length() > 0) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + etOther.getText();
                        }
                        // An empty remark does nothing, so the dialog stays open with no error;
                        // text of 1 to 3 or over 60 characters shows the range error.
                        if (remark.length() > 0) {
                            if (remark.length() >= 4 && remark.length() <= 60) {
                                if (remarkAlert != null && remarkAlert.isShowing()) {
                                    remarkAlert.dismiss();
                                }

                                if (!duty.getRemark().equals(remark)) {
                                    updateEvent(duty, remark);
                                }
                            } else {
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText(
                                        getString(R.string.field_between, 4, 60));
                                tvError.setTextColor(Color.RED);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    private void ShowAnnotationForYM(final Event duty) {
        try {
            LogbookTabActivity activity = (LogbookTabActivity) getActivity();
            if (activity != null && activity.getActiveDriver() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_list_ym, null, false);

                final TextView tvError = view.findViewById(R.id.tvError);
                final CheckBox cbLoading = view.findViewById(R.id.cb_loading);
                final CheckBox cbUnloading = view.findViewById(R.id.cb_unloading);
                final CheckBox cbInsideYard = view.findViewById(R.id.cb_inside_yard);
                final EditText etOther = view.findViewById(R.id.etOther);

                tvError.setVisibility(View.GONE);

                if (duty.getRemark().length() > 0) {
                    String[] remarks = duty.getRemark().split(",");
                    for (String remark : remarks) {
                        remark = remark.trim();
                        if (remark.equals(getString(R.string.loading))) {
                            cbLoading.setChecked(true);
                        } else if (remark.equals(getString(R.string.unloading))) {
                            cbUnloading.setChecked(true);
                        } else if (remark.equals(getString(R.string.working_inside_yard))) {
                            cbInsideYard.setChecked(true);
                        } else {
                            if (etOther.getText().length() > 0) {
                                remark = etOther.getText() + ", " + remark;
                            }
                            etOther.setText(remark);
                        }
                    }
                }

                if (remarkAlert != null && remarkAlert.isShowing()) {
                    remarkAlert.dismiss();
                }

                remarkAlert = (new AlertDialog.Builder(activity)).setView(view).setTitle(getString(R.string.remark)).setPositiveButton(getString(R.string.ok), null).setNegativeButton(getString(R.string.cancel), null).create();
                remarkAlert.show();
                remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Joins the checked labels in checkbox order, then Other, with ", "
                        // between them.
                        String remark = "";
                        if (cbLoading.isChecked()) {
                            remark = remark + getString(R.string.loading);
                        }
                        if (cbUnloading.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.unloading);
                        }
                        if (cbInsideYard.isChecked()) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + getString(R.string.working_inside_yard);
                        }

                        if (etOther.getText().length() > 0) {
                            if (remark.length() > 0) {
                                remark = remark + ", ";
                            }
                            remark = remark + etOther.getText();
                        }
                        // As in the PU dialog, an empty remark is ignored silently, and only
                        // lengths from 4 to 60 are saved.
                        if (remark.length() > 0) {
                            if (remark.length() >= 4 && remark.length() <= 60) {
                                if (remarkAlert != null && remarkAlert.isShowing()) {
                                    remarkAlert.dismiss();
                                }

                                if (!duty.getRemark().equals(remark)) {
                                    updateEvent(duty, remark);
                                }
                            } else {
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText(
                                        getString(R.string.field_between, 4, 60));
                                tvError.setTextColor(Color.RED);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Chooses the dialog by event fields: type 1 opens the ON dialog; type 3 with code 1 opens PU
     * and with code 2 opens YM. Any other type or code opens nothing.
     */
    private void ShowCreateRemark(Event data) {
        if (data != null) {
            if (data.getEventType() == 1) {
                ShowAnnotationForON(data);
            } else if (data.getEventType() == 3) {
                if (data.getEventCode() == 1) {
                    ShowAnnotationForPU(data);
                } else if (data.getEventCode() == 2) {
                    ShowAnnotationForYM(data);
                }
            }
        }
    }

    // Replaces the event with a new copy carrying the edited remark
    private void updateEvent(Event duty, String remark) {
        try {
            // The copy is taken before the original is disabled. Both the old and the new event
            // are passed to UpdateAdditionalDataForEdit below.
            Event duty_new = (Event) duty.clone();

            EventBL.disableEvent(duty);

            // The id is reset to 0 and a fresh sequence id is drawn from the mobile id, so the
            // copy is stored as a separate record rather than overwriting the original.
            duty_new.setHosEventId(0);
            duty_new.setRemark(remark);
            duty_new.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateAdditionalDataForEdit(duty, duty_new);
            EventBL.AddEvent(duty_new);
            // Queues the new event for transfer with the ADD_EVENT motive, passed as its ordinal;
            // no adjuster run is started here, unlike on removal.
            EventBL.AddEventToTransfer(duty_new, Core.TransferMotive.ADD_EVENT.ordinal(), null);

            // Reloads the day so the list shows the new event in place of the disabled one. Any
            // failure in the steps above is only logged, so some of them may already have run.
            refreshData();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Only stores the day; the caller must call refreshData to load events for it.
     */
    public void setLastDate(GregorianCalendar value) {
        lastDate = value;
    }

    private void updateViewsVisibility() {
        // A null list takes the else branch and shows the list view; only an empty list shows the
        // empty-state text.
        if (duties != null && duties.size() == 0) {
            emptyViewTextView.setVisibility(View.VISIBLE);
            logsListView.setVisibility(View.GONE);
        } else {
            emptyViewTextView.setVisibility(View.GONE);
            logsListView.setVisibility(View.VISIBLE);
        }
    }
}
