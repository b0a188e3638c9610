/*
 * Gson target for the login reply, mapping keys l1 to l6 onto a code, a message, the driver
 * record, asset and shipment lists, and a DriverAcum. No field has an initializer, so each absent
 * key leaves its field null, including both lists.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import modelClasses.Asset;
import modelClasses.DriverAcum;
import modelClasses.Shipment;

public class LoginResponse implements Serializable {

    @SerializedName("l1")
    private Integer code;

    @SerializedName("l2")
    private String message;

    /**
     * Package-private, unlike the other fields; its accessors are named getHosDriverResponse and
     * setHosDriverResponse rather than after the field.
     */
    @SerializedName("l3")
    DriverResponse hosDriver;

    @SerializedName("l4")
    private List<Asset> assets;

    @SerializedName("l5")
    private DriverAcum driverAcum;

    @SerializedName("l6")
    private List<Shipment> shipments;

    public List<Asset> getAssets() { return assets; }

    public Integer getCode() { return code; }

    public DriverAcum getDriverAcum() { return driverAcum; }

    public DriverResponse getHosDriverResponse() { return hosDriver; }

    public String getMessage() { return message; }

    public List<Shipment> getShipments() { return shipments; }

    public void setAssets(List<Asset> assets) { this.assets = assets; }

    public void setCode(Integer code) { this.code = code; }

    public void setDriverAcum(DriverAcum driverAcum) { this.driverAcum = driverAcum; }

    public void setHosDriverResponse(DriverResponse hosDriver) { this.hosDriver = hosDriver; }

    public void setMessage(String message) { this.message = message; }

    public void setShipments(List<Shipment> shipments) { this.shipments = shipments; }
}
