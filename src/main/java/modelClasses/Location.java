package modelClasses;

import java.io.Serializable;

/**
 * A vertex of a state boundary polygon (StateGeocode).
 */
public class Location implements Serializable {
}
