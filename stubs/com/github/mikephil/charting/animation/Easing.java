// Stand-in for MPAndroidChart's Easing (com.github.PhilJay:MPAndroidChart, not served by the Maven
// registry): the easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInOutQuad
    }

    private Easing() {
    }

    /**
     * Maps the elapsed fraction t (0..1) of an animation to its progress (0..1) on the given curve.
     */
    public static float getInterpolation(EasingOption option, float t) {
        if (option == EasingOption.EaseInOutQuad) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float u = -2f * t + 2f;
            return 1f - u * u / 2f;
        }
        return t;
    }
}
