/*
 * Lists the active driver's hours-of-service violations, each with its text and the time it
 * happened in the driver's time zone. onCreate redirects to login on a cleared task when no driver
 * is active. Otherwise LoadData reads the violations from timestamp 0 onward and passes them
 * through ViolationBL.RemoveTwiceViolations. It then binds them through a two-line SimpleAdapter
 * and shows the empty text when no rows remain.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bussinessLogic.ViolationBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Violation;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The hours-of-service violations recorded for the active driver, newest first.
 */
public class ViolationListActivity extends MyActivity {

    /**
     * Map keys that tie each row's values to text1 and text2 of the built-in two-line layout.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";

    private Driver activeDriver;

    private void LoadData() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        // Times are formatted in the driver's own time zone; "hh" with "a" gives a 12-hour clock,
        // so 14:05:00 prints as 02:05:00 PM followed by the zone name.
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        // A start timestamp of 0 asks for violations from the beginning of the epoch onward.
        List<Violation> violations = ViolationBL.RemoveTwiceViolations(ViolationBL.GetViolationsByTimestamp(activeDriver.getHosDriverId(), 0));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Violation violation : violations) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_TITLE, violation.getViolation());
            // Violation timestamps are seconds; the long literal 1000L turns them into
            // milliseconds for Date using long arithmetic.
            row.put(KEY_DETAIL, dateFormat.format(new Date(violation.getViolationTimestamp() * 1000L)));
            rows.add(row);
        }

        ListView lvViolations = findViewById(R.id.lvViolations);
        lvViolations.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}));

        TextView tvEmpty = findViewById(R.id.tvEmptyViolations);
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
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
            setTitle(getString(R.string.text_title_violations));
            setContentView(R.layout.activity_violation_list);
            LoadData();
        }
    }
}
