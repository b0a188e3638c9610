package modelClasses;

import java.io.Serializable;

/**
 * A hours-of-service ruleset: its id (as stored in Driver.ruleSet) and display name.
 */
public class RuleSet implements Serializable {

    private Integer rulesetId;
    private String rulesetName;

    public RuleSet(int rulesetId, String rulesetName) {
        this.rulesetId = rulesetId;
        this.rulesetName = rulesetName;
    }

    public Integer getRulesetId() {
        return rulesetId;
    }

    public String getRulesetName() {
        return rulesetName;
    }
}
