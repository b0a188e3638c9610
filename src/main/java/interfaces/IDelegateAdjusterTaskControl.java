package interfaces;

/**
 * Delegate of tasks.AdjusterTaskController: told when the driver's events have been recalculated.
 */
public interface IDelegateAdjusterTaskControl {

    void onAdjustedTask();
}
