/*
 * Classifies adverse-driving status by mapping ruleset numbers to the USA, Canada or Alaska
 * adverse-conditions manager, and by mapping ruleset numbers to a rule family code. A caller picks
 * a manager with MakeAdverseConditionsManager and then asks that manager for a status, which is
 * always one of the three string constants declared here. The map is filled once in the static
 * initializer and only read afterwards. The two mappings disagree for rulesets 17 and 18: they get
 * the Alaska manager but family code 1, the USA code.
 */
package bussinessLogic.adverseConditions;

import android.util.SparseArray;

public class AdverseConditionFactory {

    /**
     * These three strings are the only values the managers in this package return; callers compare
     * them with equals, so changing their text changes every comparison.
     */
    public static final String DISABLE_ADV_COND = "DISABLE_ADV_COND";
    public static final String NORMAL_COND = "NORMAL_COND";
    public static final String ENABLE_ADV_COND = "ENABLE_ADV_COND";

    /**
     * Rulesets 0 to 19 except 8 have entries, each with its own manager instance; the managers
     * keep no fields, so reusing one instance across calls carries no state between them.
     */
    private final static SparseArray<AdverseConditionsManager> factory;
    static {
        factory = new SparseArray<>();
        //====================================================================
        // USA RuleSet Option
        //====================================================================
        factory.put(0, new USAAdverseConditionsManager());
        factory.put(1, new USAAdverseConditionsManager());
        //====================================================================
        // Canada RuleSet Option
        //====================================================================
        factory.put(5, new CanadaAdverseConditionsManager());
        factory.put(6, new CanadaAdverseConditionsManager());
        factory.put(19, new CanadaAdverseConditionsManager());
        //====================================================================
        // USA rules
        //====================================================================
        factory.put(11, new USAAdverseConditionsManager());
        factory.put(12, new USAAdverseConditionsManager());
        //====================================================================
        // Alaska RuleSet Option
        //====================================================================
        factory.put(17, new AlaskaAdverseConditionsManager());
        factory.put(18, new AlaskaAdverseConditionsManager());
        // The remaining rulesets use the USA rules
        factory.put(2, new USAAdverseConditionsManager());
        factory.put(3, new USAAdverseConditionsManager());
        factory.put(4, new USAAdverseConditionsManager());
        factory.put(7, new USAAdverseConditionsManager());
        factory.put(9, new USAAdverseConditionsManager());
        factory.put(10, new USAAdverseConditionsManager());
        factory.put(13, new USAAdverseConditionsManager());
        factory.put(14, new USAAdverseConditionsManager());
        factory.put(15, new USAAdverseConditionsManager());
        factory.put(16, new USAAdverseConditionsManager());
    }

    /**
     * SparseArray.get returns null for a key with no entry, so ruleset 8, any negative number or
     * any number above 19 gives null, and the caller must check for it before calling
     * getAdverseConditionStatus.
     */
    public static AdverseConditionsManager MakeAdverseConditionsManager(int ruleset) {
        return factory.get(ruleset);
    }

    // Maps a ruleset to its rule family code: 1 for USA, 2 for Canada, 0 otherwise
    public static int getRuleSetCode(int option){
        // The cases match the factory keys, so an unmapped ruleset such as 8 falls to default and
        // gives 0; 17 and 18 return the USA code 1 even though the factory gives them the Alaska
        // manager.
        switch (option) {
            //====================================================================
            // USA RuleSet Option
            //====================================================================
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return 1;
            //====================================================================
            // CANADA RuleSet Option
            //====================================================================
            case 5:
            case 6:
            case 19:
                return 2;
            default:
                return 0;
        }
    }
}
