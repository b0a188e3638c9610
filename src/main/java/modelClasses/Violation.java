/*
 * Represents one violation record for a driver: a local id, a server-side id, the driver id, two
 * timestamps, a numeric code and a text. It moves between three forms. Gson uses the short keys v0
 * to v6. A JSONObject is read with capitalized keys and written with camel-case keys.
 * ContentValues are keyed by column names. The three conversion methods catch any exception and
 * log it instead of throwing, so a failure leaves partly filled or null results.
 */
package modelClasses;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

public class Violation implements Serializable {
    //region Fields
    @SerializedName("v0")
    private int localViolationId;
    @SerializedName("v1")
    private int hosDriverId;
    @SerializedName("v2")
    private long timestamp;
    @SerializedName("v3")
    private long violationTimestamp;
    @SerializedName("v4")
    private int violationCode;
    @SerializedName("v5")
    private String violation;
    @SerializedName("v6")
    private int hosViolationId;
    //endregion

    //region Constructors
    public Violation(int localViolationId, int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation, int hosViolationId) {
        // Sets all seven fields, including the local id, as when rebuilding a stored record.
        this.localViolationId = localViolationId;
        this.timestamp = timestamp;
        this.violationTimestamp = violationTimestamp;
        this.violationCode = violationCode;
        this.violation = violation;
        this.hosDriverId = hosDriverId;
        this.hosViolationId = hosViolationId;
    }

    /**
     * Leaves localViolationId at 0 and sets hosViolationId to 0 explicitly, which suits a record
     * that has no local or server id yet.
     */
    public Violation(int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation) {
        this.timestamp = timestamp;
        this.violationTimestamp = violationTimestamp;
        this.violationCode = violationCode;
        this.violation = violation;
        this.hosDriverId = hosDriverId;
        this.hosViolationId = 0;
    }

    /**
     * Leaves every field at its Java default: 0 for numbers and null for the text. It is filled
     * later by setters, Gson or ConvertJSONObjectToEntity.
     */
    public Violation() {

    }
    //endregion

    //region Methods
    public void ConvertJSONObjectToEntity(JSONObject jsonData) {
        // Keys are case-sensitive and must match the capitalized names. getInt, getLong and
        // getString throw on a missing key, and getInt and getLong also throw on a value they
        // cannot convert. Any throw jumps to the catch, so fields read before the failure are set
        // and later ones keep their old values. Example: if "ViolationCode" is missing, driver id
        // and both timestamps are updated, while code, text and server id stay unchanged.
        // localViolationId is never read here.
        try {
            setHosDriverId(jsonData.getInt("HOSDriverId"));
            setTimestamp(jsonData.getLong("Timestamp"));
            setViolationTimestamp(jsonData.getLong("ViolationTimestamp"));
            setViolationCode(jsonData.getInt("ViolationCode"));
            setViolation(jsonData.getString("Violation"));
            setHosViolationId(jsonData.getInt("HOSViolationId"));
        } catch (Exception e) {
            Utils.CreateLogFile("Violation.ConvertJSONObjectToEntity: " + e.getMessage());
        }
    }

    /**
     * Writes camel-case keys, unlike the capitalized keys ConvertJSONObjectToEntity reads, and
     * leaves out localViolationId. Returns null when an exception is caught, so callers must check
     * the result.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject data = new JSONObject();
            data.put("timestamp", getTimestamp());
            data.put("violationTimestamp", getViolationTimestamp());
            data.put("violationCode", getViolationCode());
            // With org.json, put with a null value removes the key, so a null violation text
            // yields an object with no "violation" entry.
            data.put("violation", getViolation());
            data.put("hosDriverId", getHosDriverId());
            data.put("hosViolationId", getHosViolationId());
            return data;
        } catch (Exception e) {
            Utils.CreateLogFile("Violation.ConvertToJSON: " + e.getMessage());
            return null;
        }
    }

    /**
     * Includes localViolationId alongside the other six fields under their column names. The same
     * ContentValues object is returned even after a logged exception, holding whatever was put
     * before it.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("localViolationId", getLocalViolationId());
            values.put("hosDriverId", getHosDriverId());
            values.put("timestamp", getTimestamp());
            values.put("violationTimestamp", getViolationTimestamp());
            values.put("violationCode", getViolationCode());
            values.put("violation", getViolation());
            values.put("hosViolationId", getHosViolationId());
        } catch (Exception e) {
            Utils.CreateLogFile("Violation.ConvertToHeaderValues: " + e.getMessage());
        }
        return values;
    }
    //endregion

    //region Getters & Setters
    public int getLocalViolationId() {
        return localViolationId;
    }

    public void setLocalViolationId(int localViolationId) {
        this.localViolationId = localViolationId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getViolationTimestamp() {
        return violationTimestamp;
    }

    public void setViolationTimestamp(long violationTimestamp) {
        this.violationTimestamp = violationTimestamp;
    }

    public int getViolationCode() {
        return violationCode;
    }

    public void setViolationCode(int violationCode) {
        this.violationCode = violationCode;
    }

    public String getViolation() {
        return violation;
    }

    public void setViolation(String violation) {
        this.violation = violation;
    }

    public int getHosViolationId() {
        return hosViolationId;
    }

    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }
    //endregion
}
