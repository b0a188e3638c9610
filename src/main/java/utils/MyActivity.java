package utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.widget.AppWidget;

import modelClasses.WidgetStatus;

/**
 * Base of the app's screens: applies the language chosen in the app, records the screen in the
 * foreground and puts the home screen widget in its logged-out state.
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * No driver is logged in any more: the widget shows empty texts and its buttons open the login screen.
     */
    protected void updateWidgetLogout() {
        try {
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            // An app widget id of 0 means no widget is placed
            if (widgetStatus != null && widgetStatus.getmAppWidgetId() != 0) {
                int appWidgetId = widgetStatus.getmAppWidgetId();
                widgetStatus.resetAll();
                Context context = MyApplication.GetAppContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                AppWidget.updateTextViolation(context, appWidgetManager, widgetStatus);
                AppWidget.updateTextUserName(context, appWidgetManager, widgetStatus);
                AppWidget.updateTextTimeStatus(context, appWidgetManager, widgetStatus);
                AppWidget.updateButtonsLogout(context, appWidgetManager, appWidgetId);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("MyActivity.updateWidgetLogout: " + e.getMessage());
        }
    }
}
