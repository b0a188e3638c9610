/*
 * Gson target for an update payload with keys vu1 to vu4: an int flag plus lists of Asset,
 * DriverCMV and Event. The lists are declared as ArrayList, so Gson builds that class directly,
 * and each list stays null when its key is absent.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import modelClasses.Asset;
import modelClasses.DriverCMV;
import modelClasses.Event;

public class Version168UpdateResponse implements Serializable {

    /**
     * A primitive int, so a missing vu1 reads as 0 rather than null.
     */
    @SerializedName("vu1")
    private int forceAssetSelection;

    @SerializedName("vu2")
    private ArrayList<Asset> assets;

    @SerializedName("vu3")
    private ArrayList<DriverCMV> driversCMVList;

    @SerializedName("vu4")
    private ArrayList<Event> eventCMVList;

    public ArrayList<Asset> getAssets() { return assets; }

    public ArrayList<DriverCMV> getDriversCMVList() { return driversCMVList; }

    public ArrayList<Event> getEventCMVList() { return eventCMVList; }

    public int getForceAssetSelection() { return forceAssetSelection; }

    public void setAssets(ArrayList<Asset> assets) { this.assets = assets; }

    public void setDriversCMVList(ArrayList<DriverCMV> driversCMVList) { this.driversCMVList = driversCMVList; }

    public void setEventCMVList(ArrayList<Event> eventCMVList) { this.eventCMVList = eventCMVList; }

    public void setForceAssetSelection(int forceAssetSelection) {
        this.forceAssetSelection = forceAssetSelection;
    }
}
