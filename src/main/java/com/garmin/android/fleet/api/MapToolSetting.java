package com.garmin.android.fleet.api;

import android.graphics.Bitmap;

/**
 * A map tool settings object that allows an application to register its
 * widget as a map tool.
 */
public class MapToolSetting {

    /**
     * The maximum string lengths accepted for the settings strings
     */
    public static final int SETTINGS_NAME_MAX_LENGTH = 40;
    public static final int SETTINGS_DESCRIPTION_MAX_LENGTH = 120;

    private String settingsName = "";
    private String settingsDescription = "";
    private Bitmap settingsIcon = null;
    private Bitmap menuDayModeIcon = null;
    private Bitmap menuNightModeIcon = null;
    private Bitmap menuPressedModeIcon = null;
    private Bitmap menuInvalidModeIcon = null;

    /**
     * Creates a new instance of MapTool Settings object.
     */
    public MapToolSetting(
        Bitmap settingsIcon,
        Bitmap menuDayModeIcon,
        Bitmap menuNightModeIcon,
        Bitmap menuPressedModeIcon,
        Bitmap menuInvalidModeIcon,
        String settingsName,
        String settingsDescription)
    {
        this.settingsIcon         = settingsIcon;
        this.menuDayModeIcon      = menuDayModeIcon;
        this.menuNightModeIcon    = menuNightModeIcon;
        this.menuPressedModeIcon  = menuPressedModeIcon;
        this.menuInvalidModeIcon  = menuInvalidModeIcon;
        this.settingsName         = settingsName;
        this.settingsDescription  = settingsDescription;
    }

    /**
     * Returns the bitmap for the tool menu icon in day mode.
     * It is recommended to have a higher resolution without padding for better quality.
     */
    public Bitmap getMenuDayModeIcon() {
        return this.menuDayModeIcon;
    }

    /**
     * Returns the bitmap for the tool menu icon for the invalid state.
     * It is recommended to have a higher resolution without padding for better quality.
     */
    public Bitmap getMenuInvalidModeIcon() {
        return this.menuInvalidModeIcon;
    }

    /**
     * Returns the bitmap for the tool menu icon in night mode.
     * It is recommended to have a higher resolution without padding for better quality.
     */
    public Bitmap getMenuNightModeIcon() {
        return this.menuNightModeIcon;
    }

    /**
     * Returns the bitmap for the tool menu icon when pressed.
     * It is recommended to have a higher resolution without padding for better quality.
     */
    public Bitmap getMenuPressedModeIcon() {
        return this.menuPressedModeIcon;
    }

    /**
     * Returns the description for the settings.
     */
    public String getSettingsDescription() {
        return this.settingsDescription;
    }

    /**
     * Returns the bitmap for the tool icon in the settings window.
     */
    public Bitmap getSettingsIcon () {
        return this.settingsIcon;
    }

    /**
     * Returns the name of the tool displayed in the menu / settings pages.
     */
    public String getSettingsName() {
        return this.settingsName;
    }

    /**
     * Returns whether all the required fields have been provided.
     */
    public boolean isValid() {
        if ( settingsName == null || settingsName.isEmpty())
        {
            return false;
        }
        if ( settingsDescription == null)
        {
            return false;
        }
        if ( settingsIcon == null)
        {
            return false;
        }
        if ( menuDayModeIcon == null)
        {
            return false;
        }
        if ( menuNightModeIcon == null)
        {
            return false;
        }
        if ( menuPressedModeIcon == null)
        {
            return false;
        }
        if ( menuInvalidModeIcon == null)
        {
            return false;
        }
        return true;
    }
}
