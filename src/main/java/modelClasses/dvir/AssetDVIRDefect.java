/*
 * Holds one asset's entry in a DVIR defect report as Gson fields under the short JSON keys r1 to
 * r4: asset number, asset id, asset type and its DefectItem list. Lists of these travel inside
 * ListAssetDVIRDefect and end up in UploadDVIRReportRequest's r13 field.
 */
package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssetDVIRDefect implements Serializable {
    @SerializedName("r1")
    private String assetNumber = "";
    @SerializedName("r2")
    private int hosAssetId = 0;
    @SerializedName("r3")
    private int assetType;
    @SerializedName("r4")
    private List<DefectItem> defectiveItems = new ArrayList<>();

    public String getAssetNumber() {
        return assetNumber;
    }

    public int getAssetType() {
        return assetType;
    }

    /**
     * Returns the live list, so items added by a caller change this object; setDefectiveItems
     * likewise keeps the caller's list rather than copying it.
     */
    public List<DefectItem> getDefectiveItems() {
        return defectiveItems;
    }

    public int getHosAssetId() {
        return hosAssetId;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public void setAssetType(int assetType) {
        this.assetType = assetType;
    }

    public void setDefectiveItems(List<DefectItem> defectiveItems) {
        this.defectiveItems = defectiveItems;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }
}
