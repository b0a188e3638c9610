// Stand-in for MPAndroidChart's ColorTemplate (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): ready-made colour lists for data sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** A light pastel palette. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 235, 160), Color.rgb(255, 245, 150), Color.rgb(255, 210, 150),
            Color.rgb(150, 220, 245), Color.rgb(245, 160, 170)
    };

    private ColorTemplate() {
    }
}
