package distance;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A distance travelled (in miles) since the previous reading, with the source that measured it
 * (a Core.DistanceProvider ordinal: GPS or ECM) and the time it was measured.
 */
public class DistanceDoubleValue implements Serializable {
    private double value;
    private int provider;
    private Date timestamp;

    public DistanceDoubleValue(double value, int provider) {
        this.value = value;
        this.provider = provider;
        this.timestamp = Calendar.getInstance().getTime();
    }

    public double getValue() {
        return value;
    }

    public int getProvider() {
        return provider;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
