/*
 * Keeps a check timestamp, a try counter and an upgrade-available flag, all starting at 0. It
 * exports them as a three-column ContentValues for the table row; no method here reads them back
 * from a cursor.
 */
package modelClasses;

import android.content.ContentValues;

import java.io.Serializable;

import utils.Utils;

/**
 * State of the ECM link firmware upgrade check (the single row of table ecmLinkUpgrade).
 */
public class ECMLinkUpgrade implements Serializable {

    private long checkTimestamp;
    private int numberTries;
    private int upgradeAvailable;

    public ECMLinkUpgrade() {
        checkTimestamp = 0;
        numberTries = 0;
        upgradeAvailable = 0;
    }

    /**
     * The keys equal the field names, so the table's columns must use these spellings. On an
     * exception the message is logged and the values put so far are returned.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("checkTimestamp", getCheckTimestamp());
            values.put("numberTries", getNumberTries());
            values.put("upgradeAvailable", getUpgradeAvailable());
        } catch (Exception e) {
            Utils.CreateLogFile("ECMLinkUpgrade.ConvertToValues: " + e.getMessage());
        }
        return values;
    }

    public long getCheckTimestamp() {
        return checkTimestamp;
    }

    public void setCheckTimestamp(long checkTimestamp) {
        this.checkTimestamp = checkTimestamp;
    }

    public int getNumberTries() {
        return numberTries;
    }

    public void setNumberTries(int numberTries) {
        // numberTries is stored as given; nothing in this class increments it, caps it or resets
        // it.
        this.numberTries = numberTries;
    }

    public int getUpgradeAvailable() {
        return upgradeAvailable;
    }

    public void setUpgradeAvailable(int upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable;
    }
}
