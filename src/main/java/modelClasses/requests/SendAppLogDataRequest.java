package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App log files sent to the server (transfer motive SEND_APP_LOG_DATA).
 */
public class SendAppLogDataRequest implements Serializable {

    @SerializedName("sl1")
    private List<FilesRequest> files = new ArrayList<>();

    public void setFiles(List<FilesRequest> files) {
        this.files = files;
    }
}
