/*
 * Describes one unit of data with a transfer id, driver id, mobile id, a string payload, motive
 * and task codes and a timestamp. It also carries the app version code and package name. Both
 * constructors read those two values from the running application, so an instance can be built
 * only once the application context is available. ConvertToEntity fills the row fields from a
 * database cursor. Version and package name are not read from the cursor, so they keep the values
 * set at construction.
 */
package modelClasses;

import android.database.Cursor;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class Transfer {
    private int transferId;
    private int hosDriverId;
    private String mobileId;
    private String data;
    private int motive;
    private long timestamp;
    private int task;

    private int version;
    private String packageName;

    /**
     * Takes every row field from the caller; only version and package name come from the app.
     */
    public Transfer(int transferId, int hosDriverId, String mobileId, String data, int motive, long timestamp, int task) {
        this.transferId = transferId;
        this.hosDriverId = hosDriverId;
        this.mobileId = mobileId;
        this.version = Utils.GetVersionCode();
        this.data = data;
        this.motive = motive;
        this.timestamp = timestamp;
        this.task = task;
        this.packageName = MyApplication.GetAppContext().getPackageName();
    }

    /**
     * Defaults for a new transfer: the mobile id comes from the shared singleton, motive is -1 and
     * task is 0. Transfer id and driver id stay 0 and data stays null until set.
     */
    public Transfer() {
        this.mobileId = MySingleton.getInstance().getMobileId();
        this.version = Utils.GetVersionCode();
        this.motive = -1;
        // Integer division turns milliseconds into whole seconds and drops the remainder, e.g. a
        // clock reading of 5250 ms gives 5.
        this.timestamp = System.currentTimeMillis()/1000;
        this.task = 0;
        this.packageName = MyApplication.GetAppContext().getPackageName();
    }

    /**
     * Reads each column by name, so the cursor must already sit on a row that has all seven
     * columns. getColumnIndex returns -1 for a missing name, and the typed getter then fails. The
     * cursor is neither moved nor closed here.
     */
    public void ConvertToEntity(Cursor cursor) {
        setTransferId(cursor.getInt(cursor.getColumnIndex("transferId")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setMobileId(cursor.getString(cursor.getColumnIndex("mobileId")));
        setData(cursor.getString(cursor.getColumnIndex("data")));
        setMotive(cursor.getInt(cursor.getColumnIndex("motive")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setTask(cursor.getInt(cursor.getColumnIndex("task")));
    }


    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getMotive() {
        return motive;
    }

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Overrides the version code taken from the app at construction.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
