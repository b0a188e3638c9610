package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server time (epoch seconds), used to check the tablet's clock.
 */
public class UpdateDateResponse implements Serializable {

    @SerializedName("ud1")
    private long epochTimestamp;

    public long getEpochTimestamp() {
        return epochTimestamp;
    }
}
