package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Snapshot of a driver's clocks after a duty status change, queued for the server: shift,
 * driving and cycle hours, last break, current duty status, its time and place, and the time of
 * the next required break.
 */
public class Dashboard implements Serializable {

    @SerializedName("db1")
    private int hosDriverId;
    @SerializedName("db2")
    private double onShiftAcum;
    @SerializedName("db3")
    private double drvShiftAcum;
    @SerializedName("db4")
    private double onCycleAcum;
    @SerializedName("db5")
    private long lastBreakTimestamp;
    @SerializedName("db6")
    private String dutyStatus;
    @SerializedName("db7")
    private long timestamp;
    @SerializedName("db8")
    private String location;
    @SerializedName("db9")
    private long next30Break;

    public Dashboard(int hosDriverId, double onShiftAcum, double drvShiftAcum, double onCycleAcum, long lastBreakTimestamp,
                     String dutyStatus, long timestamp, String location) {
        this.hosDriverId = hosDriverId;
        this.onShiftAcum = onShiftAcum;
        this.drvShiftAcum = drvShiftAcum;
        this.onCycleAcum = onCycleAcum;
        this.lastBreakTimestamp = lastBreakTimestamp;
        this.dutyStatus = dutyStatus;
        this.timestamp = timestamp;
        this.location = location;
        this.next30Break = 0;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setNext30Break(long next30Break) {
        this.next30Break = next30Break;
    }
}
