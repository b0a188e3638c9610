/*
 * Holds one driver record that Gson maps from the JSON keys d1 through d26, with each field tied
 * to its key by @SerializedName. Fields with an initializer keep that default when their key is
 * absent, because Gson runs the implicit no-argument constructor before it fills fields. Fields
 * without one stay 0 or null. The getters and setters only read and write the fields.
 * ConvertToJSON builds an org.json object from nine of the fields under the same keys, so Gson can
 * read its output back into this class, with the other fields left at their defaults.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.HomeBase;
import modelClasses.HosClient;

import org.json.JSONObject;

import utils.Utils;

public class DriverResponse implements Serializable {

    /**
     * Defaults to 0, so a payload without d1 gives a driver id of 0 instead of failing;
     * ConvertToJSON writes it as d1 whenever it returns an object.
     */
    @SerializedName("d1")
    private int hosDriverId = 0;

    @SerializedName("d2")
    private String hosUserName;

    @SerializedName("d3")
    private String firstName;

    /**
     * Starts as an empty string, so getLastName returns "" rather than null when d4 is absent,
     * while getFirstName returns null when d3 is absent.
     */
    @SerializedName("d4")
    private String lastName = "";

    @SerializedName("d5")
    private int ruleSet;

    @SerializedName("d6")
    private String ruleSetName;

    @SerializedName("d7")
    private String timeZone;

    @SerializedName("d8")
    private int personalUse;

    @SerializedName("d9")
    private int yardMove;

    @SerializedName("d10")
    private int exemption;

    @SerializedName("d11")
    private String licenseState;

    @SerializedName("d12")
    private String licenseNumber;

    @SerializedName("d13")
    private int eldOperatingMode;

    @SerializedName("d14")
    private int wiFi;

    @SerializedName("d15")
    private int distanceUnitCode;

    @SerializedName("d16")
    private int fuelUnitCode;

    @SerializedName("d17")
    private int starting24hTime;

    @SerializedName("d18")
    private long ruleSetTimestamp;

    /**
     * homeBase and hosClient start as new objects, so their getters return non-null unless the
     * JSON holds an explicit null for d19 or d23, or a setter is passed null.
     */
    @SerializedName("d19")
    private HomeBase homeBase = new HomeBase();

    /**
     * Key d23 is declared between d19 and d20; Gson matches fields by key name, so the order of
     * declarations does not affect parsing.
     */
    @SerializedName("d23")
    private HosClient hosClient = new HosClient();

    @SerializedName("d20")
    private int allowExemptionSelection = 0;

    @SerializedName("d21")
    private int jurisdictionCode = 0;

    @SerializedName("d22")
    private String reasonExemption = "";

    /**
     * These last three flags are boxed Integers with defaults of 0, 1 and 1. A JSON null or a
     * setter can make them null, and their getters then return null, so callers that treat them as
     * int must handle that case.
     */
    @SerializedName("d24")
    private Integer canadaEnabled = 0;

    @SerializedName("d25")
    private Integer takeDVIRPhotoEnabled = 1;

    @SerializedName("d26")
    private Integer dvirAccess = 1;

    public int getAllowExemptionSelection() { return allowExemptionSelection; }

    public Integer getCanadaEnabled() { return canadaEnabled; }

    public int getDistanceUnitCode() { return distanceUnitCode; }

    public Integer getDvirAccess() { return dvirAccess; }

    public int getEldOperatingMode() { return eldOperatingMode; }

    public int getExemption() {
        return exemption;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFuelUnitCode() { return fuelUnitCode; }

    public HomeBase getHomeBase() { return homeBase; }

    public HosClient getHosClient() { return hosClient; }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getHosUserName() { return hosUserName; }

    public int getJurisdictionCode() { return jurisdictionCode; }

    public String getLastName() { return lastName; }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public int getPersonalUse() {
        return personalUse;
    }

    public String getReasonExemption() { return reasonExemption; }

    public int getRuleSet() { return ruleSet; }

    public String getRuleSetName() { return ruleSetName; }

    public long getRuleSetTimestamp() { return ruleSetTimestamp; }

    public int getStarting24hTime() { return starting24hTime; }

    public Integer getTakeDVIRPhotoEnabled() { return takeDVIRPhotoEnabled; }

    public String getTimeZone() {
        return timeZone;
    }

    public int getWiFi() {
        return wiFi;
    }

    public int getYardMove() {
        return yardMove;
    }

    public void setAllowExemptionSelection(int allowExemptionSelection) { this.allowExemptionSelection = allowExemptionSelection; }

    public void setCanadaEnabled(Integer canadaEnabled) { this.canadaEnabled = canadaEnabled; }

    public void setDistanceUnitCode(int distanceUnitCode) { this.distanceUnitCode = distanceUnitCode; }

    public void setDvirAccess(Integer dvirAccess) { this.dvirAccess = dvirAccess; }

    public void setEldOperatingMode(int eldOperatingMode) { this.eldOperatingMode = eldOperatingMode; }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFuelUnitCode(int fuelUnitCode) { this.fuelUnitCode = fuelUnitCode; }

    public void setHomeBase(HomeBase homeBase) { this.homeBase = homeBase; }

    public void setHosClient(HosClient hosClient) { this.hosClient = hosClient; }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosUserName(String hosUserName) { this.hosUserName = hosUserName; }

    public void setJurisdictionCode(int jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    public void setPersonalUse(int personalUse) {
        this.personalUse = personalUse;
    }

    public void setReasonExemption(String reasonExemption) { this.reasonExemption = reasonExemption; }

    public void setRuleSet(int ruleSet) { this.ruleSet = ruleSet; }

    public void setRuleSetName(String ruleSetName) { this.ruleSetName = ruleSetName; }

    public void setRuleSetTimestamp(long ruleSetTimestamp) { this.ruleSetTimestamp = ruleSetTimestamp; }

    public void setStarting24hTime(int starting24hTime) { this.starting24hTime = starting24hTime; }

    public void setTakeDVIRPhotoEnabled(Integer takeDVIRPhotoEnabled) { this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    public void setWiFi(int wiFi) {
        this.wiFi = wiFi;
    }

    public void setYardMove(int yardMove) {
        this.yardMove = yardMove;
    }

    /**
     * Writes only d1, d5, d15, d16, d18, d10, d21, d22 and d24. Names, license, time zone, the
     * other flags, homeBase and hosClient are left out. org.json drops a key whose value is null,
     * so a null reasonExemption or canadaEnabled leaves d22 or d24 out of the result. Any
     * exception is passed to Utils.CreateLogFile with a "Driver.ConvertToJSON" prefix, and the
     * method then returns null, so callers must check for null.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("d1", getHosDriverId());
            jsonObject.put("d5", getRuleSet());
            jsonObject.put("d15", getDistanceUnitCode());
            jsonObject.put("d16", getFuelUnitCode());
            // ruleSetTimestamp is a long and goes through the long overload, so values beyond the
            // int range pass through unchanged.
            jsonObject.put("d18", getRuleSetTimestamp());
            jsonObject.put("d10", getExemption());
            jsonObject.put("d21", getJurisdictionCode());
            jsonObject.put("d22", getReasonExemption());
            jsonObject.put("d24", getCanadaEnabled());
            return jsonObject;
        } catch (Exception e) {
            Utils.CreateLogFile("Driver.ConvertToJSON: " + e.getMessage());
            return null;
        }
    }
}
