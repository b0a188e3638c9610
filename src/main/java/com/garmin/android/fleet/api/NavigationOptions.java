package com.garmin.android.fleet.api;

/**
 * Defines constants for use by the {@link IGarminNavigationFleet#startNavigation(NavPoint,NavProfile,int)}
 * method to configure the way navigation destinations are displayed.
 */
public final class NavigationOptions {

    /** Use default navigation settings (menu usually displayed if navigating already). */
    public static final int FLAG_DEFAULT = 0x0;

    /** Indicates that the map should be displayed regardless of whether navigation is currently
     * active or not.  Otherwise the menu is displayed if currently navigating. */
    public static final int FLAG_SHOW_MAP = 0x1;

    /** Configures the garmin navigation app to display the route preview map overlay. */
    public static final int FLAG_SHOW_ROUTE_PREVIEW = 0x2;

    @SuppressWarnings("unused")
    private static final String UNUSED = "unused";

    private NavigationOptions() {
    }
}
