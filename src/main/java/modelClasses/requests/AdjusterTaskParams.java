package modelClasses.requests;

import modelClasses.Driver;

/**
 * Input of AdjusterTaskController: the driver whose events are recomputed and the timestamp from
 * which the recomputation starts.
 */
public class AdjusterTaskParams {

    private Driver driver;
    private long timestamp;

    public AdjusterTaskParams(Driver driver, long timestamp) {
        this.driver = driver;
        this.timestamp = timestamp;
    }

    public Driver getDriver() {
        return driver;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
