package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file sent to the server: its name and its content in Base64.
 */
public class FilesRequest implements Serializable {

    @SerializedName("fr1")
    private String fileName = "";
    @SerializedName("fr2")
    private String dataFile = "";

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }
}
