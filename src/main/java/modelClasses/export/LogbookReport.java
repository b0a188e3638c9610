/*
 * Bundles one logbook report: a header, the events, an event before and one after, and lists of
 * points, remarks and violations. The constructor creates empty events and lists but leaves
 * header, nextEvent and previousEvent null until their setters run, so readers must check those
 * three before use.
 */
package modelClasses.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogbookReport implements Serializable {
    private LogbookEvents events;
    private LogbookHeader header;
    /**
     * Set only through setNextEvent and not derived from events, so it can disagree with the event
     * list if callers do not keep them in step.
     */
    private LogbookEvent nextEvent;
    private LogbookEvent previousEvent;
    private List<LogbookPoint> points;
    private List<LogbookRemark> remarks;
    private List<LogbookViolation> violations;

    public LogbookReport() {
        this.events = new LogbookEvents();
        this.points = new ArrayList<>();
        this.violations = new ArrayList<>();
        this.remarks = new ArrayList<>();
    }

    public LogbookEvents getEvents() {
        return this.events;
    }

    public LogbookHeader getHeader() {
        return this.header;
    }

    public LogbookEvent getNextEvent() {
        return this.nextEvent;
    }

    public List<LogbookPoint> getPoints() {
        return this.points;
    }

    public LogbookEvent getPreviousEvent() {
        return this.previousEvent;
    }

    public List<LogbookRemark> getRemarks() {
        return this.remarks;
    }

    public List<LogbookViolation> getViolations() {
        return this.violations;
    }

    public void setEvents(LogbookEvents events) {
        this.events = events;
    }

    /**
     * Until this is called getHeader returns null, because the constructor does not create a
     * header.
     */
    public void setHeader(LogbookHeader header) {
        this.header = header;
    }

    public void setNextEvent(LogbookEvent nextEvent) {
        this.nextEvent = nextEvent;
    }

    /**
     * Replaces the list reference; the previous points are dropped, not merged.
     */
    public void setPoints(List<LogbookPoint> points) {
        this.points = points;
    }

    public void setPreviousEvent(LogbookEvent previousEvent) {
        this.previousEvent = previousEvent;
    }

    public void setRemarks(List<LogbookRemark> remarks) {
        this.remarks = remarks;
    }

    public void setViolations(List<LogbookViolation> violations) {
        this.violations = violations;
    }
}
