/*
 * Holds one logged event record on top of the shared header fields, and moves it between three
 * forms: server JSON read by ConvertJSONObjectToEntity, local database rows via ConvertToEntity
 * and ConvertToValues, and Gson JSON that uses the short tag on each field. The superclass reads
 * and writes the header part. ConvertToEntity calls it first, while header values and event values
 * come back in separate ContentValues from ConvertToHeaderValues and ConvertToValues. The three
 * converters catch any exception, log it through Utils.CreateLogFile and return, so a failure
 * leaves the object partly filled instead of throwing. getLocation and
 * getMalFunctionDiagnosticDescription build display text, and isEqual compares two events field by
 * field through reflection.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

import utils.Utils;

/**
 * Implementing Cloneable is what lets the super.clone call in clone copy the object instead of
 * throwing CloneNotSupportedException, when that call reaches Object.clone.
 */
public class Event extends Header implements Serializable, Cloneable {

    /**
     * Each SerializedName tag is the key Gson reads and writes for that field, so renaming a Java
     * field leaves the JSON unchanged, but editing a tag breaks data already stored or sent with
     * the old key. Both driver status fields have no initializer and stay null until set, unlike
     * the other String fields, which start as "".
     */
    @SerializedName("e20")
    private String newDriverStatus;
    /**
     * Has a setter but no getter. ConvertToValues and isEqual read the field directly.
     */
    @SerializedName("e19")
    private String oldDriverStatus;
    @SerializedName("e21")
    private long verifiedTime = 0;
    @SerializedName("e22")
    private int clientData0 = 0;
    @SerializedName("e23")
    private int clientData1 = 0;
    @SerializedName("e24")
    private int eventSequenceId = 0;
    @SerializedName("e25")
    private int eventStatus = 0;
    @SerializedName("e26")
    private int eventOrigin = 0;
    @SerializedName("e27")
    private int eventType = 0;
    @SerializedName("e28")
    private int eventCode = 0;
    @SerializedName("e29")
    private double elapsedEngineHours = 0.0;
    @SerializedName("e30")
    private int distanceLastCoordinates = 0;
    @SerializedName("e31")
    private String driverLocationDesc = "";
    @SerializedName("e32")
    private double drivenMiles = 0;
    @SerializedName("e43")
    private double onAcum = 0.0;
    @SerializedName("e44")
    private double dAcum = 0.0;
    @SerializedName("e35")
    private int resetType = 0;
    @SerializedName("e34")
    private double offAcum = 0.0;
    @SerializedName("e36")
    private double durationTime = 0.0;
    @SerializedName("e37")
    private double onDuty = 0.0;
    @SerializedName("e38")
    private double onDuty24H = 0.0;
    @SerializedName("e39")
    private double offDuty = 0.0;
    @SerializedName("e40")
    private double offDuty24H = 0.0;
    @SerializedName("e41")
    private double driving = 0.0;
    @SerializedName("e42")
    private double driving24H = 0.0;
    @SerializedName("e45")
    private int diagnosticIndicator = 0;
    @SerializedName("e46")
    private int malFunctionIndicator = 0;
    /**
     * An empty code, the default, makes getMalFunctionDiagnosticDescription return an empty label.
     */
    @SerializedName("e47")
    private String malFunctionDiagnosticCode = "";
    /**
     * Starts as the two-character "00", not as an empty string, so an event that never had this
     * value set still writes "00" to the database.
     */
    @SerializedName("e48")
    private String dataCheckValue = "00";
    @SerializedName("e51")
    private long editedTime = 0;
    @SerializedName("e49")
    private int exemption = 0;
    @SerializedName("e50")
    protected String remark = "";
    @SerializedName("e52")
    private int adverseConditions = 0;
    @SerializedName("e33")
    private double offAcumUSA = 0;
    @SerializedName("e53")
    private double rightOffDuty = 0.0;
    @SerializedName("e57")
    private int offDutyTimeDeferred = 0;
    @SerializedName("e58")
    private int hosRuleSetId = 0;
    @SerializedName("e59")
    private int jurisdictionCode = 0;
    @SerializedName("e60")
    private int hosEventReferenceId = 0;
    @SerializedName("e61")
    private String additionalData = "";

    public String getAdditionalData() {
        return additionalData;
    }

    public int getAdverseConditions() {
        return adverseConditions;
    }

    public int getClientData0() {
        return clientData0;
    }

    public int getClientData1() {
        return clientData1;
    }

    public String getDataCheckValue() {
        return dataCheckValue;
    }

    public int getDiagnosticIndicator() {
        return diagnosticIndicator;
    }

    public int getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public String getDriverLocationDesc() {
        return driverLocationDesc;
    }

    public double getDriving() {
        return driving;
    }

    public double getDriving24H() {
        return driving24H;
    }

    public double getDurationTime() {
        return durationTime;
    }

    public long getEditedTime() {
        return editedTime;
    }

    public double getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    public int getEventCode() {
        return eventCode;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public int getEventSequenceId() {
        return eventSequenceId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public int getEventType() {
        return eventType;
    }

    public int getExemption() {
        return exemption;
    }

    public int getHosEventReferenceId() {
        return hosEventReferenceId;
    }

    /**
     * hosHeaderId is declared in the superclass. This getter and the matching setter give Event's
     * converters the same access to it.
     */
    @Override
    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    /**
     * Prefers the free-text location description. Only when that is empty does it build "city,
     * state" from the header fields, adding the comma only when both parts are present. For
     * example, with description "", city "Austin" and state "TX" the result is "Austin, TX". With
     * city "" and state "TX" it is "TX". With all three empty it is "". The description, city and
     * state must be non-null because length() is called on each.
     */
    public String getLocation()
    {
        String location = getDriverLocationDesc();

        // A non-empty description wins outright, and city and state are ignored even if they are
        // set.
        if (location.length() == 0)
        {
            if (getCity().length() > 0)
                location = getCity();

            if (getState().length() > 0)
            {
                // Stops a leading ", " when the city was empty and only the state is added.
                if (location.length() > 0)
                    location += ", ";

                location += getState();
            }
        }

        return location;
    }

    public String getMalFunctionDiagnosticCode() {
        return malFunctionDiagnosticCode;
    }

    /**
     * Maps the one-character code to a display label. "O" and "6" both give "Other", and any other
     * value, including "", gives an empty string. A switch on a String throws NullPointerException
     * when the string is null, so the code must be non-null when this is called.
     */
    public String getMalFunctionDiagnosticDescription()
    {
        switch (malFunctionDiagnosticCode)
        {
            case "P":
                return "Power Compliance";
            case "E":
                return "Engine Sync";
            case "T":
                return "Timing";
            case "L":
                return "Positioning";
            case "R":
                return "Data Recording";
            case "S":
                return "Data Transfer";
            case "1":
                return "Power Data";
            case "2":
                return "Engine Sync Data";
            case "3":
                return "Missing Required Data";
            case "4":
                return "Data Transfer Data";
            case "5":
                return "Unidentified Driving Records";
            case "O":
            case "6":
                return "Other";
        }

        // Reached for every code that matches no case above.
        return "";
    }

    public int getMalFunctionIndicator() {
        return malFunctionIndicator;
    }

    public String getNewDriverStatus() {
        return newDriverStatus;
    }

    public double getOffAcum() {
        return offAcum;
    }

    public double getOffAcumUSA() {
        return offAcumUSA;
    }

    public double getOffDuty() {
        return offDuty;
    }

    public double getOffDuty24H() {
        return offDuty24H;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public double getOnAcum() {
        return onAcum;
    }

    public double getOnDuty() {
        return onDuty;
    }

    public double getOnDuty24H() {
        return onDuty24H;
    }

    public String getRemark() {
        return remark;
    }

    public int getResetType() {
        return resetType;
    }

    public double getRightOffDuty() {
        return rightOffDuty;
    }

    public long getVerifiedTime() {
        return verifiedTime;
    }

    public double getdAcum() {
        return dAcum;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public void setAdverseConditions(int adverseConditions) {
        this.adverseConditions = adverseConditions;
    }

    public void setClientData0(int clientData0) {
        this.clientData0 = clientData0;
    }

    public void setClientData1(int clientData1) {
        this.clientData1 = clientData1;
    }

    public void setDataCheckValue(String dataCheckValue) {
        this.dataCheckValue = dataCheckValue;
    }

    public void setDiagnosticIndicator(int diagnosticIndicator) {
        this.diagnosticIndicator = diagnosticIndicator;
    }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public void setDrivenMiles(double drivenMiles) {
        this.drivenMiles = drivenMiles;
    }

    public void setDriverLocationDesc(String driverLocationDesc) {
        this.driverLocationDesc = driverLocationDesc;
    }

    public void setDriving(double driving) {
        this.driving = driving;
    }

    public void setDriving24H(double driving24H) {
        this.driving24H = driving24H;
    }

    public void setDurationTime(double durationTime) {
        this.durationTime = durationTime;
    }

    public void setEditedTime(long editedTime) {
        this.editedTime = editedTime;
    }

    public void setElapsedEngineHours(double elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public void setEventSequenceId(int eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public void setHosEventReferenceId(int hosEventReferenceId) {
        this.hosEventReferenceId = hosEventReferenceId;
    }

    @Override
    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setHosRuleSetId(int hosRuleSetId) {
        this.hosRuleSetId = hosRuleSetId;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public void setMalFunctionDiagnosticCode(String malFunctionDiagnosticCode) {
        this.malFunctionDiagnosticCode = malFunctionDiagnosticCode;
    }

    public void setMalFunctionIndicator(int malFunctionIndicator) {
        this.malFunctionIndicator = malFunctionIndicator;
    }

    public void setNewDriverStatus(String newDriverStatus) {
        this.newDriverStatus = newDriverStatus;
    }

    public void setOffAcum(double offAcum) {
        this.offAcum = offAcum;
    }

    public void setOffAcumUSA(double offAcumUSA) {
        this.offAcumUSA = offAcumUSA;
    }

    public void setOffDuty(double offDuty) {
        this.offDuty = offDuty;
    }

    public void setOffDuty24H(double offDuty24H) {
        this.offDuty24H = offDuty24H;
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public void setOldDriverStatus(String oldDriverStatus) {
        this.oldDriverStatus = oldDriverStatus;
    }

    public void setOnAcum(double onAcum) {
        this.onAcum = onAcum;
    }

    public void setOnDuty(double onDuty) {
        this.onDuty = onDuty;
    }

    public void setOnDuty24H(double onDuty24H) {
        this.onDuty24H = onDuty24H;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    public void setRightOffDuty(double rightOffDuty) {
        this.rightOffDuty = rightOffDuty;
    }

    public void setVerifiedTime(long verifiedTime) {
        this.verifiedTime = verifiedTime;
    }

    public void setdAcum(double dAcum) {
        this.dAcum = dAcum;
    }

    /**
     * Fills the object from a JSON object with long key names, which are not the short Gson tags
     * on the fields. The header fields come first through inherited setters, then the event
     * fields. Each getString, getInt, getLong or getDouble throws JSONException when its key is
     * missing or has the wrong type. The catch then logs and returns, so every field after the
     * failing key keeps its earlier value while the ones before it are already overwritten.
     */
    public void ConvertJSONObjectToEntity(JSONObject object) {
        try {
            // The JSON supplies no header id, so it is reset to 0 here and any existing link to a
            // header row is dropped. A caller that stores this event must set the id afterwards.
            setHosHeaderId(0);
            setMobileId(object.getString("MobileId"));
            setHosClientId(object.getInt("HOSClientId"));
            setTimestamp(object.getLong("Timestamp"));
            setHosDriverId(object.getInt("HOSDriverId"));
            setHosCoDriverId(object.getInt("HOSCoDriverId"));
            setTractorNumber(object.getString("TractorNumber"));
            setTractorPlate(object.getString("TractorPlate"));
            setTractorVin(object.getString("TractorVin"));
            setTrailerNumber(object.getString("TrailerNumber"));
            setTrailerPlate(object.getString("TrailerPlate"));
            setCity(object.getString("City"));
            setState(object.getString("State"));
            setLatitude(object.getString("Latitude"));
            setLongitude(object.getString("Longitude"));
            setVehicleMiles(object.getDouble("VehicleMiles"));
            setType(object.getInt("Type"));
            setVisualVehicleMiles(object.getDouble("VisualVehicleMiles"));
            setOffsetVehicleMiles(object.getDouble("OffsetVehicleMiles"));
            setOldDriverStatus(object.getString("OldDriverStatus"));
            setNewDriverStatus(object.getString("NewDriverStatus"));
            setVerifiedTime(object.getLong("VerifiedTime"));
            setClientData0(object.getInt("ClientData0"));
            setClientData1(object.getInt("ClientData1"));
            setEventSequenceId(object.getInt("EventSequenceId"));
            setEventStatus(object.getInt("EventStatus"));
            setEventOrigin(object.getInt("EventOrigin"));
            setEventType(object.getInt("EventType"));
            setEventCode(object.getInt("EventCode"));
            setElapsedEngineHours(object.getDouble("ElapsedEngineHours"));
            setDistanceLastCoordinates(object.getInt("DistanceLastCoordinates"));
            setDriverLocationDesc(object.getString("DriverLocationDesc"));
            setDrivenMiles(object.getDouble("DrivenMiles"));
            setOffAcum(object.getDouble("OffAcum"));
            setOnAcum(object.getDouble("OnAcum"));
            setdAcum(object.getDouble("DAcum"));
            setResetType(object.getInt("ResetType"));
            setDurationTime(object.getDouble("DurationTime"));
            setOnDuty(object.getDouble("OnDuty"));
            setOnDuty24H(object.getDouble("OnDuty24H"));
            setOffDuty(object.getDouble("OffDuty"));
            setOffDuty24H(object.getDouble("OffDuty24H"));
            setDriving(object.getDouble("Driving"));
            setDriving24H(object.getDouble("Driving24H"));
            setDiagnosticIndicator(object.getInt("DiagnosticIndicator"));
            setMalFunctionIndicator(object.getInt("MalFunctionIndicator"));
            setMalFunctionDiagnosticCode(object.getString("MalFunctionDiagnosticCode"));
            setDataCheckValue(object.getString("DataCheckValue"));
            setExemption(object.getInt("Exemption"));
            setRemark(object.getString("Remark"));
            setEditedTime(object.getLong("EditedTime"));
            setAdverseConditions(object.getInt("AdverseConditions"));
            setOffAcumUSA(object.getDouble("OffAcumUSA"));
            setRightOffDuty(object.getDouble("RightOffDuty"));
            setOffDutyTimeDeferred(object.getInt("OffDutyTimeDeferred"));
            // The key read here is HosRuleSteId, as it stands, and it must match the sender's key
            // exactly or the setters below it are never reached.
            setHosRuleSetId(object.getInt("HosRuleSteId"));
            setJurisdictionCode(object.getInt("JurisdictionCode"));
            setHosEventReferenceId(object.getInt("HosEventReferenceId"));
            setAdditionalData(object.getString("AdditionalData"));
        } catch (Exception e) {
            Utils.CreateLogFile("Event.ConvertJSONObjectToEntity: " + e.getMessage());
        }
    }

    /**
     * Reads one database row from the cursor's current position. It must run after the cursor has
     * been moved to a row. The superclass fills the header columns first, then this method reads
     * the event columns by name. getColumnIndex gives -1 for a missing column, and the getter that
     * follows then throws, which the catch logs, leaving the remaining fields unchanged.
     */
    @Override
    public void ConvertToEntity(Cursor cursor) {
        try {
            // Runs first so the header fields are set before the event fields. Removing it would
            // leave the header part of a loaded event at its old or default values.
            super.ConvertToEntity(cursor);
            // The row carries its own header id, unlike the JSON path, which resets it to 0.
            setHosHeaderId(cursor.getInt(cursor.getColumnIndex("hosHeaderId")));
            setOldDriverStatus(cursor.getString(cursor.getColumnIndex("oldDriverStatus")));
            setNewDriverStatus(cursor.getString(cursor.getColumnIndex("newDriverStatus")));
            setVerifiedTime(cursor.getLong(cursor.getColumnIndex("verifiedTime")));
            setClientData0(cursor.getInt(cursor.getColumnIndex("clientData0")));
            setClientData1(cursor.getInt(cursor.getColumnIndex("clientData1")));
            setEventSequenceId(cursor.getInt(cursor.getColumnIndex("eventSequenceId")));
            setEventStatus(cursor.getInt(cursor.getColumnIndex("eventStatus")));
            setEventOrigin(cursor.getInt(cursor.getColumnIndex("eventOrigin")));
            setEventType(cursor.getInt(cursor.getColumnIndex("eventType")));
            setEventCode(cursor.getInt(cursor.getColumnIndex("eventCode")));
            setElapsedEngineHours(cursor.getDouble(cursor.getColumnIndex("elapsedEngineHours")));
            setDistanceLastCoordinates(cursor.getInt(cursor.getColumnIndex("distanceLastCoordinates")));
            setDriverLocationDesc(cursor.getString(cursor.getColumnIndex("driverLocationDesc")));
            setDrivenMiles(cursor.getDouble(cursor.getColumnIndex("drivenMiles")));
            setOnAcum(cursor.getDouble(cursor.getColumnIndex("onAcum")));
            setdAcum(cursor.getDouble(cursor.getColumnIndex("dAcum")));
            setResetType(cursor.getInt(cursor.getColumnIndex("resetType")));
            setOffAcum(cursor.getDouble(cursor.getColumnIndex("offAcum")));
            setDurationTime(cursor.getDouble(cursor.getColumnIndex("durationTime")));
            setOnDuty(cursor.getDouble(cursor.getColumnIndex("onDuty")));
            setOnDuty24H(cursor.getDouble(cursor.getColumnIndex("onDuty24H")));
            setOffDuty(cursor.getDouble(cursor.getColumnIndex("offDuty")));
            setOffDuty24H(cursor.getDouble(cursor.getColumnIndex("offDuty24H")));
            setDriving(cursor.getDouble(cursor.getColumnIndex("driving")));
            setDriving24H(cursor.getDouble(cursor.getColumnIndex("driving24H")));
            setDiagnosticIndicator(cursor.getInt(cursor.getColumnIndex("diagnosticIndicator")));
            setMalFunctionIndicator(cursor.getInt(cursor.getColumnIndex("malFunctionIndicator")));
            // The column is named diagnosticMalFunctionCode, a different word order from the
            // field. ConvertToValues writes the same column name, and the two must stay in step.
            setMalFunctionDiagnosticCode(cursor.getString(cursor.getColumnIndex("diagnosticMalFunctionCode")));
            setDataCheckValue(cursor.getString(cursor.getColumnIndex("dataCheckValue")));
            setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            setExemption(cursor.getInt(cursor.getColumnIndex("exemption")));
            setEditedTime(cursor.getLong(cursor.getColumnIndex("editedTime")));
            setAdverseConditions(cursor.getInt(cursor.getColumnIndex("adverseConditions")));
            setOffAcumUSA(cursor.getDouble(cursor.getColumnIndex("offAcumUSA")));
            setRightOffDuty(cursor.getDouble(cursor.getColumnIndex("rightOffDuty")));
            setOffDutyTimeDeferred(cursor.getInt(cursor.getColumnIndex("offDutyTimeDeferred")));
            setHosRuleSetId(cursor.getInt(cursor.getColumnIndex("hosRuleSetId")));
            setJurisdictionCode(cursor.getInt(cursor.getColumnIndex("jurisdictionCode")));
            setHosEventReferenceId(cursor.getInt(cursor.getColumnIndex("hosEventReferenceId")));
            setAdditionalData(cursor.getString(cursor.getColumnIndex("additionalData")));
        } catch (Exception e) {
            Utils.CreateLogFile("Event.ConvertToEntity: " + e.getMessage());
        }
    }

    /**
     * Only delegates, so header columns come out of this method and event columns out of
     * ConvertToValues as two separate value sets. A caller that saves a whole event needs both.
     */
    @Override
    public ContentValues ConvertToHeaderValues(){
        return super.ConvertToHeaderValues();
    }

    /**
     * Builds the event's database columns. The key names match, one for one, the column names
     * ConvertToEntity reads, so a column added or renamed here must be changed there too. Header
     * columns are not included, except for hosHeaderId, which ties this row to its header.
     */
    public ContentValues ConvertToValues(){
        ContentValues values = new ContentValues();
        try {
            // Writes whatever header id is currently set, which is 0 after
            // ConvertJSONObjectToEntity unless the caller has set it since.
            values.put("hosHeaderId", getHosHeaderId());
            // No getter exists for this field, so it is read directly. It may be null when it was
            // never set.
            values.put("oldDriverStatus", oldDriverStatus);
            values.put("newDriverStatus", getNewDriverStatus());
            values.put("verifiedTime", getVerifiedTime());
            values.put("clientData0", getClientData0());
            values.put("clientData1", getClientData1());
            values.put("eventSequenceId", getEventSequenceId());
            values.put("eventStatus", getEventStatus());
            values.put("eventOrigin", getEventOrigin());
            values.put("eventType", getEventType());
            values.put("eventCode", getEventCode());
            values.put("elapsedEngineHours", getElapsedEngineHours());
            values.put("distanceLastCoordinates", getDistanceLastCoordinates());
            values.put("driverLocationDesc", getDriverLocationDesc());
            values.put("drivenMiles", getDrivenMiles());
            values.put("onAcum", getOnAcum());
            values.put("dAcum", getdAcum());
            values.put("resetType", getResetType());
            values.put("offAcum", getOffAcum());
            values.put("durationTime", getDurationTime());
            values.put("onDuty", getOnDuty());
            values.put("onDuty24H", getOnDuty24H());
            values.put("offDuty", getOffDuty());
            values.put("offDuty24H", getOffDuty24H());
            values.put("driving", getDriving());
            values.put("driving24H", getDriving24H());
            values.put("diagnosticIndicator", getDiagnosticIndicator());
            values.put("malFunctionIndicator", getMalFunctionIndicator());
            values.put("diagnosticMalFunctionCode", getMalFunctionDiagnosticCode());
            values.put("dataCheckValue", getDataCheckValue());
            values.put("exemption", getExemption());
            values.put("remark", getRemark());
            values.put("editedTime", getEditedTime());
            values.put("adverseConditions", getAdverseConditions());
            values.put("offAcumUSA", getOffAcumUSA());
            values.put("rightOffDuty", getRightOffDuty());
            values.put("offDutyTimeDeferred", getOffDutyTimeDeferred());
            values.put("hosRuleSetId", getHosRuleSetId());
            values.put("jurisdictionCode", getJurisdictionCode());
            values.put("hosEventReferenceId", getHosEventReferenceId());
            values.put("additionalData", getAdditionalData());
        } catch (Exception e) {
            // If a put fails, the values added before the failure are still returned, so the
            // caller may get an incomplete set without an exception.
            Utils.CreateLogFile("Event.ConvertToValues: " + e.getMessage());
        }

        // Always returns a non-null ContentValues, even after a logged failure.
        return values;
    }

    /**
     * Returns the result of the superclass clone. If that call reaches Object.clone, the copy is
     * shallow: each field holds the same value or reference as the original. Strings cannot be
     * changed, so the two events share no state that can be altered through the other. Returns
     * null instead of throwing when cloning is refused, so callers must check for null.
     */
    @Override
    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Returns true only when the superclass comparison passes and every field declared in Event
     * matches. Fields are read through reflection, and primitives arrive boxed and are compared
     * with equals. Because of this, two NaN doubles count as equal while 0.0 and -0.0 do not. Any
     * exception, such as a null argument once a field is read, is logged and gives false.
     */
    public boolean isEqual(Event event) {
        boolean isEqual = false;
        try {
            // The header fields are compared first, and a mismatch there skips the reflective loop
            // entirely.
            if (super.isEqual(event)) {
                // getDeclaredFields returns only the fields declared in Event, not inherited ones,
                // which is why the superclass comparison above is needed. A new field added to
                // Event is picked up here with no change to this method.
                for (Field field : Event.class.getDeclaredFields()) {

                    // Reading private fields this way works without setAccessible because the
                    // reflective call is made from inside Event itself.
                    Object thisValue = field.get(this);
                    Object otherValue = field.get(event);
                    // Two nulls count as equal. A null on only one side, for example a status that
                    // was never set, makes the events unequal.
                    if (thisValue == null ? otherValue != null : !thisValue.equals(otherValue)) {
                        return false;
                    }
                }
                isEqual = true;
            }
        } catch (Exception e) {
            Utils.CreateLogFile("Event.isEqual: " + e.getMessage());
        }
        return isEqual;
    }
}
