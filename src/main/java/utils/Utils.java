/*
 * Static helpers, many of which reach the application Context kept by MyApplication, so they need
 * MyApplication.onCreate to have run first. Each setting reads a build default from resources, and
 * a preference stored under the same key overrides it. The ELD output helpers turn text and events
 * into FMCSA check values, each through the same character mapping, byte rotation and XOR. The log
 * helpers share one lock, so appends, rotation, copies and deletes in the logs folder never
 * overlap. Many methods catch their own exceptions, write them to the app log and return "", 0 or
 * false instead of throwing.
 */
package utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import apollo.hos.R;
import apollo.hos.adapters.LocationAdapter;

import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import interfaces.IUpdateItemLocation;
import interfaces.IUpdateLocationSelected;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.geolocation.GeoLocation;

import bussinessLogic.EldBL;

import services.AlarmService;
import services.BluetoothService;
import services.GPSService;
import services.ReportTransferService;
import services.TransferService;

/**
 * Helpers shared by the whole app: settings of the build and of the server, unit and time
 * conversions, files of the app's storage folder, log files, the app's services, dialogs, and the
 * check values of the FMCSA ELD output file.
 */
public class Utils {

    // Line end of the ELD output file (carriage return + line feed)
    public static final String endLine = "\r\n";

    // Seconds for which an odometer read from the ECM is taken as current
    private static final long ODOMETER_VALID_SECONDS = 180;
    // Seconds for which a GPS speed is taken as current
    private static final long GPS_SPEED_VALID_SECONDS = 60;

    /**
     * Names of files inside the private logs folder. Copies made by ReadFilesToSend carry
     * TEMP_LOG_PREFIX, and DeleteTempLogFile finds them by that prefix.
     */
    private static final String LOG_FILE_NAME = "log_hos.txt";
    private static final String ECM_LOG_FILE_NAME = "log_ecm.txt";
    private static final String TEMP_LOG_PREFIX = "temp_";
    /**
     * Preference key for the generated tablet id, which is used when the platform gives no Android
     * id.
     */
    private static final String MOBILE_ID_KEY = "mobile_id";
    /**
     * 5 MB, that is 5,242,880 bytes. A log larger than this is moved to a .old file before the
     * next line is appended.
     */
    private static final long MAX_LOG_FILE_SIZE = 5L * 1024L * 1024L;

    /**
     * Ringtone of the alert that is sounding now, or null when none is. PlaySound and StopSound
     * change it under the Utils class lock.
     */
    private static Ringtone ringtone;
    /**
     * Held by every append, copy and delete of the log files, so a rotation cannot move a file
     * while it is being copied.
     */
    private static final Object logLock = new Object();

    //region Settings (build flavour and servers)

    private static SharedPreferences getPreferences() {
        // Default preferences of the application context. LocaleManager, SaveKey, GetValue and the
        // settings below all use this same store.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.GetAppContext());
    }

    /**
     * The value stored under key wins; otherwise the build's string resource is used. A server
     * address can therefore change without a new build.
     */
    private static String getSetting(String key, int defaultResId) {
        Context context = MyApplication.GetAppContext();
        String defaultValue = context.getString(defaultResId);
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * Integers are kept as text, which is trimmed and parsed. Any failure falls back to the
     * resource default, including text that is not a number or a value not stored as a string. For
     * example, " 8080 " gives 8080 and "abc" gives the resource value.
     */
    private static int getIntSetting(String key, int defaultResId) {
        Context context = MyApplication.GetAppContext();
        int defaultValue = context.getResources().getInteger(defaultResId);
        try {
            return Integer.parseInt(getPreferences().getString(key, String.valueOf(defaultValue)).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Gives "hos" when the setting cannot be read, for example when no application context exists
     * yet and getSetting throws.
     */
    private static String getFlavor() {
        try {
            return getSetting("app_flavor", R.string.app_flavor);
        } catch (Exception e) {
            return "hos";
        }
    }

    /**
     * Case-insensitive match against any of the names given. Every call reads the flavour again
     * from preferences.
     */
    private static boolean isFlavor(String... flavors) {
        String flavor = getFlavor();
        for (String item : flavors) {
            if (item.equalsIgnoreCase(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership in a string-array resource. The lists of flavours and devices
     * that allow a feature live in resources, not in code.
     */
    private static boolean isInSettingArray(int arrayResId, String value) {
        String[] values = MyApplication.GetAppContext().getResources().getStringArray(arrayResId);
        for (String item : values) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server host, port, DVIR endpoint, FMCSA URL and identifier path each resolve through
     * getSetting or getIntSetting. Storing the key changes the value at run time.
     */
    public static String getIPByFlavor() {
        return getSetting("server_host", R.string.server_host);
    }

    public static int getPortByFlavor() {
        return getIntSetting("server_port", R.integer.server_port);
    }

    public static String getIPByFlavorDVIR() {
        return getSetting("dvir_server_host", R.string.dvir_server_host);
    }

    public static int getPortByFlavorDVIR() {
        return getIntSetting("dvir_server_port", R.integer.dvir_server_port);
    }

    public static String getFMCSAServiceUrl() {
        return getSetting("fmcsa_service_url", R.string.fmcsa_service_url);
    }

    public static String getAppIdentifierPath() {
        return getSetting("app_identifier_path", R.string.app_identifier_path);
    }

    public static boolean isDVIRConfig() {
        return isFlavor("dvir");
    }

    /**
     * isVeosphereConfig also holds wherever isVeosphereCalampConfig holds, so test the narrower
     * check first when the two cases must differ.
     */
    public static boolean isVeosphereConfig() {
        return isFlavor("veosphere", "veosphere_calamp");
    }

    public static boolean isVeosphereCalampConfig() {
        return isFlavor("veosphere_calamp");
    }

    public static boolean isGarminConfig() {
        return isFlavor("garmin");
    }

    public static boolean isBlueStartConfig() {
        return isFlavor("bluestart");
    }

    public static boolean isFleetillaLXConfig() {
        return isFlavor("fleetilla_lx");
    }

    /**
     * True for both fleetilla names, while isFleetillaLXConfig matches only the LX one.
     */
    public static boolean isAllFleetillaConfig() {
        return isFlavor("fleetilla", "fleetilla_lx");
    }

    public static boolean isIsotrackConfig() {
        return isFlavor("isotrack");
    }

    public static boolean isSkyLabConfig() {
        return isFlavor("skylab");
    }

    public static boolean isVT7Config() {
        return isFlavor("vt7");
    }

    // Builds whose ELD is reached over Bluetooth (the others read a wired or built-in device)
    public static boolean isBluetoothConfig() {
        return !isGarminConfig() && !isVeosphereConfig() && !isFleetillaLXConfig() && !isVT7Config();
    }

    public static boolean isFlavorAllowToUseCanada() {
        return isInSettingArray(R.array.flavors_allow_canada, getFlavor());
    }

    public static boolean isFlavorAllowToUseReceiverIntent() {
        return isInSettingArray(R.array.flavors_allow_receiver_intent, getFlavor());
    }

    // The build allows Canada (canadaEnabled only reports that a driver/carrier uses it: the app sets it on a Canadian ruleset)
    public static boolean isAllowToUseCanada() {
        return isFlavorAllowToUseCanada();
    }

    public static boolean isDeviceAllowToUseCanada(Core.BTDeviceType deviceType) {
        // Matches deviceType.name() against the canada_allowed_devices array, ignoring case. A
        // null type gives false without reading resources.
        return deviceType != null && isInSettingArray(R.array.canada_allowed_devices, deviceType.name());
    }
    //endregion

    //region Rule sets

    public static boolean isUSA(int ruleSet) {
        // Rule set ids are plain ints compared by value, and some ids fall in more than one group.
        // For example, 16 passes both isOilfield and isTexas, and 19 passes both isCanada and
        // isOilfieldCanada, so callers test the group they need rather than a single id.
        return ruleSet == 0 || ruleSet == 1;
    }

    public static boolean isCalifornia(int ruleSet) {
        return ruleSet == 2 || ruleSet == 15;
    }

    public static boolean isOilfield(int ruleSet) {
        return ruleSet == 3 || ruleSet == 4 || ruleSet == 16;
    }

    // Canadian rule sets, Oilfield Canada included
    public static boolean isCanada(int ruleSet) {
        return ruleSet == 5 || ruleSet == 6 || ruleSet == 19;
    }

    public static boolean isTexas(int ruleSet) {
        return ruleSet == 7 || ruleSet == 16;
    }

    public static boolean isMexico(int ruleSet) {
        return ruleSet == 8;
    }

    public static boolean isPassenger(int ruleSet) {
        return ruleSet == 9 || ruleSet == 10;
    }

    public static boolean isFlorida(int ruleSet) {
        return ruleSet == 11 || ruleSet == 12;
    }

    public static boolean isAsphalt(int ruleSet) {
        return ruleSet == 13 || ruleSet == 14;
    }

    public static boolean isAlaska(int ruleSet) {
        return ruleSet == 17 || ruleSet == 18;
    }

    public static boolean isOilfieldCanada(int ruleSet) {
        return ruleSet == 19;
    }

    // The active driver or the co-driver works under a Canadian rule set
    public static boolean isRuleSetCanada() {
        // One Canadian driver is enough. A missing driver counts as not Canadian, so with no
        // drivers logged in the result is false.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        return (activeDriver != null && isCanada(activeDriver.getRuleSet())) ||
                (coDriver != null && isCanada(coDriver.getRuleSet()));
    }

    public static boolean isCanadaDVIR(Core.DVIRType dvirType) {
        // Compares enum constants by reference, so a null type gives false.
        return dvirType == Core.DVIRType.CANADA_SCHEDULE_1 || dvirType == Core.DVIRType.CANADA_SCHEDULE_2 ||
                dvirType == Core.DVIRType.CANADA_SCHEDULE_3 || dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_1 ||
                dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_2 || dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_3;
    }

    public static String getNameDVIR(Core.DVIRType dvirType, Context context) {
        // A null type gives an empty name. A constant without a case below falls through to its
        // enum name, so a newly added DVIR type still shows some text.
        if (dvirType == null) {
            return "";
        }
        switch (dvirType) {
            case UNITED_STATES:
                return context.getString(R.string.dvir_list_united_states);
            case CRANE:
                return context.getString(R.string.crane_driver_vehicle_inspection);
            case CANADA_SCHEDULE_1:
                return context.getString(R.string.dvir_list_canada_schedule_1);
            case CANADA_SCHEDULE_2:
                return context.getString(R.string.dvir_list_canada_schedule_2);
            case CANADA_SCHEDULE_3:
                return context.getString(R.string.dvir_list_canada_schedule_3);
            case CANADA_QUEBEC_LIST_1:
                return context.getString(R.string.dvir_name_quebec_list_1);
            case CANADA_QUEBEC_LIST_2:
                return context.getString(R.string.dvir_name_quebec_list_2);
            case CANADA_QUEBEC_LIST_3:
                return context.getString(R.string.dvir_name_quebec_list_3);
        }
        return dvirType.name();
    }
    //endregion

    //region Key values (preferences)

    public static void SaveKey(String key, String value) {
        // apply() writes to disk in the background, but the value can be read at once through
        // GetValue in this process.
        try {
            getPreferences().edit().putString(key, value).apply();
        } catch (Exception e) {
            CreateLogFile("Utils.SaveKey: " + e.getMessage());
        }
    }

    public static String GetValue(String key) {
        try {
            // A missing key and a read failure both give "", so callers cannot tell an empty
            // stored value from no value.
            return getPreferences().getString(key, "");
        } catch (Exception e) {
            CreateLogFile("Utils.GetValue: " + e.getMessage());
            return "";
        }
    }
    //endregion

    //region Version and device

    public static int GetVersionCode() {
        return MySingleton.getInstance().getAppVersion();
    }

    public static String GetSubVersionCode() {
        // Adds a leading dot so the result can follow the version code, e.g. sub-version 3 gives
        // ".3".
        return "." + MySingleton.getInstance().getAppSubVersion();
    }

    // Identifier of this tablet: the platform's Android id, or a generated id kept in the preferences
    public static String GetMobileIdValue() {
        // Lookup order: the platform's Android id; if that is empty, the id stored under
        // mobile_id; if that is also empty, the first 16 hex characters of a random UUID with its
        // dashes removed. A generated id is saved, so later calls return the same value.
        String mobileId = "";
        try {
            Context context = MyApplication.GetAppContext();
            mobileId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (mobileId == null || mobileId.length() == 0) {
                mobileId = GetValue(MOBILE_ID_KEY);
                if (mobileId.length() == 0) {
                    mobileId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    SaveKey(MOBILE_ID_KEY, mobileId);
                }
            }
        } catch (Exception e) {
            CreateLogFile("Utils.GetMobileIdValue: " + e.getMessage());
        }
        // Upper-cased with the US locale so that the id does not change with the device language.
        return mobileId.toUpperCase(Locale.US);
    }

    // Makes sure the ELD record holds this tablet's mobile id
    public static String GetMobileId() {
        String mobileId = "";
        try {
            ELD eld = MySingleton.getInstance().getEld();
            if (eld == null) {
                eld = new ELD();
            }
            // Only an ELD without a mobile id gets one and is saved through EldBL.AddEld. A
            // freshly created ELD always takes this path.
            if (eld.getMobileId() == null || eld.getMobileId().length() == 0) {
                eld.setMobileId(GetMobileIdValue());
                EldBL.AddEld(eld);
            }
            // The ELD is put back into MySingleton in every case, so later calls find the record
            // that was filled here.
            MySingleton.getInstance().setEld(eld);
            mobileId = eld.getMobileId();
        } catch (Exception e) {
            CreateLogFile("Utils.GetMobileId: " + e.getMessage());
        }
        return mobileId;
    }

    public static Core.BTDeviceType GetTypeDeviceConnected() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            // Gives UNKNOWN unless a device name is stored and ConnectionManager reports a
            // connection. In that case the type comes from the stored name.
            if (eld != null && eld.getDeviceName() != null && eld.getDeviceName().length() > 0 &&
                    ConnectionManager.getInstance().isDeviceConnected()) {
                return ConnectionManager.getInstance().getDeviceType(eld.getDeviceName());
            }
        } catch (Exception e) {
            CreateLogFile("Utils.GetTypeDeviceConnected: " + e.getMessage());
        }
        return Core.BTDeviceType.UNKNOWN;
    }

    public static boolean isConnectionStateDisponible() {
        // True only on Bluetooth builds running on a device that has an adapter. getDefaultAdapter
        // returns null on devices without Bluetooth.
        return isBluetoothConfig() && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isEngineSynchronizationCompliance() {
        return ECMDataManager.getInstance().isECMConnected();
    }

    public static int BatteryLevel() {
        try {
            Context context = MyApplication.GetAppContext();
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without subscribing to later ones.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Percentage from level and scale, e.g. level 45 with scale 50 gives 90. Missing
                // extras (-1) or a zero scale give 0.
                if (level >= 0 && scale > 0) {
                    return (int) (level * 100f / scale);
                }
            }
        } catch (Exception e) {
            CreateLogFile("Utils.BatteryLevel: " + e.getMessage());
        }
        return 0;
    }

    // Free space of the app's storage, in megabytes
    public static long StorageAvailable() {
        try {
            StatFs stat = new StatFs(MyApplication.GetAppContext().getFilesDir().getAbsolutePath());
            // Integer division rounds down, so 1.9 MB free is reported as 1.
            return stat.getAvailableBytes() / (1024L * 1024L);
        } catch (Exception e) {
            CreateLogFile("Utils.StorageAvailable: " + e.getMessage());
            return 0;
        }
    }

    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            // Only a process whose name equals the package name counts, which is the app's main
            // process.
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        packageName.equals(process.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            CreateLogFile("Utils.isAppInForeground: " + e.getMessage());
        }
        return false;
    }

    public static boolean isGooglePlayServicesAvailable() {
        try {
            // Only tests that the package is installed. It does not check its version or whether
            // it is enabled.
            MyApplication.GetAppContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region Network

    public static boolean IsOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // True for any connected active network. It does not test whether a server can be
            // reached.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            CreateLogFile("Utils.IsOnline: " + e.getMessage());
            return false;
        }
    }

    public static boolean IsWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // From API 23 the transport of the active network is checked. Older versions use the
            // legacy network type instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            CreateLogFile("Utils.IsWifiConnected: " + e.getMessage());
            return false;
        }
    }

    // The platform's default TLS context
    public static SSLContext getATSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults. Failure gives null, so callers must check the result.
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Exception e) {
            CreateLogFile("Utils.getATSSLContext: " + e.getMessage());
            return null;
        }
    }
    //endregion

    //region Services

    private static void startAppService(Class<?> serviceClass, boolean foreground) {
        try {
            Context context = MyApplication.GetAppContext();
            Intent intent = new Intent(context, serviceClass);
            // Starting as a foreground service from API 26 lets the alarm and GPS services start
            // while the app is in the background. Such a service has to call startForeground
            // within a few seconds of starting.
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            CreateLogFile("Utils.startAppService(" + serviceClass.getSimpleName() + "): " + e.getMessage());
        }
    }

    public static void StartAlarmService() {
        startAppService(AlarmService.class, true);
    }

    public static void StartGPSService() {
        startAppService(GPSService.class, true);
    }

    public static void StartBluetoothService() {
        startAppService(BluetoothService.class, false);
    }

    public static void StartTransferService() {
        startAppService(TransferService.class, false);
    }

    public static void StartReportService() {
        startAppService(ReportTransferService.class, false);
    }
    //endregion

    //region Location, speed, odometer, engine hours

    public static GPSLocation GetGPSLocation() {
        // Never returns null. When the service has no fix yet, an empty GPSLocation comes back, so
        // callers can read its fields without a null check.
        GPSLocation location = GPSService.getGpsLocation();
        if (location == null) {
            location = new GPSLocation();
        }
        return location;
    }

    public static boolean IsGPSProviderEnabled() {
        try {
            LocationManager locationManager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    // Description of the current location, empty when it is not known
    public static String getGeoLocation() {
        GPSLocation location = GPSService.getGpsLocation();
        // An "Unknown" description is treated like a missing one, so callers get "" in all three
        // cases.
        if (location == null || location.getGeoLocationDescription() == null ||
                "Unknown".equals(location.getGeoLocationDescription())) {
            return "";
        }
        return location.getGeoLocationDescription();
    }

    // Asks the address of the current position for the DVIR
    @SuppressWarnings("MissingPermission")
    public static void GetCurrentLocationDVIR() {
        try {
            // Sources are tried in order: the GPS service's last fix, then the platform's last GPS
            // fix, then its last network fix. With none of them, no address is requested. Without
            // location permission, getLastKnownLocation throws and the catch below logs it.
            Location location = GPSService.getLastGPSLocation();
            if (location == null) {
                LocationManager locationManager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
            if (location != null) {
                GPSService.getAddressFromGoogleDVIR(location);
            }
        } catch (Exception e) {
            CreateLogFile("Utils.GetCurrentLocationDVIR: " + e.getMessage());
        }
    }

    public static String getLatitude(Event event, int ruleSet) {
        if (event == null || event.getLatitude() == null) {
            return "";
        }
        return event.getLatitude();
    }

    // Speed in mph: the ECM speed while the ECM sends it, otherwise the last GPS speed
    public static Double GetLastSpeed() {
        try {
            // The ECM speed wins while isSpeedECMConnected holds and BluetoothService has a value.
            // Otherwise the GPS speed is used.
            if (ECMDataManager.getInstance().isSpeedECMConnected()) {
                ECMDoubleValue speed = BluetoothService.getLastSpeed();
                if (speed != null) {
                    return speed.getValue();
                }
            }
            Location location = GPSService.getLastGPSLocation();
            // The fix must carry a speed and be at most 60 s old. Age is measured in whole
            // seconds, so 60.9 s still passes. For example, 10 m/s gives about 22.37 mph.
            if (location != null && location.hasSpeed() &&
                    (System.currentTimeMillis() - location.getTime()) / 1000 <= GPS_SPEED_VALID_SECONDS) {
                return location.getSpeed() * 2.236936; // m/s to mph
            }
        } catch (Exception e) {
            CreateLogFile("Utils.GetLastSpeed: " + e.getMessage());
        }
        // With no current source, or after an error, the result is 0.0, which callers read as
        // stopped.
        return 0.0;
    }

    // Last odometer read from the ECM (miles), 0 when none was read
    public static Double GetLastReadOdometer() {
        ECMDoubleValue odometer = GPSService.getLastReadOdometer();
        return odometer != null ? odometer.getValue() : 0.0;
    }

    // Last odometer read from the ECM while it is current, otherwise a value of 0 (a copy the caller may change)
    public static ECMDoubleValue GetLastReadOdometerValueByTime() {
        ECMDoubleValue odometer = GPSService.getLastReadOdometer();
        // Age is measured in whole seconds against 180 s, and a missing timestamp counts as stale.
        // For example, an odometer read 200 s ago gives a value of 0.
        if (odometer != null && odometer.getTimestamp() != null &&
                (System.currentTimeMillis() - odometer.getTimestamp().getTime()) / 1000 <= ODOMETER_VALID_SECONDS) {
            return new ECMDoubleValue(odometer.getValue(), odometer.getTimestamp());
        }
        return new ECMDoubleValue(0.0);
    }

    public static double GetLastOdometerByTime() {
        // Gives 0.0 once the last odometer is older than 180 s.
        return GetLastReadOdometerValueByTime().getValue();
    }

    // Total engine hours last read from the ECM
    public static double GetElapsedEngineHours() {
        try {
            // Gives 0.0 when nothing has been read or reading fails.
            ECMDoubleValue engineHours = BluetoothService.getLastEngineHoursValue();
            if (engineHours != null) {
                return engineHours.getValue();
            }
        } catch (Exception e) {
            CreateLogFile("Utils.GetElapsedEngineHours: " + e.getMessage());
        }
        return 0.0;
    }

    // The vehicle moves while the driver is in a driving status
    public static boolean isVehicleInMotion(Driver driver, Event lastDuty) {
        if (driver == null || lastDuty == null) {
            return false;
        }
        String status = lastDuty.getNewDriverStatus();
        // D, PU and YM are the statuses that count as driving here. Both a driving status and a
        // speed of at least Core.VELOCITY_IN_MOTION are needed, so a stopped vehicle in D is not
        // in motion.
        boolean drivingStatus = "D".equals(status) || "PU".equals(status) || "YM".equals(status);
        return drivingStatus && GetLastSpeed() >= Core.VELOCITY_IN_MOTION;
    }

    // The movement can be recorded as driving for this driver: his last duty status is older and is not already a driving status
    public static boolean canDriverGoToDriving(Driver driver, long timestamp) {
        if (driver == null) {
            return false;
        }
        Event lastDuty = EventBL.GetLastActiveDutyStatus(driver, true);
        if (lastDuty == null) {
            // No earlier duty status means nothing blocks the change to driving.
            return true;
        }
        String status = EventBL.GetNewDutyStatus(lastDuty);
        // A last status at the same second as timestamp also blocks the change, because it must be
        // strictly older.
        return lastDuty.getTimestamp() < timestamp && !"D".equals(status) && !"PU".equals(status) && !"YM".equals(status);
    }

    // An event misses its location (FMCSA missing data elements)
    public static boolean isMissingData(Event event) {
        if (event == null) {
            return false;
        }
        String latitude = event.getLatitude();
        String longitude = event.getLongitude();
        // "X" counts as missing, the same as null or empty. A null event reports no missing data.
        return latitude == null || latitude.length() == 0 || "X".equals(latitude) ||
                longitude == null || longitude.length() == 0 || "X".equals(longitude);
    }
    //endregion

    //region Conversions

    public static double ConvertKmToMiles(double km) {
        // 1 km = 0.621371192 mi and 1 mi = 1.609344 km, so converting one way and back returns the
        // input up to floating point rounding.
        return km * 0.621371192;
    }

    public static double ConvertMilesToKm(double miles) {
        return miles * 1.609344;
    }

    public static double ConvertKmhToMPH(double kmh) {
        return kmh * 0.621371192;
    }

    /**
     * 1 litre = 0.264172052 US gallons.
     */
    public static double ConvertLitersToGallons(double liters) {
        return liters * 0.264172052;
    }

    public static double roundTwoDecimals(double value, String pattern) {
        // US symbols keep '.' as the decimal mark, so parseDouble can read the text on any device
        // locale. The pattern sets the decimals, and DecimalFormat rounds half-even by default:
        // with "#.##", 3.14159 gives 3.14 and 2.125 gives 2.12.
        DecimalFormat format = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(format.format(value));
    }

    public static boolean isNumeric(String value) {
        // Null or blank text is not numeric. Otherwise the trimmed text must parse as a double, so
        // "1e3" and "-0.5" pass while "1,5" does not.
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String DecToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase(Locale.US);
        // Pads to at least two digits: 10 gives "0A" and 300 gives "12C". A negative value gives
        // eight digits, e.g. -1 gives "FFFFFFFF".
        return hex.length() < 2 ? "0" + hex : hex;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xFF keeps negative bytes at two digits, e.g. (byte) -1 gives "FF".
                // Null input gives "".
                result.append(String.format("%02X", b & 0xFF));
            }
        }
        return result.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];
        // Reads pairs of hex digits, e.g. "0AFF" gives {0x0A, 0xFF}. With an odd length the last
        // digit is ignored.
        for (int i = 0; i + 1 < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    // Reverses the byte order of a hex string ("A1B2C3" gives "C3B2A1")
    public static String flipHEX(String hex) {
        StringBuilder result = new StringBuilder();
        // Walks pairs from the end. With an odd length the first character is left out, e.g. "ABC"
        // gives "BC".
        for (int i = hex.length(); i >= 2; i -= 2) {
            result.append(hex, i - 2, i);
        }
        return result.toString();
    }

    // J1939 DTC of 4 bytes (8 hex chars): SPN in bytes 1-2 and the 3 high bits of byte 3, FMI in the 5 low bits of byte 3, occurrence count in the 7 low bits of byte 4
    private static int[] getDTCBytes(String hexDTC) {
        // Only the first 8 characters are read. Null, shorter or non-hex text gives null, which
        // the public getters turn into "" or 0.
        if (hexDTC == null || hexDTC.length() < 8) {
            return null;
        }
        try {
            int[] bytes = new int[4];
            for (int i = 0; i < 4; i++) {
                bytes[i] = Integer.parseInt(hexDTC.substring(i * 2, i * 2 + 2), 16);
            }
            return bytes;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String getSPNFromHexDTC(String hexDTC) {
        int[] bytes = getDTCBytes(hexDTC);
        if (bytes == null) {
            return "";
        }
        // Example "6E00E30A": the bytes are 110, 0, 227 and 10. SPN = 110 + (7 << 16) = 458862,
        // FMI = 227 & 31 = 3, and the count is 10.
        int spn = bytes[0] | (bytes[1] << 8) | (((bytes[2] >> 5) & 0x07) << 16);
        int fmi = bytes[2] & 0x1F;
        // SPN 0 together with FMI 0 is reported as no code.
        if (spn == 0 && fmi == 0) {
            return "";
        }
        return String.valueOf(spn);
    }

    public static int getFMIFromHexDTC(String hexDTC) {
        int[] bytes = getDTCBytes(hexDTC);
        return bytes == null ? 0 : bytes[2] & 0x1F;
    }

    public static int getCountFromHexDTC(String hexDTC) {
        int[] bytes = getDTCBytes(hexDTC);
        return bytes == null ? 0 : bytes[3] & 0x7F;
    }
    //endregion

    //region Dates and times

    // Elapsed time between two timestamps (seconds), e.g. "2h 30m" with the suffixes "h " and "m"
    public static String FormatDateToString(long startTimestamp, long endTimestamp, String hourSuffix, String minuteSuffix) {
        // The order of the two timestamps does not matter, and leftover seconds are dropped. For
        // example, 9059 s still gives 2 hours and 30 minutes.
        long seconds = Math.abs(endTimestamp - startTimestamp);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        return hours + hourSuffix + minutes + minuteSuffix;
    }

    // Time between two timestamps (seconds) with days, e.g. "1d 2h 30m"
    public static String FormatDateWithDaysToString(long timestamp, long currentTimestamp, String daySuffix, String hourSuffix, String minuteSuffix) {
        long seconds = Math.abs(timestamp - currentTimestamp);
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        // A space is added after the hour suffix. Days appear only when there is at least one:
        // 95400 s gives 1 day, 2 hours and 30 minutes, while 9000 s shows only hours and minutes.
        String result = hours + hourSuffix + " " + minutes + minuteSuffix;
        if (days > 0) {
            result = days + daySuffix + " " + result;
        }
        return result;
    }

    // Seconds as "HH:mm"
    public static String FormatSecondToString(long seconds) {
        // Negative input shows "00:00". Seconds are dropped, and hours can grow past two digits,
        // e.g. 363600 s gives "101:00".
        long value = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", value / 3600, (value % 3600) / 60);
    }

    // Hours as "HH:mm"
    public static String FormatTimeToString(double hours) {
        // Rounds to the nearest minute before splitting, so 1.999 h gives "02:00" and 2.5 h gives
        // "02:30". Negative input gives "00:00".
        long minutes = Math.round(Math.max(0.0, hours) * 60.0);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static String formatDate(Date date, TimeZone timeZone) {
        // The zone decides the day, so an instant near midnight can fall on different dates in two
        // zones.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    // Date for a report file name
    public static String formatReport(Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
    //endregion

    //region ELD output file (FMCSA, 49 CFR 395 subpart B appendix)

    // FMCSA character mapping: digits and letters map to (ASCII code - 48), any other character to 0
    private static int mapCharacter(char c) {
        if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            // For example, 'A' maps to 17, 'a' to 49 and '1' to 1. Spaces, ':', '.' and '-' add
            // nothing.
            return c - 48;
        }
        return 0;
    }

    private static int sumOfMappedCharacters(String text) {
        // Null text adds nothing. The sum is not bounded here; rotateByteLeft3 cuts it to its low
        // byte, e.g. 300 becomes 44.
        int sum = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                sum += mapCharacter(text.charAt(i));
            }
        }
        return sum;
    }

    // Three circular shifts left of one byte
    private static int rotateByteLeft3(int value) {
        value = value & 0xFF;
        // Example: 0xB5 (10110101) gives 0xAD (10101101). A value above 0xFF is cut to its low
        // byte first.
        return ((value << 3) | (value >>> 5)) & 0xFF;
    }

    // Line data check value: lower byte of the mapped sum, rotated left 3 times, XOR 0x96
    public static String CalculateLineCheckValue(String line) {
        // Example line "A1": 17 + 1 = 18 (0x12), rotated to 0x90, and 0x90 XOR 0x96 gives "06".
        int value = rotateByteLeft3(sumOfMappedCharacters(line)) ^ 0x96;
        return String.format("%02X", value & 0xFF);
    }

    // Event data check value: mapped sum of event type, event code, date, time, vehicle miles, engine hours, latitude, longitude, CMV number and ELD username, lower byte rotated left 3 times, XOR 0xC3
    public static String CalculateDataCheckValue(Event event, Driver driver) {
        try {
            // Date and time use the driver's zone, or the default zone when driver is null, so the
            // same event gives a different value in another zone.
            TimeZone timeZone = driver != null ? TimeZone.getTimeZone(driver.TimeZone()) : TimeZone.getDefault();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
            dateFormat.setTimeZone(timeZone);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
            timeFormat.setTimeZone(timeZone);
            // Event timestamps are in seconds, hence the conversion to milliseconds.
            Date date = new Date(event.getTimestamp() * 1000L);

            // Because the sum ignores order, only which characters occur counts. Miles and hours
            // go through the same validators used for the file, so an out-of-range value adds the
            // digit 0. Engine hours join as a double such as 12.5, and its dot adds nothing.
            String data = String.valueOf(event.getEventType()) +
                    event.getEventCode() +
                    dateFormat.format(date) +
                    timeFormat.format(date) +
                    ValidateVehicleMiles(event.getVehicleMiles()) +
                    ValidateEngineHours(event.getElapsedEngineHours()) +
                    (event.getLatitude() != null ? event.getLatitude() : "") +
                    (event.getLongitude() != null ? event.getLongitude() : "") +
                    (event.getTractorNumber() != null ? event.getTractorNumber() : "") +
                    (driver != null && driver.getHosUserName() != null ? driver.getHosUserName() : "");

            int value = rotateByteLeft3(sumOfMappedCharacters(data)) ^ 0xC3;
            return String.format("%02X", value & 0xFF);
        } catch (Exception e) {
            CreateLogFile("Utils.CalculateDataCheckValue: " + e.getMessage());
            // Any error, such as a null event, gives "00".
            return "00";
        }
    }

    // File data check value: lower 16 bits of the sum of the line check values, each byte rotated left 3 times, XOR 0x969C
    public static String CalculateFileCheckValue(int lineCheckValuesSum) {
        // Only the low 16 bits count. For example, a sum of 0x1234 gives the bytes 0x90 and 0xA1,
        // and 0x90A1 XOR 0x969C gives "063D".
        int sum = lineCheckValuesSum & 0xFFFF;
        int high = rotateByteLeft3(sum >> 8);
        int low = rotateByteLeft3(sum);
        int value = ((high << 8) | low) ^ 0x969C;
        return String.format("%04X", value & 0xFFFF);
    }

    // ELD authentication value of an output file: digest of the ELD, the driver and the file's check values
    public static String GetELDAuthenticationValue(String userName, String driverCheckValue, String carrierCheckValue) {
        try {
            // The digest input is the mobile id, the user name and the two check values joined by
            // commas. SHA-256 gives 64 hex characters, of which the first 32 are kept.
            String source = MySingleton.getInstance().getMobileId() + "," + userName + "," + driverCheckValue + "," + carrierCheckValue;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(source.getBytes("UTF-8"));
            return bytesToHex(hash).substring(0, 32);
        } catch (Exception e) {
            CreateLogFile("Utils.GetELDAuthenticationValue: " + e.getMessage());
            return "";
        }
    }

    // Two digits of the sum of the numeric digits of a license number (ELD output file name)
    public static String GetNumericDigitsOfDriverLicense(String licenseNumber) {
        int sum = 0;
        if (licenseNumber != null) {
            for (int i = 0; i < licenseNumber.length(); i++) {
                char c = licenseNumber.charAt(i);
                // Letters are skipped. For example, "D1234567" sums to 28, and twelve 9s sum to
                // 108, which gives "08".
                if (c >= '0' && c <= '9') {
                    sum += c - '0';
                }
            }
        }
        return String.format(Locale.US, "%02d", sum % 100);
    }

    // Text for a field of the ELD output file: no separators nor line breaks
    public static String cleanString(String value) {
        if (value == null) {
            return "";
        }
        // Commas and line breaks are removed because the output file separates fields with commas
        // and lines with CR LF. The result is also trimmed.
        return value.replace(",", "").replace("\r", "").replace("\n", "").trim();
    }

    public static String RightPad(String value, int length, char padChar) {
        // Pads on the right up to length. Longer text is kept whole, and null is treated as "".
        StringBuilder result = new StringBuilder(value == null ? "" : value);
        while (result.length() < length) {
            result.append(padChar);
        }
        return result.toString();
    }

    // Vehicle miles of the output file: whole miles, 0 to 9,999,999
    public static int ValidateVehicleMiles(double miles) {
        // Out-of-range values give 0. In-range values round half up to whole miles, e.g. 1234.5
        // gives 1235.
        if (miles < 0 || miles > 9999999) {
            return 0;
        }
        return (int) Math.round(miles);
    }

    public static int ValidateVehicleKM(double km) {
        return ValidateVehicleMiles(km);
    }

    // Engine hours of the output file: one decimal, 0.0 to 99,999.9
    public static double ValidateEngineHours(double hours) {
        if (hours < 0 || hours > 99999.9) {
            return 0.0;
        }
        // Out-of-range values give 0.0. new BigDecimal(double) keeps the exact binary value, so
        // 0.15, stored just below 0.15, rounds to 0.1.
        return new BigDecimal(hours).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    // Miles driven since the last engine power up: 0 to 9,999
    public static double ValidateAccumulatedVehicleMiles(Event lastIgnition, Event event) {
        if (lastIgnition == null || event == null) {
            return 0.0;
        }
        // The difference of the two odometers, rounded to whole miles. A negative difference or
        // one above 9,999 gives 0.
        double miles = event.getVehicleMiles() - lastIgnition.getVehicleMiles();
        if (miles < 0 || miles > 9999) {
            return 0.0;
        }
        return Math.round(miles);
    }

    public static int ValidateAccumulatedVehicleKm(Event lastIgnition, Event event) {
        // Converts the already validated miles, so a distance over 9,999 miles gives 0 km. A
        // distance of 7,000 miles, about 11,265 km, is capped at 9999.
        double km = ConvertMilesToKm(ValidateAccumulatedVehicleMiles(lastIgnition, event));
        return (int) Math.min(9999, Math.round(km));
    }

    // Engine hours since the last engine power up: one decimal, 0.0 to 99.9
    public static double ValidateAccumulatedEngineHours(Event lastIgnition, Event event) {
        if (lastIgnition == null || event == null) {
            return 0.0;
        }
        // Same rounding as ValidateEngineHours, with a limit of 99.9 hours. For example, 1000.0 to
        // 1012.34 gives 12.3.
        double hours = event.getElapsedEngineHours() - lastIgnition.getElapsedEngineHours();
        if (hours < 0 || hours > 99.9) {
            return 0.0;
        }
        return new BigDecimal(hours).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    // Removes the events recorded in Canada: Canadian-only event types and events under a Canadian rule set
    public static void RemoveEventFromCanada(List<Event> events) {
        if (events == null) {
            return;
        }
        // Removing through the iterator avoids ConcurrentModificationException. The list passed in
        // must support remove.
        Iterator<Event> iterator = events.iterator();
        while (iterator.hasNext()) {
            Event event = iterator.next();
            if (event.getEventType() == Core.EventType.DEFERRAL.getCode() ||
                    event.getEventType() == Core.EventType.CYCLE.getCode() ||
                    event.getEventType() == Core.EventType.JURISDICTION.getCode() ||
                    isCanada(event.getHosRuleSetId())) {
                iterator.remove();
            }
        }
    }

    // Picture of a chart view for the PDF
    public static Image startGraph(LineChart chart) throws Exception {
        int width = chart.getWidth();
        int height = chart.getHeight();
        // A chart that was never laid out has size 0, so it is measured and laid out at 1200 x 300
        // pixels before drawing.
        if (width <= 0 || height <= 0) {
            width = 1200;
            height = 300;
            chart.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first makes the transparent parts of the chart come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        chart.draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The platform ignores the quality argument for PNG, which is lossless. iText then builds
        // its Image from the PNG bytes.
        return Image.getInstance(stream.toByteArray());
    }
    //endregion

    //region Files

    // Folder of the app's documents (reports, signatures, ELD files)
    public static File getAlbumStorageDirHOS() {
        Context context = MyApplication.GetAppContext();
        // App-specific external storage needs no storage permission. When it is not available,
        // null comes back and internal storage is used.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, "HOS");
        // A failed mkdirs is only logged. The folder is returned anyway, so writes into it can
        // still fail.
        if (!folder.exists() && !folder.mkdirs()) {
            CreateLogFile("Utils.getAlbumStorageDirHOS: unable to create " + folder.getAbsolutePath());
        }
        return folder;
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as available, for reading only.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    // Folder of the app on a removable USB volume labelled FMCSA, empty when none is plugged
    public static String getFMCSAUSBDir() {
        try {
            Context context = MyApplication.GetAppContext();
            File[] dirs = context.getExternalFilesDirs(null);
            // getStorageVolume(File) needs API 24. Below that level, or when no volume matches, ""
            // is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dirs != null) {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                // Index 0 is the primary storage, so the search starts at 1.
                for (int i = 1; i < dirs.length; i++) {
                    File dir = dirs[i];
                    if (dir == null || storageManager == null) {
                        continue;
                    }
                    StorageVolume volume = storageManager.getStorageVolume(dir);
                    if (volume != null && volume.isRemovable()) {
                        String description = volume.getDescription(context);
                        // The volume label is matched without regard to case, anywhere in the
                        // label.
                        if (description != null && description.toUpperCase(Locale.US).contains("FMCSA")) {
                            return dir.getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception e) {
            CreateLogFile("Utils.getFMCSAUSBDir: " + e.getMessage());
        }
        return "";
    }

    public static void DeleteFile(String fileName) {
        try {
            if (fileName != null && fileName.length() > 0) {
                // The name is taken relative to the documents folder from getAlbumStorageDirHOS. A
                // null or empty name does nothing.
                File file = new File(getAlbumStorageDirHOS(), fileName);
                if (file.exists() && !file.delete()) {
                    CreateLogFile("Utils.DeleteFile: unable to delete " + fileName);
                }
            }
        } catch (Exception e) {
            CreateLogFile("Utils.DeleteFile: " + e.getMessage());
        }
    }

    public static void DeleteSignatures(List<File> signatures) {
        if (signatures == null) {
            return;
        }
        for (File file : signatures) {
            if (file != null && file.exists() && !file.delete()) {
                CreateLogFile("Utils.DeleteSignatures: unable to delete " + file.getName());
            }
        }
    }

    private static File getLogFolder() {
        Context context = MyApplication.GetAppContext();
        // Logs live in internal storage under logs, separate from the documents folder.
        File folder = new File(context.getFilesDir(), "logs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private static void appendToFile(String fileName, String message) {
        Context context = MyApplication.GetAppContext();
        // Before MyApplication.onCreate has run there is no context, and the line is dropped.
        if (context == null) {
            return;
        }
        synchronized (logLock) {
            try {
                File file = new File(getLogFolder(), fileName);
                // Once the file passes 5 MB it is renamed to fileName.old, replacing any older
                // one. A log therefore keeps at most the current file and one .old file.
                if (file.exists() && file.length() > MAX_LOG_FILE_SIZE) {
                    File old = new File(getLogFolder(), fileName + ".old");
                    old.delete();
                    file.renameTo(old);
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Opens in append mode and stamps each line with device local time. A null message
                // is written as "null".
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.append(format.format(new Date())).append(" ").append(String.valueOf(message)).append("\n");
                }
            } catch (Exception ignored) {
                // nowhere left to report a failing log
            }
        }
    }

    // Appends a line to the app's log file
    public static void CreateLogFile(String message) {
        appendToFile(LOG_FILE_NAME, message);
    }

    // Appends a line to the ECM data log file
    public static void CreateECMLogFile(String message) {
        appendToFile(ECM_LOG_FILE_NAME, message);
    }

    public static void DeleteECMLogFile() {
        synchronized (logLock) {
            File file = new File(getLogFolder(), ECM_LOG_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // Copies the log files asked for (1: app log, 2: ECM log, other: both) into temporary files to send
    public static List<File> ReadFilesToSend(int typeFile) {
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (typeFile == 1) {
            names.add(LOG_FILE_NAME);
        } else if (typeFile == 2) {
            names.add(ECM_LOG_FILE_NAME);
        } else {
            names.addAll(Arrays.asList(LOG_FILE_NAME, ECM_LOG_FILE_NAME));
        }
        // The copy is made under the log lock, so no line is appended and no rotation happens
        // mid-copy. A CreateLogFile call inside this block takes the lock again, which Java allows
        // on the same thread.
        synchronized (logLock) {
            for (String name : names) {
                try {
                    File source = new File(getLogFolder(), name);
                    // Missing or empty logs are skipped, so the list can be empty. The .old files
                    // are never included.
                    if (source.exists() && source.length() > 0) {
                        // The copy overwrites any earlier temp copy of the same name and stays
                        // until DeleteTempLogFile runs.
                        File copy = new File(getLogFolder(), TEMP_LOG_PREFIX + name);
                        try (InputStream in = new FileInputStream(source);
                             OutputStream out = new FileOutputStream(copy)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        }
                        files.add(copy);
                    }
                } catch (Exception e) {
                    CreateLogFile("Utils.ReadFilesToSend: " + e.getMessage());
                }
            }
        }
        return files;
    }

    public static void DeleteTempLogFile() {
        synchronized (logLock) {
            File[] files = getLogFolder().listFiles();
            if (files != null) {
                for (File file : files) {
                    // Removes every temp_ copy in the logs folder, whichever ReadFilesToSend call
                    // made it.
                    if (file.getName().startsWith(TEMP_LOG_PREFIX)) {
                        file.delete();
                    }
                }
            }
        }
    }
    //endregion

    //region Resources and themes

    public static String getLocalizedResources(Context context, Locale locale, int resId) {
        // Resolves one string in another language without changing the app's configuration. A new
        // context is built on each call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    public static Resources GetResourceByLocale(String language, Activity activity, WindowManager windowManager, AssetManager assetManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the metrics of the default display. The new Resources reads the given assets with
        // only the locale changed.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return new Resources(assetManager, metrics, configuration);
    }

    public static void setViewAppTheme(Activity activity, int theme, int nightTheme) {
        // Night mode is read from MySingleton. Call this before setContentView, because a theme
        // set later does not restyle views that are already inflated.
        activity.setTheme(MySingleton.getInstance().isNightModeEnabled() ? nightTheme : theme);
    }
    //endregion

    //region Dialogs, alerts and sound

    public static void ShowDialog(final Context context, final String title, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(context.getString(R.string.ok), null)
                            .show();
                } catch (Exception e) {
                    CreateLogFile("Utils.ShowDialog: " + e.getMessage());
                }
            }
        };
        // Both branches show the dialog on the main thread, so callers may use this from any
        // thread. A failure while showing is logged instead of thrown.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    // Dialog about a new app version; the update button opens the app's store page, the other button shows only when the update is optional
    public static AlertDialog.Builder buildVersionControlDialog(String message, final Activity activity, String negativeText, boolean optional) {
        // The builder is returned without being shown, and the caller shows it. When the update is
        // mandatory the dialog cannot be cancelled and has only the update button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.alert))
                .setMessage(message)
                .setCancelable(optional)
                .setPositiveButton(activity.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = activity.getPackageName();
                        try {
                            // The store app link is tried first. When no app handles it, the web
                            // page for the same package opens instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });
        if (optional) {
            builder.setNegativeButton(negativeText, null);
        }
        return builder;
    }

    // Alert for the driver with a sound: a dialog over the screen in front, otherwise a notification; both end after timeOutSeconds
    public static void ShowSystemAlert(final String subject, final String body, final int timeOutSeconds, final int motive,
                                       final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
        final Context context = MyApplication.GetAppContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Everything runs on the main looper, so services and background threads can call this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sound starts before either branch, and each way the alert can end calls
                    // StopSound.
                    PlaySound();
                    // The foreground activity is the one recorded by MyActivity.onResume. An
                    // activity that is finishing cannot host the dialog.
                    final Activity activity = MySingleton.getInstance().getCurrentForegroundActivity();
                    if (activity != null && !activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle(subject)
                                .setMessage(body)
                                .setCancelable(false)
                                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        StopSound();
                                        if (okListener != null) {
                                            okListener.onClick(dialog, which);
                                        }
                                    }
                                });
                        if (cancelListener != null) {
                            builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StopSound();
                                    cancelListener.onClick(dialog, which);
                                }
                            });
                        }
                        // On timeout the sound stops and the dialog closes without calling either
                        // listener.
                        final AlertDialog dialog = builder.show();
                        if (timeOutSeconds > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    StopSound();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }, timeOutSeconds * 1000L);
                        }
                    } else {
                        // With no usable activity, a notification is posted instead.
                        String channelId = context.getString(R.string.default_notification_channel_id);
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            // Notification channels exist from API 26. The channel is created
                            // once, with its id also used as its name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                    manager.getNotificationChannel(channelId) == null) {
                                manager.createNotificationChannel(new android.app.NotificationChannel(channelId, channelId,
                                        NotificationManager.IMPORTANCE_HIGH));
                            }
                            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                                    .setContentTitle(subject)
                                    .setContentText(body)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                    .setAutoCancel(true);
                            if (timeOutSeconds > 0) {
                                // The notification removes itself after the same timeout.
                                notification.setTimeoutAfter(timeOutSeconds * 1000L);
                            }
                            // The id is 1000 + motive, so a new alert with the same motive
                            // replaces the earlier notification, while different motives are shown
                            // side by side.
                            manager.notify(1000 + motive, notification.build());
                        }
                        if (timeOutSeconds > 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    StopSound();
                                }
                            }, timeOutSeconds * 1000L);
                        }
                    }
                } catch (Exception e) {
                    // On any error the sound is stopped so it does not keep ringing.
                    StopSound();
                    CreateLogFile("Utils.ShowSystemAlert: " + e.getMessage());
                }
            }
        });
    }

    private static synchronized void PlaySound() {
        try {
            // Stops and drops any ringtone still playing, so only one sounds at a time and the
            // field always holds the latest one.
            StopSound();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Plays the default notification sound. When no ringtone is returned, the alert is
            // silent.
            ringtone = RingtoneManager.getRingtone(MyApplication.GetAppContext(), uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            CreateLogFile("Utils.PlaySound: " + e.getMessage());
        }
    }

    // Stops the sound of an alert
    public static synchronized void StopSound() {
        try {
            if (ringtone != null) {
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
                // The field is cleared even when the sound has already finished, so the next
                // PlaySound starts from nothing.
                ringtone = null;
            }
        } catch (Exception e) {
            CreateLogFile("Utils.StopSound: " + e.getMessage());
        }
    }

    // Dialog to search and pick a place of the geographical names list; the choice goes to listener.OnLocationSelected.
    // owner is the Activity that shows the dialog (callers pass it either as the Activity or as the listener it implements).
    public static void ShowLocationAlert(String title, String searchText, final int maxResults, final int minSearchLength,
                                         Driver driver, final IUpdateLocationSelected listener, Object owner) {
        try {
            final Activity activity;
            // The activity is looked up in order: owner, then the listener as an Activity, then
            // the listener as a Fragment's host. If none is found, or the Fragment is not
            // attached, the method returns without showing anything.
            if (owner instanceof Activity) {
                activity = (Activity) owner;
            } else if (listener instanceof Activity) {
                activity = (Activity) listener;
            } else if (listener instanceof androidx.fragment.app.Fragment) {
                activity = ((androidx.fragment.app.Fragment) listener).getActivity();
            } else {
                return;
            }
            if (activity == null) {
                return;
            }
            // Places come from the GPS service's list, or from GeoLocationBL when the service
            // holds none. An empty list still opens the dialog.
            List<GeoLocation> source = GPSService.getGeoLocationList();
            if (source == null) {
                source = GeoLocationBL.GetGeoLocations();
            }
            final List<GeoLocation> allLocations = source != null ? source : new ArrayList<GeoLocation>();
            // The items are shared with that list, so their selected flags are cleared before each
            // dialog opens.
            for (GeoLocation item : allLocations) {
                item.setSelected(false);
            }

            final LocationAdapter adapter = new LocationAdapter(filterLocations(allLocations, searchText, maxResults, minSearchLength));
            adapter.setListener(new IUpdateItemLocation() {
                @Override
                public void OnChangedItemLocation(GeoLocation geoLocation) {
                    // Deselects every other place in the whole list, not only the filtered places,
                    // so only the tapped place stays selected.
                    for (GeoLocation item : allLocations) {
                        if (item != geoLocation) {
                            item.setSelected(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 16 dp of padding, converted to pixels with the screen density.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding / 2, padding, 0);

            final EditText etSearch = new EditText(activity);
            etSearch.setSingleLine(true);
            etSearch.setHint(title);
            if (searchText != null) {
                etSearch.setText(searchText);
            }
            layout.addView(etSearch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            // The list height is fixed at 360 dp.
            layout.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (360 * activity.getResources().getDisplayMetrics().density)));

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters again from the full list on each keystroke.
                    adapter.setGeoLocationList(filterLocations(allLocations, s.toString(), maxResults, minSearchLength));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With nothing selected, or no listener, OK only closes the dialog.
                            GeoLocation selected = adapter.getLocationSelected();
                            if (selected != null && listener != null) {
                                listener.OnLocationSelected(selected);
                            }
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.cancel), null)
                    .show();
        } catch (Exception e) {
            CreateLogFile("Utils.ShowLocationAlert: " + e.getMessage());
        }
    }

    // Places whose name or province holds the text; none until minSearchLength characters are typed; at most maxResults (0: all)
    private static List<GeoLocation> filterLocations(List<GeoLocation> locations, String text, int maxResults, int minSearchLength) {
        List<GeoLocation> result = new ArrayList<>();
        // Matching ignores case in the device locale. Text shorter than minSearchLength after
        // trimming gives no places, e.g. with a minimum of 3, "ab" gives none.
        String search = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        if (search.length() < minSearchLength) {
            return result;
        }
        for (GeoLocation item : locations) {
            String name = item.getGeoGraphicalName() != null ? item.getGeoGraphicalName().toLowerCase(Locale.getDefault()) : "";
            String province = item.getProvince() != null ? item.getProvince().toLowerCase(Locale.getDefault()) : "";
            // An empty search reaches this point only when minSearchLength is 0 or less, and it
            // then matches every place.
            if (search.length() == 0 || name.contains(search) || province.contains(search)) {
                result.add(item);
                // Stops at maxResults in list order. A value of 0 or less means no limit.
                if (maxResults > 0 && result.size() >= maxResults) {
                    break;
                }
            }
        }
        return result;
    }

    // Last characters of a VIN (name of the unidentified driver)
    public static String getLastDigitVin(String vin) {
        if (vin == null) {
            return "";
        }
        // Example: "ABCDEFGHJK1234567" gives "234567". A value of six characters or fewer is
        // returned whole.
        return vin.length() > 6 ? vin.substring(vin.length() - 6) : vin;
    }

    // VIN check: 17 characters, no I, O or Q, and the check digit (9th character) of the standard VIN rule
    public static boolean validateVin(String vin) {
        if (vin == null) {
            return false;
        }
        String value = vin.trim().toUpperCase(Locale.US);
        // The text is trimmed and upper-cased first, so lower-case input passes. The character
        // class leaves out I, O and Q.
        if (value.length() != 17 || !value.matches("[A-HJ-NPR-Z0-9]{17}")) {
            return false;
        }
        // Position 9 has weight 0, so the check digit does not count in its own sum.
        int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += vinCharValue(value.charAt(i)) * weights[i];
        }
        int remainder = sum % 11;
        // A remainder of 10 is written as 'X'. For example, a sum of 351 gives 351 mod 11 = 10,
        // which needs 'X' at index 8.
        char checkDigit = remainder == 10 ? 'X' : (char) ('0' + remainder);
        return value.charAt(8) == checkDigit;
    }

    private static int vinCharValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        // Letter values skip I, O and Q, e.g. 'J' is 1, 'P' is 7, 'R' is 9 and 'S' is 2. Any other
        // character gives 0.
        String letters = "ABCDEFGHJKLMNPRSTUVWXYZ";
        int[] values = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
        int index = letters.indexOf(c);
        return index >= 0 ? values[index] : 0;
    }
    //endregion
}
