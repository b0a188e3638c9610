/*
 * Pairs a double reading with the Date it applies to. The one-argument constructor stamps the
 * current time, and ECMDataManager subtracts these timestamps to measure the time between
 * readings.
 */
package ecm.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains a double value and the timestamp related with that value.
 */
public class ECMDoubleValue implements Serializable {
    private double value;
    private Date timestamp;

    public ECMDoubleValue(double value) {
        this.value = value;
        // Calendar.getInstance().getTime() gives the current moment.
        this.timestamp = Calendar.getInstance().getTime();
    }

    public ECMDoubleValue(double value, Date timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public final Date getTimestamp() {
        return this.timestamp;
    }

    public double getValue() {
        return value;
    }

    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
