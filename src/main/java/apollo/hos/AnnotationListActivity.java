/*
 * Shows a two-line list of the events EventBL returns as having a remark for the active driver.
 * The remark is the title, and the time, new duty status and location form the detail. onCreate
 * needs an active driver; without one it starts a fresh login task and finishes. With one, it lays
 * out the screen and calls LoadData a single time.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The annotations of the active driver: the active duty status and allowed conditions events
 * that carry a remark, newest first, with their time, status and location.
 */
public class AnnotationListActivity extends MyActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";

    private Driver activeDriver;

    private void LoadData() {
        // Times print in the driver's own time zone, on a 12-hour clock with the AM/PM marker and
        // the zone name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        List<Event> events = EventBL.GetEventsWithRemark(activeDriver.getHosDriverId());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Event event : events) {
            String location = "";
            // Reading the location can throw. The row then shows an empty location instead of the
            // whole list failing.
            try {
                location = event.getLocation();
            } catch (Exception ex) {
                // no location stored for the event
            }
            Map<String, String> row = new HashMap<>();
            row.put(KEY_TITLE, event.getRemark());
            // Event timestamps are in seconds and are scaled to milliseconds for Date. The 1000L
            // operand makes the product a long.
            row.put(KEY_DETAIL, dateFormat.format(new Date(event.getTimestamp() * 1000L)) + "  "
                    + EventBL.GetNewDutyStatus(event) + "  " + location);
            rows.add(row);
        }

        ListView lvAnnotations = findViewById(R.id.lvAnnotations);
        lvAnnotations.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}));

        TextView tvEmpty = findViewById(R.id.tvEmptyAnnotations);
        // The empty-state text is visible only when no event produced a row.
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the back stack, so the user cannot come back
            // here without logging in.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setTitle(getString(R.string.text_title_annotations));
            setContentView(R.layout.activity_annotation_list);
            LoadData();
        }
    }
}
