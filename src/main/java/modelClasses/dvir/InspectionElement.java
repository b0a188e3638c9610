/*
 * Groups the inspection points of one category into minor and major lists, and sets a point's
 * selection or remark by its id. Both lists start empty in the package-private constructor and
 * have no setters, so callers fill them through the getters. The lookups search minor points
 * before major ones and return at the first id match, and the boolean they return lets
 * InspectionData stop scanning further elements.
 */
package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InspectionElement implements Serializable {
    private int categoryId;
    private int hosHeaderDefectId;
    private List<InspectionPoint> majorDefects;
    private List<InspectionPoint> minorDefects;
    private int reportId;
    private int resourceId;

    /**
     * Argument order is resourceId, hosHeaderDefectId, reportId, categoryId; all four are ints, so
     * a swapped call still compiles and callers must keep this order.
     */
    InspectionElement(int resourceId, int hosHeaderDefectId, int reportId, int categoryId) {
        this.hosHeaderDefectId = hosHeaderDefectId;
        this.resourceId = resourceId;
        majorDefects = new ArrayList<>();
        minorDefects = new ArrayList<>();
        this.reportId = reportId;
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getHosHeaderDefectId() {
        return hosHeaderDefectId;
    }

    public List<InspectionPoint> getMajorDefects() {
        return majorDefects;
    }

    public List<InspectionPoint> getMinorDefects() {
        return minorDefects;
    }

    public int getReportId() {
        return reportId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Sets every point in both lists to the same state, e.g. selectAll(true) on 2 minor and 3
     * major points marks all 5 selected.
     */
    public void selectAll(boolean selected) {
        for (InspectionPoint p : minorDefects) {
            p.setSelected(selected);
        }
        for (InspectionPoint p : majorDefects) {
            p.setSelected(selected);
        }
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setHosHeaderDefectId(int hosHeaderDefectId) {
        this.hosHeaderDefectId = hosHeaderDefectId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns true as soon as a point with this id is updated, minor list first; false means no
     * point here has the id and nothing changed.
     */
    public boolean updatePoint(int pointId, boolean selected) {
        for (InspectionPoint p : minorDefects) {
            if (p.getId() == pointId) {
                p.setSelected(selected);
                return true;
            }
        }
        for (InspectionPoint p : majorDefects) {
            if (p.getId() == pointId) {
                p.setSelected(selected);
                return true;
            }
        }
        return false;
    }

    /**
     * Same search order and return rule as updatePoint, but it replaces the remark; a null remark
     * is stored as given.
     */
    public boolean updatePointRemark(int pointId, String remark) {
        for (InspectionPoint p : minorDefects) {
            if (p.getId() == pointId) {
                p.setRemark(remark);
                return true;
            }
        }
        for (InspectionPoint p : majorDefects) {
            if (p.getId() == pointId) {
                p.setRemark(remark);
                return true;
            }
        }
        return false;
    }
}
