package modelClasses.export;

import java.io.Serializable;

/**
 * Logbook report of the unidentified driving records of the vehicle: header and events.
 */
public class LogbookReportUnidentified implements Serializable {

    private LogbookEvents events = new LogbookEvents();
    private LogbookHeaderUnidentified header;

    public LogbookEvents getEvents() {
        return events;
    }

    public LogbookHeaderUnidentified getHeader() {
        return header;
    }

    public void setHeader(LogbookHeaderUnidentified header) {
        this.header = header;
    }
}
