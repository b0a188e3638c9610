package com.garmin.android.fleet.api;

/**
 * Defines constants for use by the <code>showPage</code> method to display the default page
 * associated with the identifier.
 */
public enum PageIdentifier {
    // Navigation pages
    /**
     * Configures the garmin navigation app to display the navigation map
     */
    PAGE_NAV_MAP,

    /**
     * Configures the garmin navigation app to display the navigation where am I page
     */
    PAGE_NAV_WHERE_AM_I,

    /**
     * Configures the garmin navigation app to display the help page
     */
    PAGE_HELP_MAIN,

    /**
     * Configures the garmin navigation app to display the where to page
     */
    PAGE_NAV_WHERE_TO,

    /**
     * Configures the garmin navigation app to display the address search
     */
    PAGE_NAV_ADDRESS_SEARCH,

    // Settings pages
    /**
     * Configures the garmin navigation app to display the settings page
     */
    PAGE_SETTINGS_MAIN,

    /**
     * Configures the garmin navigation app to display the volume settings page
     */
    @Deprecated
    PAGE_SETTINGS_VOLUME,

    /**
     * Configures the garmin navigation app to display the browse map page
     */
    PAGE_NAV_BROWSE_MAP,

    /**
     * Configures the garmin navigation app to display the alternate route page
     */
    PAGE_NAV_ALTERNATE_ROUTE,

    /**
     * Configures the garmin navigation app to display the turn review page
     */
    PAGE_NAV_TURN_REVIEW,

    /**
     * Configures the garmin navigation app to display the itinerary page
     */
    PAGE_NAV_ITINERARY,

    // Fleet pages
    /**
     * Configures the garmin navigation app to display the main fleet menu
     */
    PAGE_FMI_MAIN,

    /**
     * Configures the garmin navigation app to display the fleet driver info page
     */
    PAGE_FMI_DRIVER_INFO,

    /**
     * Configures the garmin navigation app to display the fleet forms page
     */
    PAGE_FMI_FORMS,

    /**
     * Configures the garmin navigation app to display the fleet sensors page
     */
    PAGE_FMI_SENSORS,

    /**
     * Configures the garmin navigation app to display the fleet stops page
     */
    PAGE_FMI_STOPS,

    /**
     * Configures the garmin navigation app to display the messages page
     */
    PAGE_FMI_MESSAGES_MAIN,

    /**
     * Configures the garmin navigation app to display the messages inbox page
     */
    PAGE_FMI_MESSAGES_INBOX,

    /**
     * Configures the garmin navigation app to display the messages outbox page
     */
    PAGE_FMI_MESSAGES_OUTBOX
}
