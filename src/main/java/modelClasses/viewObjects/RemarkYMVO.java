/*
 * Adds three yard-move flags to RemarkVO's remark and free text. Each flag is false until its
 * setter is called, and nothing here keeps them exclusive.
 */
package modelClasses.viewObjects;

/**
 * Options of the remark of a yard move period.
 */
public class RemarkYMVO extends RemarkVO {

    private boolean loading;
    private boolean unloading;
    private boolean workingYard;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setUnloading(boolean unloading) {
        this.unloading = unloading;
    }

    public void setWorkingYard(boolean workingYard) {
        this.workingYard = workingYard;
    }
}
