/*
 * Carries the mileage part of an IFTA record: client and driver ids, tractor number and VIN,
 * state, position and vehicle miles. It has none of IFTAItem's fuel, receipt or iftaId fields. It
 * is filled either through its constructor or by ConvertToIFTAMillage copying from an IFTAItem. It
 * can be written in two JSON shapes: Gson uses the short im-prefixed keys from the @SerializedName
 * annotations, while ConvertToJSON writes the full field names. A reader of one shape cannot read
 * the other without mapping the keys.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

/**
 * Serializable lets whole instances pass through Java serialization; the Gson annotations play no
 * part on that path, only in Gson's JSON.
 */
public class IFTAMileage implements Serializable {

    /**
     * Gson reads and writes this field under the key im1 instead of mobileId. Renaming the Java
     * field leaves Gson output unchanged, while changing the key changes the JSON that Gson
     * produces and accepts.
     */
    @SerializedName("im1")
    private String mobileId;

    @SerializedName("im2")
    private long timestamp;

    /**
     * The key im11 does not follow the declaration order; keys are bound to fields by annotation,
     * so reordering the fields leaves the Gson JSON unchanged.
     */
    @SerializedName("im11")
    private int hosClientId;

    @SerializedName("im3")
    private int hosDriverId;

    @SerializedName("im4")
    private int hosCoDriverId;

    @SerializedName("im5")
    private String tractorNumber;

    @SerializedName("im6")
    private String tractorVin;

    @SerializedName("im7")
    private String state;

    @SerializedName("im8")
    private double latitude;

    @SerializedName("im9")
    private double longitude;

    @SerializedName("im10")
    private double vehicleMiles;

    /**
     * Takes the same arguments as IFTAItem's full constructor, in the same order, minus
     * fuelPurchased, receipt and fuelExpenses. All eleven fields are set, and strings are stored
     * as given.
     */
    public IFTAMileage(String mobileId, long timestamp, int hosClientId, int hosDriverId, int hosCoDriverId, String tractorNumber,  String tractorVin, String state, double latitude, double longitude, double vehicleMiles){
        this.mobileId = mobileId;
        this.timestamp = timestamp;
        this.hosClientId = hosClientId;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicleMiles = vehicleMiles;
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

    public double getVehicleMiles() {
        return vehicleMiles;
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

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }
    /**
     * Copies all eleven fields of this class from an IFTAItem, overwriting the current values; the
     * item's fuel, receipt and iftaId data are not carried over. A null argument throws on the
     * first getter, and that exception is caught and logged, leaving this object unchanged.
     */
    public void ConvertToIFTAMillage(IFTAItem iftaItem){
        try{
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
            setVehicleMiles(iftaItem.getVehicleMiles());
        }
        catch (Exception ex){
            // The logged prefix reads IFTAFuel.ConvertToIFTAMillage, so search the logs by that
            // text for failures from this method.
            Utils.CreateLogFile("IFTAFuel.ConvertToIFTAMillage: "+ ex.getMessage());
        }
    }

    /**
     * Writes the eleven fields under their full names, not the Gson im keys. Returns null when a
     * put fails, such as for a NaN or infinite coordinate or miles value, so callers must check
     * the result.
     */
    public JSONObject ConvertToJSON(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileId", getMobileId());
            jsonObject.put("timestamp", getTimestamp());
            jsonObject.put("hosClientId", getHosClientId());
            jsonObject.put("hosDriverId", getHosDriverId());
            jsonObject.put("hosCoDriverId", getHosCoDriverId());
            jsonObject.put("tractorNumber", getTractorNumber());
            jsonObject.put("tractorVin", getTractorVin());
            jsonObject.put("state", getState());
            jsonObject.put("latitude", getLatitude());
            jsonObject.put("longitude", getLongitude());
            jsonObject.put("vehicleMiles", getVehicleMiles());
            return jsonObject;
        }
        catch (Exception ex){
            Utils.CreateLogFile("IFTAMileage.ConvertToJSON: "+ ex.getMessage());
            return null;
        }
    }
}
