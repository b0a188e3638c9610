package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A list downloaded with the login data (events, co-drivers) and the number of items the server
 * sent, so that the caller can check the list arrived whole.
 */
public class ActionResponse<T> implements Serializable {

    @SerializedName("ar1")
    private int code;
    @SerializedName("ar2")
    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
