/*
 * Records a driver's old and new rule set and jurisdiction as read by Gson from the short keys dc1
 * to dc5. The predicates compare each old value with its new value to tell callers what changed.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

public class DriverConfig implements Serializable {
    /**
     * Unlike the other fields, this one is package-private, so classes in modelClasses can read or
     * write it without the getter and setter.
     */
    @SerializedName("dc1")
    int hosDriverId;
    @SerializedName("dc2")
    private int oldRuleSet;
    @SerializedName("dc3")
    private int newRuleSet;
    @SerializedName("dc4")
    private int oldJurisdiction;
    @SerializedName("dc5")
    private int newJurisdiction;

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getOldRuleSet() {
        return oldRuleSet;
    }

    public int getNewRuleSet() {
        return newRuleSet;
    }

    public int getOldJurisdiction() {
        return oldJurisdiction;
    }

    public int getNewJurisdiction() {
        return newJurisdiction;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setOldRuleSet(int oldRuleSet) {
        this.oldRuleSet = oldRuleSet;
    }

    public void setNewRuleSet(int newRuleSet) {
        this.newRuleSet = newRuleSet;
    }

    public void setOldJurisdiction(int oldJurisdiction) {
        this.oldJurisdiction = oldJurisdiction;
    }

    public void setNewJurisdiction(int newJurisdiction) {
        this.newJurisdiction = newJurisdiction;
    }

    public boolean changeRuleSet(){
        return this.oldRuleSet != this.newRuleSet;
    }

    public boolean changeJurisdiction(){
        return this.oldJurisdiction != this.newJurisdiction;
    }

    /**
     * True only when the rule set changed and Utils.isCanada accepts both the old and the new
     * value. Moving from a rule set isCanada accepts to one it rejects therefore returns false,
     * even though changeRuleSet is true.
     */
    public boolean changeCycle(){
        return (this.changeRuleSet() && Utils.isCanada(this.oldRuleSet) && Utils.isCanada(this.newRuleSet));
    }
}
