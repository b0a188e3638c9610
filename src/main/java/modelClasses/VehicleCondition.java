package modelClasses;

/**
 * Condition of the vehicle stated in a DVIR report. The value stored and sent for a report is the
 * position in this list (see getValue).
 */
public enum VehicleCondition {
    SATISFACTORY,
    DEFECTS_CORRECTED,
    DEFECTS_NOT_CORRECTED,
    DEFECTS_NEED_BE_CORRECTED;

    public static int getValue(VehicleCondition condition) {
        return condition.ordinal();
    }
}
