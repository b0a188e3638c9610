/*
 * Holds one driver's hours-of-service profile and moves it between four forms. ConvertToValues
 * flattens it into a ContentValues row, and ConvertToEntity reads the same column names back from
 * a Cursor, so a column renamed in one method must be renamed in the other.
 * ConvertResponseToValues fills it from a server DriverResponse and forces several status flags.
 * ConvertToJSON sends a small subset of fields under short keys. TimeZone and TimeZoneName both
 * read the stored timeZone text as an index from 0 to 7, and both fall back to Eastern.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;

import modelClasses.responses.DriverResponse;

import org.json.JSONObject;

import utils.MySingleton;
import utils.Utils;

/**
 * Serializable, so the object can be passed whole between components. The nested HomeBase is
 * serialized with it, which only works if HomeBase is serializable too.
 */
public class Driver implements Serializable {

    private int hosClientId;
    private int hosDriverId;
    private String hosUserName;
    private String hosPassword;
    private String firstName;
    private String lastName;
    private int ruleSet;
    private String ruleSetName;
    /**
     * Kept as text even though both time-zone methods expect it to hold a number. The no-argument
     * constructor leaves it null, which those methods treat as index 0.
     */
    private String timeZone;
    private int active;
    private int personalUse;
    private int yardMove;
    private int exemption;
    private int startedLogin; //configuration completed
    private String licenseState;
    private String licenseNumber;
    /**
     * Like active and startedLogin, this is a 0/1 int flag rather than a boolean, so it can go
     * straight into a ContentValues row and come back through Cursor.getInt.
     */
    private int logged; //logged dashboard
    private int eldOperatingMode;
    private int distanceUnitCode;
    private int fuelUnitCode;
    private int starting24hTime;
    private int adverseConditions;
    private long ruleSetTimestamp;
    private int wiFi;
    /**
     * Created in the constructor, but setHomeBase accepts null. Each conversion method therefore
     * rebuilds an empty HomeBase before touching it.
     */
    private HomeBase homeBase;
    private int allowExemptionSelection;
    private int jurisdictionCode;
    private String reasonExemption;
    /**
     * These three are boxed Integers, so their setters accept null. A null is passed unchanged
     * into ContentValues and JSON, while reading from a Cursor always yields a number.
     */
    private Integer canadaEnabled;
    private Integer takeDVIRPhotoEnabled;
    private Integer dvirAccess;

    /**
     * Sets defaults for a driver that has not yet been loaded. hosUserName and timeZone stay null,
     * and the numeric fields without an explicit value stay 0. takeDVIRPhotoEnabled and dvirAccess
     * start at 1, while canadaEnabled starts at 0.
     */
    public Driver(){
        homeBase = new HomeBase();
        hosClientId = 0;
        hosDriverId = 0;
        firstName = "";
        lastName = "";
        hosPassword = "";

        adverseConditions = 0;
        allowExemptionSelection = 0;
        jurisdictionCode = 0;
        reasonExemption = "";
        // The license number starts as the mobile id held by MySingleton, not as an empty string.
        // It keeps that value until ConvertToEntity, ConvertResponseToValues or setLicenseNumber
        // replaces it.
        licenseNumber = MySingleton.getInstance().getMobileId();
        licenseState = "";
        ruleSetName = "";
        canadaEnabled = 0;
        takeDVIRPhotoEnabled = 1;
        dvirAccess = 1;

    }



    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(int ruleSet) {
        this.ruleSet = ruleSet;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getPersonalUse() {
        return personalUse;
    }

    public void setPersonalUse(int personalUse) {
        this.personalUse = personalUse;
    }

    public int getYardMove() {
        return yardMove;
    }

    public void setYardMove(int yardMove) {
        this.yardMove = yardMove;
    }

    public int getExemption() {
        return exemption;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public int getStartedLogin() {
        return startedLogin;
    }

    public void setStartedLogin(int startedLogin) {
        this.startedLogin = startedLogin;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public int getLogged() {
        return logged;
    }

    public void setLogged(int logged) {
        this.logged = logged;
    }

    public int getEldOperatingMode() {
        return eldOperatingMode;
    }

    public void setEldOperatingMode(int eldOperatingMode) {
        this.eldOperatingMode = eldOperatingMode;
    }

    public int getDistanceUnitCode() {
        return distanceUnitCode;
    }

    public void setDistanceUnitCode(int distanceUnitCode) {
        this.distanceUnitCode = distanceUnitCode;
    }

    public int getFuelUnitCode() {
        return fuelUnitCode;
    }

    public void setFuelUnitCode(int fuelUnitCode) {
        this.fuelUnitCode = fuelUnitCode;
    }

    public int getAdverseConditions() {
        return adverseConditions;
    }

    public void setAdverseConditions(int adverseConditions) {
        this.adverseConditions = adverseConditions;
    }

    public long getRuleSetTimestamp() {
        return ruleSetTimestamp;
    }

    public void setRuleSetTimestamp(long ruleSetTimestamp) {
        this.ruleSetTimestamp = ruleSetTimestamp;
    }

    public int getWiFi() {
        return wiFi;
    }

    public void setWiFi(int wiFi) {
        this.wiFi = wiFi;
    }

    public HomeBase getHomeBase() {
        return homeBase;
    }

    public void setHomeBase(HomeBase homeBase) {
        this.homeBase = homeBase;
    }

    public int getAllowExemptionSelection() {
        return allowExemptionSelection;
    }

    public void setAllowExemptionSelection(int allowExemptionSelection) {
        this.allowExemptionSelection = allowExemptionSelection;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public String getReasonExemption() {
        return reasonExemption;
    }

    public void setReasonExemption(String reasonExemption) {
        this.reasonExemption = reasonExemption;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public void setHosUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public String getHosPassword() {
        return hosPassword;
    }

    public void setHosPassword(String hosPassword) {
        this.hosPassword = hosPassword;
    }

    public int getStarting24hTime() {
        return starting24hTime;
    }

    public void setStarting24hTime(int starting24hTime) {
        this.starting24hTime = starting24hTime;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public Integer getCanadaEnabled() {
        return canadaEnabled;
    }

    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public Integer getTakeDVIRPhotoEnabled() {
        return takeDVIRPhotoEnabled;
    }

    public void setTakeDVIRPhotoEnabled(Integer takeDVIRPhotoEnabled) {
        this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled;
    }

    public Integer getDvirAccess() {
        return dvirAccess;
    }

    public void setDvirAccess(Integer dvirAccess) {
        this.dvirAccess = dvirAccess;
    }

    /**
     * Builds the row used to store the driver, with one key per column. The key set must match the
     * names ConvertToEntity reads, or a round trip through the database silently loses or breaks
     * that field.
     */
    public ContentValues ConvertToValues(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("hosClientId", getHosClientId());
        contentValues.put("hosDriverId", getHosDriverId());
        contentValues.put("hosUserName", getHosUserName());
        contentValues.put("hosPassword", getHosPassword());
        contentValues.put("firstName", getFirstName());
        contentValues.put("lastName", getLastName());
        contentValues.put("ruleSet", getRuleSet());
        contentValues.put("ruleSetName", getRuleSetName());
        contentValues.put("timeZone", getTimeZone());
        contentValues.put("active", getActive());
        contentValues.put("personalUse", getPersonalUse());
        contentValues.put("yardMove", getYardMove());
        contentValues.put("exemption", getExemption());
        contentValues.put("startedLogin", getStartedLogin());
        contentValues.put("licenseState", getLicenseState());
        contentValues.put("licenseNumber", getLicenseNumber());
        contentValues.put("logged", getLogged());
        contentValues.put("eldOperatingMode", getEldOperatingMode());
        contentValues.put("distanceUnitCode", getDistanceUnitCode());
        contentValues.put("fuelUnitCode", getFuelUnitCode());
        contentValues.put("starting24hTime", getStarting24hTime());
        contentValues.put("adverseConditions", getAdverseConditions());
        contentValues.put("ruleSetTimestamp", getRuleSetTimestamp());
        // The key is lower-case "wifi", not the field name wiFi. ConvertToEntity reads the same
        // lower-case name, so both must change together.
        contentValues.put("wifi", getWiFi());
        contentValues.put("allowExemptionSelection", getAllowExemptionSelection());
        // Guards against a null set through setHomeBase. This is a side effect: calling the method
        // installs an empty HomeBase on this object.
        if (homeBase == null)
            homeBase = new HomeBase();
        // The home base is flattened into four columns instead of being stored as a nested object.
        // ConvertToEntity reassembles it from the same four names.
        contentValues.put("homeBaseAddress", getHomeBase().getHomeBaseAddress());
        contentValues.put("homeBaseLatitude", getHomeBase().getHomeBaseLatitude());
        contentValues.put("homeBaseLongitude", getHomeBase().getHomeBaseLongitude());
        contentValues.put("homeBaseName", getHomeBase().getHomeBaseName());
        contentValues.put("jurisdictionCode", getJurisdictionCode());
        contentValues.put("reasonExemption", getReasonExemption());
        contentValues.put("canadaEnabled", getCanadaEnabled());
        contentValues.put("takeDVIRPhotoEnabled", getTakeDVIRPhotoEnabled());
        contentValues.put("dvirAccess", getDvirAccess());

        return contentValues;
    }


    /**
     * Fills this object from the cursor's current row, so the caller must have moved the cursor
     * onto a row first. Every column named here must be in the query's projection, because
     * getColumnIndex returns -1 for a name it cannot find.
     */
    public void ConvertToEntity(Cursor cursor){
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setHosUserName(cursor.getString(cursor.getColumnIndex("hosUserName")));
        setHosPassword(cursor.getString(cursor.getColumnIndex("hosPassword")));
        setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        setRuleSet(cursor.getInt(cursor.getColumnIndex("ruleSet")));
        setRuleSetName(cursor.getString(cursor.getColumnIndex("ruleSetName")));
        setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        setActive(cursor.getInt(cursor.getColumnIndex("active")));
        setPersonalUse(cursor.getInt(cursor.getColumnIndex("personalUse")));
        setYardMove(cursor.getInt(cursor.getColumnIndex("yardMove")));
        setExemption(cursor.getInt(cursor.getColumnIndex("exemption")));
        setStartedLogin(cursor.getInt(cursor.getColumnIndex("startedLogin")));
        setLicenseState(cursor.getString(cursor.getColumnIndex("licenseState")));
        setLicenseNumber(cursor.getString(cursor.getColumnIndex("licenseNumber")));
        setLogged(cursor.getInt(cursor.getColumnIndex("logged")));
        setEldOperatingMode(cursor.getInt(cursor.getColumnIndex("eldOperatingMode")));
        setDistanceUnitCode(cursor.getInt(cursor.getColumnIndex("distanceUnitCode")));
        setFuelUnitCode(cursor.getInt(cursor.getColumnIndex("fuelUnitCode")));
        setStarting24hTime(cursor.getInt(cursor.getColumnIndex("starting24hTime")));
        setAdverseConditions(cursor.getInt(cursor.getColumnIndex("adverseConditions")));
        setRuleSetTimestamp(cursor.getLong(cursor.getColumnIndex("ruleSetTimestamp")));
        setWiFi(cursor.getInt(cursor.getColumnIndex("wifi")));
        // Same null guard as in ConvertToValues. The existing HomeBase is then overwritten in
        // place rather than replaced, so anyone holding a reference to it sees the new values.
        if (homeBase == null)
            homeBase = new HomeBase();
        homeBase.setHomeBaseAddress(cursor.getString(cursor.getColumnIndex("homeBaseAddress")));
        homeBase.setHomeBaseLatitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLatitude")));
        homeBase.setHomeBaseLongitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLongitude")));
        homeBase.setHomeBaseName(cursor.getString(cursor.getColumnIndex("homeBaseName")));
        setAllowExemptionSelection(cursor.getInt(cursor.getColumnIndex("allowExemptionSelection")));
        setJurisdictionCode(cursor.getInt(cursor.getColumnIndex("jurisdictionCode")));
        setReasonExemption(cursor.getString(cursor.getColumnIndex("reasonExemption")));
        // getInt returns a primitive, which is autoboxed into these Integer fields. After a load,
        // canadaEnabled, takeDVIRPhotoEnabled and dvirAccess are therefore never null.
        setCanadaEnabled(cursor.getInt(cursor.getColumnIndex("canadaEnabled")));
        setTakeDVIRPhotoEnabled(cursor.getInt(cursor.getColumnIndex("takeDVIRPhotoEnabled")));
        setDvirAccess(cursor.getInt(cursor.getColumnIndex("dvirAccess")));
    }

    /**
     * Copies a server response into this object. Any exception is caught and logged to
     * Crashlytics, so a failure part-way leaves the fields set before it updated and the later
     * ones unchanged. For example, a response whose getHosClient() is null throws on the first
     * line, and no field changes at all.
     */
    public void ConvertResponseToValues(DriverResponse driverResponse){
        try {
            setHosClientId(driverResponse.getHosClient().getHosClientId());
            setHosDriverId(driverResponse.getHosDriverId());
            setHosUserName(driverResponse.getHosUserName());
            // The password is blanked rather than taken from the response, so a driver built this
            // way and saved with ConvertToValues stores an empty password.
            setHosPassword("");
            setFirstName(driverResponse.getFirstName());
            setLastName(driverResponse.getLastName());
            setRuleSet(driverResponse.getRuleSet());
            setRuleSetName(driverResponse.getRuleSetName());
            setTimeZone(driverResponse.getTimeZone());
            // active, startedLogin and logged are forced to 1 and adverseConditions to 0 whatever
            // the response says. Loading from the server therefore always marks the driver as
            // active, configured and logged in.
            setActive(1);
            setPersonalUse(driverResponse.getPersonalUse());
            setYardMove(driverResponse.getYardMove());
            setExemption(driverResponse.getExemption());
            setStartedLogin(1);
            setLicenseState(driverResponse.getLicenseState());
            setLicenseNumber(driverResponse.getLicenseNumber());
            setLogged(1);
            setEldOperatingMode(driverResponse.getEldOperatingMode());
            setDistanceUnitCode(driverResponse.getDistanceUnitCode());
            setFuelUnitCode(driverResponse.getFuelUnitCode());
            setStarting24hTime(driverResponse.getStarting24hTime());
            setAdverseConditions(0);
            setRuleSetTimestamp(driverResponse.getRuleSetTimestamp());
            setWiFi(driverResponse.getWiFi());
            // Rebuilds a missing HomeBase before the optional copy below, so later reads of
            // getHomeBase() do not hit null.
            if (homeBase == null)
                homeBase = new HomeBase();
            // The home base is copied only when the response carries one. Otherwise the previous
            // address, coordinates and name are kept, not cleared.
            if (driverResponse.getHomeBase() != null) {
                homeBase.setHomeBaseAddress(driverResponse.getHomeBase().getHomeBaseAddress());
                homeBase.setHomeBaseLatitude(driverResponse.getHomeBase().getHomeBaseLatitude());
                homeBase.setHomeBaseLongitude(driverResponse.getHomeBase().getHomeBaseLongitude());
                homeBase.setHomeBaseName(driverResponse.getHomeBase().getHomeBaseName());
            }
            setAllowExemptionSelection(driverResponse.getAllowExemptionSelection());
            setJurisdictionCode(driverResponse.getJurisdictionCode());
            setReasonExemption(driverResponse.getReasonExemption());
            setCanadaEnabled(driverResponse.getCanadaEnabled());
            setTakeDVIRPhotoEnabled(driverResponse.getTakeDVIRPhotoEnabled());
            setDvirAccess(driverResponse.getDvirAccess());
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log("Driver:ConvertResponseToValues: "+ex.getMessage());
        }
    }

    /**
     * Builds a compact JSON object holding nine of the fields under coded keys. On any failure it
     * writes the message through Utils.CreateLogFile and returns null, so callers must check the
     * result before using it.
     */
    public JSONObject ConvertToJSON(){
        try{
            JSONObject obj = new JSONObject();
            obj.put("d1", this.getHosDriverId());
            obj.put("d5", this.getRuleSet());
            obj.put("d15", this.getDistanceUnitCode());
            obj.put("d16", this.getFuelUnitCode());
            obj.put("d18", this.getRuleSetTimestamp());
            obj.put("d10", this.getExemption());
            obj.put("d21", this.getJurisdictionCode());
            obj.put("d22", this.getReasonExemption());
            // If canadaEnabled is null, org.json's put removes the key instead of storing null. In
            // that case "d24" is simply absent from the output.
            obj.put("d24", this.getCanadaEnabled());

            return obj;
        }catch (Exception ex){
            Utils.CreateLogFile("Driver.ConvertToJSON: "+ex.getMessage());
            return null;
        }
    }

    /**
     * Converts the stored index into a time-zone ID. A null or non-numeric timeZone makes parseInt
     * throw, and the empty catch leaves the index at 0. For example, "3" gives "US/Pacific", while
     * "9", "abc" and null all give "US/Eastern".
     */
    public String TimeZone() {
        int timeZone = 0;
        try {
            timeZone = Integer.parseInt(getTimeZone());
        } catch (Exception ex) {
        }
        switch (timeZone) {
            case 0:
                return "US/Eastern";
            case 1:
                return "US/Central";
            case 2:
                return "US/Mountain";
            case 3:
                return "US/Pacific";
            case 4:
                return "US/Alaska";
            case 5:
                return "US/Hawaii";
            case 6:
                return "Canada/Atlantic";
            case 7:
                return "US/Arizona";
            default:
                return "US/Eastern";
        }
    }

    /**
     * Uses the same index table as TimeZone but returns a short display label; for example, "6"
     * gives "Atlantic". A new zone must be added to both switches with the same index, or the ID
     * and the label will disagree.
     */
    public String TimeZoneName() {
        int timeZone = 0;
        try {
            timeZone = Integer.parseInt(getTimeZone());
        } catch (Exception ex) {
        }
        switch (timeZone) {
            case 0:
                return "Eastern";
            case 1:
                return "Central";
            case 2:
                return "Mountain";
            case 3:
                return "Pacific";
            case 4:
                return "Alaska";
            case 5:
                return "Hawaii";
            case 6:
                return "Atlantic";
            case 7:
                return "Arizona";
            default:
                return "Eastern";
        }
    }
}
