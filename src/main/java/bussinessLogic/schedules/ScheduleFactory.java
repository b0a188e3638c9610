/*
 * Maps a numeric rule-set id to a ScheduleManager that was created once, in a static block, when
 * the class loads. Callers pass the id and get back the manager stored under it. Several ids map
 * to the same manager class, but each put creates its own instance.
 */
package bussinessLogic.schedules;

import android.util.SparseArray;

public class ScheduleFactory
{
    /**
     * SparseArray is keyed by int, so the rule-set id is used directly as the key and no boxing is
     * needed.
     */
    private final static SparseArray<ScheduleManager> factory = new SparseArray<ScheduleManager>();

    static
    {
        factory.put(0, new USAScheduleManager());
        factory.put(1, new USAScheduleManager());
        factory.put(5, new CanadaScheduleManager());
        factory.put(6, new CanadaScheduleManager());
        factory.put(19, new OilfieldCanadaScheduleManager());
        factory.put(7, new USAScheduleManager());
        factory.put(16, new USAScheduleManager());
        factory.put(8, new MexicoScheduleManager());
        factory.put(9, new PassengerScheduleManager());
        factory.put(10, new PassengerScheduleManager());
        factory.put(11, new USAScheduleManager());
        factory.put(12, new USAScheduleManager());
        factory.put(13, new AsphaltScheduleManager()); // Asphalt
        factory.put(14, new AsphaltScheduleManager());
        factory.put(3, new OilfieldScheduleManager()); // Oilfield
        factory.put(4, new OilfieldScheduleManager());
        factory.put(2, new CaliforniaScheduleManager()); // California
        factory.put(15, new CaliforniaScheduleManager());
        factory.put(17, new AlaskaScheduleManager()); // Alaska
        factory.put(18, new AlaskaScheduleManager());
    }

    public static ScheduleManager MakeScheduleManager(int idRuleSet)
    {
        // Returns null for any id that the static block does not register, such as 20 or -1.
        return factory.get(idRuleSet);
    }
}
