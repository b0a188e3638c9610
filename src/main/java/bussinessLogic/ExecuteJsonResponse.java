package bussinessLogic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the ExecuteJson web method: the result code (1 done, 2 driver logged on another
 * device), the data returned for the transfer, and the flags of pending server transfers
 * (bit 1: transfers waiting to be downloaded by the driver).
 */
public class ExecuteJsonResponse implements Serializable {

    @SerializedName(value = "code", alternate = {"Code"})
    private int code;

    @SerializedName(value = "data", alternate = {"Data"})
    private String data;

    @SerializedName(value = "transfers", alternate = {"Transfers"})
    private int transfers;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getTransfers() {
        return transfers;
    }
}
