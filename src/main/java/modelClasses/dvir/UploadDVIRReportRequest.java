/*
 * Builds the request body for uploading a DVIR report. convertReportServiceToReportRequest copies
 * driver, client, time zone, version, timestamp, file-name, condition and remark values from a
 * ReportService. It takes the service's asset defect list when that list has entries, and
 * Base64-encodes the report bytes into file. The fields carry the Gson keys r1 to r13, so file and
 * the copied values are only filled once that conversion has run or the setters have been called.
 */
package modelClasses.dvir;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;

import org.json.JSONObject;

import utils.Utils;

public class UploadDVIRReportRequest extends JSONObject implements Serializable {
    @SerializedName("r1")
    private int hosDriverId;
    @SerializedName("r2")
    private String driverName = "";
    @SerializedName("r3")
    private String driverLastName = "";
    @SerializedName("r4")
    private int hosClientId = 0;
    @SerializedName("r5")
    private Integer hosClientTimeZoneId = 0;
    @SerializedName("r6")
    private int appVersion = 0;
    @SerializedName("r7")
    private long timestamp = 0;
    /**
     * Stays null until the conversion reaches its encoding step or setFile is called; unlike the
     * other strings it has no empty-string default.
     */
    @SerializedName("r8")
    private String file;
    @SerializedName("r9")
    private String fileName = "";
    @SerializedName("r10")
    private String fileNameFull = "";
    @SerializedName("r11")
    private int condition = 0;
    @SerializedName("r12")
    private String remark = "";
    /**
     * Starts as an empty list and is replaced by the service's list only when that list has at
     * least one entry, so a missing or empty source list leaves this one empty.
     */
    @SerializedName(value = "r13")
    private List<AssetDVIRDefect> assetList = new ArrayList<>();

    /**
     * Does nothing when service is null, leaving all defaults. Values are assigned one after
     * another, so an exception from a getter or from encoding stops the copy midway: fields
     * already assigned keep the new values, later ones keep their old ones, and the error is only
     * written to the log.
     */
    public void convertReportServiceToReportRequest(ReportService service, byte[] report) {
        if (service != null) {
            try {
                hosDriverId = service.getHosDriverId();
                driverName = service.getDriverName();
                driverLastName = service.getDriverLastName();
                hosClientId = service.getHosClientId();
                hosClientTimeZoneId = service.getHosClientTimeZoneId();
                appVersion = service.getAppVersion();
                timestamp = service.getTimestamp();
                fileName = service.getFileName();
                fileNameFull = service.getFileNameFull();
                condition = service.getCondition();
                remark = service.getRemark();
                if (service.getListAssetDVIRDefect() != null
                        && service.getListAssetDVIRDefect().getAssetList().size() > 0) {
                    // The list reference is shared, not copied, so later changes to the service's
                    // list show up in this request.
                    assetList = service.getListAssetDVIRDefect().assetList;
                }
                // Base64.DEFAULT output includes line breaks and padding, so the encoded text
                // spans several lines for larger reports.
                file = Base64.encodeToString(report, Base64.DEFAULT);
            } catch (Exception e) {
                Utils.CreateLogFile("UploadDVIRReportRequest.convertReportServiceToReportRequest: " + e.getMessage());
            }
        }
    }

    public int getAppVersion() {
        return appVersion;
    }

    public List<AssetDVIRDefect> getAssetList() {
        return assetList;
    }

    public int getCondition() {
        return condition;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameFull() {
        return fileNameFull;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public Integer getHosClientTimeZoneId() {
        return hosClientTimeZoneId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getRemark() {
        return remark;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAssetList(List<AssetDVIRDefect> assetList) {
        this.assetList = assetList;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameFull(String fileNameFull) {
        this.fileNameFull = fileNameFull;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosClientTimeZoneId(Integer hosClientTimeZoneId) {
        this.hosClientTimeZoneId = hosClientTimeZoneId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
