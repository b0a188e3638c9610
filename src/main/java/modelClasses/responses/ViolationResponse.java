package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Id the server gave a violation (key of Violation.hosViolationId). Sent with the id of a
 * violation to delete, and read back from the server after a violation is added.
 */
public class ViolationResponse implements Serializable {

    @SerializedName("v6")
    private int hosViolationId;

    public int getHosViolationId() {
        return hosViolationId;
    }

    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }
}
