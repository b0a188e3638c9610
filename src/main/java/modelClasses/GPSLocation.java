/*
 * Mutable holder for one position fix and the place names resolved for it. It has three
 * constructors. The no-argument one uses "Unknown" for every text field and zero for the numbers,
 * the six-argument one takes a place and coordinates only, and the ten-argument one sets
 * everything. No constructor sets geoLocation, so it is null until setGeoLocation is called.
 */
package modelClasses;

import modelClasses.geolocation.GeoLocation;

public class GPSLocation {
    // Instance variables
    private String city;
    private String state;
    private String country;
    private String countryCode;
    private double latitude;
    private double longitude;
    /**
     * A long that every constructor but the ten-argument one sets to 0. A value of 0 therefore can
     * mean that no time was given.
     */
    private long datetime;
    private double speed;
    /**
     * An int, unlike the double coordinates and speed, so any fractional distance is lost before
     * it reaches this class.
     */
    private int distanceLastCoordinates;
    private String geoLocationDescription;
    /**
     * Not initialised by any constructor, so getGeoLocation returns null until setGeoLocation is
     * called.
     */
    private GeoLocation geoLocation;

    public GPSLocation(){
        this.city = "Unknown";
        this.state = "Unknown";
        this.country = "Unknown";
        this.countryCode = "Unknown";
        this.geoLocationDescription = "Unknown";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.datetime = 0;
        this.speed = 0.0;
        this.distanceLastCoordinates = 0;
    }

    /**
     * city is fixed to "Unknown" here and datetime, speed and distanceLastCoordinates are zeroed,
     * so only the place names, coordinates and description come from the arguments.
     */
    public GPSLocation(final String state, final String country, String countryCode, final double latitude, final double longitude, String geoLocationDescription) {
        this.city = "Unknown";
        this.country = country;
        this.countryCode = countryCode;
        this.geoLocationDescription = geoLocationDescription;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.datetime = 0;
        this.speed = 0.0;
        this.distanceLastCoordinates = 0;
    }

    // Constructor
    public GPSLocation(final String city, final String state, final String country, final String countryCode,
                       final double latitude, final double longitude, final long datetime, final double speed, final int distanceLastCoordinates,
                       final String geoLocationDescription) {
        // Copies every argument as given, with no null or range check, so a null city or an
        // out-of-range latitude is stored unchanged.
        this.city = city;
        this.state = state;
        this.country = country;
        this.countryCode = countryCode;
        this.geoLocationDescription = geoLocationDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.datetime = datetime;
        this.speed = speed;
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    // Methods
    public final String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public final long getDatetime() {
        return datetime;
    }

    public int getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public String getGeoLocationDescription() {
        return geoLocationDescription;
    }

    /**
     * The city, state, latitude, longitude, datetime and speed accessors are final, so a subclass
     * cannot override them. The country, countryCode, description, distance and geoLocation
     * accessors are not final and can be overridden.
     */
    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getSpeed() {
        return speed;
    }

    public final String getState() {
        return state;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public void setGeoLocationDescription(String geoLocationDescription) {
        this.geoLocationDescription = geoLocationDescription;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    public final void setState(String state) {
        this.state = state;
    }
}
