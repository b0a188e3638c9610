/*
 * Describes one selectable inspection point: its own id, which InspectionElement matches on, plus
 * resource, defect, parent-defect, parent-resource, report and category ids, a free-text remark
 * and a selected flag. The package-private constructor sets every id and starts the remark as an
 * empty string, while selected keeps Java's default of false.
 */
package modelClasses.dvir;

import java.io.Serializable;

public class InspectionPoint implements Serializable {
    private int categoryId;
    private int hosDefectId;
    private int hosParentDefectId;
    private int id;
    private int parentResourceId;
    private String remark;
    private int reportId;
    private int resourceId;
    private boolean selected;

    /**
     * Takes seven ints in a fixed order (id, resourceId, hosDefectId, hosParentDefectId,
     * parentResourceId, reportId, categoryId); a swapped argument still compiles, so callers must
     * follow this order exactly.
     */
    InspectionPoint(int id, int resourceId, int hosDefectId, int hosParentDefectId, int parentResourceId, int reportId,
            int categoryId) {
        this.id = id;
        this.resourceId = resourceId;
        this.remark = "";
        this.hosDefectId = hosDefectId;
        this.hosParentDefectId = hosParentDefectId;
        this.parentResourceId = parentResourceId;
        this.reportId = reportId;
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getHosDefectId() {
        return hosDefectId;
    }

    public int getHosParentDefectId() {
        return hosParentDefectId;
    }

    public int getId() {
        return id;
    }

    public int getParentResourceId() {
        return parentResourceId;
    }

    public String getRemark() {
        return remark;
    }

    public int getReportId() {
        return reportId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setHosDefectId(int hosDefectId) {
        this.hosDefectId = hosDefectId;
    }

    public void setHosParentDefectId(int hosParentDefectId) {
        this.hosParentDefectId = hosParentDefectId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentResourceId(int parentResourceId) {
        this.parentResourceId = parentResourceId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Written by InspectionElement.selectAll and updatePoint as well as by direct callers; no
     * other field changes with it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
