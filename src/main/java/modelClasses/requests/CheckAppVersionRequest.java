/*
 * Gson request whose two ids are written under the keys cv1 and cv2. Both are primitive ints, so
 * an id that is never set is written as 0.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request of the app version check (transfer motive CHECK_UPDATE_APP).
 */
public class CheckAppVersionRequest implements Serializable {

    @SerializedName("cv1")
    private int hosClientId;
    @SerializedName("cv2")
    private int hosDriverId;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
