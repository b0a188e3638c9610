/*
 * Holds one inspection report's driver, vehicle, file and status fields, and converts some of them
 * to and from JSON. The defect list travels as a Gson string through the two
 * ConvertConvertDefectiveItems overloads. ConvertJSONObjectToEntity fills only the driver id,
 * timestamp, the two file names and, if present, the tractor number from an org.json object. Every
 * conversion catches its exceptions, logs them through Utils.CreateLogFile and falls back to a
 * default instead of throwing, so callers never see a parse failure directly.
 */
package modelClasses;

import com.google.gson.Gson;

import java.io.Serializable;

import modelClasses.dvir.DefectiveItems;
import modelClasses.dvir.ListAssetDVIRDefect;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

/**
 * Java serialization of an instance also serializes listAssetDVIRDefect, so that type must be
 * serializable whenever the field is non-null.
 */
public class ReportService implements Serializable {

	private int dvirReportId;
	private int	hosDriverId;
	/**
	 * Null until setListAssetDVIRDefect is called; the string overload of
	 * ConvertConvertDefectiveItems returns a parsed list without storing it here.
	 */
	private ListAssetDVIRDefect listAssetDVIRDefect;
	private int	wifiOnly;
	/**
	 * The string fields start non-null, so their getters return a string even before any setter or
	 * loader has run.
	 */
	private String remark = "";
	private String fileName = "";
	private String fileNameFull = "";
	private String tractorNumber = "";
	private String trailerNumber = "";
	private int condition = 0;
	private int status = 0;
	private int	appVersion = 0;
	private long timestamp = 0;
	private int	hosAssetId = 0;
	private int	hosClientId = 0;
	/**
	 * Boxed, so unlike the int fields it can be set to null through its setter.
	 */
	private Integer hosClientTimeZoneId = 0;
	private String driverName = "";
	private String driverLastName = "";

	/**
	 * Serializes the current defect list with Gson. If that throws, the error is logged and the
	 * JSON of a newly built empty DefectiveItems is returned instead.
	 */
	public String ConvertConvertDefectiveItems() {		
		Gson gson = new Gson();
		try { 
			return gson.toJson(listAssetDVIRDefect);
		} catch  (Exception e) {
			Utils.CreateLogFile("ReportService.ConvertJSONObjectToEntity: " + e.getMessage());
		}
		return gson.toJson(new DefectiveItems());
	}

	/**
	 * Parses a Gson string into a ListAssetDVIRDefect without storing it on this object. Null or
	 * empty input skips parsing, and malformed JSON is logged; both cases return a new empty list.
	 * For example, passing "" returns new ListAssetDVIRDefect().
	 */
	public ListAssetDVIRDefect ConvertConvertDefectiveItems(String s) {		
		Gson gson = new Gson();
		try { 
			if (s != null && s.length() > 0 ) {
				return gson.fromJson(s, ListAssetDVIRDefect.class);
			}
		} catch  (Exception e) {
			Utils.CreateLogFile("ReportService.ConvertJSONObjectToEntity: " + e.getMessage());
		}
		return new ListAssetDVIRDefect();
	}	

	/**
	 * Reads four required keys in order. The first missing or mistyped key throws JSONException
	 * into the outer catch, so earlier setters have already run and later fields keep their old
	 * values. For example, a missing PDFFileName leaves hosDriverId and timestamp updated but both
	 * file names unchanged. Fields not named here are never touched.
	 */
	public void ConvertJSONObjectToEntity(JSONObject obj) {
		try {
			this.setHosDriverId(obj.getInt("HOSDriverId"));
			this.setTimestamp(obj.getLong("Timestamp"));
			this.setFileName(obj.getString("PDFFileName"));
			this.setFileNameFull(obj.getString("PDFFileNameFull"));
			// The inner catch lets a missing TractorNumber keep its existing value without
			// aborting the assignments before it.
			try { 
				this.setTractorNumber(obj.getString("TractorNumber"));
			} catch (JSONException jsone) {
				// TractorNumber is optional
			}
		} catch  (Exception e) {
			Utils.CreateLogFile("ReportService.ConvertJSONObjectToEntity: " + e.getMessage());
		}
	}

	public int getAppVersion() {
		return appVersion;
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

	public int getDvirReportId() {
		return dvirReportId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileNameFull() {
		return fileNameFull;
	}

	public int getHosAssetId() {
		return hosAssetId;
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

	public ListAssetDVIRDefect getListAssetDVIRDefect() {
		return listAssetDVIRDefect;
	}

	public String getRemark() {
		return remark;
	}

	public int getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTractorNumber() {
		return tractorNumber;
	}

	public String getTrailerNumber() {
		return trailerNumber;
	}

	public int getWifiOnly() {
		return wifiOnly;
	}

	public void setAppVersion(int app) {
		this.appVersion = app;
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

	public void setDvirReportId(int dvir) {
		this.dvirReportId = dvir;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileNameFull(String fileNameFull) {
		this.fileNameFull = fileNameFull;
	}

	public void setHosAssetId(int hosAssetId) {
		this.hosAssetId = hosAssetId;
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

	public void setListAssetDVIRDefect(ListAssetDVIRDefect listAssetDVIRDefect) {
		this.listAssetDVIRDefect = listAssetDVIRDefect;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTractorNumber(String tractorNumber) {
		this.tractorNumber = tractorNumber;
	}

	public void setTrailerNumber(String trailerNumber) {
		this.trailerNumber = trailerNumber;
	}

	public void setWifiOnly(int wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
}
