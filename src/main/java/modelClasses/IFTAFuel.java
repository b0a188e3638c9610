/*
 * Holds one fuel record (amount, state, coordinates, tractor, client and driver ids, timestamp)
 * and renders it as JSON, while Gson maps its fields to the keys if1 to if11. An instance is
 * filled either by the all-fields constructor or by ConvertToIFTAFuel copying from an IFTAItem,
 * and ConvertToJSON then writes it with keys named after the fields.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

public class IFTAFuel implements Serializable {

    /**
     * No alternate names here, so Gson reads only the if keys.
     */
    @SerializedName(value = "if1") private String mobileId;
    @SerializedName(value = "if2") private long timestamp;
    @SerializedName(value = "if3") private int hosDriverId;
    @SerializedName(value = "if4") private int hosCoDriverId;
    @SerializedName(value = "if5") private String tractorNumber;
    @SerializedName(value = "if6") private String tractorVin;
    @SerializedName(value = "if7") private String state;
    /**
     * latitude and longitude are doubles here, while Header keeps them as Strings.
     */
    @SerializedName(value = "if8") private double latitude;
    @SerializedName(value = "if9") private double longitude;
    @SerializedName(value = "if10") private double fuelPurchased;
    @SerializedName(value = "if11") private int hosClientId;

    /**
     * Leaves the String fields null and the numbers zero; Gson uses this constructor too, so keys
     * missing from the JSON stay null or zero.
     */
    public IFTAFuel() {

    }

    /**
     * Arguments come in a different order from the fields: hosClientId is third, before the driver
     * ids, and lat and lng fill latitude and longitude.
     */
    public IFTAFuel(String mobileId, long timestamp, int hosClientId, int hosDriverId, int hosCoDriverId,
                    String tractorNumber, String tractorVin, String state, double lat, double lng, double fuelPurchased){
        this.mobileId = mobileId;
        this.timestamp = timestamp;
        this.hosClientId = hosClientId;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.state = state;
        this.latitude = lat;
        this.longitude = lng;
        this.fuelPurchased = fuelPurchased;
    }

    /**
     * Copies each value from iftaItem through its getter. A null iftaItem throws on the first
     * getter, so nothing changes and the exception is logged; a throw further on leaves the
     * earlier fields copied.
     */
    public void ConvertToIFTAFuel(IFTAItem iftaItem) {
        try {
            setMobileId(iftaItem.getMobileId());
            setTimestamp(iftaItem.getTimestamp());
            setHosClientId(iftaItem.getHosClientId());
            setHosDriverId(iftaItem.getHosDriverId());
            setHosCoDriverId(iftaItem.getHosCoDriverId());
            setTractorNumber(iftaItem.getTractorNumber());
            setTractorVin(iftaItem.getTractorVin());
            setState(iftaItem.getState());
            setLatitude(iftaItem.getLatitude());
            setLongitude(iftaItem.getLongitude());
            setFuelPurchased(iftaItem.getFuelPurchased());
        } catch (Exception e) {
            Utils.CreateLogFile("IFTAFuel.ConvertToIFTAFuel: " + e.getMessage());
        }
    }

    /**
     * A null String, as the no-arg constructor leaves, drops its key, since JSONObject.put removes
     * the mapping for null. A NaN or infinite latitude, longitude or fuelPurchased makes put
     * throw, and the method then returns null.
     */
    public JSONObject ConvertToJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("mobileId", getMobileId());
            json.put("timestamp", getTimestamp());
            json.put("hosClientId", getHosClientId());
            json.put("hosDriverId", getHosDriverId());
            json.put("hosCoDriverId", getHosCoDriverId());
            json.put("tractorNumber", getTractorNumber());
            json.put("tractorVin", getTractorVin());
            json.put("state", getState());
            json.put("latitude", getLatitude());
            json.put("longitude", getLongitude());
            json.put("fuelPurchased", getFuelPurchased());
        } catch (Exception e) {
            Utils.CreateLogFile("IFTAFuel.ConvertToJSON: " + e.getMessage());
            json = null;
        }

        return json;
    }

    public double getFuelPurchased() {
        return fuelPurchased;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public void setFuelPurchased(double fuelPurchased) {
        this.fuelPurchased = fuelPurchased;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }
}
