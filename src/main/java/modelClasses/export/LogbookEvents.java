/*
 * Splits a report's events into four separate categories. Each list is created empty, so a getter
 * returns null only after a setter was given null. Getters return the live list, so callers add
 * events in place; a setter replaces the whole list, and after that any earlier reference a caller
 * still holds no longer affects this object.
 */
package modelClasses.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The event lists of a logbook report: duty status; login, certification, diagnostic and
 * malfunction; deferral, cycle and jurisdiction changes; engine power-up/shut-down.
 */
public class LogbookEvents implements Serializable {

    /**
     * The lists are independent: adding an event to one does not place it in another. Each list
     * keeps the order in which callers added items, because nothing here sorts them.
     */
    private List<LogbookEvent> dutyStatusEvents = new ArrayList<>();
    private List<LogbookEvent> loginCertificationDiagnosticMalfunctionEvents = new ArrayList<>();
    private List<LogbookEvent> deferralCycleJurisdictionEvents = new ArrayList<>();
    private List<LogbookEvent> enginePowerUpShutDownEvents = new ArrayList<>();

    public List<LogbookEvent> getDutyStatusEvents() {
        return dutyStatusEvents;
    }

    public void setDutyStatusEvents(List<LogbookEvent> dutyStatusEvents) {
        this.dutyStatusEvents = dutyStatusEvents;
    }

    public List<LogbookEvent> getLoginCertificationDiagnosticMalfunctionEvents() {
        return loginCertificationDiagnosticMalfunctionEvents;
    }

    public void setLoginCertificationDiagnosticMalfunctionEvents(List<LogbookEvent> loginCertificationDiagnosticMalfunctionEvents) {
        this.loginCertificationDiagnosticMalfunctionEvents = loginCertificationDiagnosticMalfunctionEvents;
    }

    public List<LogbookEvent> getDeferralCycleJurisdictionEvents() {
        return deferralCycleJurisdictionEvents;
    }

    public void setDeferralCycleJurisdictionEvents(List<LogbookEvent> deferralCycleJurisdictionEvents) {
        this.deferralCycleJurisdictionEvents = deferralCycleJurisdictionEvents;
    }

    public List<LogbookEvent> getEnginePowerUpShutDownEvents() {
        return enginePowerUpShutDownEvents;
    }

    public void setEnginePowerUpShutDownEvents(List<LogbookEvent> enginePowerUpShutDownEvents) {
        this.enginePowerUpShutDownEvents = enginePowerUpShutDownEvents;
    }
}
