/*
 * Holds movement-tracking state: the first and last snapshots taken while in motion and while
 * stopped, the last known location while idle and while moving, and a flag for whether ECM data is
 * valid. Setting either last-known location also stamps it with the current wall-clock time, or 0
 * when the location is cleared. A timestamp of 0 therefore marks a location that has not been
 * stamped. The constructor stores the locations it receives but starts both timestamps at 0.
 */
package modelClasses;

import android.location.Location;

public class MovementProcess {

    private MovementSnapshot firstInMotion;
    private MovementSnapshot lastInMotion;
    private MovementSnapshot firstStopped;
    private MovementSnapshot lastStopped;
    private Location lastIdleKnownLocation;
    private long lastIdleKnownTimestamp;
    private Location lastMovementKnownLocation;
    private long lastMovementKnownTimestamp;
    private boolean isECMValid;

    /**
     * Both timestamps start at 0 even when non-null locations are passed in. A location given here
     * reads as unstamped until its location setter or its timestamp setter is called.
     */
    public MovementProcess(MovementSnapshot first_motion, MovementSnapshot last_motion, MovementSnapshot first_stopped,
                           MovementSnapshot last_stopped, Location lastIdleKnownLocation, Location lastMovementKnownLocation,
                           boolean isECMValid) {
        this.firstInMotion = first_motion;
        this.lastInMotion = last_motion;
        this.firstStopped = first_stopped;
        this.lastStopped = last_stopped;
        this.lastIdleKnownLocation = lastIdleKnownLocation;
        this.lastMovementKnownLocation = lastMovementKnownLocation;
        this.isECMValid = isECMValid;
        lastIdleKnownTimestamp = 0;
        lastMovementKnownTimestamp = 0;
    }

    public MovementSnapshot getFirstInMotion() {
        return firstInMotion;
    }

    public MovementSnapshot getFirstStopped() {
        return firstStopped;
    }

    public Location getLastIdleKnownLocation() {
        return lastIdleKnownLocation;
    }

    public long getLastIdleKnownTimestamp() {
        return lastIdleKnownTimestamp;
    }

    public MovementSnapshot getLastInMotion() {
        return lastInMotion;
    }

    public Location getLastMovementKnownLocation() {
        return lastMovementKnownLocation;
    }

    public long getLastMovementKnownTimestamp() {
        return lastMovementKnownTimestamp;
    }

    public MovementSnapshot getLastStopped() {
        return lastStopped;
    }

    public boolean isECMValid() {
        return isECMValid;
    }

    public void setECMValid(boolean ECMValid) {
        isECMValid = ECMValid;
    }

    public void setFirstInMotion(MovementSnapshot firstInMotion) {
        this.firstInMotion = firstInMotion;
    }

    public void setFirstStopped(MovementSnapshot firstStopped) {
        this.firstStopped = firstStopped;
    }

    public void setLastIdleKnownLocation(Location lastIdleKnownLocation) {
        this.lastIdleKnownLocation = lastIdleKnownLocation;
        // Takes the timestamp from System.currentTimeMillis at the moment of the call, not from
        // the Location's own time, and resets it to 0 when the location is null. Calling this
        // setter after setLastIdleKnownTimestamp overwrites the explicit value.
        this.lastIdleKnownTimestamp = lastIdleKnownLocation == null ? 0 : System.currentTimeMillis();
    }

    /**
     * Changes only the timestamp and leaves the location alone, so the two can get out of step;
     * the next call to setLastIdleKnownLocation resets this value.
     */
    public void setLastIdleKnownTimestamp(long lastIdleKnownTimestamp) {
        this.lastIdleKnownTimestamp = lastIdleKnownTimestamp;
    }

    public void setLastInMotion(MovementSnapshot lastInMotion) {
        this.lastInMotion = lastInMotion;
    }

    public void setLastMovementKnownLocation(Location lastMovementKnownLocation) {
        this.lastMovementKnownLocation = lastMovementKnownLocation;
        // Follows the same rule as the idle setter: the wall-clock time at the call, or 0 for a
        // null location, replacing any value set earlier through setLastMovementKnownTimestamp.
        this.lastMovementKnownTimestamp = lastMovementKnownLocation == null ? 0 : System.currentTimeMillis();
    }

    public void setLastMovementKnownTimestamp(long lastMovementKnownTimestamp) {
        this.lastMovementKnownTimestamp = lastMovementKnownTimestamp;
    }

    public void setLastStopped(MovementSnapshot lastStopped) {
        this.lastStopped = lastStopped;
    }
}
