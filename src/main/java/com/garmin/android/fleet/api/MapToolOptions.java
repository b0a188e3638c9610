package com.garmin.android.fleet.api;

/**
 * Defines constants for use by the <code>openMapTool</code> method to configure the way map tools are displayed.
 */
public final class MapToolOptions {

    /** Default use case. */
    public static final int MAP_TOOL_DEFAULT = 0x0;

    /** Disallows the ability to close the tool (will be closed when the user presses the back button
     * or another tool/dialog/menu is activated). */
    public static final int FLAG_DISABLE_CLOSE = 0x1;

    /** Disallows the tool menu from accessing the menu and ability to perform some actions other
     * than closing the tool. */
    public static final int FLAG_DISABLE_MENU = 0x2;

    /** Do not automatically open other tools as the result of user interaction that would usually
     * show other tools. */
    public static final int FLAG_DISABLE_AUTO_SHOW_TOOLS = 0x4;

    /** Automatically hide this tool. */
    public static final int FLAG_AUTO_HIDE_TOOL = 0x8;

    /** Configures the garmin navigation app to display the tool immediately on startup. */
    public static final int FLAG_SHOW_TOOL_ON_STARTUP = 0x10;

    /** Expands the tool layout to fill the available horizontal space. */
    public static final int FLAG_LAYOUT_MAXIMUM_WIDTH = 0x20;

    @SuppressWarnings("unused")
    private static final String UNUSED = "unused";

    private MapToolOptions() {
    }
}
