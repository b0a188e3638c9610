/*
 * Holds one IFTA record for a tractor (client, driver and co-driver ids, tractor number and VIN,
 * state, position, vehicle miles, fuel purchased, fuel expenses and a receipt string) and converts
 * it between a database row, Java serialization and JSON. ConvertToEntity fills the object from
 * the current row of a Cursor, and ConvertToJSON builds a JSONObject from the getters.
 * IFTAMileage.ConvertToIFTAMillage copies the mileage-related subset out of it. iftaId is set only
 * from the cursor or its setter; neither constructor takes it, and the JSON output leaves it out.
 */
package modelClasses;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

/**
 * Serializable lets the whole record pass through Java serialization; every field is a primitive
 * or a String, so no field needs to be marked transient.
 */
public class IFTAItem implements Serializable {

    /**
     * Filled from the iftaId column by ConvertToEntity; objects built by either constructor keep 0
     * here until setIftaId is called.
     */
    private int iftaId;
    private String mobileId;
    private long timestamp;
    private int hosDriverId;
    private int hosCoDriverId;
    private String tractorNumber;
    private String tractorVin;
    private String state;
    private double latitude;
    private double longitude;
    private double fuelPurchased;
    private int hosClientId;
    private double vehicleMiles;
    private String receipt;
    private double fuelExpenses;

    /**
     * Starts every String at "" rather than null and every number at 0, so getters return non-null
     * strings until a setter or ConvertToEntity replaces them.
     */
    public IFTAItem(){
        iftaId = 0;
        mobileId = "";
        timestamp = 0;
        hosDriverId = 0;
        hosCoDriverId = 0;
        tractorNumber = "";
        tractorVin = "";
        state = "";
        latitude = 0;
        longitude = 0;
        fuelPurchased = 0;
        hosClientId = 0;
        vehicleMiles = 0;
        receipt = "";
        fuelExpenses = 0;
    }
    /**
     * Sets every field except iftaId, which keeps Java's default 0; strings are stored as given,
     * so null arguments stay null. Callers passing arguments by position must follow this order:
     * hosClientId comes before the two driver ids, and receipt comes before fuelExpenses.
     */
    public IFTAItem(String mobileId, long timestamp, int hosClientId, int hosDriverId, int hosCoDriverId, String tractorNumber,  String tractorVin, String state, double latitude, double longitude, double fuelPurchased, double vehicleMiles, String receipt, double fuelExpenses){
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
        this.fuelPurchased = fuelPurchased;
        this.vehicleMiles = vehicleMiles;
        this.receipt = receipt;
        this.fuelExpenses = fuelExpenses;
    }

    public double getFuelExpenses() {
        return fuelExpenses;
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

    public int getIftaId() {
        return iftaId;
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

    public String getReceipt() {
        return receipt;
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

    public void setFuelExpenses(double fuelExpenses) {
        this.fuelExpenses = fuelExpenses;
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

    public void setIftaId(int iftaId) {
        this.iftaId = iftaId;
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

    public void setReceipt(String receipt) {
        this.receipt = receipt;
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
     * Reads the row the cursor currently points at, so the caller must have moved the cursor onto
     * a row first. Each column is looked up by name and assigned in sequence. If any step throws,
     * the exception is logged and the method returns normally. The fields set before the failure
     * keep their new values and the rest keep their old ones. Callers get no signal that the read
     * was partial.
     */
    public void ConvertToEntity(Cursor cursor){
        try {
            setIftaId(cursor.getInt(cursor.getColumnIndex("iftaId")));
            setMobileId(cursor.getString(cursor.getColumnIndex("mobileId")));
            setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
            setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
            setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
            setState(cursor.getString(cursor.getColumnIndex("state")));
            setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            setFuelPurchased(cursor.getDouble(cursor.getColumnIndex("fuelPurchased")));
            setVehicleMiles(cursor.getDouble(cursor.getColumnIndex("vehicleMiles")));
            setReceipt(cursor.getString(cursor.getColumnIndex("receipt")));
            setFuelExpenses(cursor.getDouble(cursor.getColumnIndex("fuelExpenses")));
        }
        catch (Exception ex){
            Utils.CreateLogFile("IFTAItem.ConvertToEntity: "+ ex.getMessage());
        }
    }

    /**
     * Builds a JSONObject holding every field except iftaId. When a put fails, for example on a
     * NaN or infinite double, which org.json rejects, the method logs the error and returns null
     * instead of throwing, so callers must null-check. A String field that is null makes put
     * remove that key rather than write it, so the key is absent from the result.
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
            jsonObject.put("fuelPurchased", getFuelPurchased());
            jsonObject.put("vehicleMiles", getVehicleMiles());
            jsonObject.put("receipt", getReceipt());
            jsonObject.put("fuelExpenses", getFuelExpenses());
            return jsonObject;
        }
        catch (Exception ex){
            // The logged prefix reads IFTAFuel.ConvertToJSON, so search the logs by that text when
            // tracing failures from this method.
            Utils.CreateLogFile("IFTAFuel.ConvertToJSON: "+ ex.getMessage());
            return null;
        }
    }
}
