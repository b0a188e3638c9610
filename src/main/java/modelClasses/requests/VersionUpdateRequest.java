package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An app version update step sent to the server (transfer motive
 * DOWNLOAD_DATA_FOR_UPDATE_VERSION): the sub-motive of the step and its data.
 */
public class VersionUpdateRequest implements Serializable {

    @SerializedName("vq1")
    private int motive;
    @SerializedName("vq2")
    private Object data;

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
