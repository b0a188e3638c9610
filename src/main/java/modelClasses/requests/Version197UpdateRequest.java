package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data the server needs for the version 197 update step (download the carrier).
 */
public class Version197UpdateRequest implements Serializable {

    @SerializedName("vc1")
    private int hosClientId;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }
}
