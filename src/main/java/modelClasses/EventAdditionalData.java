/*
 * Holds extra data attached to an event, which Gson maps to the keys ad1 to ad9. It stores
 * accumulated on-duty totals, a transfer reference, nested annotation and device-location objects,
 * and the app's package name and version. The constructor fills zero defaults and captures the
 * package name and version at the moment the object is created.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.MyApplication;
import utils.Utils;

public class EventAdditionalData implements Serializable {

    @SerializedName("ad1")
    private double onAcumShift;
    @SerializedName("ad2")
    private double onAcumCycle;
    @SerializedName("ad3")
    private double remainingOnAcumCycle;
    @SerializedName("ad4")
    private EventAnnotationData eventAnnotationData;
    @SerializedName("ad5")
    private int transferReferenceId;
    @SerializedName("ad6")
    private double deltaInAllowCondition;
    /**
     * Package-private, unlike its neighbours, so classes in modelClasses can reach it directly as
     * well as through the getter.
     */
    @SerializedName("ad7")
    DeviceLocationData deviceLocationData;
    @SerializedName("ad8")
    private String packageName;
    @SerializedName("ad9")
    private String appVersion;

    /**
     * The whole body sits in a try with an empty catch. If the application context or a Utils call
     * throws, construction still succeeds. Fields assigned before the failure keep their values,
     * and packageName or appVersion may stay null.
     */
    public EventAdditionalData() {
        try{
            onAcumShift = 0.0;
            onAcumCycle = 0.0;
            remainingOnAcumCycle = 0.0;
            transferReferenceId = 0;
            deltaInAllowCondition = 0.0;
            eventAnnotationData = new EventAnnotationData();
            deviceLocationData = new DeviceLocationData();
            // Reading the package name and version comes last, so if it fails the numeric defaults
            // and the two nested objects are already in place.
            packageName = MyApplication.GetAppContext().getPackageName();
            // The result is assigned to a String, so at least one operand is a String and + joins
            // the two values as text rather than adding them.
            appVersion = Utils.GetVersionCode() + Utils.GetSubVersionCode();
        }catch (Exception ex){

        }
    }

    public double getOnAcumShift() {
        return onAcumShift;
    }

    public void setOnAcumShift(double onAcumShift) {
        this.onAcumShift = onAcumShift;
    }

    public double getOnAcumCycle() {
        return onAcumCycle;
    }

    public void setOnAcumCycle(double onAcumCycle) {
        this.onAcumCycle = onAcumCycle;
    }

    public double getRemainingOnAcumCycle() {
        return remainingOnAcumCycle;
    }

    public void setRemainingOnAcumCycle(double remainingOnAcumCycle) {
        this.remainingOnAcumCycle = remainingOnAcumCycle;
    }

    public EventAnnotationData getEventAnnotationData() {
        return eventAnnotationData;
    }

    public void setEventAnnotationData(EventAnnotationData eventAnnotationData) {
        this.eventAnnotationData = eventAnnotationData;
    }

    public int getTransferReferenceId() {
        return transferReferenceId;
    }

    public void setTransferReferenceId(int transferReferenceId) {
        this.transferReferenceId = transferReferenceId;
    }

    public double getDeltaInAllowCondition() {
        return deltaInAllowCondition;
    }

    public void setDeltaInAllowCondition(double deltaInAllowCondition) {
        this.deltaInAllowCondition = deltaInAllowCondition;
    }

    public DeviceLocationData getDeviceLocationData() {
        return deviceLocationData;
    }

    public void setDeviceLocationData(DeviceLocationData deviceLocationData) {
        this.deviceLocationData = deviceLocationData;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
