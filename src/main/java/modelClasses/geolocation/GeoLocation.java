package modelClasses.geolocation;

import java.io.Serializable;

/**
 * A named geographical place (Canadian geographical names: name, generic term, province and
 * position) used to describe a location, with its distance from the current position and its
 * selection state in the location list.
 */
public class GeoLocation implements Serializable {

    private double latitude;
    private double longitude;
    private String geoGraphicalName = "";
    private String genericTerm = "";
    private String province = "";
    private double distance;
    private boolean selected;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getGeoGraphicalName() {
        return geoGraphicalName;
    }

    public void setGeoGraphicalName(String geoGraphicalName) {
        this.geoGraphicalName = geoGraphicalName;
    }

    public String getGenericTerm() {
        return genericTerm;
    }

    public void setGenericTerm(String genericTerm) {
        this.genericTerm = genericTerm;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
