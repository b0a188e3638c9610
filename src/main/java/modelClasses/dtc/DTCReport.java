/*
 * Describes one trouble-code report for a tractor: driver and co-driver ids, a position, the VIN
 * and unit number, a client id, a list of code reports and a bus type. It is Serializable, and
 * each field carries a Gson @SerializedName, so JSON uses the short keys dtc1 to dtc11 instead of
 * the Java names.
 */
package modelClasses.dtc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DTCReport implements Serializable{

    /**
     * Renaming a Java field leaves the JSON unchanged, but changing a key string stops it matching
     * data written with the old key; the keys must stay distinct.
     */
    @SerializedName("dtc1")
    int dtcReportId;

    @SerializedName("dtc2")
    long timestamp;

    @SerializedName("dtc3")
    int hosDriverId;

    @SerializedName("dtc4")
    int hosCoDriverId;

    @SerializedName("dtc5")
    double latitude;

    @SerializedName("dtc6")
    double longitude;

    @SerializedName("dtc7")
    String tractorVin;

    @SerializedName("dtc8")
    String tractorNumber;

    @SerializedName("dtc9")
    int hosClientId;

    @SerializedName("dtc10")
    List<DTCCodeReport> codes;

    @SerializedName("dtc11")
    int busType;

    /**
     * Gson builds objects through this no-arg constructor when one exists. Codes therefore starts
     * as an empty list and is replaced only when the JSON has dtc10; missing numbers stay 0 and
     * missing strings stay null.
     */
    public DTCReport() {
        codes = new ArrayList<>();
    }

    /**
     * Sets dtcReportId to 0, so a new report has id 0 until setDtcReportId assigns one; the codes
     * list is kept by reference.
     */
    public DTCReport(long timestamp, int hosDriverId, int hosCoDriverId, double latitude, double longitude, String tractorVin, String tractorNumber, int hosClientId, List<DTCCodeReport> codes, int busType) {
        this.dtcReportId = 0;
        this.timestamp = timestamp;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tractorVin = tractorVin;
        this.tractorNumber = tractorNumber;
        this.hosClientId = hosClientId;
        this.codes = codes;
        this.busType = busType;
    }

    public int getBusType() {
        return busType;
    }

    public List<DTCCodeReport> getCodes() {
        return codes;
    }

    public int getDtcReportId() {
        return dtcReportId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    public void setCodes(List<DTCCodeReport> codes) {
        this.codes = codes;
    }

    public void setDtcReportId(int dtcReportId) {
        this.dtcReportId = dtcReportId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }
}
