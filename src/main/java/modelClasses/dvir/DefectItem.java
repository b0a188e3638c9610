/*
 * Pairs a defect id with a parent defect id, serialized by Gson under d1 and d2; both are boxed
 * Integers starting at 0, so they hold null only if a setter passes one.
 */
package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DefectItem implements Serializable {
    @SerializedName("d1")
    private Integer defectId = 0;
    @SerializedName("d2")
    private Integer parentDefectId = 0;

    public Integer getDefectId() {
        return defectId;
    }

    public Integer getParentDefectId() {
        return parentDefectId;
    }

    public void setDefectId(Integer defectId) {
        this.defectId = defectId;
    }

    public void setParentDefectId(Integer parentDefectId) {
        this.parentDefectId = parentDefectId;
    }
}
