/*
 * Wraps a list of AssetDVIRDefect under the JSON key assetList; UploadDVIRReportRequest reads the
 * package-visible field directly and takes the list only when it has entries.
 */
package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAssetDVIRDefect implements Serializable {
    @SerializedName("assetList")
    List<AssetDVIRDefect> assetList = new ArrayList<>();

    public List<AssetDVIRDefect> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<AssetDVIRDefect> assetList) {
        this.assetList = assetList;
    }
}
