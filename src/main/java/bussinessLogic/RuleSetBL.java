/*
 * Maps numeric rule set ids to RuleSet objects with display names. It also builds the lists of
 * rule sets a driver may choose from, either in general or when crossing a border. The same id and
 * name pairs are written out literally in each method, so renaming or adding a rule set means
 * editing every place. Utils.isAllowToUseCanada decides whether Canadian options appear, and the
 * border list also depends on the Utils country checks for the current id.
 */
package bussinessLogic;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.RuleSet;

import utils.Utils;

public class RuleSetBL 
{    
    /**
     * Returns a new RuleSet for each id from 0 to 19 and null for any other id, such as 20 or -1.
     * id must not be null because each comparison unboxes it. Each id matches only one branch, so
     * the unsorted order of the checks does not change the result.
     */
    public static RuleSet getRuleSetName(Integer id)
    {
        if(id == 0)
        {
            return new RuleSet(0, "60 Hours/7 Days");
        }
        else if(id == 1)
        {
            return new RuleSet(1, "70 Hours/8 Days");
        }
        else if(id == 2)
        {
            return new RuleSet(2, "California, 80 Hours/8 Days");
        }
        else if(id == 3)
        {
            return new RuleSet(3, "Oilfields, 60 Hours/7 Days");
        }
        else if(id == 4)
        {
            return new RuleSet(4, "Oilfields, 70 Hours/8 Days");
        }
        else if(id == 5)
        {
            return new RuleSet(5, "Canada, Cycle 1");
        }
        else if(id == 6)
        {
            return new RuleSet(6, "Canada, Cycle 2");
        }
        else if(id == 19)
        {
            return new RuleSet(19, "Oilfield Canada, Cycle 1");
        }
        else if(id == 7)
        {
            return new RuleSet(7, "Texas Intrastate, 70 Hours/7 Days");
        }
        else if(id == 16)
        {
            return new RuleSet(16, "Texas Oilfields, 70 Hours/7 Days");
        }
        else if(id == 8)
        {
            return new RuleSet(8, "Mexico NOM-087");
        }
        else if(id == 9)
        {
            return new RuleSet(9, "Passenger 60 Hours/7 Days");
        }
        else if(id == 10)
        {
            return new RuleSet(10, "Passenger 70 Hours/8 Days");
        }
        else if(id == 11)
        {
            return new RuleSet(11, "Florida 70 Hours/7 Days");
        }
        else if(id == 12)
        {
           return new RuleSet(12, "Florida 80 Hours/8 Days");
        }
        else if(id == 13)
        {
           return new RuleSet(13, "Asphalt, concrete (short-haul) 60 Hours/7 Days");
        }
        else if(id == 14)
        {
           return new RuleSet(14, "Asphalt, concrete (short-haul) 70 Hours/8 Days");
        }
        else if(id == 15)
        {
           return new RuleSet(15, "California Tanker, 60 Hours/7 Days");
        }
        else if(id == 17)
        {
           return new RuleSet(17, "Alaska, 70 Hours/7 Days");
        }
        else if(id == 18)
        {
           return new RuleSet(18, "Alaska, 80 Hours/8 Days");
        }
        else
        {
           return null;
        }
    }

    /**
     * Builds a new list in a fixed order. It starts with 0 and 1, then adds Canadian 5, 6 and 19
     * if Canada is allowed, then Alaska 17 and 18. Short-haul 13 and 14 follow only if the driver
     * has a home base address, then the eleven remaining sets. With Canada disallowed and no
     * address the list has 15 entries; with both it has 20.
     */
    public static List<RuleSet> getRuleSetsForDriver(Driver driver)
    {
        List<RuleSet> result = new ArrayList<>();
        result.add(new RuleSet(0, "60 Hours/7 Days"));
        result.add(new RuleSet(1, "70 Hours/8 Days"));
        
        if(Utils.isAllowToUseCanada())
        {
            result.add(new RuleSet(5, "Canada, Cycle 1"));
            result.add(new RuleSet(6, "Canada, Cycle 2"));
            result.add(new RuleSet(19, "Oilfield Canada, Cycle 1"));
        }
        result.add(new RuleSet(17, "Alaska, 70 Hours/7 Days"));
        result.add(new RuleSet(18, "Alaska, 80 Hours/8 Days"));
        
        // The short-haul sets require a home base whose address is non-null and non-empty. The
        // driver itself must not be null.
        if((driver.getHomeBase() != null) && (driver.getHomeBase().getHomeBaseAddress() != null) && (driver.getHomeBase().getHomeBaseAddress().length() > 0))
        {
            result.add(new RuleSet(13, "Asphalt, concrete (short-haul) 60 Hours/7 Days"));
            result.add(new RuleSet(14, "Asphalt, concrete (short-haul) 70 Hours/8 Days"));
        }   
        result.add(new RuleSet(2, "California, 80 Hours/8 Days"));   
        result.add(new RuleSet(15, "California Tanker, 60 Hours/7 Days"));   
        result.add(new RuleSet(11, "Florida 70 Hours/7 Days"));   
        result.add(new RuleSet(12, "Florida 80 Hours/8 Days"));   
        result.add(new RuleSet(8, "Mexico NOM-087"));   
        result.add(new RuleSet(3, "Oilfields, 60 Hours/7 Days"));   
        result.add(new RuleSet(4, "Oilfields, 70 Hours/8 Days"));   
        result.add(new RuleSet(9, "Passenger 60 Hours/7 Days"));   
        result.add(new RuleSet(10, "Passenger 70 Hours/8 Days"));   
        result.add(new RuleSet(7, "Texas Intrastate, 70 Hours/7 Days"));       
        result.add(new RuleSet(16, "Texas Oilfields, 70 Hours/7 Days"));
        
        return result;
    }
    
    /**
     * The first element is the current rule set looked up by id. The options for the other side of
     * the border follow, and the first matching country check wins. Any value held in second is
     * appended last.
     */
    public static List<RuleSet> getRulesetsForCrossingBorder(Integer value)
    {
        List<RuleSet> ruleSets = new ArrayList<>();
        // When the id is outside 0 to 19 this adds null as the first element.
        ruleSets.add(getRuleSetName(value));
        
        RuleSet second = null;
        // For a USA id with Canada allowed the result is the current set, then 5, 6, 19 and 8.
        // With Canada disallowed it is the current set and 8. A Mexico id gives the current set, 0
        // and 1.
        if(Utils.isCanada(value))
        {
            ruleSets.add(new RuleSet(0, "60 Hours/7 Days"));
            ruleSets.add(new RuleSet(1, "70 Hours/8 Days"));
            ruleSets.add(new RuleSet(17, "Alaska, 70 Hours/7 Days"));
            
            second = new RuleSet(18, "Alaska, 80 Hours/8 Days");
        }
        else if(Utils.isUSA(value))
        {
            if(Utils.isAllowToUseCanada())
            {
                ruleSets.add(new RuleSet(5, "Canada, Cycle 1"));
                ruleSets.add(new RuleSet(6, "Canada, Cycle 2"));
                ruleSets.add(new RuleSet(19, "Oilfield Canada, Cycle 1"));
            }
            second = new RuleSet(8, "Mexico NOM-087");
        }
        else if(Utils.isMexico(value))
        {
            ruleSets.add(new RuleSet(0, "60 Hours/7 Days"));
            second = new RuleSet(1, "70 Hours/8 Days");
        }
        else if(Utils.isAlaska(value) && Utils.isAllowToUseCanada())
        {
            ruleSets.add(new RuleSet(5, "Canada, Cycle 1"));
            ruleSets.add(new RuleSet(6, "Canada, Cycle 2"));
            second = new RuleSet(19, "Oilfield Canada, Cycle 1");
        }
        if(second != null)
        {
            ruleSets.add(second);
        }
        
        return ruleSets;
    }
}
