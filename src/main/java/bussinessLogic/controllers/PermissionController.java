/*
 * Works out which Android runtime permissions the app needs from the OS version and the build
 * flags in Utils, and starts the requests for them. askPermissions checks three steps in a fixed
 * order: the base permission set, then background location, then screen overlay. It acts only on
 * the first step that is missing and returns true, so the caller can wait for the result and call
 * it again. The other methods open system settings screens. The public request codes let the
 * activity's result callbacks tell each flow apart. All members are static and no mutable state is
 * kept.
 */
package bussinessLogic.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import utils.Utils;

public class PermissionController {
    /**
     * Codes 1 and 2 go with requestPermissions and come back in onRequestPermissionsResult. Codes
     * 101 to 104 go with startActivityForResult and come back in onActivityResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    public static final int PERMISSION_REQUEST_CODE_ACCESS_BACKGROUND_LOCATION = 2;
    public static final int PERMISSION_MANAGE_OVERLAY_REQUEST_CODE = 101;
    public static final int PERMISSION_MANAGE_LOCATION_REQUEST_CODE = 102;
    public static final int PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE = 103;
    public static final int PERMISSION_GENERAL_REQUEST_CODE = 104;

    /**
     * The NEW sets are returned only on API 30. Up to API 29 the OLD sets are used, which also ask
     * for WRITE_EXTERNAL_STORAGE. From API 31 the API_31 sets are used, which add BLUETOOTH_SCAN
     * and BLUETOOTH_CONNECT.
     */
    private static final String[] PERMISSION_ALL_NEW = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * The Garmin sets also include a custom navigation provider permission that is not a platform
     * Manifest constant.
     */
    private static final String[] PERMISSION_ALL_GARMIN_NEW = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };

    private static final String[] PERMISSION_ALL_API_31 = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] PERMISSION_ALL_GARMIN_API_31 = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };

    private static final String[] PERMISSION_ALL_VEOSPHERE_NEW = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] PERMISSION_ALL_FLEETILLALX_NEW = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] PERMISSION_ALL_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };

    private static final String[] PERMISSION_ALL_GARMIN_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };

    private static final String[] PERMISSION_ALL_VEOSPHERE_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] PERMISSION_ALL_FLEETILLALX_OLD = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Background location is requested on its own and only after the base set is fully granted.
     * needAccessBackgroundLocation also requires fine location to be granted first. A true result
     * means a prompt or settings step is pending, and false means nothing is left to ask.
     */
    public static boolean askPermissions(Activity activity) {
        String[] permissions = getPermissions();
        if (needPermission(activity, permissions)) {
            // No explanation needed, we can request the permission.
            activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            return true;
        } else if (needAccessBackgroundLocation(activity)) {
            String[] perm = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            activity.requestPermissions(perm, PERMISSION_REQUEST_CODE_ACCESS_BACKGROUND_LOCATION);
            return true;
        } else if (needOverlayPermission(activity)) {
            // The explanation view is shown only when the activity is a LoginActivity. Any other
            // activity still gets true without any prompt, so that caller must handle the overlay
            // itself.
            if (activity instanceof LoginActivity) {
                LoginActivity loginActivity = (LoginActivity) activity;
                loginActivity.ShowPermissionView(activity.getString(R.string.text_title_information_location),
                        activity.getString(R.string.text_overlay_permission), PERMISSION_MANAGE_OVERLAY_REQUEST_CODE, R.drawable.baseline_swipe_white_18);
            }
            return true;
        }

        return false;
    }

    /**
     * Config flags are checked in the order Veosphere, FleetillaLX, Garmin, so when several are
     * set the earliest one wins. For example, Garmin on API 29 gives GARMIN_OLD, no flag on API 30
     * gives ALL_NEW, and Veosphere on API 33 gives VEOSPHERE_NEW. Veosphere and FleetillaLX return
     * the same arrays on API 30 and on API 31 and above.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_OLD;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_OLD;
            } else if (Utils.isGarminConfig()) {
                return PERMISSION_ALL_GARMIN_OLD;
            } else {
                return PERMISSION_ALL_OLD;
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_NEW;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_NEW;
            } else if (Utils.isGarminConfig()) {
                return PERMISSION_ALL_GARMIN_NEW;
            } else {
                return PERMISSION_ALL_NEW;
            }
        } else {
            if (Utils.isVeosphereConfig()) {
                return PERMISSION_ALL_VEOSPHERE_NEW;
            } else if (Utils.isFleetillaLXConfig()) {
                return PERMISSION_ALL_FLEETILLALX_NEW;
            } else if (Utils.isGarminConfig()) {
                return PERMISSION_ALL_GARMIN_API_31;
            } else {
                return PERMISSION_ALL_API_31;
            }
        }
    }

    /**
     * Opens the all-files-access screen without a package URI and without waiting for a result.
     * Any exception thrown while starting it is dropped, so this method never throws.
     */
    public static void manageExternalStoragePermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        } catch (Exception ignored) {

        }
    }

    private static boolean needAccessBackgroundLocation(Activity activity) {
        // DVIR builds never ask for background location. Below API 29 the check is false because
        // background location is not a separate permission there.
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && !Utils.isDVIRConfig()
                && activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only on API 30 and above when the app is not yet the external storage manager.
     */
    public static boolean needFullFileAccessPermission(Activity activity) {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R &&
                !Environment.isExternalStorageManager();
    }

    /**
     * Below API 23 overlay access is granted at install, so this returns false there.
     */
    public static boolean needOverlayPermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(activity);
    }

    /**
     * Returns true at the first permission that is not granted. An empty array gives false, and
     * below API 23 the result is always false because grants happen at install.
     */
    public static boolean needPermission(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * When access is already held, no screen opens and onActivityResult is not called with code
     * 103.
     */
    public static void requestFullAccessFilePermission(Activity activity) {
        if (PermissionController.needFullFileAccessPermission(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivityForResult(intent, PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE);
        }
    }

    /**
     * Opens this app's details page in system settings so the user can change location access by
     * hand. The result comes back with code 102.
     */
    public static void requestFullLocationPermission(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, PERMISSION_MANAGE_LOCATION_REQUEST_CODE);
    }

    /**
     * Builds the same details-settings intent as requestFullLocationPermission. Only the request
     * code differs, so the result handler can tell the general flow from the location flow.
     */
    public static void requestGeneralPermission(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, PERMISSION_GENERAL_REQUEST_CODE);
    }

    /**
     * The package URI opens the overlay toggle for this app directly. No screen opens when overlay
     * access is already granted.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (PermissionController.needOverlayPermission(activity)) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivityForResult(intent, PERMISSION_MANAGE_OVERLAY_REQUEST_CODE);
        }
    }
}
