package ecm.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains a string value (e.g. the VIN) and the timestamp related with that value.
 */
public class ECMStringValue implements Serializable {
    private String value;
    private Date timestamp;

    public ECMStringValue(String value) {
        this.value = value;
        this.timestamp = Calendar.getInstance().getTime();
    }

    public ECMStringValue(String value, Date timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public final Date getTimestamp() {
        return this.timestamp;
    }

    public String getValue() {
        return value;
    }

    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
