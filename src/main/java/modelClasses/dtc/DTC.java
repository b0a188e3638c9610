/*
 * Groups diagnostic trouble codes with a bus type and an MIL flag.
 */
package modelClasses.dtc;

import java.util.ArrayList;
import java.util.List;

public class DTC {

    boolean milIndicator;
    int busType;
    List<DTCItem> codes;

    /**
     * Starts with an empty list, bus type 0 and the MIL flag false, so getCodes is non-null unless
     * a null list is supplied later.
     */
    public DTC() {
        codes = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up in getCodes.
     */
    public DTC(int busType, boolean milIndicator, List<DTCItem> codes) {
        this.busType = busType;
        this.milIndicator = milIndicator;
        this.codes = codes;
    }

    public int getBusType() {
        return busType;
    }

    public List<DTCItem> getCodes() {
        return codes;
    }

    public boolean isMilIndicator() {
        return milIndicator;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public void setCodes(List<DTCItem> codes) {
        this.codes = codes;
    }

    public void setMilIndicator(boolean milIndicator) {
        this.milIndicator = milIndicator;
    }
}
