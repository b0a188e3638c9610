/*
 * Drives a home-screen widget that shows the driver's duty-status buttons, a menu row, a status
 * counter, a violation countdown and a user name, all read from the WidgetStatus held by
 * MySingleton. createWidget decides between a logged-in view and a logged-out view and calls the
 * static update helpers. Each helper builds a RemoteViews for the same layout and pushes it with
 * AppWidgetManager. Every button click is a broadcast back to this provider that carries the
 * target activity class, and onReceive turns it into an activity launch. The current widget id is
 * kept in the "Launcher_Widget" shared preferences under "id_widget".
 */
package apollo.hos.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.ReportsActivity;
import apollo.hos.RoadInspectionActivity;

import java.util.Locale;

import modelClasses.WidgetStatus;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * This class implements the simple widget functionality. It is responsible for
 * creating all the buttons of the launcher in a widget, obtaining the data from
 * MySingleton.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Builds the whole widget for one id. Text labels are always refreshed first, and the id is
     * stored, before the driver state is checked. Any exception is caught here, so a failed update
     * leaves the widget as it was instead of crashing the broadcast.
     */
    private void createWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
        try {

            // In DVIR configuration the widget is not built; the stored id is reset through
            // onDeleted.
            if (!Utils.isDVIRConfig()) {
                MySingleton mySingleton = MySingleton.getInstance();
                setmAppWidgetId(appWidgetId);
                updateAllTextByLocale(context, appWidgetManager, appWidgetId);
                // A logged-in driver is required for the live view; without one, a blank
                // WidgetStatus drives the logged-out layout.
                if (mySingleton != null && mySingleton.getActiveDriver() != null) {
                    mySingleton.getWidgetStatus().setmAppWidgetId(appWidgetId);
                    mySingleton.initWidgetData();
                    updateTextViolation(context, appWidgetManager, mySingleton.getWidgetStatus());
                    updateTextUserName(context, appWidgetManager, mySingleton.getWidgetStatus());
                    updateTextTimeStatus(context, appWidgetManager, mySingleton.getWidgetStatus());
                    // This call also refreshes the PU button, the menu intents, the status button
                    // intents and the localized labels, so the two calls after it repeat part of
                    // that work.
                    updateButtonsBackground(context, appWidgetManager, MySingleton.getInstance().getWidgetStatus());
                    registerMenuIntent(context, appWidgetManager, appWidgetId);
                    registerButtonIntent(context, PrincipalActivity.class, appWidgetManager, appWidgetId);
                } else {
                    // A fresh WidgetStatus holds whatever defaults its constructor sets, so the
                    // text fields show those defaults rather than driver data.
                    WidgetStatus status = new WidgetStatus();

                    status.setmAppWidgetId(appWidgetId);
                    updateTextViolation(context, appWidgetManager, status);
                    updateTextUserName(context, appWidgetManager, status);
                    updateTextTimeStatus(context, appWidgetManager, status);
                    updateButtonsLogout(context, appWidgetManager, appWidgetId);
                }
            } else {
                // Only clears the stored id; it does not remove the widget from the home screen.
                onDeleted(context, new int[]{appWidgetId});
            }
        } catch (ActivityNotFoundException e) {
            // Shown when a started activity cannot be resolved.
            Toast.makeText(context.getApplicationContext(), "There was a problem loading the application: ", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("AppWidget", "Error updating widget", e);
        }
    }

    /**
     * Every widget click goes through this helper as a broadcast to this provider, not as a direct
     * activity start. All PendingIntents share request code 246, so they differ only by action.
     * Two calls with the same action but a different class resolve to the same PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces its "classTo" extra. For example, menu action "1" is rebound
     * from LogbookTabActivity to PrincipalActivity when driving.
     */
    protected static PendingIntent getPendingIntent(Context context, String action, Class<?> aClass) {
        Intent intent = new Intent(context, AppWidget.class);
        intent.setAction(action);
        // The class is stored as a Serializable extra and read back in onReceive as the activity
        // to launch.
        intent.putExtra("classTo", aClass);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
        // FLAG_UPDATE_CURRENT keeps the latest extras for a reused action.
        return PendingIntent.getBroadcast(context, 246, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Always binds the seven status buttons to PrincipalActivity, whatever class is passed in.
     */
    private static void registerButtonIntent(Context context, Class<?> classToActivate, AppWidgetManager
            appWidgetManager, int appWidgetId) {
        updateButtons(context, PrincipalActivity.class, appWidgetManager, appWidgetId);
    }

    /**
     * Binds the menu row for a logged-in driver who is not in Driving status. Otherwise every menu
     * entry, including the user area, leads to LoginActivity.
     */
    public static void registerMenuIntent(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle extras = new Bundle();
        extras.putBoolean("Launcher_Widget", true);
        MySingleton mySingleton = MySingleton.getInstance();

        // While Driving, the menu is not bound here; updateButtonsBackground sends it to
        // PrincipalActivity instead.
        if (mySingleton != null && mySingleton.getActiveDriver() != null && !mySingleton.getWidgetStatus().isD()) {
            Class clazz;
            String action;
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setOnClickPendingIntent(R.id.llLogBook, getPendingIntent(context, "1", LogbookTabActivity.class));
            // The user-name container opens LoginActivity even when a driver is logged in.
            views.setOnClickPendingIntent(R.id.rlContainer, getPendingIntent(context, "2", LoginActivity.class));
            views.setOnClickPendingIntent(R.id.llInspection, getPendingIntent(context, "3", RoadInspectionActivity.class));
            views.setOnClickPendingIntent(R.id.llReports, getPendingIntent(context, "4", ReportsActivity.class));

            // The Devices entry depends on the connection mode: Bluetooth configuration opens the
            // device list with action "5", any other opens the diagnostic dashboard with action
            // "6".
            if (Utils.isBluetoothConfig()) {
                clazz = DeviceListActivity.class;
                action = "5";
            } else {
                clazz = DiagnosticDashboardActivity.class;
                action = "6";
            }
            views.setOnClickPendingIntent(R.id.llDevices, getPendingIntent(context, action, clazz));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } else {
            // Covers a missing singleton, no active driver, or Driving status.
            updateMenuButtons(context, LoginActivity.class, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Sets every button and menu label from string resources in the device's current default
     * locale, so a language change shows up on the next update.
     */
    public static void updateAllTextByLocale(Context context, AppWidgetManager appWidgetManager,
                                             int appWidgetId) {
        // Read on each call, not cached, so it follows system locale changes.
        Locale locale = Locale.getDefault();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        //Buttons
        views.setTextViewText(R.id.btnOn, Utils.getLocalizedResources(context, locale, R.string.on_duty));
        views.setTextViewText(R.id.btnOff, Utils.getLocalizedResources(context, locale, R.string.off_duty));
        views.setTextViewText(R.id.btnD, Utils.getLocalizedResources(context, locale, R.string.driving));
        views.setTextViewText(R.id.btnSB, Utils.getLocalizedResources(context, locale, R.string.sleeper));
        views.setTextViewText(R.id.btnPS, Utils.getLocalizedResources(context, locale, R.string.passenger));
        views.setTextViewText(R.id.btnYM, Utils.getLocalizedResources(context, locale, R.string.YM));
        views.setTextViewText(R.id.btnPU, Utils.getLocalizedResources(context, locale, R.string.PU));

        //Menu buttons
        views.setTextViewText(R.id.tvLogbook, Utils.getLocalizedResources(context, locale, R.string.text_logbook));
        views.setTextViewText(R.id.tvInspection, Utils.getLocalizedResources(context, locale, R.string.text_inspection));
        views.setTextViewText(R.id.tvReports, Utils.getLocalizedResources(context, locale, R.string.text_reports));
        views.setTextViewText(R.id.tvDevices, Utils.getLocalizedResources(context, locale, R.string.text_devices));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Shows a green connected icon when Bluetooth is active and a red disabled icon otherwise.
     */
    public static void updateBluetoothImage(Context context, AppWidgetManager appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        views.setImageViewResource(R.id.ivBluetooth, status.isActiveBluetooth() ? R.drawable.ic_bluetooth_connected_green_24dp :
                R.drawable.ic_bluetooth_disabled_red_24dp);

        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * Resets all seven status buttons to the unselected look used when nobody is logged in. No
     * button is marked selected.
     */
    public static void updateButtonBackgroundLogout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setInt(R.id.btnOn, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.unselected);
        // OFF uses the circular drawable, matching its shape in the logged-in view.
        views.setInt(R.id.btnOff, "setBackgroundResource", R.drawable.unselectedcircle);
        views.setInt(R.id.btnSB, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.unselected);
        views.setInt(R.id.btnPU, "setBackgroundResource", R.drawable.unselected);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Binds the seven status buttons to broadcasts whose action is the Core.EventTypeWidget name,
     * for example "ON" or "SB". The launched activity can then read the requested status from the
     * intent action.
     */
    private static void updateButtons(Context context, Class<?> aClass, AppWidgetManager appWidgetManager,
                                      int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.app_widget);
        views.setOnClickPendingIntent(R.id.btnOn,
                getPendingIntent(context, Core.EventTypeWidget.ON.name(), aClass));
        views.setOnClickPendingIntent(R.id.btnOff,
                getPendingIntent(context, Core.EventTypeWidget.OFF.name(), aClass));
        views.setOnClickPendingIntent(R.id.btnD,
                getPendingIntent(context, Core.EventTypeWidget.D.name(), aClass));

        views.setOnClickPendingIntent(R.id.btnPU,
                getPendingIntent(context, Core.EventTypeWidget.PU.name(), aClass));

        views.setOnClickPendingIntent(R.id.btnYM,
                getPendingIntent(context, Core.EventTypeWidget.YM.name(), aClass));

        views.setOnClickPendingIntent(R.id.btnSB,
                getPendingIntent(context, Core.EventTypeWidget.SB.name(), aClass));

        views.setOnClickPendingIntent(R.id.btnPS,
                getPendingIntent(context, Core.EventTypeWidget.PS.name(), aClass));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Maps WidgetStatus flags to button backgrounds. A disabled button gets enable_false, an
     * enabled one gets selected or unselected by its current flag. For example, isEnableYM true
     * and isYM false gives unselected.
     */
    public static void updateButtonsBackground(Context context, AppWidgetManager appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        if (status.isON()) {
            views.setInt(R.id.btnOn, "setBackgroundResource", R.drawable.selected);
        } else {
            views.setInt(R.id.btnOn, "setBackgroundResource", R.drawable.unselected);
        }

        // OFF always must be enabled
        views.setInt(R.id.btnOff, "setBackgroundResource", status.isOFF() ? R.drawable.selectedcircle : R.drawable.unselectedcircle);

        if (status.isSB()) {
            views.setInt(R.id.btnSB, "setBackgroundResource", R.drawable.selected);
        } else {
            views.setInt(R.id.btnSB, "setBackgroundResource", R.drawable.unselected);
        }

        // YM, PS and D share one rule: the enable flag is checked first, so a selected flag is
        // ignored while the button is disabled.
        if (status.isEnableYM()) {
            if (status.isYM()) {
                views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.selected);
            } else {
                views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.unselected);
            }
        } else {
            views.setInt(R.id.btnYM, "setBackgroundResource", R.drawable.enable_false);
        }

        // PU is pushed in its own RemoteViews update, not through the views object built here.
        updatePUButton(context, appWidgetManager, status);

        if (status.isEnablePS()) {
            if (status.isPS()) {
                views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.selected);
            } else {
                views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.unselected);
            }
        } else {
            views.setInt(R.id.btnPS, "setBackgroundResource", R.drawable.enable_false);
        }

        // The D state also decides where the menu row leads: Driving sends all five menu entries
        // to PrincipalActivity.
        if (status.isEnableD()) {
            if (status.isD()) {
                views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.selected);
                // Overwrites the per-entry targets set by registerMenuIntent, so the menu cannot
                // open Logbook, Inspection, Reports or Devices while driving.
                updateMenuButtons(context, PrincipalActivity.class, appWidgetManager, status.getmAppWidgetId());
            } else {
                views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.unselected);
                // Restores the normal per-entry menu targets when not driving, or when D is
                // disabled.
                registerMenuIntent(context, appWidgetManager, status.getmAppWidgetId());
            }
        } else {
            views.setInt(R.id.btnD, "setBackgroundResource", R.drawable.enable_false);
            registerMenuIntent(context, appWidgetManager, status.getmAppWidgetId());
        }

        // Intents and labels are re-sent before the background update, and the background views
        // are pushed last.
        registerButtonIntent(context, PrincipalActivity.class, appWidgetManager, status.getmAppWidgetId());
        updateAllTextByLocale(context, appWidgetManager, status.getmAppWidgetId());
        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * Logged-out view: both the menu and the status buttons lead to LoginActivity, and all
     * backgrounds are reset.
     */
    public static void updateButtonsLogout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        updateMenuButtons(context, LoginActivity.class, appWidgetManager, appWidgetId);
        updateButtons(context, LoginActivity.class, appWidgetManager, appWidgetId);
        updateButtonBackgroundLogout(context, appWidgetManager, appWidgetId);
    }

    /**
     * Shows a green ECM icon when ECM is active, red otherwise.
     */
    public static void updateECMImage(Context context, AppWidgetManager appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setImageViewResource(R.id.ivECM, status.isActiveECM() ? R.drawable.ic_ecm_enabled_green_24dp :
                R.drawable.ic_ecm_disabled_red_24dp);
        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * Points all five menu entries at one activity. Their actions "1" to "5" still differ, so each
     * entry keeps its own PendingIntent.
     */
    private static void updateMenuButtons(Context context, Class<?> activity, AppWidgetManager appWidgetManager,
                                          int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        views.setOnClickPendingIntent(R.id.llLogBook, getPendingIntent(context, "1", activity));
        views.setOnClickPendingIntent(R.id.rlContainer, getPendingIntent(context, "2", activity));
        views.setOnClickPendingIntent(R.id.llInspection, getPendingIntent(context, "3", activity));
        views.setOnClickPendingIntent(R.id.llReports, getPendingIntent(context, "4", activity));
        // Uses action "5" for Devices whatever the connection mode, unlike registerMenuIntent,
        // which may use "6".
        views.setOnClickPendingIntent(R.id.llDevices, getPendingIntent(context, "5", activity));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Updates only the PU button's background.
     */
    public static void updatePUButton(Context context, AppWidgetManager appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        // The nested ternary checks the enable flag first: disabled gives enable_false; enabled
        // and PU gives selected; enabled and not PU gives unselected.
        views.setInt(R.id.btnPU, "setBackgroundResource", status.isEnablePU() ? status.isPU() ?
                R.drawable.selected : R.drawable.unselected : R.drawable.enable_false);
        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);

    }

    /**
     * Shows the status counter text from WidgetStatus as-is; formatting happens in WidgetStatus.
     */
    public static void updateTextTimeStatus(Context context, AppWidgetManager
            appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.tvStatusCounter, status.getTimeStatus());
        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);
    }

    public static void updateTextUserName(Context context, AppWidgetManager
            appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.tvUserName, status.getUserName());
        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);
    }

    public static void updateTextViolation(Context context, AppWidgetManager
            appWidgetManager, WidgetStatus status) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        views.setTextViewText(R.id.tvUntilHOSViolatio, status.getNextViolation());
        appWidgetManager.updateAppWidget(status.getmAppWidgetId(), views);
    }

    /**
     * A resize or other options change rebuilds the whole widget, so the layout gets all its texts
     * and intents again.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        this.createWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Resets the single stored id to 0 for any deletion, whatever ids are passed.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Reset the stored widget id
        Context mContext = MyApplication.GetAppContext();


        // Mode 0 is MODE_PRIVATE. The file and key match setmAppWidgetId.
        SharedPreferences settings = mContext.getSharedPreferences("Launcher_Widget", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("id_widget", 0);
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    /**
     * Handles both system widget broadcasts and this widget's own click broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onDeleted and the
        // other callbacks. Those broadcasts carry no "classTo" extra, so the block below skips
        // them.
        super.onReceive(context, intent);
        // Only click broadcasts built by getPendingIntent have both an action and the "classTo"
        // extra.
        if (intent != null && intent.getAction() != null && intent.getExtras() != null && intent.hasExtra("classTo")) {
            // The cast assumes the extra is a Class, which holds for intents built by
            // getPendingIntent.
            Intent intentAc = new Intent(context, (Class<?>) intent.getExtras().get("classTo"));
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // drops the task's existing activities, so the target opens on its own.
            intentAc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The clicked button's action, such as "ON" or "1", is passed on so the activity can
            // tell which control was pressed.
            intentAc.setAction(intent.getAction());
            intentAc.putExtra("Launcher_Widget", true);
            context.startActivity(intentAc);
        }
    }

    /**
     * Assumes the array has at least one id; an empty array would throw here, outside
     * createWidget's try block.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only the first widget id is updated
        this.createWidget(context, appWidgetManager, appWidgetIds[0]);

    }

    /**
     * Stores the widget id in the same preference file and key that onDeleted resets to 0, using
     * the application context rather than the caller's.
     */
    public void setmAppWidgetId(int appWidgetId) {
        Context mContext = MyApplication.GetAppContext();
        SharedPreferences settings = mContext.getSharedPreferences("Launcher_Widget", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("id_widget", appWidgetId);
        editor.apply();
    }

}
