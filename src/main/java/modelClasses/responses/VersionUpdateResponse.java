package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to an app version update step: the sub-motive of the step and its data, read according
 * to the sub-motive.
 */
public class VersionUpdateResponse implements Serializable {

    @SerializedName("vs1")
    private int motive;
    @SerializedName("vs2")
    private Object data;

    public int getMotive() {
        return motive;
    }

    public Object getData() {
        return data;
    }
}
