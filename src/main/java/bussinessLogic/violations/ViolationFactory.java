/*
 * Maps each ruleset id from 0 through 19 to a ViolationManager instance. The instances are created
 * once when the class loads and are shared by every caller, so they must not hold per-driver
 * state. Several ids map to the same manager type, each id with its own instance.
 */
package bussinessLogic.violations;

import android.util.SparseArray;

/**
 * Factory for violations managers, keyed by ruleset id
 */
public class ViolationFactory {
    private static final SparseArray<ViolationManager> factory = new SparseArray<>();
    static {
        factory.put(0, new USAViolationManager());
        factory.put(1, new USAViolationManager());

        factory.put(5, new CanadaViolationManager());
        factory.put(6, new CanadaViolationManager());
        factory.put(19, new OilfieldCanadaViolationManager());

        factory.put(7, new USAViolationManager());
        factory.put(16, new USAViolationManager());
        factory.put(8, new MexicoViolationManager());

        factory.put(9, new PassengerViolationManager());
        factory.put(10, new PassengerViolationManager());
        factory.put(11, new USAViolationManager());
        factory.put(12, new USAViolationManager());

        factory.put(13, new AsphaltViolationManager());
        factory.put(14, new AsphaltViolationManager());

        factory.put(3, new OilfieldViolationManager());
        factory.put(4, new OilfieldViolationManager());

        factory.put(2, new CaliforniaViolationManager());
        factory.put(15, new CaliforniaViolationManager());

        factory.put(17, new AlaskaViolationManager());
        factory.put(18, new AlaskaViolationManager());
    }

    public static ViolationManager MakeViolationManager(int rulesetID) {
        // SparseArray.get returns null for an id that was not registered, so callers must handle a
        // missing manager.
        return factory.get(rulesetID);
    }
}
