/*
 * Holds one notification for a driver: the HOS driver id, the time it occurred, a subject and a
 * body. Fields are stored as given without checks, and each one can be replaced after construction
 * through its setter.
 */
package modelClasses;

public class Notification {
    private int HOSDriverId;
    /**
     * A long supplied by the caller; nothing here fixes its unit or checks its range.
     */
    private long occurrenceTime;
    private String subject;
    private String body;

    public Notification(int HOSDriverId,long occurrenceTime,String subject,String body){
        this.HOSDriverId = HOSDriverId;
        this.occurrenceTime = occurrenceTime;
        this.subject = subject;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getHOSDriverId() {
        return HOSDriverId;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHOSDriverId(int HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setOccurrenceTime(long occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
