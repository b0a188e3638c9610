/*
 * Gson request built through setters only, with the keys ex1 to ex7 replacing the field names in
 * the JSON. The strings default to "" and the file list to an empty list, so an unset field is
 * written as empty rather than left out.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request of SendEldExportEmailToCanadaWithFiles: the ELD output files and the addresses to send
 * them to, with the driver, carrier and app that send them.
 */
public class ExportELDRequest implements Serializable {

    @SerializedName("ex1")
    private int hosClientId;
    @SerializedName("ex2")
    private int hosDriverId;
    @SerializedName("ex3")
    private String hosUserName = "";
    @SerializedName("ex4")
    private String packageName = "";
    @SerializedName("ex5")
    private String fileComment = "";
    /**
     * All destinations travel in one string; this class neither splits nor checks it.
     */
    @SerializedName("ex6")
    private String destinations = "";
    @SerializedName("ex7")
    private List<FilesRequest> files = new ArrayList<>();

    public void setHOSClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHOSDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHOSUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    /**
     * Keeps a reference to the caller's list, so changes made to that list afterwards still appear
     * when the request is serialized.
     */
    public void setFiles(List<FilesRequest> files) {
        this.files = files;
    }
}
