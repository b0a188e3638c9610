// Stand-in for the USB library's preference helper (com.norlera.library.tools.PreferenceHelper):
// reads and writes the library's values (e.g. the last firmware update time) in its own
// SharedPreferences file (Configs.Preferences.SHARED_PREFERENCE_NAME).
package com.norlera.library.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlera.library.Configs;

public class PreferenceHelper {
    private final SharedPreferences mPreferences;

    public PreferenceHelper(Context context) {
        mPreferences = context.getSharedPreferences(Configs.Preferences.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public long getLongPreference(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void setLongPreference(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
