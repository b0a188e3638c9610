package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the app version check: a login code (Core.LoginCodeType), the server message and the
 * minimum app version the server accepts.
 */
public class CheckAppVersionResponse implements Serializable {

    @SerializedName("ca1")
    private Integer code = 0;
    @SerializedName("ca2")
    private String message = "";
    @SerializedName("ca3")
    private int minAppVersion;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }
}
