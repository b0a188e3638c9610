/*
 * Stores a snapshot of movement-detection state in plain private fields that callers fill one at a
 * time through setters. Nothing validates or cross-checks the values, and there is no constructor,
 * so a field that is never set keeps its Java default: 0, false or null. Motive is the only value
 * this class hands back; the other fields can be read out only by serializing the whole object.
 */
package modelClasses;

import java.io.Serializable;

/**
 * Circumstances of an automatic duty status change (built by MovementSnapshotBL): the transfer
 * motive, the new status, location/ECM state and the locations and times the movement process saw.
 */
public class EventInformation implements Serializable {

    /**
     * Integer code for the transfer motive, stored as given; no range is enforced, so a negative
     * or unknown code is kept unchanged.
     */
    private int motive;
    private String status;
    private boolean locationEnabled;
    private boolean ecmConnected;
    /**
     * Each location is a latitude, longitude and timestamp set through three separate setters, so
     * a caller that updates one part must also update the other two to keep them describing the
     * same fix.
     */
    private double pivotLocationLatitude;
    private double pivotLocationLongitude;
    private long pivotLocationTimestamp;
    /**
     * The pivot, last-idle and last-movement locations are independent of one another; nothing
     * here derives one from another or checks how their timestamps are ordered.
     */
    private double lastIdleLocationLatitude;
    private double lastIdleLocationLongitude;
    private long lastIdleLocationTimestamp;
    private double lastMovementLocationLatitude;
    private double lastMovementLocationLongitude;
    private long lastMovementLocationTimestamp;
    /**
     * First and last times for stopped and in-motion are raw longs; nothing here requires first to
     * be no later than last.
     */
    private long firstStopped;
    private long lastStopped;
    private long firstInMotion;
    private long lastInMotion;

    public int getMotive() {
        return motive;
    }

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setEcmConnected(boolean ecmConnected) {
        this.ecmConnected = ecmConnected;
    }

    public void setPivotLocationLatitude(double pivotLocationLatitude) {
        this.pivotLocationLatitude = pivotLocationLatitude;
    }

    public void setPivotLocationLongitude(double pivotLocationLongitude) {
        this.pivotLocationLongitude = pivotLocationLongitude;
    }

    public void setPivotLocationTimestamp(long pivotLocationTimestamp) {
        this.pivotLocationTimestamp = pivotLocationTimestamp;
    }

    public void setLastIdleLocationLatitude(double lastIdleLocationLatitude) {
        this.lastIdleLocationLatitude = lastIdleLocationLatitude;
    }

    public void setLastIdleLocationLongitude(double lastIdleLocationLongitude) {
        this.lastIdleLocationLongitude = lastIdleLocationLongitude;
    }

    public void setLastIdleLocationTimestamp(long lastIdleLocationTimestamp) {
        this.lastIdleLocationTimestamp = lastIdleLocationTimestamp;
    }

    public void setLastMovementLocationLatitude(double lastMovementLocationLatitude) {
        this.lastMovementLocationLatitude = lastMovementLocationLatitude;
    }

    public void setLastMovementLocationLongitude(double lastMovementLocationLongitude) {
        this.lastMovementLocationLongitude = lastMovementLocationLongitude;
    }

    public void setLastMovementLocationTimestamp(long lastMovementLocationTimestamp) {
        this.lastMovementLocationTimestamp = lastMovementLocationTimestamp;
    }

    public void setFirstStopped(long firstStopped) {
        this.firstStopped = firstStopped;
    }

    public void setLastStopped(long lastStopped) {
        this.lastStopped = lastStopped;
    }

    public void setFirstInMotion(long firstInMotion) {
        this.firstInMotion = firstInMotion;
    }

    public void setLastInMotion(long lastInMotion) {
        this.lastInMotion = lastInMotion;
    }
}
