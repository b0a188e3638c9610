/*
 * Lists the notifications stored for the active driver, with the subject on the first line and the
 * time and body on the second, formatted in the driver's own time zone. onCreate sends the user
 * back to login in a fresh task when no driver is active; otherwise LoadData builds the rows once.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bussinessLogic.NotificationBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Notification;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The notifications stored for the active driver: subject, time and message of each.
 */
public class NotificationListActivity extends MyActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";

    private Driver activeDriver;

    private void LoadData() {
        // 12-hour time with AM/PM and the zone name in parentheses, in the zone named by the
        // driver's TimeZone().
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        List<Notification> notifications = NotificationBL.GetNotifications(activeDriver.getHosDriverId());
        List<Map<String, String>> rows = new ArrayList<>();
        // A null result is treated like an empty list, which ends with the empty-state text shown.
        if (notifications != null) {
            for (Notification notification : notifications) {
                Map<String, String> row = new HashMap<>();
                row.put(KEY_TITLE, notification.getSubject());
                String body = notification.getBody() != null ? notification.getBody() : "";
                // Occurrence time is in seconds; for example, 1700000000 becomes 1700000000000 ms,
                // and the 1000L keeps the product in long arithmetic.
                row.put(KEY_DETAIL, dateFormat.format(new Date(notification.getOccurrenceTime() * 1000L)) + "\n" + body);
                rows.add(row);
            }
        }

        ListView lvNotifications = findViewById(R.id.lvNotifications);
        lvNotifications.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_TITLE, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}));

        TextView tvEmpty = findViewById(R.id.tvEmptyNotifications);
        // The empty-state text replaces the list only when there are no rows.
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task keeps back from returning to screens of the logged-out session.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setTitle(getString(R.string.text_title_notifications));
            setContentView(R.layout.activity_notification_list);
            LoadData();
        }
    }
}
