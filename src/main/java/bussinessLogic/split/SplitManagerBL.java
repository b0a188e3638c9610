/*
 * Static helpers that scan a driver's event list backwards from the newest entry. They look for an
 * earlier rest period that, together with the current time without driving, forms a split rest of
 * at least 10 hours. The two off-time methods return the latest event whose accumulated USA off
 * time is at least 2 hours and reaches 10 hours when added to the given time. The two sleeper
 * methods find a gap of at least 7 hours and then drop it if a later qualifying off-time period
 * exists. The Dynamic variants bound the scan by timestamps. Every method returns null when
 * nothing matches or when an exception is thrown.
 */
package bussinessLogic.split;

import bussinessLogic.EventBL;

import java.util.List;

import modelClasses.Event;

public class SplitManagerBL
{
    private static final String TAG = SplitManagerBL.class.getSimpleName();

    public static Event checkOffTimeEventForSplit(long startTimestamp, double timeWithoutDriving, List<Event> eventsBetween)
    {
        try
        {
            for (int index = eventsBetween.size() - 1; index >= 0; index--)
            {
                Event event = eventsBetween.get(index);

                // The scan relies on ascending timestamp order. The first event at or before the
                // shift start ends the search, so older events are never considered.
                if (event.getTimestamp() <= startTimestamp)
                {
                    return null;
                }
                // Times are in hours. For example, offAcumUSA 3 plus 7.5 hours without driving
                // gives 10.5, so the event is returned. offAcumUSA 1.5 is rejected even when the
                // sum reaches 10.
                if (event.getOffAcumUSA() >= 2 && (event.getOffAcumUSA() + timeWithoutDriving) >= 10)
                {
                    return event;
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }


    public static Event checkOffTimeEventForSplitDynamic(long startTimestamp, long endTimestamp, double timeWithoutDriving, List<Event> eventsBetween)
    {
        try
        {
            for (int index = eventsBetween.size() - 1; index >= 0; index--)
            {
                Event event = eventsBetween.get(index);

                // Any event outside the range start to end stops the search with null. So an event
                // newer than endTimestamp at the end of the list causes an immediate null rather
                // than being skipped.
                if (event.getTimestamp() < startTimestamp || event.getTimestamp() > endTimestamp)
                {
                    return null;
                }
                if (event.getOffAcumUSA() >= 2 && (event.getOffAcumUSA() + timeWithoutDriving) >= 10)
                {
                    return event;
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }


    public static Event checkSBEventForSplit(double timeWithoutDriving, List<Event> eventsBetween)
    {

        try
        {
            int index = eventsBetween.size() - 1;
            Event lastSBEvent = null;
            double amountOfSBTime = 0;

            // The loop stops at index 1 so that index - 1 stays valid. When the preceding event
            // has type 1 and code 2, the gap between the two events, in hours, is taken as the
            // sleeper time.
            for (; index > 0; index--)
            {
                lastSBEvent = eventsBetween.get(index);//get the possible last SB status

                Event statusBeforeSB = eventsBetween.get(index - 1);
                if (statusBeforeSB.getEventType() == 1 && statusBeforeSB.getEventCode() == 2)
                {
                    // For example, a gap of 28800 seconds gives 8 hours, and with 2.5 hours
                    // without driving the total is 10.5, which stops the search.
                    amountOfSBTime = (lastSBEvent.getTimestamp() - statusBeforeSB.getTimestamp()) * 1.0 / 3600;
                    if (amountOfSBTime >= 7 && timeWithoutDriving + amountOfSBTime >= 10)
                    {
                        break;
                    }
                }
            }

            // Without a break the loop leaves the element at index 1 in lastSBEvent, so this
            // clears it. A list of zero or one events also ends here with null.
            if (index <= 0)
            {
                lastSBEvent = null;
            }

            if (lastSBEvent == null)
            {//Not found any SB status that satisfies the conditions
                return null;
            }


            // The second pass walks back from the newest event to the chosen sleeper event. It
            // rejects the sleeper event if a later off period of at least 2 hours starts at or
            // after it and, together with the sleeper time, reaches 10 hours.
            index = eventsBetween.size() - 1;
            Event nextEvent;
            Event actualEvent;
            while (index > 0)
            {
                actualEvent = eventsBetween.get(index);
                nextEvent = eventsBetween.get(index - 1);

                if (actualEvent.getTimestamp() == lastSBEvent.getTimestamp())
                {
                    break;
                }

                if (EventBL.newStatusIsOffTime(nextEvent))
                {
                    if (actualEvent.getOffAcumUSA() >= 2)
                    {
                        // This is the start of the off period. For example, an event at 100000
                        // with offAcumUSA 3 gives 100000 - 10800 = 89200.
                        long splitStartTimestamp = (long) (actualEvent.getTimestamp() - (actualEvent.getOffAcumUSA() * 3600));

                        if ((actualEvent.getOffAcumUSA() + amountOfSBTime >= 10) && (lastSBEvent.getTimestamp() <= splitStartTimestamp))
                        {
                            return null;
                        }
                    }
                }

                index--;
            }

            return lastSBEvent;
        }
        catch (Exception ex)
        {
        }

        return null;
    }


    public static Event checkSBEventForSplitDynamic(long startTimestamp, long endTimestamp, double timeWithoutDriving, List<Event> eventsBetween)
    {

        try
        {
            int index = eventsBetween.size() - 1;
            Event lastSBEvent = null;
            double amountOfSBTime = 0;

            Event statusBeforeSB;
            while (index > 0)
            {
                lastSBEvent = eventsBetween.get(index);//get the possible last SB status

                statusBeforeSB = eventsBetween.get(index - 1);
                // Sleeper candidates newer than endTimestamp are passed over, and the scan
                // continues backwards.
                if (lastSBEvent.getTimestamp() <= endTimestamp && statusBeforeSB.getEventType() == 1 && statusBeforeSB.getEventCode() == 2)
                {
                    amountOfSBTime = (lastSBEvent.getTimestamp() - statusBeforeSB.getTimestamp()) * 1.0 / 3600;

                    if (amountOfSBTime >= 7 && timeWithoutDriving + amountOfSBTime >= 10)
                    {
                        break;
                    }
                }

                // The match test runs first, so the event at startTimestamp can still qualify. If
                // it does not qualify, the search ends there with null. Only an exact timestamp
                // match stops the loop.
                if (lastSBEvent.getTimestamp() == startTimestamp)
                {
                    lastSBEvent = null;
                    break;
                }

                index--;
            }

            if (index <= 0)
            {
                lastSBEvent = null;
            }

            if (lastSBEvent == null)
            {//Not found any SB status that satisfies the conditions
                return null;
            }


            index = eventsBetween.size() - 1;
            Event nextEvent;
            Event actualEvent;
            while (index > 0)
            {
                actualEvent = eventsBetween.get(index);
                nextEvent = eventsBetween.get(index - 1);

                // The rejection pass also stops at the bound startTimestamp, so off periods at or
                // before that point are not checked.
                if (actualEvent.getTimestamp() == lastSBEvent.getTimestamp() || actualEvent.getTimestamp() == startTimestamp)
                {
                    break;
                }

                if (EventBL.newStatusIsOffTime(nextEvent))
                {
                    if (actualEvent.getOffAcumUSA() >= 2)
                    {
                        long splitStartTimestamp = (long) (actualEvent.getTimestamp() - (actualEvent.getOffAcumUSA() * 3600));

                        if ((actualEvent.getOffAcumUSA() + amountOfSBTime >= 10) && (lastSBEvent.getTimestamp() <= splitStartTimestamp))
                        {
                            return null;
                        }
                    }
                }

                index--;
            }

            return lastSBEvent;
        }
        catch (Exception ex)
        {
        }

        return null;
    }

}
