package utils;

import android.app.Application;
import android.content.Context;

/**
 * Application class of the app (android:name in the manifest). Gives the application Context to
 * the services, business logic and data access code that run without an Activity.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Core.STORAGE_PATH_HOS = Core.getStoragePathHOS();
        LocaleManager.setLocale(this);
    }

    public static Context GetAppContext() {
        return context;
    }
}
