/*
 * Plain value object for a named place with an address and a latitude and longitude, which Gson
 * maps to the keys hb1 to hb4.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeBase implements Serializable {

    @SerializedName("hb1") private String homeBaseName;
    @SerializedName("hb2")
    private String homeBaseAddress;
    @SerializedName("hb3")
    private double homeBaseLatitude;
    @SerializedName("hb4")
    private double homeBaseLongitude;

    /**
     * Gson uses this no-arg constructor when one exists, so a JSON object lacking some keys yields
     * empty strings and zero coordinates rather than nulls.
     */
    public HomeBase(){
        homeBaseName = "";
        homeBaseAddress = "";
        homeBaseLatitude = 0;
        homeBaseLongitude = 0;
    }

    /**
     * Stores the arguments as given, with no range check on the coordinates and no replacement of
     * null strings.
     */
    public HomeBase(String name, String address, double latitude, double longitude){
        this.homeBaseName = name;
        this.homeBaseAddress = address;
        this.homeBaseLatitude = latitude;
        this.homeBaseLongitude = longitude;
    }

    public String getHomeBaseAddress() {
        return homeBaseAddress;
    }

    public double getHomeBaseLatitude() {
        return homeBaseLatitude;
    }

    public double getHomeBaseLongitude() {
        return homeBaseLongitude;
    }

    public String getHomeBaseName() {
        return homeBaseName;
    }

    public void setHomeBaseAddress(String homeBaseAddress) {
        this.homeBaseAddress = homeBaseAddress;
    }

    public void setHomeBaseLatitude(double homeBaseLatitude) {
        this.homeBaseLatitude = homeBaseLatitude;
    }

    public void setHomeBaseLongitude(double homeBaseLongitude) {
        this.homeBaseLongitude = homeBaseLongitude;
    }

    public void setHomeBaseName(String homeBaseName) {
        this.homeBaseName = homeBaseName;
    }
}
