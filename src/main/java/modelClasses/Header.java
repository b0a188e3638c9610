/*
 * Holds one header record (driver and co-driver ids, tractor and trailer identifiers, city, state,
 * coordinates and mileage) and moves it between a SQLite cursor row, a ContentValues set and a
 * JSONObject, while Gson maps the fields to short keys through SerializedName. The three
 * converters go through the getters and setters rather than the fields. Each catches any
 * exception, logs it through Utils.CreateLogFile and returns normally instead of throwing. isEqual
 * compares two headers field by field with reflection, ignoring hosHeaderId, so two records that
 * differ only in that key compare equal.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

import utils.Utils;

public class Header implements Serializable {

    /**
     * hosHeaderId has no SerializedName, so Gson reads and writes it under whatever name its field
     * naming policy gives, and isEqual skips it by this exact field name.
     */
    int hosHeaderId;
    /**
     * Gson writes each field under its value key (e1, e2, ...) and on reading accepts either that
     * key or the alternate (s1, s2, ...). The alternates do not all follow the value numbering:
     * tractorVin is read from s8, tractorPlate from s9 and trailerNumber from s7.
     */
    @SerializedName(value = "e1", alternate = "s1")
    private String mobileId;
    @SerializedName(value = "e2", alternate = "s2")
    private int hosClientId = 0;
    @SerializedName(value = "e3", alternate = "s3")
    private long timestamp;
    @SerializedName(value = "e4", alternate = "s4")
    private int hosDriverId;
    @SerializedName(value = "e5", alternate = "s5")
    private int hosCoDriverId = 0;
    @SerializedName(value = "e6", alternate = "s6")
    private String tractorNumber = "";
    @SerializedName(value = "e7", alternate = "s8")
    private String tractorVin = "";
    @SerializedName(value = "e8", alternate = "s9")
    private String tractorPlate = "";
    @SerializedName(value = "e9", alternate = "s7")
    private String trailerNumber = "";
    @SerializedName(value = "e10", alternate = "s10")
    private String trailerPlate = "";
    @SerializedName(value = "e11", alternate = "s11")
    private String city = "";
    @SerializedName(value = "e12", alternate = "s12")
    private String state = "";
    @SerializedName(value = "e13", alternate = "s13")
    private String latitude = "";
    @SerializedName(value = "e14", alternate = "s14")
    private String longitude = "";
    @SerializedName(value = "e15", alternate = "s15")
    private double vehicleMiles = 0;
    @SerializedName(value = "e16", alternate = "s16")
    private int type;
    @SerializedName(value = "e17", alternate = "s17")
    private double visualVehicleMiles = 0;
    @SerializedName(value = "e18", alternate = "s18")
    private double offsetVehicleMiles = 0;
    @SerializedName(value = "e54", alternate = "s30")
    private String trailer2Number = "";
    @SerializedName(value = "e55", alternate = "s31")
    private String trailer2Plate = "";
    /**
     * Boxed, so it can be null after setHosEventId(null) or a Gson read of an explicit null;
     * ConvertToJSON then leaves the key out, because JSONObject.put with a null value removes the
     * mapping.
     */
    @SerializedName(value = "e56", alternate = "s32")
    private Integer hosEventId = 0;
    /**
     * With no alternate name, only the key e62 fills this field on reading.
     */
    @SerializedName(value = "e62")
    private int hosAssetId = 0;

    /**
     * Gson uses this no-arg constructor when one exists, so keys missing from the JSON leave the
     * initializers above: empty strings and zero numbers, while mobileId stays null.
     */
    public Header() {
    }

    /**
     * Reads the cursor's current row, so the cursor must already be moved onto a row. If any call
     * throws, the catch logs it and stops, leaving the fields set before that point updated and
     * the rest holding their earlier values.
     */
    public void ConvertToEntity(Cursor c) {
        try {
            this.setHosHeaderId(c.getInt(c.getColumnIndex("hosHeaderId")));
            this.setMobileId(c.getString(c.getColumnIndex("mobileId")));
            this.setHosClientId(c.getInt(c.getColumnIndex("hosClientId")));
            this.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
            this.setHosDriverId(c.getInt(c.getColumnIndex("hosDriverId")));
            this.setHosCoDriverId(c.getInt(c.getColumnIndex("hosCoDriverId")));
            this.setTractorNumber(c.getString(c.getColumnIndex("tractorNumber")));
            this.setTractorPlate(c.getString(c.getColumnIndex("tractorPlate")));
            this.setTrailerNumber(c.getString(c.getColumnIndex("trailerNumber")));
            this.setTrailerPlate(c.getString(c.getColumnIndex("trailerPlate")));
            this.setTractorVin(c.getString(c.getColumnIndex("tractorVin")));
            this.setCity(c.getString(c.getColumnIndex("city")));
            this.setState(c.getString(c.getColumnIndex("state")));
            this.setLatitude(c.getString(c.getColumnIndex("latitude")));
            this.setLongitude(c.getString(c.getColumnIndex("longitude")));
            this.setVehicleMiles(c.getDouble(c.getColumnIndex("vehicleMiles")));
            this.setType(c.getInt(c.getColumnIndex("type")));
            this.setVisualVehicleMiles(c.getDouble(c.getColumnIndex("type")));
            this.setType(c.getInt(c.getColumnIndex("type")));
            // The stored columns are visualVehicleMile and offsetVehicleMile, in the singular,
            // while ConvertToJSON writes keys ending in Miles; ConvertToHeaderValues uses the
            // singular column names too, so both methods must change together.
            this.setVisualVehicleMiles(c.getDouble(c.getColumnIndex("visualVehicleMile")));
            this.setOffsetVehicleMiles(c.getDouble(c.getColumnIndex("offsetVehicleMile")));
            this.setTrailer2Number(c.getString(c.getColumnIndex("trailer2Number")));
            this.setTrailer2Plate(c.getString(c.getColumnIndex("trailer2Plate")));
            // getInt returns a primitive, so a header loaded here never has a null hosEventId.
            this.setHosEventId(c.getInt(c.getColumnIndex("hosEventId")));
            this.setHosAssetId(c.getInt(c.getColumnIndex("hosAssetId")));
        } catch (Exception e) {
            Utils.CreateLogFile("Header.ConvertToEntity: " + e.getMessage());
        }
    }
    /**
     * Uses the same column names ConvertToEntity reads, so a header written here and read back
     * keeps its values. hosHeaderId is included, so the row key comes from this object, and a zero
     * is written as zero.
     */
    public ContentValues ConvertToHeaderValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("hosHeaderId", getHosHeaderId());
            values.put("mobileId", getMobileId());
            values.put("hosClientId", getHosClientId());
            values.put("timestamp", getTimestamp());
            values.put("hosDriverId", getHosDriverId());
            values.put("hosCoDriverId", getHosCoDriverId());
            values.put("tractorNumber", getTractorNumber());
            values.put("tractorPlate", getTractorPlate());
            values.put("trailerNumber", getTrailerNumber());
            values.put("trailerPlate", getTrailerPlate());
            values.put("tractorVin", getTractorVin());
            values.put("city", getCity());
            values.put("state", getState());
            values.put("latitude", getLatitude());
            values.put("longitude", getLongitude());
            values.put("vehicleMiles", getVehicleMiles());
            values.put("type", getType());
            values.put("visualVehicleMile", getVisualVehicleMiles());
            values.put("offsetVehicleMile", getOffsetVehicleMiles());
            values.put("trailer2Number", getTrailer2Number());
            values.put("trailer2Plate", getTrailer2Plate());
            // A null hosEventId goes in as SQL NULL through the Integer overload of put.
            values.put("hosEventId", getHosEventId());
            values.put("hosAssetId", getHosAssetId());
        } catch (Exception e) {
            Utils.CreateLogFile("Header.ConvertToHeaderValues: " + e.getMessage());
        }
        // On an exception the partly filled set is returned, not null, unlike ConvertToJSON.
        return values;
    }

    /**
     * Keys here are readable names rather than the short Gson keys. Returns null if any put
     * throws: JSONObject.put rejects NaN and infinite doubles, so vehicleMiles set to Double.NaN
     * makes the whole result null. A null String or null hosEventId drops its key instead of
     * failing.
     */
    public JSONObject ConvertToJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("hosHeaderId", getHosHeaderId());
            json.put("mobileId", getMobileId());
            json.put("hosClientId", getHosClientId());
            json.put("timestamp", getTimestamp());
            json.put("hosDriverId", getHosDriverId());
            json.put("hosCoDriverId", getHosCoDriverId());
            json.put("tractorNumber", getTractorNumber());
            json.put("tractorPlate", getTractorPlate());
            json.put("trailerNumber", getTrailerNumber());
            json.put("trailerPlate", getTrailerPlate());
            json.put("tractorVin", getTractorVin());
            json.put("city", getCity());
            json.put("state", getState());
            json.put("latitude", getLatitude());
            json.put("longitude", getLongitude());
            json.put("vehicleMiles", getVehicleMiles());
            json.put("type", getType());
            json.put("visualVehicleMiles", getVisualVehicleMiles());
            json.put("offsetVehicleMiles", getOffsetVehicleMiles());
            json.put("trailer2Number", getTrailer2Number());
            json.put("trailer2Plate", getTrailer2Plate());
            json.put("hosEventId", getHosEventId());
            // hosAssetId goes out under the key assetId, not its field name.
            json.put("assetId", getHosAssetId());
        } catch (Exception e) {
            Utils.CreateLogFile("Header.ConvertToJSON: " + e.getMessage());
            json = null;
        }
        return json;
    }

    public String getCity() {
        return city;
    }

    public int getHosAssetId() {
        return hosAssetId;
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

    public Integer getHosEventId() {
        return hosEventId;
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobileId() {
        return mobileId;
    }

    public double getOffsetVehicleMiles() {
        return offsetVehicleMiles;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorPlate() {
        return tractorPlate;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public String getTrailer2Number() {
        return trailer2Number;
    }

    public String getTrailer2Plate() {
        return trailer2Plate;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTrailerPlate() {
        return trailerPlate;
    }

    public int getType() {
        return type;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public double getVisualVehicleMiles() {
        return visualVehicleMiles;
    }

    /**
     * Compares every field declared on Header except hosHeaderId by reading each through
     * reflection and calling equals, with two nulls counting as equal. Returns false at the first
     * difference, and also when header is null, because reading an instance field of null throws
     * and the catch logs it. A field added to Header joins this comparison unless it is skipped by
     * name like hosHeaderId.
     */
    boolean isEqual(Header header) {
        boolean isEqual = false;
        try {
            Field[] fields = Header.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("hosHeaderId"))
                    continue;
                // Code inside Header may read its own private fields through Field.get without
                // setAccessible, since the access check uses the calling class.
                Object value = field.get(this);
                // For primitive fields field.get returns a boxed value, so the null branch matters
                // only for the String and Integer fields. Boxed doubles compare through
                // Double.equals, so 0.0 and -0.0 differ while two NaN values match.
                if (value == null ? field.get(header) != null : !value.equals(field.get(header)))
                    return false;
            }
            isEqual = true;
        } catch (Exception e) {
            Utils.CreateLogFile("Header.isEqual: " + e.getMessage());
        }
        return isEqual;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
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

    public void setHosEventId(Integer hosEventId) {
        this.hosEventId = hosEventId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setOffsetVehicleMiles(double offsetVehicleMiles) {
        this.offsetVehicleMiles = offsetVehicleMiles;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorPlate(String tractorPlate) {
        this.tractorPlate = tractorPlate;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailer2Number(String trailer2Number) {
        this.trailer2Number = trailer2Number;
    }

    public void setTrailer2Plate(String trailer2Plate) {
        this.trailer2Plate = trailer2Plate;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setTrailerPlate(String trailerPlate) {
        this.trailerPlate = trailerPlate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    public void setVisualVehicleMiles(double visualVehicleMiles) {
        this.visualVehicleMiles = visualVehicleMiles;
    }
}
