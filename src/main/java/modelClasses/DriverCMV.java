/*
 * Holds one driver's id, first and last name and last driving time, and converts them to a
 * four-column ContentValues row and back from a Cursor row. The constructor starts every field at
 * 0 or an empty string. ConvertToValues turns null names into empty strings before storing them,
 * while ConvertToEntity copies whatever the cursor returns. Gson maps the JSON keys d1, d3, d4 and
 * dv1 to these fields.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

/**
 * A driver who used the current CMV (row of table driverCMV), as downloaded from the server
 * or recorded when a driver starts driving it.
 */
public class DriverCMV implements Serializable {

    @SerializedName("d1")
    private int hosDriverId;
    @SerializedName("d3")
    private String firstName;
    @SerializedName("d4")
    private String lastName;
    @SerializedName("dv1")
    private long lastDrivingTime;

    public DriverCMV() {
        hosDriverId = 0;
        firstName = "";
        lastName = "";
        lastDrivingTime = 0;
    }

    /**
     * Null names are replaced by empty strings, so this method never puts null into the firstName
     * or lastName column. On an exception the message is logged and the values gathered so far are
     * returned.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("hosDriverId", getHosDriverId());
            values.put("firstName", getFirstName() != null ? getFirstName() : "");
            values.put("lastName", getLastName() != null ? getLastName() : "");
            values.put("lastDrivingTime", getLastDrivingTime());
        } catch (Exception e) {
            Utils.CreateLogFile("DriverCMV.ConvertToValues: " + e.getMessage());
        }
        return values;
    }

    /**
     * Reads the cursor's current row, which the caller must already have selected. getString can
     * return null for a NULL column, and that null is stored, so getFirstName and getLastName may
     * return null after loading.
     */
    public void ConvertToEntity(Cursor cursor) {
        try {
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
            setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
            setLastDrivingTime(cursor.getLong(cursor.getColumnIndex("lastDrivingTime")));
        } catch (Exception e) {
            Utils.CreateLogFile("DriverCMV.ConvertToEntity: " + e.getMessage());
        }
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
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

    public long getLastDrivingTime() {
        return lastDrivingTime;
    }

    public void setLastDrivingTime(long lastDrivingTime) {
        this.lastDrivingTime = lastDrivingTime;
    }
}
