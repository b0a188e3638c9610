/*
 * Carries one defect row to the server as JSON through Gson; the @SerializedName keys df1 to df5
 * replace the field names, so a field can be renamed freely, but changing a key changes the JSON
 * that is produced.
 */
package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A defect of a DVIR report as sent to the server: defect, parent defect, category, report and
 * description.
 */
public class DefectItemFillServer implements Serializable {

    /**
     * The ids default to 0 and the description to an empty string, so an unset item is written as
     * zeros and "" rather than nulls. A null passed to a setter is left out by Gson by default.
     */
    @SerializedName("df1")
    private Integer defectId = 0;
    @SerializedName("df2")
    private Integer parentDefectId = 0;
    @SerializedName("df3")
    private Integer categoryId = 0;
    @SerializedName("df4")
    private Integer reportId = 0;
    @SerializedName("df5")
    private String description = "";

    public Integer getDefectId() {
        return defectId;
    }

    public void setDefectId(Integer defectId) {
        this.defectId = defectId;
    }

    public void setParentDefectId(Integer parentDefectId) {
        this.parentDefectId = parentDefectId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setReportId(Integer reportId) {
        this.reportId = reportId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
