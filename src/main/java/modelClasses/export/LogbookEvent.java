/*
 * Holds one printed event line of a logbook report, filled through setters and read back through
 * getters. The string fields start as "", so they can be printed without null checks unless a
 * setter was given null. The timestamp has no getter and is exposed only through getTime, which
 * formats it with a pattern and time zone the caller supplies.
 */
package modelClasses.export;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One event line of an ELD logbook report (duty status, deferral/cycle/jurisdiction change or
 * engine power-up/shut-down), with the values printed in the report.
 */
public class LogbookEvent implements Serializable {

    /**
     * Seconds since the Unix epoch. getTime multiplies it by 1000 to get the milliseconds Date
     * expects; for example, 1,600,000,000 becomes 1,600,000,000,000 ms.
     */
    private long epochTimestamp;
    private String eventSequenceId = "";
    private String eventDescription = "";
    private String additionalInfo = "";
    private String geoLocation = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Kept as a whole number, unlike the double accumulators below, so callers must convert a
     * fractional distance before calling the setter.
     */
    private int distanceLastCoordinates;
    private String tractorNumber = "";
    /**
     * Accumulated and total distance and hours sit side by side. Nothing here derives one from
     * another or checks that an accumulated value stays within its total.
     */
    private double distanceAccum;
    private double hoursAccum;
    private double totalDistance;
    private double totalHours;
    /**
     * Status and origin are integer codes stored as given; this class does not map them to text.
     */
    private int eventStatus;
    private int eventOrigin;

    /**
     * The pattern and time zone come entirely from the format passed in. SimpleDateFormat is not
     * thread-safe, so a shared instance must not be used by several threads at once.
     */
    public String getTime(SimpleDateFormat format) {
        return format.format(new Date(epochTimestamp * 1000L));
    }

    public void setEpochTimestamp(long epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }

    public String getEventSequenceId() {
        return eventSequenceId;
    }

    public void setEventSequenceId(String eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(String geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public double getDistanceAccum() {
        return distanceAccum;
    }

    public void setDistanceAccum(double distanceAccum) {
        this.distanceAccum = distanceAccum;
    }

    public double getHoursAccum() {
        return hoursAccum;
    }

    public void setHoursAccum(double hoursAccum) {
        this.hoursAccum = hoursAccum;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }
}
