/*
 * Carries one transfer row between three forms: Gson JSON under the keys t1 to t5, an Android
 * Cursor, and ContentValues for the database. The constructor sets every field to 0 or an empty
 * string, so ConvertToValues writes no nulls for a freshly built object. ConvertToEntity and
 * ConvertToValues use the same five column names, so a row written by one reads back through the
 * other.
 */
package modelClasses.responses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

public class HOSTransfer<T> implements Serializable {

    @SerializedName("t1")
    private Integer transferId;

    @SerializedName("t2")
    private Integer hosDriverId;

    @SerializedName("t3")
    private Integer type;

    @SerializedName("t4")
    private String data;

    @SerializedName("t5")
    private Integer status;

    public HOSTransfer() {
        transferId = 0;
        hosDriverId =  0;
        type = 0;
        data = "";
        status = 0;
    }

    /**
     * The cursor must already be positioned on a row. Columns are read in order. If a column is
     * missing, getColumnIndex gives -1 and the read at that index fails, and the error is logged.
     * Fields read before the failure keep their new values, and the rest keep their old ones.
     */
    public void ConvertToEntity(Cursor cursor) {
        try {
            setTransferId(cursor.getInt(cursor.getColumnIndex("hostTransferId")));
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setType(cursor.getInt(cursor.getColumnIndex("type")));
            setData(cursor.getString(cursor.getColumnIndex("jsonData")));
            setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        } catch (Exception e) {
            Utils.CreateLogFile("HOSTransfer.ConvertToEntity: " + e.getMessage());
        }
    }

    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        cv.put("hostTransferId", getTransferId());
        cv.put("hosDriverId", getHosDriverId());
        cv.put("type", getType());
        cv.put("jsonData", getData());
        cv.put("status", getStatus());
        return cv;
    }

    public String getData() { return data; }

    public Integer getHosDriverId() { return hosDriverId; }

    public Integer getStatus() { return status; }

    public Integer getTransferId() { return transferId; }

    public Integer getType() { return type; }

    public void setData(String data) { this.data = data; }

    public void setHosDriverId(Integer hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setStatus(Integer status) { this.status = status; }

    public void setTransferId(Integer transferId) { this.transferId = transferId; }

    public void setType(Integer type) { this.type = type; }
}
