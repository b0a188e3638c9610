/*
 * Holds one asset in three forms: JSON through Gson under the short keys as1 to as9, a
 * ContentValues row built by ConvertToValues, and a Cursor row read back by ConvertToEntity. Both
 * conversions use the same nine column names, which must match table assets. Neither conversion
 * throws; each logs the error and keeps whatever it had filled so far.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

/**
 * A carrier's vehicle (tractor, type 0, or trailer, type 1), as stored in table assets and as
 * exchanged with the server. selected and byCarrier only hold the state of the selection screens.
 */
public class Asset implements Serializable {

    /**
     * Gson reads and writes these keys, not the field names, so changing a key breaks the exchange
     * with the server while renaming a field does not.
     */
    @SerializedName("as1")
    private Integer assetId;
    @SerializedName("as2")
    private Integer hosClientId;
    @SerializedName("as3")
    private String number;
    @SerializedName("as4")
    private String vin;
    @SerializedName("as5")
    private String plate;
    @SerializedName("as6")
    private String registrationState;
    @SerializedName("as7")
    private Integer type;
    @SerializedName("as8")
    private long timestamp;
    @SerializedName("as9")
    private String ecmAddress;

    /**
     * ConvertToValues does not write these and ConvertToEntity does not read them, so an Asset
     * built with new Asset() and loaded from a row has selected false and byCarrier true.
     */
    private boolean selected;
    private boolean byCarrier;

    /**
     * Gson uses this no-argument constructor, so keys missing from the JSON keep these defaults
     * instead of null.
     */
    public Asset() {
        assetId = 0;
        hosClientId = 0;
        number = "";
        vin = "";
        plate = "";
        registrationState = "";
        type = 0;
        timestamp = 0;
        ecmAddress = "";
        selected = false;
        byCarrier = true;
    }

    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("assetId", getAssetId());
            values.put("hosClientId", getHosClientId());
            values.put("number", getNumber());
            values.put("vin", getVin());
            values.put("plate", getPlate());
            values.put("registrationState", getRegistrationState());
            values.put("type", getType());
            values.put("timestamp", getTimestamp());
            // Only ecmAddress is guarded here: a null address is stored as an empty string.
            values.put("ecmAddress", getEcmAddress() != null ? getEcmAddress() : "");
        } catch (Exception e) {
            Utils.CreateLogFile("Asset.ConvertToValues: " + e.getMessage());
        }
        return values;
    }

    /**
     * Reads the row the cursor is on, so the caller must position it first. A missing column gives
     * index -1 and the getter throws; setters that already ran keep their new values and the rest
     * keep their old ones.
     */
    public void ConvertToEntity(Cursor cursor) {
        try {
            setAssetId(cursor.getInt(cursor.getColumnIndex("assetId")));
            setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
            setNumber(cursor.getString(cursor.getColumnIndex("number")));
            setVin(cursor.getString(cursor.getColumnIndex("vin")));
            setPlate(cursor.getString(cursor.getColumnIndex("plate")));
            setRegistrationState(cursor.getString(cursor.getColumnIndex("registrationState")));
            setType(cursor.getInt(cursor.getColumnIndex("type")));
            setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            setEcmAddress(cursor.getString(cursor.getColumnIndex("ecmAddress")));
        } catch (Exception e) {
            Utils.CreateLogFile("Asset.ConvertToEntity: " + e.getMessage());
        }
    }

    public Integer getAssetId() {
        return assetId;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public Integer getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(Integer hosClientId) {
        this.hosClientId = hosClientId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getRegistrationState() {
        return registrationState;
    }

    public void setRegistrationState(String registrationState) {
        this.registrationState = registrationState;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEcmAddress() {
        return ecmAddress;
    }

    public void setEcmAddress(String ecmAddress) {
        this.ecmAddress = ecmAddress;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Kept in memory only; neither conversion above touches it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isByCarrier() {
        return byCarrier;
    }

    public void setByCarrier(boolean byCarrier) {
        this.byCarrier = byCarrier;
    }
}
