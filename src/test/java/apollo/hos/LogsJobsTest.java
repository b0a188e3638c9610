/*
 * End-to-end Robolectric tests of the logbook jobs for driver 101: each test logs in, picks a
 * plain day, records or draws duty statuses, and then acts through the real screens. Those screens
 * are the chart, the day list, the edit-log screen and the carrier edits list. Results are checked
 * through day(), which renders the day's active statuses as text, and through the local transfer
 * queue or the test backend. Every test begins from a reset app and a freshly started
 * BackendServer. Carrier-side proposals are queued on that server and reach the device only
 * through TransferService.sendData followed by downloadData.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LogsSupport.dayStart;
import static testsupport.LogsSupport.fragment;
import static testsupport.LogsSupport.latestAlert;
import static testsupport.LogsSupport.login;
import static testsupport.LogsSupport.plainDay;
import static testsupport.LogsSupport.recordDay;
import static testsupport.LogsSupport.touch;
import static testsupport.LogsSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import apollo.hos.fragments.LogBookNewFragment;
import apollo.hos.fragments.LogsFragment;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Transfer;
import server.BackendServer;
import services.TransferService;
import testsupport.AppTestSupport;
import testsupport.LogsSupport;
import utils.Core;

@RunWith(RobolectricTestRunner.class)
public class LogsJobsTest {

    /**
     * Started anew for each test; the tests queue carrier-side transfers on it and read back the
     * events it received.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Pending async tasks are drained before the server stops, so none of them is still
        // running when the backend goes away.
        LogsSupport.drainAsyncTasks();
        server.stop();
    }

    /** The day's active duty statuses as "STATUS@HH:MM" from its midnight. */
    private static String day(long dayStart) {
        StringBuilder text = new StringBuilder();
        // Timestamps are in seconds, so a day spans dayStart to dayStart + 86400, and 101 is the
        // driver id used in every test. For example, an event at dayStart + 43200 is 720 minutes
        // in, which renders as "D@12:00".
        for (Event e : EventBL.GetEventsByTimestamps(101, dayStart, dayStart + 86400)) {
            long minutes = (e.getTimestamp() - dayStart) / 60;
            text.append(String.format(Locale.US, "%s@%02d:%02d ", EventBL.GetNewDutyStatus(e), minutes / 60, minutes % 60));
        }
        return text.toString().trim();
    }

    /** The logbook (LogbookTabActivity, as the drawer opens it), moved back to the day daysAgo. */
    private LogbookTabActivity openLogbook(int daysAgo) {
        // setup() runs create, start and resume, so the tabs and their fragments exist before the
        // day buttons are clicked.
        LogbookTabActivity tab = Robolectric.buildActivity(LogbookTabActivity.class, new Intent(app, LogbookTabActivity.class)).setup().get();
        // Each click on the previous-day button moves the logbook back one day. The main looper is
        // idled afterwards so the fragments reload for the day reached.
        for (int i = 0; i < daysAgo; i++) {
            tab.findViewById(R.id.previuosDriverButton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** The chart of the logbook, drawn once on a 960 x 400 canvas (an hour is 40 px, a status row 100 px). */
    private static ViewGroup drawnChart(LogBookNewFragment chartFragment, Canvas canvas) {
        ViewGroup chart = chartFragment.getView().findViewById(R.id.chart_layout);
        // With 24 hours across 960 px and four rows across 400 px, a time maps to x = hour × 40
        // and a row's middle to y = row × 100 + 50. The touch coordinates in the tests are
        // reckoned on this scale.
        chart.getChildAt(0).draw(canvas);
        return chart;
    }

    /**
     * Tab 1 holds LogsFragment. Selecting it and idling the looper creates that fragment's view,
     * so the day list can be found.
     */
    private static ListView dayList(LogbookTabActivity tab) {
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(tab, LogsFragment.class).getView().findViewById(R.id.lvLogs);
    }

    @Test
    public void job22_dayDrawnOnTheChartIsSavedAsDutyStatuses() throws Exception {
        Driver driver = login("driver1", "Pass101");
        int ago = plainDay(driver);
        LogbookTabActivity tab = openLogbook(ago);
        LogBookNewFragment chartFragment = fragment(tab, LogBookNewFragment.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(960, 400, Bitmap.Config.ARGB_8888));
        ViewGroup chart = drawnChart(chartFragment, canvas);

        // OFF from midnight, down to D at noon, on to 18:00
        chartFragment.getView().findViewById(R.id.fab_draw).performClick();
        // Worked through the 40 px-per-hour scale: (0, 50) is midnight in the middle of the first
        // row. x 480 is hour 12, y 250 is the middle of the third row (250 = 2 × 100 + 50), and x
        // 720 is 18:00.
        touch(chart, MotionEvent.ACTION_DOWN, 0, 50);
        touch(chart, MotionEvent.ACTION_MOVE, 480, 50);
        touch(chart, MotionEvent.ACTION_MOVE, 480, 250);
        touch(chart, MotionEvent.ACTION_MOVE, 720, 250);
        touch(chart, MotionEvent.ACTION_UP, 720, 250);
        chart.getChildAt(0).draw(canvas);
        chartFragment.getView().findViewById(R.id.fab_save_and_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving asks for confirmation first; the positive button accepts it. Draining the async
        // tasks afterwards lets the events and their transfers be written before the checks.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LogsSupport.drainAsyncTasks();

        long start = dayStart(driver, ago);
        // The logbook stays on the drawn day: its last date in seconds equals that day's midnight.
        assertEquals(start, tab.getLastDate().getTimeInMillis() / 1000);
        assertEquals("OFF@00:00 D@12:00", day(start));
        Set<Long> sent = new TreeSet<>(); // the saved statuses go to the backend
        for (Transfer t : TransferBL.GetTransfersFromTransfer(101)) {
            Event event = new Gson().fromJson(t.getData(), Event.class);
            // Only transfers that add a duty-status event inside the drawn day count. Each one is
            // kept as its offset from midnight, and the TreeSet sorts these offsets and drops
            // duplicates.
            if (t.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() && event.getEventType() == Core.EventType.DUTY_STATUS.ordinal()
                    && event.getTimestamp() >= start && event.getTimestamp() < start + 86400) sent.add(event.getTimestamp() - start);
        }
        // 0 is the OFF at midnight and 43200 = 12 × 3600 is the D at noon.
        assertEquals("[0, 43200]", sent.toString());
    }

    @Test
    public void chartRemarkEditReplacesTheEventWithTheNewRemark() throws Exception {
        Driver driver = login("driver1", "Pass101");
        int ago = plainDay(driver);
        long start = dayStart(driver, ago);
        recordDay(driver, start, "OFF@0", "ON@6", "D@8", "OFF@12");
        LogBookNewFragment chartFragment = fragment(openLogbook(ago), LogBookNewFragment.class);
        ViewGroup chart = drawnChart(chartFragment, new Canvas(Bitmap.createBitmap(960, 400, Bitmap.Config.ARGB_8888)));

        chartFragment.getView().findViewById(R.id.editLog).performClick();
        chartFragment.getView().findViewById(R.id.llRemark).performClick();
        // At 06:00 the point lies at x = 6 × 40 = 240, and its marker's x is 12 px less. The loop
        // starts at child 1 to pass over child 0, the drawn chart itself.
        ImageView onPoint = null; // the marker put on the ON point at 06:00 (x 240)
        for (int i = 1; i < chart.getChildCount(); i++) {
            if (chart.getChildAt(i) instanceof ImageView && chart.getChildAt(i).getX() == 240 - 12) onPoint = (ImageView) chart.getChildAt(i);
        }
        onPoint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = latestAlert();
        ((EditText) edit.findViewById(R.id.etReasonTextArea)).setText("Pre-trip inspection");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The statuses and times are unchanged. The second active event, ON@06:00 at index 1, now
        // carries the typed remark.
        assertEquals("OFF@00:00 ON@06:00 D@08:00 OFF@12:00", day(start));
        assertEquals("Pre-trip inspection", EventBL.GetEventsByTimestamps(101, start, start + 86400).get(1).getRemark());
    }

    @Test
    public void job23_eventRemovedFromTheDayList() throws Exception {
        Driver driver = login("driver1", "Pass101");
        int ago = plainDay(driver);
        long start = dayStart(driver, ago);
        recordDay(driver, start, "OFF@0", "ON@6", "D@8", "OFF@12");
        ListView list = dayList(openLogbook(ago));
        assertEquals(4, list.getAdapter().getCount());

        // Row 1 is ON@06:00; clicking its remove icon asks for confirmation in an androidx
        // AlertDialog.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivLogRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Removing the ON leaves three active statuses, and the list adapter shrinks from 4 rows
        // to 3 to match.
        assertEquals("OFF@00:00 D@08:00 OFF@12:00", day(start));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void onDutyAnnotationFromTheDayListIsStoredOnACopyOfTheEvent() throws Exception {
        Driver driver = login("driver1", "Pass101");
        int ago = plainDay(driver);
        long start = dayStart(driver, ago);
        recordDay(driver, start, "OFF@0", "ON@6", "OFF@8");
        ListView list = dayList(openLogbook(ago));
        View onRow = list.getAdapter().getView(1, null, list);
        // The annotation icon is hidden on the OFF row and shown on the ON row.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivLogAnnotation).getVisibility());
        assertEquals(View.VISIBLE, onRow.findViewById(R.id.ivLogAnnotation).getVisibility());
        onRow.findViewById(R.id.ivLogAnnotation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog remark = latestAlert();
        ((CheckBox) remark.findViewById(R.id.cbPreTi)).setChecked(true);
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OFF@00:00 ON@06:00 OFF@08:00", day(start));
        assertEquals(app.getString(R.string.pre_ti), EventBL.GetEventsByTimestamps(101, start, start + 86400).get(1).getRemark());
        // Both bounds are 06:00, so only records stamped at that exact time are read, inactive
        // ones included. Exactly one of them is INACTIVE_CHANGED, which is the earlier ON left
        // behind when its copy took the remark.
        long replaced = EventBL.GetEventsAllByTimestamps(101, start + 6 * 3600, start + 6 * 3600).stream()
                .filter(e -> e.getEventStatus() == Core.EventStatus.INACTIVE_CHANGED.ordinal()).count();
        assertEquals(1, replaced);
    }

    @Test
    public void job24_eventAddedFromTheDayListIsStored() throws Exception {
        Driver driver = login("driver1", "Pass101");
        int ago = plainDay(driver) + 1; // the added event needs a later status: the next day has one
        long start = dayStart(driver, ago);
        recordDay(driver, start, "OFF@0", "D@8", "OFF@12");
        // ago - 1 is the day after the edited one, so ON@6 there is the later status the comment
        // above refers to.
        recordDay(driver, dayStart(driver, ago - 1), "ON@6");
        LogbookTabActivity tab = openLogbook(0);
        dayList(tab);
        // The add button on the day list does not save anything itself; it starts EditLogActivity,
        // whose intent is then run by hand.
        fragment(tab, LogsFragment.class).getView().findViewById(R.id.fab_add_log).performClick();
        Intent started = shadowOf(tab).getNextStartedActivity();
        assertEquals(EditLogActivity.class.getName(), started.getComponent().getClassName());

        EditLogActivity edit = Robolectric.buildActivity(EditLogActivity.class, started).setup().get();
        ((Spinner) edit.findViewById(R.id.spStatus)).setSelection(0); // ON
        // The calendar is set in the driver's time zone, so the year, month and day given to the
        // date picker are the edited day as the driver sees it.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
        date.setTimeInMillis(start * 1000);
        edit.findViewById(R.id.rl_start_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.rl_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(6, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.etLocation)).setText("Springfield, IL");
        ((EditText) edit.findViewById(R.id.etReasonTextArea)).setText("Forgot pre-trip");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        // Saving ends with the activity finishing, so the test waits for that before reading its
        // result.
        waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The new ON@06:00 lands between OFF@00:00 and D@08:00, and it carries the reason typed on
        // the screen as its remark.
        assertEquals("OFF@00:00 ON@06:00 D@08:00 OFF@12:00", day(start));
        assertEquals("Forgot pre-trip", EventBL.GetEventsByTimestamps(101, start, start + 86400).get(1).getRemark());
    }

    @Test
    public void editLogRefusesAnUnchangedEventAndSavesAStatusChange() throws Exception {
        Driver driver = login("driver1", "Pass101");
        long start = dayStart(driver, plainDay(driver));
        recordDay(driver, start, "OFF@0", "ON@6", "D@8", "OFF@12");
        // Index 1 is ON@06:00, handed to the edit screen unchanged as the "event" extra.
        Event on = EventBL.GetEventsByTimestamps(101, start, start + 86400).get(1);
        EditLogActivity edit = Robolectric.buildActivity(EditLogActivity.class,
                new Intent(app, EditLogActivity.class).putExtra("event", on)).setup().get();
        // Confirming with nothing changed shows the event_no_edited toast and leaves the screen
        // open.
        edit.findViewById(R.id.btConfirmChanges).performClick();
        assertEquals(app.getString(R.string.event_no_edited), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((Spinner) edit.findViewById(R.id.spStatus)).setSelection(2); // SB
        ((EditText) edit.findViewById(R.id.etReasonTextArea)).setText("Rest before the trip");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The status change replaces ON with SB at the same time and leaves the other events as
        // they were.
        assertEquals("OFF@00:00 SB@06:00 D@08:00 OFF@12:00", day(start));
    }

    /** A carrier's proposal to add an ON duty status, as the carrier's side of the backend queues it. */
    private int proposeOnDuty(long at) {
        Event proposed = new Event();
        proposed.setEventType(Core.EventTypeAction.ADD_DUTY_STATUS.toValue());
        proposed.setEventCode(4);
        proposed.setNewDriverStatus("ON");
        proposed.setTimestamp(at);
        proposed.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        proposed.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
        proposed.setHosDriverId(101);
        proposed.setMobileId("CARRIER");
        proposed.setEventSequenceId(7);
        proposed.setDriverLocationDesc("Springfield, IL");
        proposed.setRemark("Pre-trip inspection");
        // The event is wrapped as the "te1" member of a JSON object and queued for driver 101 as
        // an ADD_HOS_EVENT transfer. The returned transfer id is what the driver's answer refers
        // to.
        return server.addServerTransfer(101, Core.TransferType.ADD_HOS_EVENT.getCode(), "{\"te1\":" + new Gson().toJson(proposed) + "}");
    }

    /** The carrier edits screen after the sync (TransferService) fetched the edits; the edit is checked and answered. */
    private CarrierEditListActivity answerCarrierEdit(int button) {
        TransferService.sendData();      // the answer flags transfers waiting on the server
        TransferService.downloadData();  // DOWNLOAD_TRANSFERS_BY_DRIVER
        CarrierEditListActivity edits = Robolectric.buildActivity(CarrierEditListActivity.class,
                new Intent(app, CarrierEditListActivity.class)).setup().get();
        ListView list = edits.findViewById(R.id.lvCarrierdLogs);
        // Exactly one pending edit must be listed; the test ticks it, then presses accept or
        // reject as given and confirms the dialog.
        assertEquals(1, list.getAdapter().getCount());
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbCarrierEditSelect)).setChecked(true);
        edits.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return edits;
    }

    @Test
    public void job25_acceptedCarrierEditIsAppliedAndSentBack() throws Exception {
        Driver driver = login("driver1", "Pass101");
        long start = dayStart(driver, plainDay(driver));
        recordDay(driver, start, "OFF@0", "D@8", "OFF@12");
        proposeOnDuty(start + 6 * 3600);

        answerCarrierEdit(R.id.btnAccept);
        // Answering an edit ends by starting PrincipalActivity; the test waits until some activity
        // has been started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PrincipalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("OFF@00:00 ON@06:00 D@08:00 OFF@12:00", day(start));

        // A second send pushes the queued answer to the server, which leaves the local queue
        // empty.
        TransferService.sendData();
        assertTrue(TransferBL.GetTransfersFromTransfer(101).isEmpty()); // the answer and the download confirmation were taken
        // The server now holds an active ON status at 06:00 for the driver.
        assertTrue(server.getEvents(101).stream().anyMatch(e -> e.getTimestamp() == start + 6 * 3600
                && "ON".equals(e.getNewDriverStatus()) && e.getEventStatus() == Core.EventStatus.ACTIVE.ordinal()));
    }

    @Test
    public void rejectedCarrierEditLeavesTheDayAndAnswersRejected() throws Exception {
        Driver driver = login("driver1", "Pass101");
        long start = dayStart(driver, plainDay(driver));
        recordDay(driver, start, "OFF@0", "D@8", "OFF@12");
        int transferId = proposeOnDuty(start + 6 * 3600);

        answerCarrierEdit(R.id.btnReject);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("OFF@00:00 D@08:00 OFF@12:00", day(start));
        // Rejecting leaves no carrier-edit events stored on the device, and the day keeps its
        // three statuses.
        assertTrue(EventBL.GetCarrierEditEvents(101).isEmpty());
        boolean rejected = false;
        for (Transfer t : TransferBL.GetTransfersFromTransfer(101)) {
            // The answer is a PROCESS_HOS_EVENT_TRANSFER transfer. Its data parses as an
            // HOSTransfer that names the proposal's transfer id with the REJECT_HOS_EVENT type.
            if (t.getMotive() == Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal()) {
                modelClasses.responses.HOSTransfer<?> answer = new Gson().fromJson(t.getData(), modelClasses.responses.HOSTransfer.class);
                rejected = answer.getTransferId() == transferId && answer.getType() == Core.TransferType.REJECT_HOS_EVENT.getCode();
            }
        }
        assertTrue(rejected);
    }

    @Test
    public void acceptedUnidentifiedDrivingBecomesTheDriversDriving() throws Exception {
        Driver driver = login("driver1", "Pass101");
        long start = dayStart(driver, plainDay(driver));
        recordDay(driver, start, "OFF@0", "ON@6", "OFF@12");
        List<Event> unidentified = new ArrayList<>();
        int sequence = 20;
        // Each "STATUS@hour" string gives the status and the hour. For example, "D@9" becomes D at
        // start + 9 × 3600; 3600L keeps the product in long arithmetic.
        for (String status : new String[]{"D@9", "ON@10"}) {
            Event e = new Event();
            e.setEventType(Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue());
            e.setNewDriverStatus(status.split("@")[0]);
            e.setEventCode("D".equals(e.getNewDriverStatus()) ? 3 : 4);
            e.setTimestamp(start + Integer.parseInt(status.split("@")[1]) * 3600L);
            e.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
            e.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            e.setHosDriverId(101);
            e.setMobileId("ELD-UNIDENTIFIED");
            // The two events get sequence ids 20 and 21.
            e.setEventSequenceId(sequence++);
            e.setDriverLocationDesc("Springfield, IL");
            e.setTractorNumber("T100");
            unidentified.add(e);
        }
        // Both events are sent together in one TransferEventType4 list as a single
        // ASSIGN_UNIDENTIFIED_HOS_EVENT transfer.
        modelClasses.responses.TransferEventType4 data = new modelClasses.responses.TransferEventType4();
        data.setEventList(unidentified);
        int transferId = server.addServerTransfer(101, Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode(), new Gson().toJson(data));

        answerCarrierEdit(R.id.btnAccept);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The accepted driving is inserted between ON@06:00 and OFF@12:00.
        assertEquals("OFF@00:00 ON@06:00 D@09:00 ON@10:00 OFF@12:00", day(start));
        // Index 2 is D@09:00, which is now marked as assumed from the unidentified driver.
        assertEquals(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(),
                EventBL.GetEventsByTimestamps(101, start, start + 86400).get(2).getEventOrigin());
        boolean answered = false;
        for (Transfer t : TransferBL.GetTransfersFromTransfer(101)) {
            if (t.getMotive() == Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal()) {
                modelClasses.responses.HOSTransfer<?> answer = new Gson().fromJson(t.getData(), modelClasses.responses.HOSTransfer.class);
                // |= keeps the flag set once any queued answer names this transfer id with the
                // ASSIGN_UNIDENTIFIED_HOS_EVENT type.
                answered |= answer.getTransferId() == transferId && answer.getType() == Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode();
            }
        }
        assertTrue(answered);
    }

    @Test
    public void carrierEditsWithOnlyGroupedEntriesOpenTheMainScreen() throws Exception {
        Driver driver = login("driver1", "Pass101");
        long start = dayStart(driver, plainDay(driver));
        recordDay(driver, start, "OFF@0", "D@8", "OFF@12");
        Event proposed = new Event();
        // An ASSIGN_UNIDENTIFIED_DUTY_STATUS event is sent inside an ADD_HOS_EVENT transfer. After
        // the sync it is stored as a carrier-edit event, as the next assertion shows.
        proposed.setEventType(Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue());
        proposed.setEventCode(1);
        proposed.setNewDriverStatus("ON");
        proposed.setTimestamp(start + 6 * 3600);
        proposed.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        proposed.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
        proposed.setHosDriverId(101);
        proposed.setMobileId("CARRIER");
        proposed.setEventSequenceId(7);
        server.addServerTransfer(101, Core.TransferType.ADD_HOS_EVENT.getCode(), "{\"te1\":" + new Gson().toJson(proposed) + "}");
        TransferService.sendData();
        TransferService.downloadData();
        assertFalse(EventBL.GetCarrierEditEvents(101).isEmpty());

        // Although a carrier-edit event is stored, opening the edits screen starts
        // PrincipalActivity.
        Robolectric.buildActivity(CarrierEditListActivity.class, new Intent(app, CarrierEditListActivity.class)).setup();
        assertEquals(PrincipalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editLogWithoutActiveDriverOpensTheLoginScreen() {
        // No driver is logged in here, since setUp only resets the app and starts the server. The
        // edit screen starts LoginActivity and finishes itself.
        EditLogActivity edit = Robolectric.buildActivity(EditLogActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }
}
