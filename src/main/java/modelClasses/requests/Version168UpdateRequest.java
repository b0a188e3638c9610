package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data the server needs for the version 168 update step (missing asset information): client,
 * driver, current tractor and the time of the last asset change known to the tablet.
 */
public class Version168UpdateRequest implements Serializable {

    @SerializedName("va1")
    private int hosClientId;
    @SerializedName("va2")
    private int hosDriverId;
    @SerializedName("va3")
    private String tractorNumber = "";
    @SerializedName("va4")
    private String tractorVin = "";
    @SerializedName("va5")
    private long lastModifiedAssetTimestamp;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }
}
