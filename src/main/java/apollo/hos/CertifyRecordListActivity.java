/*
 * Lists the uncertified days as a multiple-choice list and certifies the checked ones after a
 * confirmation dialog. LoadData recomputes the days from the driver's accumulated data and
 * rebuilds the adapter. The list and the dates field must stay in step: list position i is
 * dates.get(i). The certify button collects the checked positions, asks for agreement, runs
 * CertifyDay for each day and reloads. The screen closes only when no days remain and every
 * certification succeeded. onCreate must create dateFormat and run LoadingUI before LoadData,
 * since LoadData uses both.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The days of the active driver's cycle whose records are not certified yet
 * (EventBL.getDatesForCertifying). The driver checks days and certifies them: each gets a
 * certification event (queued for the server) and its pending events get the certification
 * time. Opened from the main screen, and from the logout (extra origin "logout"), which the
 * driver then repeats.
 */
public class CertifyRecordListActivity extends MyActivity {

    private Driver activeDriver;
    private ListView lvCertifyDates;
    private TextView tvEmpty;
    private Button btnCertify;
    /**
     * Day start times in seconds, in list order. The list is replaced on every LoadData, and the
     * click handler maps checked positions back through it.
     */
    private List<Long> dates = new ArrayList<>();
    /**
     * Created in onCreate in the driver's time zone, so each day start prints as that driver's
     * local calendar day.
     */
    private SimpleDateFormat dateFormat;

    private void LoadData() {
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
        // With no accumulated data for the driver, the list is empty, which also disables the
        // certify button.
        dates = driverAcum != null ? EventBL.getDatesForCertifying(driverAcum, activeDriver) : new ArrayList<Long>();
        List<String> rows = new ArrayList<>();
        for (Long date : dates) {
            rows.add(dateFormat.format(new Date(date * 1000L)));
        }
        // Checked positions belong to the previous adapter, so they are cleared before the new
        // list is set.
        lvCertifyDates.clearChoices();
        lvCertifyDates.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // With nothing to certify, the button is disabled rather than left to show a warning.
        btnCertify.setEnabled(!rows.isEmpty());
    }

    private void LoadingUI() {
        lvCertifyDates = findViewById(R.id.lvCertifyDates);
        lvCertifyDates.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tvEmpty = findViewById(R.id.tvEmptyCertifyDates);
        btnCertify = findViewById(R.id.btnCertify);

        btnCertify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<Long> selectedDates = new ArrayList<>();
                SparseBooleanArray checked = lvCertifyDates.getCheckedItemPositions();
                for (int i = 0; i < dates.size(); i++) {
                    // A null checked array counts as nothing selected, which leads to the warning
                    // below.
                    if (checked != null && checked.get(i)) {
                        selectedDates.add(dates.get(i));
                    }
                }
                if (selectedDates.isEmpty()) {
                    Utils.ShowDialog(CertifyRecordListActivity.this, getString(R.string.warning), getString(R.string.text_select_days_to_certify));
                    return;
                }
                new AlertDialog.Builder(CertifyRecordListActivity.this)
                        .setTitle(getString(R.string.certify_log))
                        .setMessage(getString(R.string.hereby_certify_2))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.not_ready), null)
                        .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean allCertified = true;
                                for (Long date : selectedDates) {
                                    // The &= operator, unlike &&, still calls CertifyDay for every
                                    // selected day after a failure. allCertified ends false if any
                                    // single day fails.
                                    allCertified &= CertifyDay(date);
                                }
                                // Reloading removes the days just certified; days that failed stay
                                // in the list.
                                LoadData();
                                // Example: two days are listed, both are checked and both succeed.
                                // dates is then empty and allCertified is true, so the screen
                                // closes. If one day failed, the screen stays open showing it.
                                if (dates.isEmpty() && allCertified) {
                                    finish();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Writes the certification event of the day starting at dayStart (seconds), numbered after
     * the certifications the day already has, and marks the day's pending events as verified.
     * Returns false, after telling the driver, when that fails.
     */
    private boolean CertifyDay(long dayStart) {
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(activeDriver.TimeZone()));
            calendar.setTime(new Date(dayStart * 1000L));
            // The end is one calendar day after dayStart in the driver's zone, so a 23- or 25-hour
            // day around a clock change is still fully covered.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long dayEnd = calendar.getTimeInMillis() / 1000L;

            String mobileId = MySingleton.getInstance().getMobileId();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            // Seconds, the same unit as the stored event timestamps and dayStart.
            long currTimestamp = System.currentTimeMillis() / 1000;

            Event e = new Event();
            e.setMobileId(mobileId);
            e.setHosClientId(activeDriver.getHosClientId());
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
            // On this event, verified time holds the start of the certified day, not the moment of
            // certification.
            e.setVerifiedTime(dayStart);
            e.setClientData0(0);
            e.setClientData1(0);
            e.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
            e.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            e.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            e.setEventType(Core.EventType.CERTIFICATION.ordinal());
            // Numbers the certification within its day. A day with no earlier certification gets
            // code 1; a day certified once before gets 2.
            e.setEventCode(EventBL.GetLastNCertification(activeDriver.getHosDriverId(), dayStart, dayEnd) + 1);
            e.setDataCheckValue(Utils.CalculateDataCheckValue(e, activeDriver));
            e.setExemption(activeDriver.getExemption());

            // Each pending event of the day takes this event's timestamp as its verified time,
            // which ties it to this certification.
            for (Event pending : EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), dayStart, dayEnd)) {
                pending.setVerifiedTime(e.getTimestamp());
                EventBL.UpdateEvent(pending);
            }

            int id = EventBL.AddEvent(e);
            // The event is queued for transfer only when the insert returned a positive id.
            if (id > 0) {
                EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
            return true;
        } catch (Exception ex) {
            // Any failure is logged, then shown with the day's date and the exception message.
            // Returning false makes the caller keep the screen open.
            FirebaseCrashlytics.getInstance().log("CertifyRecordListActivity.CertifyDay: " + ex.getMessage());
            Utils.ShowDialog(CertifyRecordListActivity.this, getString(R.string.warning),
                    getString(R.string.certify_log) + ": " + dateFormat.format(new Date(dayStart * 1000L)) + " - " + ex.getMessage());
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
            setTitle(getString(R.string.certify_log));
            setContentView(R.layout.activity_certify_record_list);
            LoadingUI();
            LoadData();
        }
    }
}
