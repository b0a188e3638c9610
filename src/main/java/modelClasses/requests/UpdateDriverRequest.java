/*
 * Fills a plain holder through its setters; Gson writes each field under the short key of its
 * @SerializedName. Fields left unset keep their Java defaults: zero for the int and long fields,
 * and null for reasonExemption and canadaEnabled. Each call sends every field, so any field not
 * set is sent with its default value.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Driver settings changed on the tablet, sent to the server (transfer motive UPDATE_DRIVER_NEW).
 * The keys are those of the driver in DriverResponse and Driver.ConvertToJSON.
 */
public class UpdateDriverRequest implements Serializable {

    /**
     * Only the key strings reach the JSON. Renaming a Java field changes nothing on the wire, but
     * changing a key changes what the server receives.
     */
    @SerializedName("d1")
    private int hosDriverId;
    @SerializedName("d5")
    private int ruleSet;
    @SerializedName("d10")
    private int exemption;
    @SerializedName("d15")
    private int distanceUnitCode;
    @SerializedName("d16")
    private int fuelUnitCode;
    /**
     * A long, unlike the other numbers, so a timestamp too big for an int still fits.
     */
    @SerializedName("d18")
    private long ruleSetTimestamp;
    @SerializedName("d21")
    private int jurisdictionCode;
    /**
     * Stays null unless the setter is called.
     */
    @SerializedName("d22")
    private String reasonExemption;
    /**
     * A boxed Integer so it can stay null when never set. Gson leaves null fields out by default,
     * so an unset value is not sent at all.
     */
    @SerializedName("d24")
    private Integer canadaEnabled;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setRuleSet(int ruleSet) {
        this.ruleSet = ruleSet;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public void setDistanceUnitCode(int distanceUnitCode) {
        this.distanceUnitCode = distanceUnitCode;
    }

    public void setFuelUnitCode(int fuelUnitCode) {
        this.fuelUnitCode = fuelUnitCode;
    }

    public void setRuleSetTimestamp(long ruleSetTimestamp) {
        this.ruleSetTimestamp = ruleSetTimestamp;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public void setReasonExemption(String reasonExemption) {
        this.reasonExemption = reasonExemption;
    }

    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }
}
