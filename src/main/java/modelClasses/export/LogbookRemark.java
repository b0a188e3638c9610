/*
 * Holds one annotation line together with the timestamp and sequence id of the record it comments
 * on. Each of the two timestamps is in epoch seconds and is turned into a Date by multiplying by
 * 1000 in the formatting methods. Neither timestamp has a getter, and eventSequenceId has a setter
 * but no getter in this class.
 */
package modelClasses.export;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A comment/annotation line of a logbook report: the remark, its author, and the time and
 * sequence id of the annotation and of the original record it belongs to.
 */
public class LogbookRemark implements Serializable {

    private long epochTimestamp;
    private String eventSequenceId = "";
    private long epochTimestampOriginal;
    private String eventSequenceIdOriginal = "";
    private String remark = "";
    private String userName = "";

    /**
     * getDate and getTime format the same instant. Only the pattern of the format passed in
     * decides whether a date or a time comes out, for example "yyyy-MM-dd" versus "HH:mm".
     */
    public String getDate(SimpleDateFormat format) {
        return format.format(new Date(epochTimestamp * 1000L));
    }

    public String getTime(SimpleDateFormat format) {
        return format.format(new Date(epochTimestamp * 1000L));
    }

    /**
     * This method and getTimeOriginal repeat the same pairing for the original record's timestamp,
     * so the annotation time and the original time are formatted independently.
     */
    public String getDateOriginal(SimpleDateFormat format) {
        return format.format(new Date(epochTimestampOriginal * 1000L));
    }

    public String getTimeOriginal(SimpleDateFormat format) {
        return format.format(new Date(epochTimestampOriginal * 1000L));
    }

    public void setEpochTimestamp(long epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }

    public void setEventSequenceId(String eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public void setEpochTimestampOriginal(long epochTimestampOriginal) {
        this.epochTimestampOriginal = epochTimestampOriginal;
    }

    public String getEventSequenceIdOriginal() {
        return eventSequenceIdOriginal;
    }

    public void setEventSequenceIdOriginal(String eventSequenceIdOriginal) {
        this.eventSequenceIdOriginal = eventSequenceIdOriginal;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
