package modelClasses.viewObjects;

/**
 * Remark chosen in the annotation dialog of a duty status; the subclasses keep the options the
 * driver ticked for each kind of status.
 */
public class RemarkVO {

    private String remark = "";
    private String other = "";

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
