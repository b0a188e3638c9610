/*
 * Stores a timestamp, odometer text, an asset id, a tractor number and a VIN through setters, and
 * exposes only the mileage, parsed from that text into a double.
 */
package modelClasses;

import java.io.Serializable;

/**
 * Vehicle data saved at shutdown in the body of the power diagnostic schedule: time, odometer and
 * the tractor in use.
 */
public class DataSchedule implements Serializable {

    private long timeStamp;
    /**
     * Starts as an empty string, so a fresh instance reports 0 miles instead of trying to parse
     * null.
     */
    private String lastVehicleMiles = "";
    private int hosAssetId;
    private String tractorNumber = "";
    private String tractorVin = "";

    /**
     * Returns 0 for null or empty text, and for any text that Double.parseDouble rejects; for
     * example "1520.5" gives 1520.5 and "n/a" gives 0.
     */
    public double getLastVehicleMiles() {
        try {
            return lastVehicleMiles != null && lastVehicleMiles.length() > 0 ? Double.parseDouble(lastVehicleMiles) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLastVehicleMiles(String lastVehicleMiles) {
        this.lastVehicleMiles = lastVehicleMiles;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }
}
