/*
 * Holds one co-driver in three forms: JSON through Gson under the keys d1 to d4, a ContentValues
 * row from ConvertToValues, and a Cursor row read by ConvertToEntity. Both conversions use the
 * columns hosDriverId, hosUserName, firstName and lastName. Errors in either conversion are
 * logged, not thrown.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

/**
 * A driver who has shared a vehicle with the logged driver (row of table coDriver), used to
 * name the co-driver in reports.
 */
public class CoDriverReport implements Serializable {

    @SerializedName("d1")
    private int hosDriverId;
    @SerializedName("d2")
    private String hosUserName;
    @SerializedName("d3")
    private String firstName;
    @SerializedName("d4")
    private String lastName;

    /**
     * Gson calls this constructor, so keys missing from the JSON leave empty names and id 0 rather
     * than null.
     */
    public CoDriverReport() {
        hosDriverId = 0;
        hosUserName = "";
        firstName = "";
        lastName = "";
    }

    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("hosDriverId", getHosDriverId());
            // hosDriverId is a primitive int, so only the names need a guard; a null lastName is
            // stored as an empty string, so rows written here never hold NULL names.
            values.put("hosUserName", getHosUserName() != null ? getHosUserName() : "");
            values.put("firstName", getFirstName() != null ? getFirstName() : "");
            values.put("lastName", getLastName() != null ? getLastName() : "");
        } catch (Exception e) {
            Utils.CreateLogFile("CoDriverReport.ConvertToValues: " + e.getMessage());
        }
        return values;
    }

    /**
     * Expects the cursor to be positioned on a row; a missing column makes the getter throw after
     * the earlier setters have already been applied.
     */
    public void ConvertToEntity(Cursor cursor) {
        try {
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setHosUserName(cursor.getString(cursor.getColumnIndex("hosUserName")));
            setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
            setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        } catch (Exception e) {
            Utils.CreateLogFile("CoDriverReport.ConvertToEntity: " + e.getMessage());
        }
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public void setHosUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
