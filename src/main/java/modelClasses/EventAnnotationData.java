package modelClasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Identity of the original record an annotation (remark) belongs to: its event sequence id and
 * epoch timestamp. Kept inside EventAdditionalData.
 */
public class EventAnnotationData implements Serializable {

    @SerializedName("an1")
    private int eventSequenceId;
    @SerializedName("an2")
    private long epochTimestamp;

    public int getEventSequenceId() {
        return eventSequenceId;
    }

    public void setEventSequenceId(int eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public long getEpochTimestamp() {
        return epochTimestamp;
    }

    public void setEpochTimestamp(long epochTimestamp) {
        this.epochTimestamp = epochTimestamp;
    }
}
