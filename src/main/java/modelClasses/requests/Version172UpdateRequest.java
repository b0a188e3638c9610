package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data the server needs for the version 173 update step (restore server edit requests).
 */
public class Version172UpdateRequest implements Serializable {

    @SerializedName("vb1")
    private int hosDriverId;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
