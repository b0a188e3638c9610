package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.VehicleProfile;
import utils.MySingleton;

/** Shared steps of the logbook and roadside tests: the login, a day of duty statuses, waiting. */
public final class LogsSupport {

    private LogsSupport() {
    }

    /** Idles the main looper until the condition holds (at most 10 s), for the app's background tasks. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    /** Configures the ELD and logs the driver in through LoginActivity, as a driver does. */
    public static Driver login(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (!EldBL.isELDConfigured()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> EldBL.isELDConfigured() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
        // the vehicle profile the login goes on to (VehicleProfileActivity): tractor T100 of the seed, VIN typed in
        VehicleProfile profile = new VehicleProfile();
        profile.setTractorNumber("T100");
        profile.setTractorVin("-1XTST0007PA000100");
        profile.setTractorLicensePlate("P100");
        profile.setTractorRegistration("IL");
        profile.setHosClientId(1);
        profile.setHosAssetId(1);
        VehicleProfileBL.AddVehicleProfile(profile);
        return MySingleton.getInstance().getActiveDriver();
    }

    /** Midnight that starts the day daysAgo days back, in the driver's time zone, in epoch seconds. */
    public static long dayStart(Driver driver, int daysAgo) {
        GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, -daysAgo);
        return day.getTimeInMillis() / 1000;
    }

    /**
     * How many days back the day is that the tests fill: at least yesterday, and a day of 24 hours
     * followed by one (no daylight-saving change), so that hours from its midnight are clock hours.
     */
    public static int plainDay(Driver driver) {
        int ago = 1;
        while (dayStart(driver, ago - 1) - dayStart(driver, ago) != 86400 || dayStart(driver, ago) - dayStart(driver, ago + 1) != 86400) {
            ago++;
        }
        return ago;
    }

    /**
     * Records duty statuses the way the logbook chart saves a drawn day (buildNewEventForDraw and
     * ConfirmAddEvent): each entry is "STATUS@hour" from dayStart, e.g. "ON@6".
     */
    public static void recordDay(Driver driver, long dayStart, String... statuses) {
        Event before = EventBL.GetBefore(driver.getHosDriverId(), dayStart);
        for (String status : statuses) {
            String name = status.split("@")[0];
            double hour = Double.parseDouble(status.split("@")[1]);
            Event event = new Event();
            int type = "PU".equals(name) || "YM".equals(name) ? 3 : 1;
            int code = "PU".equals(name) ? 1 : "YM".equals(name) ? 2 : "OFF".equals(name) ? 1 : "SB".equals(name) ? 2 : "D".equals(name) ? 3 : 4;
            event.setEventType(type);
            event.setEventCode(code);
            event.setEventOrigin(2);
            event.setEventStatus(1);
            event.setTimestamp(dayStart + (long) (hour * 3600));
            event.setNewDriverStatus(name);
            event.setHosDriverId(driver.getHosDriverId());
            event.setRemark("");
            event.setDriverLocationDesc("Springfield, IL");
            EventBL.buildNewEventForDraw(event, before, "Springfield, IL", "");
            EventBL.ConfirmAddEvent(event);
        }
    }

    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * FileProvider keeps the roots of its paths in a static cache, which Robolectric keeps from the
     * previous test whose files directory was another one.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits until the AsyncTasks started so far (they run one after another) have finished. */
    @SuppressWarnings("deprecation")
    public static void drainAsyncTasks() throws InterruptedException {
        android.os.AsyncTask<Void, Void, Void> last = new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        waitFor(() -> last.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }
}
