package modelClasses.export;

import java.io.Serializable;

/**
 * A point of the duty status graph of a logbook report.
 */
public class LogbookPoint implements Serializable {
}
