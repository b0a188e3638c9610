/*
 * Holds one trouble code id with its FMI value, a count and a timestamp.
 */
package modelClasses.dtc;

public class DTCItem {

    String dtcCodeId;
    int fmi;
    int count;
    long timestamp;

    /**
     * In this id-only form, fmi is set to -1 and count to 0, and timestamp keeps Java's default 0,
     * so all three need setters once known.
     */
    public DTCItem(String dtcCodeId){
        this.dtcCodeId = dtcCodeId;
        fmi = -1;
        count = 0;
    }

    public DTCItem(String dtcCodeId, int fmi, int count, long timestamp) {
        this.dtcCodeId = dtcCodeId;
        this.fmi = fmi;
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public String getDtcCodeId() {
        return dtcCodeId;
    }

    public int getFmi() {
        return fmi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDtcCodeId(String dtcCodeId) {
        this.dtcCodeId = dtcCodeId;
    }

    public void setFmi(int fmi) {
        this.fmi = fmi;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
