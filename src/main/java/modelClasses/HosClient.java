/*
 * Holds a client's carrier name, id and address plus a set of Integer values, and moves them
 * between a SQLite cursor row (ConvertToEntity), a ContentValues set (ConvertToValues) and Gson
 * JSON under the keys c1 to c11. The constructor sets every field to an empty string or zero, so a
 * new object, or one Gson builds from JSON missing some keys, starts without nulls. Both
 * converters catch any exception and pass its message to FirebaseCrashlytics log rather than
 * throwing.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HosClient implements Serializable {

    /**
     * The first four fields have package access, so other classes in modelClasses can reach them
     * without the accessors.
     */
    @SerializedName("c1")
    int hosClientId;
    @SerializedName("c2")
    String carrierName;
    @SerializedName("c3")
    String carrierId;
    @SerializedName("c4")
    String carrierAddress;
    /**
     * The Integer fields can become null through a setter called with null or a Gson read of an
     * explicit null; ConvertToValues then stores SQL NULL for them.
     */
    @SerializedName("c5")
    Integer dtcCodes;
    @SerializedName("c6")
    Integer ecmAutomatic;
    @SerializedName("c7")
    Integer forceAssetSelection;
    @SerializedName("c8")
    Integer forceECMLinkConnection;
    @SerializedName("c9")
    private Integer timeZone;
    @SerializedName("c10")
    private Integer canadaEnabled;
    @SerializedName("c11")
    private Integer workOrderEnabled;

    public HosClient() {
        hosClientId = 0;
        carrierName = "";
        carrierId = "";
        carrierAddress = "";
        dtcCodes = 0;
        ecmAutomatic = 0;
        forceAssetSelection = 0;
        forceECMLinkConnection = 0;
        timeZone = 0;
        canadaEnabled = 0;
        workOrderEnabled = 0;
    }

    /**
     * Reads the cursor's current row, so the cursor must already sit on a row. If any call throws,
     * the catch logs it and stops, leaving earlier fields updated and the rest unchanged.
     */
    public void ConvertToEntity(Cursor c) {
        try{
            this.setHosClientId(c.getInt(c.getColumnIndex("hosClientId")));
            this.setCarrierName(c.getString(c.getColumnIndex("carrierName")));
            this.setCarrierId(c.getString(c.getColumnIndex("carrierId")));
            this.setCarrierAddress(c.getString(c.getColumnIndex("carrierAddress")));
            // getInt returns a primitive that boxes to a non-null Integer, so a client loaded here
            // has no null Integer fields.
            this.setDtcCodes(c.getInt(c.getColumnIndex("dtcCodes")));
            this.setEcmAutomatic(c.getInt(c.getColumnIndex("ecmAutomatic")));
            // forceAssetSelection comes from the column forceVehicleSelection, the same name
            // ConvertToValues writes, so field and column names differ here.
            this.setForceAssetSelection(c.getInt(c.getColumnIndex("forceVehicleSelection")));
            this.setForceECMLinkConnection(c.getInt(c.getColumnIndex("forceECMLinkConnection")));
            this.setTimeZone(c.getInt(c.getColumnIndex("timeZone")));
            this.setCanadaEnabled(c.getInt(c.getColumnIndex("canadaEnabled")));
            this.setWorkOrderEnabled(c.getInt(c.getColumnIndex("workOrderEnabled")));
        } catch (Exception e) {
            // Crashlytics log only records the message to be attached to a later crash or
            // non-fatal report; it does not send a report by itself.
            FirebaseCrashlytics.getInstance().log("HosClient:ConvertToEntity: " + e.getMessage());
        }

    }

    /**
     * Keys match the columns ConvertToEntity reads, so a client written here and read back keeps
     * its values. On an exception the partly filled set is returned, not null.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("hosClientId", this.getHosClientId());
            values.put("carrierName", this.getCarrierName());
            values.put("carrierId", this.getCarrierId());
            values.put("carrierAddress", this.getCarrierAddress());
            values.put("dtcCodes", this.getDtcCodes());
            values.put("ecmAutomatic", this.getEcmAutomatic());
            values.put("forceVehicleSelection", this.getForceAssetSelection());
            values.put("forceECMLinkConnection", this.getForceECMLinkConnection());
            values.put("timeZone", this.getTimeZone());
            values.put("canadaEnabled", this.getCanadaEnabled());
            values.put("workOrderEnabled", this.getWorkOrderEnabled());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("HosClient:ConvertToValues: " + e.getMessage());
        }
        return values;
    }

    public Integer getCanadaEnabled() { return canadaEnabled; }

    public String getCarrierAddress() {
        return carrierAddress;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public Integer getDtcCodes() {
        return dtcCodes;
    }

    public Integer getEcmAutomatic() {
        return ecmAutomatic;
    }

    public Integer getForceAssetSelection() {
        return forceAssetSelection;
    }

    public Integer getForceECMLinkConnection() {
        return forceECMLinkConnection;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public Integer getTimeZone() {
        return timeZone;
    }

    public Integer getWorkOrderEnabled() {
        return workOrderEnabled;
    }

    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public void setCarrierAddress(String carrierAddress) {
        this.carrierAddress = carrierAddress;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setDtcCodes(Integer dtcCodes) {
        this.dtcCodes = dtcCodes;
    }

    public void setEcmAutomatic(Integer ecmAutomatic) {
        this.ecmAutomatic = ecmAutomatic;
    }

    public void setForceAssetSelection(Integer forceAssetSelection) {
        this.forceAssetSelection = forceAssetSelection;
    }

    public void setForceECMLinkConnection(Integer forceECMLinkConnection) {
        this.forceECMLinkConnection = forceECMLinkConnection;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setTimeZone(Integer timeZone) {
        this.timeZone = timeZone;
    }

    public void setWorkOrderEnabled(Integer workOrderEnabled) {
        this.workOrderEnabled = workOrderEnabled;
    }
}
