package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defects of a DVIR report, as sent to the server.
 */
public class DefectiveItemsFillServer implements Serializable {

    @SerializedName("di1")
    private List<DefectItemFillServer> defectiveItems = new ArrayList<>();

    public void setDefectiveItems(List<DefectItemFillServer> defectiveItems) {
        this.defectiveItems = defectiveItems;
    }
}
