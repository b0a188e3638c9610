/*
 * Keeps the chosen language code in the default preferences and builds contexts whose
 * configuration uses that code. setLocale applies the stored code, "en" when none is stored, and
 * is called from MyApplication.onCreate and MyActivity.attachBaseContext. setNewLocale stores a
 * new code first and then applies it in the same way. The code and name lists share one order,
 * which the language spinner relies on.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Language of the app (en, es, fr), kept in the default preferences and applied to the
 * contexts of the activities through attachBaseContext.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language_key";
    private static final String DEFAULT_LANGUAGE = "en";

    // Language codes, in the order of the language spinner
    private static final ArrayList<String> LANGUAGE_CODES = new ArrayList<>(Arrays.asList("en", "es", "fr"));
    // Names shown in the language spinner (same order as LANGUAGE_CODES)
    private static final ArrayList<String> LANGUAGE_NAMES = new ArrayList<>(Arrays.asList("English", "Español", "Français"));

    public static Context setLocale(Context context) {
        // Callers must use the returned context, as attachBaseContext does. On API 17 and above it
        // differs from the context passed in.
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // commit() writes synchronously, so the new code is on disk before the new context is
        // built.
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public static String getLanguage() {
        return getLanguage(MyApplication.GetAppContext());
    }

    /**
     * Both getters return fresh copies, so callers cannot change the static lists. Index i of the
     * codes matches index i of the names.
     */
    public static ArrayList<String> getLenOption() {
        return new ArrayList<>(LANGUAGE_CODES);
    }

    public static ArrayList<String> getLenguageOption() {
        return new ArrayList<>(LANGUAGE_NAMES);
    }

    private static String getLanguage(Context context) {
        // With a null context, as before MyApplication.onCreate has run, the result is "en" and no
        // preferences are read.
        if (context == null) {
            return DEFAULT_LANGUAGE;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(LANGUAGE_KEY, DEFAULT_LANGUAGE);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(LANGUAGE_KEY, language).commit();
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // The process default locale changes too, so any formatting with Locale.getDefault()
        // follows the chosen language.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // From API 17 the application's resources are updated and a new configuration context is
        // returned. Below API 17 the given context's resources change in place and that same
        // context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            // The application's resources (services, notifications, widget) follow the language too
            Resources appRes = context.getApplicationContext().getResources();
            appRes.updateConfiguration(config, appRes.getDisplayMetrics());
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }
}
