package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;

/**
 * Assets entered on the tablet that the carrier does not have yet, sent to the server to be added
 * (transfer motive ADD_ASSETS).
 */
public class AddAssetRequest implements Serializable {

    @SerializedName("aa1")
    private int hosClientId;
    @SerializedName("aa2")
    private int hosDriverId;
    @SerializedName("aa3")
    private long lastModifiedAssetTimestamp;
    @SerializedName("aa4")
    private List<Asset> assets = new ArrayList<>();

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
