package modelClasses.export;

import java.io.Serializable;

/**
 * A violation listed in a logbook report.
 */
public class LogbookViolation implements Serializable {
}
