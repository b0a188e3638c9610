/*
 * Pairs a Location with a timestamp; MovementProcess keeps four of these for the first and last
 * points while in motion and while stopped. The no-argument constructor leaves the location null
 * and the timestamp 0.
 */
package modelClasses;

import android.location.Location;

public class MovementSnapshot{

    private long timestamp;
    private Location location;

    public MovementSnapshot(){
        timestamp = 0;
    }
    public MovementSnapshot(Location location, long timestamp){
        this.location = location;
        this.timestamp = timestamp;
    }
    public Location getLocation() {
        return location;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
