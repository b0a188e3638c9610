/*
 * Holds one vehicle's odometer readings, engine hours, number and VIN for a logbook export, and
 * derives the day's distance from the readings. The constructor starts the strings empty and the
 * distances at zero. CalculateDistanceToday has to be called after both odometers are set, since
 * no setter recomputes distanceToday from them.
 */
package modelClasses.export;

import java.io.Serializable;

public class LogbookCMV implements Serializable {
    private double currentTotalDistance;
    private double distanceToday;
    private double endOdometer;
    private String number;
    private double startOdometer;
    private double totalEngineHours;
    private String vin;

    public LogbookCMV() {
        number = "";
        vin = "";
        startOdometer = 0;
        endOdometer = 0;
        distanceToday = 0;
        currentTotalDistance = 0;
    }

    /**
     * Stores end minus start only when end is not below start, e.g. 1250.5 and 1200.0 give 50.5;
     * if end is lower, such as after an odometer reset, the previous distanceToday stays
     * unchanged.
     */
    public void CalculateDistanceToday() {
        if (this.endOdometer >= this.startOdometer) {
            double distance = this.endOdometer - this.startOdometer;
            this.distanceToday = distance;
            setDistanceToday(distanceToday);
        }
    }

    public double getCurrentTotalDistance() {
        return currentTotalDistance;
    }

    public double getDistanceToday() {
        return distanceToday;
    }

    public double getEndOdometer() {
        return endOdometer;
    }

    public String getNumber() {
        return number;
    }

    public double getStartOdometer() {
        return startOdometer;
    }

    public double getTotalEngineHours() {
        return totalEngineHours;
    }

    public String getVin() {
        return vin;
    }

    public void setCurrentTotalDistance(double currentTotalDistance) {
        this.currentTotalDistance = currentTotalDistance;
    }

    /**
     * Sets the value directly without checking it against the odometers, so a later
     * CalculateDistanceToday call can overwrite it.
     */
    public void setDistanceToday(double distanceToday) {
        this.distanceToday = distanceToday;
    }

    public void setEndOdometer(double endOdometer) {
        this.endOdometer = endOdometer;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStartOdometer(double startOdometer) {
        this.startOdometer = startOdometer;
    }

    public void setTotalEngineHours(double totalEngineHours) {
        this.totalEngineHours = totalEngineHours;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
