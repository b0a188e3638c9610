package utilsGraph;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.Locale;

/**
 * Formats an amount of hours as hours and minutes, "HH:MM" (e.g. 9.5 gives "09:30", -1.25 gives
 * "-01:15"), for the charts and the duty time totals.
 */
public class TimeFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        long totalMinutes = Math.round(Math.abs((double) value) * 60.0);
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        String sign = value < 0 && totalMinutes > 0 ? "-" : "";
        return String.format(Locale.US, "%s%02d:%02d", sign, hours, minutes);
    }
}
