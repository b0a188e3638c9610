package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server order to log ECM data and send the app log files: the ELD (mobile id) it is for, whether
 * logging is on, the period, the interval between sends and the kind of files to send.
 */
public class ELDLogResponse implements Serializable {

    @SerializedName("el1")
    private String mobilId = "";
    @SerializedName("el2")
    private int logEcmData;
    @SerializedName("el3")
    private long startTimestamp;
    @SerializedName("el4")
    private long endTimestamp;
    @SerializedName("el5")
    private long occurrenceTime;
    @SerializedName("el6")
    private int typeFile;

    public String getMobilId() {
        return mobilId;
    }

    public int getLogEcmData() {
        return logEcmData;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public int getTypeFile() {
        return typeFile;
    }
}
