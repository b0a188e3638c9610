package com.garmin.android.fleet.api;

public class NavigationIntents {
    /**
     * Action to start navigation to the specified location.
     * <p>
     * Data must be specified in the intent to indicate the location to navigate to. The data format
     * should be "geo:latitude,longitude" using decimal degrees. The label can be optionally
     * included by appending "(label_name)". The label should be encoded using UTF-8.
     * <p>
     * The following extras can optionally be specified to control the user experience:
     * <ul>
     * <li>{@link NavigationIntents#EXTRA_SHOW_MAP}
     * <li>{@link NavigationIntents#EXTRA_SHOW_WHOLE_ROUTE_VIEW}
     * </ul>
     */
    public static final String ACTION_START_NAVIGATION = "com.garmin.android.fleet.intent.action.START_NAVIGATION";

    /** Extra used to indicate whether the whole route view should be displayed upon arrival
     * (optional). If not specified then the 2d perspective is used with auto-zoom to continue
     * street level guidance to the start of the route.
     * <p>
     * Extra value is a boolean (true or false).
     */
    public static final String EXTRA_SHOW_WHOLE_ROUTE_VIEW = "com.garmin.android.fleet.intent.extra.SHOW_WHOLE_ROUTE_VIEW";

    /** Extra used to indicate whether the map should be displayed upon arrival (optional). If not
     * specified then the menu or navigation tools (based on setting) will be displayed if navigating.
     * <p>
     * Extra value is a boolean (true or false).
     */
    public static final String EXTRA_SHOW_MAP = "com.garmin.android.fleet.intent.extra.SHOW_MAP";

    /** Extra used to specify a latitude in decimal degrees.
     * <p>
     * Extra value is a double.
     */
    public static final String EXTRA_LATITUDE = "com.garmin.android.fleet.intent.extra.LATITUDE";

    /** Extra used to specify a longitude in decimal degrees.
     * <p>
     * Extra value is a double.
     */
    public static final String EXTRA_LONGITUDE = "com.garmin.android.fleet.intent.extra.LONGITUDE";

    /** Extra used to indicate whether the specified location will be added to the existing route in
     * a specific manner (optional).
     * <p>
     * Extra value is a {@link AddViaType}.
     */
    public static final String EXTRA_ADD_VIA_TYPE = "com.garmin.android.fleet.intent.extra.ADD_VIA_TYPE";

    /** Extra used to specify whether to enable live traffic up-front.  If not specified then the
     * current setting is not changed.
     * <p>
     * Extra value is a boolean (true or false).
     */
    public static final String EXTRA_ENABLE_LIVE_TRAFFIC = "com.garmin.android.fleet.intent.extra.ENABLE_LIVE_TRAFFIC";

    /** Action to enable or disable live traffic for navigation.
     * <p>
     * The following extras can be used to modify the live traffic state:
     * <ul>
     * <li>{@link NavigationIntents#EXTRA_ENABLE_LIVE_TRAFFIC}
     * <li>{@link NavigationIntents#EXTRA_LOCK_TRAFFIC_SOURCE}
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_SOURCE}
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_ALERTS}
     * </ul>
     */
    public static final String ACTION_ENABLE_LIVE_TRAFFIC = "com.garmin.android.fleet.intent.action.ENABLE_LIVE_TRAFFIC";

    /** Extra used to lock the traffic provider.  Normally this should not be used except when it is
     * desirable to always have a specific traffic provider.  By default the traffic provider will
     * auto-select the best source available.
     * <p>
     * Extra value is a boolean (true or false).
     */
    public static final String EXTRA_LOCK_TRAFFIC_SOURCE = "com.garmin.android.fleet.intent.extra.LOCK_LIVE_TRAFFIC";

    /**
     * Extra used to specify the component that receives the result broadcast.
     */
    public static final String EXTRA_APP_COMPONENT_NAME = "com.garmin.android.fleet.intent.extra.COMPONENT_NAME";

    /**
     * Extra used to indicate the traffic source.
     * <p>
     * Extra value is a {@link TrafficSource}.
     * <p>
     */
    public static final String EXTRA_TRAFFIC_SOURCE = "com.garmin.android.fleet.intent.extra.TRAFFIC_SOURCE";

    /**
     * Extra used to indicate to optimize the route for live traffic conditions.
     * <p>
     * Extra value is a boolean.
     * <p>
     */
    public static final String EXTRA_TRAFFIC_OPTIMIZE_ROUTE = "com.garmin.android.fleet.intent.extra.TRAFFIC_OPTIMIZE_ROUTE";

    /**
     * Extra used to indicate to enable traffic alerts.
     * <p>
     * Extra value is a boolean.
     * <p>
     */
    public static final String EXTRA_TRAFFIC_ALERTS = "com.garmin.android.fleet.intent.extra.TRAFFIC_ALERTS";

    /**
     * Action to get the fleet live traffic configuration values.
     * <p>
     * The following extras can be used to query the live traffic configuration however each must be
     * specified with an empty value (such as false for boolean types if the configuration should be
     * returned) to index the result. All extras that are not specified will be ignored.
     * <ul>
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_SOURCE}
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_OPTIMIZE_ROUTE}
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_ALERTS}
     * </ul>
     * <p>
     * Reporting package should implement a BroadcastReceiver to process a successful result. The
     * name of that receiver class must be provided in the extra
     * {@link NavigationIntents#EXTRA_APP_COMPONENT_NAME} when posting the intent for fleet broadcast
     * package reference.
     */
    public static final String ACTION_GET_TRAFFIC_CONFIGURATION = "com.garmin.android.fleet.intent.action.GET_TRAFFIC_CONFIGURATION";

    /**
     * Extra used to indicate whether the traffic should be disabled ahead of the current location.
     * <p>
     * Extra value is a boolean.
     * <p>
     */
    @Deprecated
    public static final String EXTRA_DISPLAY_RELATED = "displayRelated";

    /**
     * Action to set the fleet live traffic configuration values.
     * <p>
     * The following extras can be used to modify the live traffic configuration however only those
     * that are present will be set on completion.
     * <ul>
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_SOURCE}
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_OPTIMIZE_ROUTE}
     * <li>{@link NavigationIntents#EXTRA_TRAFFIC_ALERTS}
     * </ul>
     * <p>
     * Reporting package should implement a BroadcastReceiver to process a successful result. The
     * name of that receiver class must be provided in the extra
     * {@link NavigationIntents#EXTRA_APP_COMPONENT_NAME} when posting the intent for fleet broadcast
     * package reference.
     */
    public static final String ACTION_SET_TRAFFIC_CONFIGURATION = "com.garmin.android.fleet.intent.action.SET_TRAFFIC_CONFIGURATION";

    /**
     * Action to display the settings application.
     * <p>
     * The component name may optionally be provided to be notified upon completion.
     * <p>
     * The target sub-menu page can be identified via the
     * {@link NavigationIntents#EXTRA_SUB_MENU} using the appropriate menu string. Valid strings are defined
     * in {@link SettingsSubMenu}.
     */
    public static final String ACTION_SHOW_SETTINGS = "com.garmin.action.SETTINGS";
    public static final String EXTRA_SUB_MENU = "subMenu";
    public static final String CATEGORY_SUB_SETTINGS = "com.garmin.intent.category.SUB_SETTINGS";
    public class SettingsSubMenu {
        public static final String DEVICE_ABOUT =           "DEVICE_ABOUT";
        public static final String DEVICE_EULAS =           "DEVICE_EULAS";
        public static final String DISPLAY =                "DISPLAY";
        public static final String LANGUAGE_AND_KEYBOARD =  "LANGUAGE_AND_KEYBOARD";
        public static final String MAP_AND_VEHICLE =        "MAP_AND_VEHICLE";
        public static final String NAVIGATION =             "NAVIGATION";
        public static final String PROXIMITY_ALERTS =       "PROXIMITY_ALERTS";
        public static final String SOUND =                  "SOUND";
        public static final String TRAFFIC =                "TRAFFIC";
        public static final String TRUCK_PROFILE =          "TRUCK_PROFILE";
        public static final String UNITS_AND_TIME =         "UNITS_AND_TIME";
    }
    public static final String ACTION_SHOW_SETTINGS_BLUETOOTH = "com.garmin.action.SETTINGS_BLUETOOTH";


    /**
     * Action to clear all recently accessed destinations and waypoints. An on-screen confirmation dialog is
     * displayed to the user before data is cleared.
     */
    public static final String ACTION_CLEAR_RECENT_DESTINATIONS = "com.garmin.android.fleet.intent.action.CLEAR_RECENT_DESTINATIONS";

    /**
     * Action to explicitly display a page in the Nuvi U/I.
     * Any active Nuvi menus and popups will be cleared from the display.
     * <p>
     * For a complete list of available pages please see {@link PageIdentifier}. Pages referencing features
     * which are not included with this NPM edition (traffic, multimedia, 3D, etc) will return a failed result.
     * <p>
     * Currently all known Nuvi screens are accessible however some are subscreens which appear within the
     * context of a menu. These screens may not be displayed completely as a subsection will become active.
     * <p>
     * When this intent is used with a caller supplied {@link ComponentName}, a broadcast is returned
     * containing the extras:
     * <ul>
     * <li>Extra {@link NavigationIntents#EXTRA_PAGE_ID} containing a page id code as a int
     * <li>Extra Intent.EXTRA_RETURN_RESULT containing a boolean true/false indicating the result
     * </ul>
     */
    public static final String ACTION_SHOW_PAGE = "com.garmin.android.fleet.intent.action.SHOW_PAGE";
    public static final String EXTRA_PAGE_ID = "com.garmin.android.fleet.intent.extra.PAGE_ID";

    /**
     * Action to cancel active navigation.
     * An on-screen confirmation dialog is displayed to the user. Only affects the "driving" route,
     * so active tracks will continue to be recorded.
     */
    public static final String ACTION_CANCEL_NAVIGATION = "com.garmin.android.fleet.intent.action.CANCEL_NAVIGATION";

    /**
     * Action to override the default Nuvi settings app with the specified component.
     * Any future access to system/adv settings via Nuvi menu or API/Intent requests will be redirected to
     * the provided component's activity.
     * <p>
     * Empty value or package and class name combinations not matching any existing intent will restore
     * the normal behavior.
     */
    public static final String ACTION_OVERRIDE_SETTINGS_APP = "com.garmin.android.fleet.intent.action.OVERRIDE_SETTINGS_APP";

    /**
     * Action to request the nearest position from latitude and longitude position that belongs to a
     * particular address.
     * <p>
     * Result is returned via broadcast to a specified component (if specified). The full address
     * result is provided in {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS}.
     * <p>
     * When this intent is used with a caller supplied {@link ComponentName}, a broadcast will be
     * returned containing:
     * <ul>
     * <li>Extra {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS} containing a
     * {@link android.os.Parcelable} of a {@link Address} containing the nearest address information
     * when the result code is returned as RESULT_CANCELED, RESULT_NOT_FOUND or RESULT_OK.
     * <li>Extra Intent.EXTRA_RETURN_RESULT containing an integer of the
     * {@link NavigationSearchResultCode} matching one of the resulting codes for the search
     * </ul>
     * <p>
     * If a {@link Address} is not found inside the specified search criteria then the key
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS} should not be present in the
     * result broadcast.
     */
    public static final String ACTION_NAVSEARCHER_REQUEST_POSITION_FROM_ADDRESS = "com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_POSITION_FROM_ADDRESS";

    /**
     * Action to request the nearest position from latitude and longitude position that belongs to a
     * particular address appearing in a single text line.
     * <p>
     * Result is returned via broadcast to a specified component (if specified). The full address
     * result is provided in {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS}.
     * <p>
     * The address string should be formatted as a single text line containing as much information
     * as possible (street, city, region and postal code).
     * <p>
     * When this intent is used with a caller supplied {@link ComponentName}, a broadcast will be
     * returned containing:
     * <ul>
     * <li>Extra {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS} containing a
     * {@link android.os.Parcelable} of a {@link Address} containing the nearest address information
     * when the result code is returned as RESULT_CANCELED, RESULT_NOT_FOUND or RESULT_OK.
     * <li>Extra Intent.EXTRA_RETURN_RESULT containing an integer of the
     * {@link NavigationSearchResultCode} matching one of the resulting codes for the search
     * </ul>
     * <p>
     * If a {@link Address} is not found inside the specified search criteria then the key
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS} should not be present in the
     * result broadcast.
     */
    public static final String ACTION_NAVSEARCHER_REQUEST_POSITION_FROM_ADDRESS_STRING = "com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_POSITION_FROM_ADDRESS_STRING";

    /**
     * Action to request a position from latitude and longitude position that best determines a
     * provided address.
     * <p>
     * Result is returned via broadcast to a specified component (if specified). The full address
     * result is provided in {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS}.
     * <p>
     * By default the search radius is set to {@link NavigationIntents#NAVSEARCHER_MAX_SEARCH_RADIUS}
     * although this can be reduced by specifying the {@link NavigationIntents#NAVSEARCHER_MIN_SEARCH_RADIUS}
     * in the extra {@link NavigationIntents#EXTRA_NAVSEARCHER_REQUEST_SEARCH_RADIUS}. By default residential roads
     * are not included in the search but this can be controlled via
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_REQUEST_INCLUDE_RESIDENTIAL_ROADS}.
     * <p>
     * When this intent is used with a caller supplied {@link ComponentName}, a broadcast will be
     * returned containing:
     * <ul>
     * <li>Extra {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS} containing a
     * {@link android.os.Parcelable} of a {@link Address} containing the nearest address information
     * when the result code is returned as RESULT_CANCELED, RESULT_NOT_FOUND or RESULT_OK.
     * <li>Extra Intent.EXTRA_RETURN_RESULT containing an integer of the
     * {@link NavigationSearchResultCode} matching one of the resulting codes for the search
     * </ul>
     * <p>
     * If a {@link Address} is not found inside the specified search criteria then the key
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_ADDRESS} should not be present in the
     * result broadcast.
     */
    public static final String ACTION_NAVSEARCHER_REQUEST_NEAREST_ADDRESS = "com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_NEAREST_ADDRESS";

    /**
     * Action to request the nearest intersection from latitude and longitude position.
     * <p>
     * Result is returned via broadcast to a specified component (if specified). The full address
     * result is provided in {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_INTERSECTION_LIST}.
     * <p>
     * By default the search radius is set to {@link NavigationIntents#NAVSEARCHER_MAX_SEARCH_RADIUS} although
     * this can be modified via
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_REQUEST_SEARCH_RADIUS}. By default residential
     * roads are not included in the search but this can be controlled via
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_REQUEST_INCLUDE_RESIDENTIAL_ROADS}.
     * <p>
     * When this intent is used with a caller supplied {@link ComponentName}, a broadcast will be
     * returned containing:
     * <ul>
     * <li>Extra {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_INTERSECTION_LIST} containing a
     * {@link android.os.Parcelable} list of {@link Intersection} containing the nearest
     * intersection information when the result code is returned as RESULT_CANCELED, RESULT_NOT_FOUND
     * or RESULT_OK.
     * <li>Extra Intent.EXTRA_RETURN_RESULT containing an integer of the
     * {@link NavigationSearchResultCode} matching one of the resulting codes for the search
     * </ul>
     * <p>
     * If a {@link Intersection} is not found inside the specified search criteria then the key
     * {@link NavigationIntents#EXTRA_NAVSEARCHER_RESULT_INTERSECTION_LIST} should not be present in
     * the result broadcast.
     */
    public static final String ACTION_NAVSEARCHER_REQUEST_NEAREST_INTERSECTION = "com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_NEAREST_INTERSECTION";

    /**
     * Extra used to indicate a geographic search radius in meters.
     * <p>
     * Extra value is an integer (meters).
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_REQUEST_SEARCH_RADIUS = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_REQUEST_COUNT";

    /**
     * Extra used to indicate whether residential roads should be included in a geographic search.
     * <p>
     * Extra value is a boolean (true or false).
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_REQUEST_INCLUDE_RESIDENTIAL_ROADS = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_INCLUDE_RESIDENTIAL_ROADS";

    /**
     * Extra used to specify the address to search for.
     * <p>
     * Extra value is a {@link Address}.
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_REQUEST_ADDRESS = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_REQUEST_ADDRESS";

    /**
     * Extra used to specify a single line address.
     * <p>
     * Extra value is a string.
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_REQUEST_ADDRESS_STRING = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_REQUEST_ADDRESS_STRING";

    /**
     * Extra used to indicate address search results.
     * <p>
     * Extra value is a {@link Address}.
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_RESULT_ADDRESS = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_RESULT_ADDRESS";

    /**
     * Extra used to indicate a list of address search results.
     * <p>
     * Extra value is a ArrayList&lt;{@link Address}&gt;.
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_RESULT_ADDRESS_LIST = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_RESULT_ADDRESS_LIST";

    /**
     * Extra used to intersection search results.
     * <p>
     * Extra value is a ArrayList&lt;{@link Intersection}&gt;.
     * <p>
     */
    public static final String EXTRA_NAVSEARCHER_RESULT_INTERSECTION_LIST = "com.garmin.android.fleet.intent.extra.NAVSEARCHER_RESULT_INTERSECTION_LIST";

    /** The lower and upper bounds of the geographic search radius in meters. */
    public static final int NAVSEARCHER_MIN_SEARCH_RADIUS = 200;
    public static final int NAVSEARCHER_MAX_SEARCH_RADIUS = 800000;
}
