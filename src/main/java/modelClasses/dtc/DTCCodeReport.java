package modelClasses.dtc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One diagnostic trouble code of a DTC report (row of table dtcCodeReport): code, code name,
 * failure mode identifier and its description, occurrence count and time.
 */
public class DTCCodeReport implements Serializable {

    @SerializedName("dcr1")
    private String dtcCodeId;
    @SerializedName("dcr2")
    private String dtcCodeName;
    @SerializedName("dcr3")
    private int fmi;
    @SerializedName("dcr4")
    private String fmiDesc;
    @SerializedName("dcr5")
    private int count;
    @SerializedName("dcr6")
    private long timestamp;

    public DTCCodeReport(String dtcCodeId, String dtcCodeName, int fmi, String fmiDesc, int count, long timestamp) {
        this.dtcCodeId = dtcCodeId;
        this.dtcCodeName = dtcCodeName;
        this.fmi = fmi;
        this.fmiDesc = fmiDesc;
        this.count = count;
        this.timestamp = timestamp;
    }

    public String getDtcCodeId() {
        return dtcCodeId;
    }

    public String getDtcCodeName() {
        return dtcCodeName;
    }

    public int getFmi() {
        return fmi;
    }

    public String getFmiDesc() {
        return fmiDesc;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
