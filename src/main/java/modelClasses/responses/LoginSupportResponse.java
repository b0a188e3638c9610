/*
 * Gson target that reuses the LoginResponse keys l1, l2 and l4 for code, message and assets. Here
 * l3 maps to a HosClient instead of a driver record, and there are no l5 or l6 keys. Absent keys
 * leave their fields null.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;

public class LoginSupportResponse implements Serializable {

    @SerializedName("l1")
    private Integer code;

    @SerializedName("l2")
    private String message;

    @SerializedName("l3")
    HosClient hosAppClient;

    @SerializedName("l4")
    private List<Asset> assets;

    public List<Asset> getAssets() { return assets; }

    public Integer getCode() { return code; }

    public HosClient getHosAppClient() { return hosAppClient; }

    public String getMessage() { return message; }

    public void setAssets(List<Asset> assets) { this.assets = assets; }

    public void setCode(Integer code) { this.code = code; }

    public void setHosAppClient(HosClient hosAppClient) { this.hosAppClient = hosAppClient; }

    public void setMessage(String message) { this.message = message; }
}
