/*
 * Extends RemarkVO's remark and free text with one flag per on-duty activity, plus the values that
 * go with fueling and border crossing. Every flag starts false and changes only through its
 * setter. Nothing here makes the flags exclusive, so several can be true at once.
 */
package modelClasses.viewObjects;

import modelClasses.RuleSet;

import utils.Core;

/**
 * Options of the remark of an on-duty period, with the fuel bought when fueling and the ruleset
 * and jurisdiction chosen when crossing a border.
 */
public class RemarkONVO extends RemarkVO {

    private boolean preti;
    private boolean postti;
    private boolean fueling;
    private boolean loading;
    private boolean unloading;
    private boolean hooking;
    private boolean dropping;
    private boolean repairing;
    private boolean dotInspection;
    private boolean waitingTime;
    private boolean crossingBorder;
    /**
     * Stays 0.0 unless set. Nothing here ties it to the fueling flag, so a reader can pair it with
     * isFueling.
     */
    private double fuelGallonsAmount;
    /**
     * Null until set, so getRuleSet returns null for a remark without a border crossing.
     */
    private RuleSet ruleSet;
    /**
     * Null until set. This class has a setter for it but no getter.
     */
    private Core.JurisdictionCode jurisdictionCode;

    public void setPreti(boolean preti) {
        this.preti = preti;
    }

    public void setPostti(boolean postti) {
        this.postti = postti;
    }

    public boolean isFueling() {
        return fueling;
    }

    public void setFueling(boolean fueling) {
        this.fueling = fueling;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setUnloading(boolean unloading) {
        this.unloading = unloading;
    }

    public void setHooking(boolean hooking) {
        this.hooking = hooking;
    }

    public void setDropping(boolean dropping) {
        this.dropping = dropping;
    }

    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }

    public void setDotInspection(boolean dotInspection) {
        this.dotInspection = dotInspection;
    }

    public boolean isWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(boolean waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setCrossingBorder(boolean crossingBorder) {
        this.crossingBorder = crossingBorder;
    }

    public double getFuelGallonsAmount() {
        return fuelGallonsAmount;
    }

    public void setFuelGallonsAmount(double fuelGallonsAmount) {
        this.fuelGallonsAmount = fuelGallonsAmount;
    }

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(RuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    public void setJurisdictionCode(Core.JurisdictionCode jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }
}
