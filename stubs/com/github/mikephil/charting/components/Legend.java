// Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): the row of colour keys and labels a chart draws under its data, shown while enabled.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
