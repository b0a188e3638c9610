/*
 * Records one driver status change: a timestamp, an odometer reading, and the old and new status
 * strings. Values are stored exactly as given, with no check that the statuses differ or that the
 * odometer value is in any range.
 */
package modelClasses;

public class Logbook {

    private long timestamp;
    private double odometer;
    /**
     * Status values are free-form strings; nothing here restricts them to a fixed set, so
     * comparisons elsewhere depend on callers using consistent text.
     */
    private String oldDriverStatus;
    private String newDriverStatus;

    public Logbook(long timestamp, double odometer, String oldDriverStatus, String newDriverStatus){
        this.timestamp = timestamp;
        this.odometer = odometer;
        this.oldDriverStatus = oldDriverStatus;
        this.newDriverStatus = newDriverStatus;
    }

    public String getNewDriverStatus() {
        return newDriverStatus;
    }

    public double getOdometer() {
        return odometer;
    }

    public String getOldDriverStatus() {
        return oldDriverStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNewDriverStatus(String newDriverStatus) {
        this.newDriverStatus = newDriverStatus;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public void setOldDriverStatus(String oldDriverStatus) {
        this.oldDriverStatus = oldDriverStatus;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
