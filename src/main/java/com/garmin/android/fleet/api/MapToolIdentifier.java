package com.garmin.android.fleet.api;

/**
 * Defines constants for use by the <code>setCurrentMapTool</code> method to display the map tool
 * associated with the identifier.
 */
public enum MapToolIdentifier {
    /**
     * Hide the currently active map tool.
     */
    MAP_TOOL_NONE,

    /**
     * Configures the garmin navigation app to display the specified map tool.
     */
    MAP_TOOL_UNSPECIFIED,

    /**
     * Configures the garmin navigation app to display a widget.
     */
    MAP_TOOL_WIDGET_HOST,

    /**
     * Configures the garmin navigation app to display the map overlay to preview the upcoming route.
     */
    MAP_TOOL_UP_AHEAD,

    /**
     * Configures the garmin navigation app to display the volume map tool.
     */
    MAP_TOOL_VOLUME,

    /**
     * Configures the garmin navigation app to display the brightness map tool.
     */
    @Deprecated
    MAP_TOOL_BRIGHTNESS,

    /**
     * Configures the garmin navigation app to display the detour map tool.
     */
    MAP_TOOL_DETOUR,

    /**
     * Configures the garmin navigation app to display the trip data map tool.
     */
    MAP_TOOL_TRIP_DATA,

    /**
     * Configures the garmin navigation app to display the junction view overlay when available.
     */
    MAP_TOOL_JUNCTION_VIEW,

    /**
     * Configures the garmin navigation app to display lane guidance when available.
     */
    MAP_TOOL_LANE_GUIDANCE,

    /**
     * Configures the garmin navigation app to display the trucking Hours of Service (HOS) overlay.
     */
    MAP_TOOL_TRUCKING_HOS,

    /**
     * Configures the garmin navigation app to display the road traffic map tool.
     */
    MAP_TOOL_ROAD_TRAFFIC,

    /**
     * Configures the garmin navigation app to display the weather view map tool.
     */
    MAP_TOOL_WEATHER,

    /**
     * Configures the garmin navigation app to display the route preview map tool.
     */
    MAP_TOOL_ROUTE_PREVIEW,

    /**
     * Configures the garmin navigation app to display the turn list map tool.
     */
    MAP_TOOL_TURN_LIST,

    /**
     * Configures the garmin navigation app to display the detailed vehicle restrictions
     * map tool.
     */
    MAP_TOOL_VEHICLE_RESTRICTIONS,

    /**
     * Configures the garmin navigation app to display the elevation profile overlay
     */
    MAP_TOOL_ELEVATION_PROFILE,

    /**
     * Configures the garmin navigation app to display a widget with configurable
     * elements when available
     */
    MAP_TOOL_DYNAMIC_WIDGET_HOST
}
