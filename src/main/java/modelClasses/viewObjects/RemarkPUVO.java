/*
 * Adds four personal-use reasons to RemarkVO's remark and free text. Each is a flag that starts
 * false and is set only through its setter, and nothing here keeps them exclusive.
 */
package modelClasses.viewObjects;

/**
 * Options of the remark of a personal use period.
 */
public class RemarkPUVO extends RemarkVO {

    private boolean drivingBobtail;
    private boolean goingWork;
    private boolean returningHome;
    private boolean goingRest;

    public void setDrivingBobtail(boolean drivingBobtail) {
        this.drivingBobtail = drivingBobtail;
    }

    public void setGoingWork(boolean goingWork) {
        this.goingWork = goingWork;
    }

    public void setReturningHome(boolean returningHome) {
        this.returningHome = returningHome;
    }

    public void setGoingRest(boolean goingRest) {
        this.goingRest = goingRest;
    }
}
