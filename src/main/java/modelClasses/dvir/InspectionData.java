/*
 * Holds one asset's id, number and inspection elements, and passes a point's selection change on
 * to those elements.
 */
package modelClasses.dvir;

import java.util.ArrayList;
import java.util.List;

public class InspectionData {
    private Integer assetId;
    private String assetNumber;
    private List<InspectionElement> elements = new ArrayList<>();

    public Integer getAssetId() {
        return assetId;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public List<InspectionElement> getElements() {
        return elements;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public void updateInspectionPoint(InspectionPoint point) {
        // Elements are tried in list order and the loop stops at the first one whose updatePoint
        // matches the id; if none holds it, nothing changes and no error is raised.
        for (InspectionElement element : elements) {
            if (element.updatePoint(point.getId(), point.isSelected())) {
                break;
            }
        }
    }
}
