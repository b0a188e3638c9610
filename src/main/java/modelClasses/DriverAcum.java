/*
 * Holds one driver's hours-of-service accumulators, start timestamps and integer violation flags,
 * and moves them between three forms: Gson JSON through the da1–da42 keys, SQLite rows through
 * ContentValues and Cursor, and Java serialization. ConvertToValues writes every field under a
 * column name equal to the field name, and ConvertToEntity reads the same names back from the
 * cursor's current row, so the two methods and the table schema must stay in step. clone gives
 * callers an independent copy, since every field is a primitive. No method computes or validates
 * any value; the class only stores what callers set.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

/**
 * Accumulated hours-of-service values of one driver (row of table driverAcum): shift, cycle and
 * daily accumulators, their start timestamps and the violation flags of the ruleset engine.
 */
public class DriverAcum implements Serializable, Cloneable {

    //region Fields
    @SerializedName("da1")
    private int hosDriverId;
    /**
     * The shift and cycle accumulators are doubles with no unit recorded here, so code that sets
     * them and code that reads them must use the same unit.
     */
    @SerializedName("da2")
    private double drvShiftAcum;
    @SerializedName("da3")
    private double onShiftAcum;
    @SerializedName("da4")
    private double onCycleAcum;
    /**
     * Start timestamps are longs; an instance made by the no-argument constructor holds 0 here
     * until a setter or ConvertToEntity assigns a value.
     */
    @SerializedName("da5")
    private long shiftStartTimestamp;
    @SerializedName("da6")
    private long cycleStartTimestamp;
    /**
     * Violation fields are ints, written to ContentValues as Integer and read back with getInt;
     * the class does not restrict them to 0 or 1.
     */
    @SerializedName("da7")
    private int vioDrvShift;
    @SerializedName("da8")
    private int vioOnShift;
    @SerializedName("da9")
    private int vioOnCycle;
    /**
     * Fields da10–da14 mix int, double and long types, and ConvertToEntity reads each one with the
     * cursor getter that matches its Java type.
     */
    @SerializedName("da10")
    private int sb8H;
    @SerializedName("da11")
    private double sbSplitDuration;
    @SerializedName("da12")
    private long sbSplitTimestamp;
    @SerializedName("da13")
    private int offSplit;
    @SerializedName("da14")
    private long offSplitTimestamp;
    @SerializedName("da15")
    private int vioBreak;
    @SerializedName("da16")
    private long lastBreakTimestamp;
    @SerializedName("da17")
    private int deferralDay;
    @SerializedName("da18")
    private long deferralTimestamp;
    /**
     * The daily accumulators are kept apart from the shift and cycle accumulators above; nothing
     * in this class keeps the two groups consistent with each other.
     */
    @SerializedName("da19")
    private double drvDailyAcum;
    @SerializedName("da20")
    private double onDailyAcum;
    @SerializedName("da21")
    private double offDailyAcum;
    @SerializedName("da22")
    private double sbDailyAcum;
    @SerializedName("da23")
    private int sb10HDaily;
    @SerializedName("da24")
    private double off8HDailyAcum;
    @SerializedName("da25")
    private int off10HDaily;
    @SerializedName("da26")
    private long off24HTimestamp;
    @SerializedName("da27")
    private long dayStartTimestamp;
    @SerializedName("da28")
    private int vioDrvDaily;
    @SerializedName("da29")
    private int vioOnDaily;
    @SerializedName("da30")
    private int vioShift;
    @SerializedName("da31")
    private int vio24HCycle2;
    @SerializedName("da32")
    private int vio24Off;
    @SerializedName("da33")
    private int sb8HDaily;
    @SerializedName("da34")
    private double off2HDailyAcum;
    @SerializedName("da35")
    private int offDutyTimeDeferred;
    /**
     * puDailyAcum (da36) and pu24HTimestamp (da37) are the last two arguments of the long
     * constructor.
     */
    @SerializedName("da36")
    private double puDailyAcum;
    @SerializedName("da37")
    private long pu24HTimestamp;
    /**
     * The five fields from here down are still written by ConvertToValues and read by
     * ConvertToEntity, so the table must have their columns even when instances come from the long
     * constructor.
     */
    @SerializedName("da38")
    private long longHaulTimestamp;
    @SerializedName("da39")
    private int vioHomeBase;
    @SerializedName("da40")
    private int vio72Off;
    /**
     * off24HTimestamp2 and off24HTimestamp3 have no logic linking them to off24HTimestamp; each is
     * set and persisted on its own.
     */
    @SerializedName("da41")
    private long off24HTimestamp2;
    @SerializedName("da42")
    private long off24HTimestamp3;
    //endregion

    //region Constructors
    public DriverAcum() {

    }

    /**
     * Assigns the first 37 fields (da1–da37) in declaration order. Many neighbouring parameters
     * share a type, so swapping two arguments still compiles; for example, passing
     * cycleStartTimestamp before shiftStartTimestamp silently exchanges the two.
     */
    public DriverAcum(int hosDriverId,
                      double drvShiftAcum,
                      double onShiftAcum,
                      double onCycleAcum,
                      long shiftStartTimestamp,
                      long cycleStartTimestamp,
                      int vioDrvShift,
                      int vioOnShift,
                      int vioOnCycle,
                      int sb8H,
                      double sbSplitDuration,
                      long sbSplitTimestamp,
                      int offSplit,
                      long offSplitTimestamp,
                      int vioBreak,
                      long lastBreakTimestamp,
                      int deferralDay,
                      long deferralTimestamp,
                      double drvDailyAcum,
                      double onDailyAcum,
                      double offDailyAcum,
                      double sbDailyAcum,
                      int sb10HDaily,
                      double off8HDailyAcum,
                      int off10HDaily,
                      long off24HTimestamp,
                      long dayStartTimestamp,
                      int vioDrvDaily,
                      int vioOnDaily,
                      int vioShift,
                      int vio24HCycle2,
                      int vio24Off,
                      int sb8HDaily,
                      double off2HDailyAcum,
                      int offDutyTimeDeferred,
                      double puDailyAcum,
                      long pu24HTimestamp) {
        // Each parameter is copied into the field of the same name, and all of them are
        // primitives, so the new instance shares nothing with the caller.
        this.hosDriverId = hosDriverId;
        this.drvShiftAcum = drvShiftAcum;
        this.onShiftAcum = onShiftAcum;
        this.onCycleAcum = onCycleAcum;
        this.shiftStartTimestamp = shiftStartTimestamp;
        this.cycleStartTimestamp = cycleStartTimestamp;
        this.vioDrvShift = vioDrvShift;
        this.vioOnShift = vioOnShift;
        this.vioOnCycle = vioOnCycle;
        this.sb8H = sb8H;
        this.sbSplitDuration = sbSplitDuration;
        this.sbSplitTimestamp = sbSplitTimestamp;
        this.offSplit = offSplit;
        this.offSplitTimestamp = offSplitTimestamp;
        this.vioBreak = vioBreak;
        this.lastBreakTimestamp = lastBreakTimestamp;
        this.deferralDay = deferralDay;
        this.deferralTimestamp = deferralTimestamp;
        this.drvDailyAcum = drvDailyAcum;
        this.onDailyAcum = onDailyAcum;
        this.offDailyAcum = offDailyAcum;
        this.sbDailyAcum = sbDailyAcum;
        this.sb10HDaily = sb10HDaily;
        this.off8HDailyAcum = off8HDailyAcum;
        this.off10HDaily = off10HDaily;
        this.off24HTimestamp = off24HTimestamp;
        this.dayStartTimestamp = dayStartTimestamp;
        this.vioDrvDaily = vioDrvDaily;
        this.vioOnDaily = vioOnDaily;
        this.vioShift = vioShift;
        this.vio24HCycle2 = vio24HCycle2;
        this.vio24Off = vio24Off;
        this.sb8HDaily = sb8HDaily;
        this.off2HDailyAcum = off2HDailyAcum;
        this.offDutyTimeDeferred = offDutyTimeDeferred;
        this.puDailyAcum = puDailyAcum;
        // Assignment stops here, so longHaulTimestamp, vioHomeBase, vio72Off, off24HTimestamp2 and
        // off24HTimestamp3 keep the Java default of 0.
        this.pu24HTimestamp = pu24HTimestamp;
    }
    //endregion

    //region Methods
    @Override
    public Object clone()
    {
        // Object.clone makes a field-by-field copy; because all 42 fields are primitives, changing
        // the copy never affects the original. Callers receive an Object and must cast it to
        // DriverAcum.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this exception only when the class does not implement Cloneable,
            // and this class does, so this branch returns null only if that interface is removed.
            return null;
        }
    }

    /**
     * Builds a ContentValues holding all 42 fields, each keyed by a column name identical to the
     * field name, for writing a driverAcum row. The keys must match both the table's columns and
     * the names ConvertToEntity reads; renaming a field does not rename its key.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            // put picks its overload from each getter's return type: ints go in as Integer,
            // doubles as Double and longs as Long, matching the getInt, getDouble and getLong
            // calls in ConvertToEntity.
            values.put("hosDriverId", getHosDriverId());
            values.put("drvShiftAcum", getDrvShiftAcum());
            values.put("onShiftAcum", getOnShiftAcum());
            values.put("onCycleAcum", getOnCycleAcum());
            values.put("shiftStartTimestamp", getShiftStartTimestamp());
            values.put("cycleStartTimestamp", getCycleStartTimestamp());
            values.put("vioDrvShift", getVioDrvShift());
            values.put("vioOnShift", getVioOnShift());
            values.put("vioOnCycle", getVioOnCycle());
            values.put("sb8H", getSb8H());
            values.put("sbSplitDuration", getSbSplitDuration());
            values.put("sbSplitTimestamp", getSbSplitTimestamp());
            values.put("offSplit", getOffSplit());
            values.put("offSplitTimestamp", getOffSplitTimestamp());
            values.put("vioBreak", getVioBreak());
            values.put("lastBreakTimestamp", getLastBreakTimestamp());
            values.put("deferralDay", getDeferralDay());
            values.put("deferralTimestamp", getDeferralTimestamp());
            values.put("drvDailyAcum", getDrvDailyAcum());
            values.put("onDailyAcum", getOnDailyAcum());
            values.put("offDailyAcum", getOffDailyAcum());
            values.put("sbDailyAcum", getSbDailyAcum());
            values.put("sb10HDaily", getSb10HDaily());
            values.put("off8HDailyAcum", getOff8HDailyAcum());
            values.put("off10HDaily", getOff10HDaily());
            values.put("off24HTimestamp", getOff24HTimestamp());
            values.put("dayStartTimestamp", getDayStartTimestamp());
            values.put("vioDrvDaily", getVioDrvDaily());
            values.put("vioOnDaily", getVioOnDaily());
            values.put("vioShift", getVioShift());
            values.put("vio24HCycle2", getVio24HCycle2());
            values.put("vio24Off", getVio24Off());
            values.put("sb8HDaily", getSb8HDaily());
            values.put("off2HDailyAcum", getOff2HDailyAcum());
            values.put("offDutyTimeDeferred", getOffDutyTimeDeferred());
            values.put("puDailyAcum", getPuDailyAcum());
            values.put("pu24HTimestamp", getPu24HTimestamp());
            // The last five keys cover the fields the long constructor leaves unset, so a row
            // written from such an instance stores 0 for them.
            values.put("longHaulTimestamp", getLongHaulTimestamp());
            values.put("vioHomeBase", getVioHomeBase());
            values.put("vio72Off", getVio72Off());
            values.put("off24HTimestamp2", getOff24HTimestamp2());
            values.put("off24HTimestamp3", getOff24HTimestamp3());
        } catch (Exception e) {
            // On an exception the message is logged, and the values put before the failure are
            // still returned, so a caller can receive a partial set.
            Utils.CreateLogFile("DriverAcum.ConvertToValues: " + e.getMessage());
        }
        // Always returns a non-null ContentValues, even when the try block failed.
        return values;
    }

    /**
     * Copies the cursor's current row into this instance. The caller must already have moved the
     * cursor onto a row, because this method neither moves it nor checks its position.
     * getColumnIndex returns -1 for a column the query did not select.
     */
    public void ConvertToEntity(Cursor cursor) {
        try {
            // The setters run in column order, and if one read throws, the catch below skips the
            // rest. Fields set before the failure then hold the row's values, and later fields
            // keep whatever they held before.
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setDrvShiftAcum(cursor.getDouble(cursor.getColumnIndex("drvShiftAcum")));
            setOnShiftAcum(cursor.getDouble(cursor.getColumnIndex("onShiftAcum")));
            setOnCycleAcum(cursor.getDouble(cursor.getColumnIndex("onCycleAcum")));
            setShiftStartTimestamp(cursor.getLong(cursor.getColumnIndex("shiftStartTimestamp")));
            setCycleStartTimestamp(cursor.getLong(cursor.getColumnIndex("cycleStartTimestamp")));
            setVioDrvShift(cursor.getInt(cursor.getColumnIndex("vioDrvShift")));
            setVioOnShift(cursor.getInt(cursor.getColumnIndex("vioOnShift")));
            setVioOnCycle(cursor.getInt(cursor.getColumnIndex("vioOnCycle")));
            setSb8H(cursor.getInt(cursor.getColumnIndex("sb8H")));
            setSbSplitDuration(cursor.getDouble(cursor.getColumnIndex("sbSplitDuration")));
            setSbSplitTimestamp(cursor.getLong(cursor.getColumnIndex("sbSplitTimestamp")));
            setOffSplit(cursor.getInt(cursor.getColumnIndex("offSplit")));
            setOffSplitTimestamp(cursor.getLong(cursor.getColumnIndex("offSplitTimestamp")));
            setVioBreak(cursor.getInt(cursor.getColumnIndex("vioBreak")));
            setLastBreakTimestamp(cursor.getLong(cursor.getColumnIndex("lastBreakTimestamp")));
            setDeferralDay(cursor.getInt(cursor.getColumnIndex("deferralDay")));
            setDeferralTimestamp(cursor.getLong(cursor.getColumnIndex("deferralTimestamp")));
            setDrvDailyAcum(cursor.getDouble(cursor.getColumnIndex("drvDailyAcum")));
            setOnDailyAcum(cursor.getDouble(cursor.getColumnIndex("onDailyAcum")));
            setOffDailyAcum(cursor.getDouble(cursor.getColumnIndex("offDailyAcum")));
            setSbDailyAcum(cursor.getDouble(cursor.getColumnIndex("sbDailyAcum")));
            setSb10HDaily(cursor.getInt(cursor.getColumnIndex("sb10HDaily")));
            setOff8HDailyAcum(cursor.getDouble(cursor.getColumnIndex("off8HDailyAcum")));
            setOff10HDaily(cursor.getInt(cursor.getColumnIndex("off10HDaily")));
            setOff24HTimestamp(cursor.getLong(cursor.getColumnIndex("off24HTimestamp")));
            setDayStartTimestamp(cursor.getLong(cursor.getColumnIndex("dayStartTimestamp")));
            setVioDrvDaily(cursor.getInt(cursor.getColumnIndex("vioDrvDaily")));
            setVioOnDaily(cursor.getInt(cursor.getColumnIndex("vioOnDaily")));
            setVioShift(cursor.getInt(cursor.getColumnIndex("vioShift")));
            setVio24HCycle2(cursor.getInt(cursor.getColumnIndex("vio24HCycle2")));
            setVio24Off(cursor.getInt(cursor.getColumnIndex("vio24Off")));
            setSb8HDaily(cursor.getInt(cursor.getColumnIndex("sb8HDaily")));
            setOff2HDailyAcum(cursor.getDouble(cursor.getColumnIndex("off2HDailyAcum")));
            setOffDutyTimeDeferred(cursor.getInt(cursor.getColumnIndex("offDutyTimeDeferred")));
            setPuDailyAcum(cursor.getDouble(cursor.getColumnIndex("puDailyAcum")));
            // The columns after pu24HTimestamp are also read, so a loaded instance can hold values
            // in the five fields that the long constructor never assigns.
            setPu24HTimestamp(cursor.getLong(cursor.getColumnIndex("pu24HTimestamp")));
            setLongHaulTimestamp(cursor.getLong(cursor.getColumnIndex("longHaulTimestamp")));
            setVioHomeBase(cursor.getInt(cursor.getColumnIndex("vioHomeBase")));
            setVio72Off(cursor.getInt(cursor.getColumnIndex("vio72Off")));
            setOff24HTimestamp2(cursor.getLong(cursor.getColumnIndex("off24HTimestamp2")));
            setOff24HTimestamp3(cursor.getLong(cursor.getColumnIndex("off24HTimestamp3")));
        } catch (Exception e) {
            // Failures are only logged, and the method returns normally without reporting how many
            // fields were loaded.
            Utils.CreateLogFile("DriverAcum.ConvertToEntity: " + e.getMessage());
        }
    }
    //endregion

    //region Getters & Setters
    public int getHosDriverId() {
        return hosDriverId;
    }

    /**
     * The id is stored like any other field; nothing here ties it to a driver record or stops two
     * instances from sharing one id.
     */
    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public double getDrvShiftAcum() {
        return drvShiftAcum;
    }

    /**
     * Setters store the value without checks, so negative, zero or NaN values are kept and later
     * written by ConvertToValues.
     */
    public void setDrvShiftAcum(double drvShiftAcum) {
        this.drvShiftAcum = drvShiftAcum;
    }

    public double getOnShiftAcum() {
        return onShiftAcum;
    }

    public void setOnShiftAcum(double onShiftAcum) {
        this.onShiftAcum = onShiftAcum;
    }

    public double getOnCycleAcum() {
        return onCycleAcum;
    }

    public void setOnCycleAcum(double onCycleAcum) {
        this.onCycleAcum = onCycleAcum;
    }

    public long getShiftStartTimestamp() {
        return shiftStartTimestamp;
    }

    /**
     * Timestamps are stored exactly as given; no order against cycleStartTimestamp or any other
     * timestamp is enforced.
     */
    public void setShiftStartTimestamp(long shiftStartTimestamp) {
        this.shiftStartTimestamp = shiftStartTimestamp;
    }

    public long getCycleStartTimestamp() {
        return cycleStartTimestamp;
    }

    public void setCycleStartTimestamp(long cycleStartTimestamp) {
        this.cycleStartTimestamp = cycleStartTimestamp;
    }

    public int getVioDrvShift() {
        return vioDrvShift;
    }

    public void setVioDrvShift(int vioDrvShift) {
        this.vioDrvShift = vioDrvShift;
    }

    public int getVioOnShift() {
        return vioOnShift;
    }

    public void setVioOnShift(int vioOnShift) {
        this.vioOnShift = vioOnShift;
    }

    public int getVioOnCycle() {
        return vioOnCycle;
    }

    public void setVioOnCycle(int vioOnCycle) {
        this.vioOnCycle = vioOnCycle;
    }

    public int getSb8H() {
        return sb8H;
    }

    public void setSb8H(int sb8H) {
        this.sb8H = sb8H;
    }

    public double getSbSplitDuration() {
        return sbSplitDuration;
    }

    public void setSbSplitDuration(double sbSplitDuration) {
        this.sbSplitDuration = sbSplitDuration;
    }

    public long getSbSplitTimestamp() {
        return sbSplitTimestamp;
    }

    public void setSbSplitTimestamp(long sbSplitTimestamp) {
        this.sbSplitTimestamp = sbSplitTimestamp;
    }

    public int getOffSplit() {
        return offSplit;
    }

    public void setOffSplit(int offSplit) {
        this.offSplit = offSplit;
    }

    public long getOffSplitTimestamp() {
        return offSplitTimestamp;
    }

    public void setOffSplitTimestamp(long offSplitTimestamp) {
        this.offSplitTimestamp = offSplitTimestamp;
    }

    public int getVioBreak() {
        return vioBreak;
    }

    public void setVioBreak(int vioBreak) {
        this.vioBreak = vioBreak;
    }

    public long getLastBreakTimestamp() {
        return lastBreakTimestamp;
    }

    public void setLastBreakTimestamp(long lastBreakTimestamp) {
        this.lastBreakTimestamp = lastBreakTimestamp;
    }

    public int getDeferralDay() {
        return deferralDay;
    }

    public void setDeferralDay(int deferralDay) {
        this.deferralDay = deferralDay;
    }

    public long getDeferralTimestamp() {
        return deferralTimestamp;
    }

    public void setDeferralTimestamp(long deferralTimestamp) {
        this.deferralTimestamp = deferralTimestamp;
    }

    public double getDrvDailyAcum() {
        return drvDailyAcum;
    }

    public void setDrvDailyAcum(double drvDailyAcum) {
        this.drvDailyAcum = drvDailyAcum;
    }

    public double getOnDailyAcum() {
        return onDailyAcum;
    }

    public void setOnDailyAcum(double onDailyAcum) {
        this.onDailyAcum = onDailyAcum;
    }

    public double getOffDailyAcum() {
        return offDailyAcum;
    }

    public void setOffDailyAcum(double offDailyAcum) {
        this.offDailyAcum = offDailyAcum;
    }

    public double getSbDailyAcum() {
        return sbDailyAcum;
    }

    public void setSbDailyAcum(double sbDailyAcum) {
        this.sbDailyAcum = sbDailyAcum;
    }

    public int getSb10HDaily() {
        return sb10HDaily;
    }

    public void setSb10HDaily(int sb10HDaily) {
        this.sb10HDaily = sb10HDaily;
    }

    public double getOff8HDailyAcum() {
        return off8HDailyAcum;
    }

    public void setOff8HDailyAcum(double off8HDailyAcum) {
        this.off8HDailyAcum = off8HDailyAcum;
    }

    public int getOff10HDaily() {
        return off10HDaily;
    }

    public void setOff10HDaily(int off10HDaily) {
        this.off10HDaily = off10HDaily;
    }

    public long getOff24HTimestamp() {
        return off24HTimestamp;
    }

    public void setOff24HTimestamp(long off24HTimestamp) {
        this.off24HTimestamp = off24HTimestamp;
    }

    public long getDayStartTimestamp() {
        return dayStartTimestamp;
    }

    public void setDayStartTimestamp(long dayStartTimestamp) {
        this.dayStartTimestamp = dayStartTimestamp;
    }

    public int getVioDrvDaily() {
        return vioDrvDaily;
    }

    public void setVioDrvDaily(int vioDrvDaily) {
        this.vioDrvDaily = vioDrvDaily;
    }

    public int getVioOnDaily() {
        return vioOnDaily;
    }

    public void setVioOnDaily(int vioOnDaily) {
        this.vioOnDaily = vioOnDaily;
    }

    public int getVioShift() {
        return vioShift;
    }

    public void setVioShift(int vioShift) {
        this.vioShift = vioShift;
    }

    public int getVio24HCycle2() {
        return vio24HCycle2;
    }

    public void setVio24HCycle2(int vio24HCycle2) {
        this.vio24HCycle2 = vio24HCycle2;
    }

    public int getVio24Off() {
        return vio24Off;
    }

    public void setVio24Off(int vio24Off) {
        this.vio24Off = vio24Off;
    }

    public int getSb8HDaily() {
        return sb8HDaily;
    }

    public void setSb8HDaily(int sb8HDaily) {
        this.sb8HDaily = sb8HDaily;
    }

    public double getOff2HDailyAcum() {
        return off2HDailyAcum;
    }

    public void setOff2HDailyAcum(double off2HDailyAcum) {
        this.off2HDailyAcum = off2HDailyAcum;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public double getPuDailyAcum() {
        return puDailyAcum;
    }

    public void setPuDailyAcum(double puDailyAcum) {
        this.puDailyAcum = puDailyAcum;
    }

    public long getPu24HTimestamp() {
        return pu24HTimestamp;
    }

    public void setPu24HTimestamp(long pu24HTimestamp) {
        this.pu24HTimestamp = pu24HTimestamp;
    }

    public long getLongHaulTimestamp() {
        return longHaulTimestamp;
    }

    /**
     * Besides ConvertToEntity, this setter and the four below are the only way to give a value to
     * the fields the long constructor leaves at 0.
     */
    public void setLongHaulTimestamp(long longHaulTimestamp) {
        this.longHaulTimestamp = longHaulTimestamp;
    }

    public int getVioHomeBase() {
        return vioHomeBase;
    }

    public void setVioHomeBase(int vioHomeBase) {
        this.vioHomeBase = vioHomeBase;
    }

    public int getVio72Off() {
        return vio72Off;
    }

    public void setVio72Off(int vio72Off) {
        this.vio72Off = vio72Off;
    }

    public long getOff24HTimestamp2() {
        return off24HTimestamp2;
    }

    public void setOff24HTimestamp2(long off24HTimestamp2) {
        this.off24HTimestamp2 = off24HTimestamp2;
    }

    public long getOff24HTimestamp3() {
        return off24HTimestamp3;
    }

    public void setOff24HTimestamp3(long off24HTimestamp3) {
        this.off24HTimestamp3 = off24HTimestamp3;
    }

    //endregion
}
