package modelClasses;

import java.io.Serializable;

/**
 * Location data of the device attached to an event's additional data (EventAdditionalData "ad7").
 */
public class DeviceLocationData implements Serializable {
}
