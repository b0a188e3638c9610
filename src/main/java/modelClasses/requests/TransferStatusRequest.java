package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * New status of a server transfer (HOSTransfer) once the tablet has processed it.
 */
public class TransferStatusRequest implements Serializable {

    @SerializedName("t1")
    private Integer transferId;
    @SerializedName("t5")
    private int status;

    public TransferStatusRequest(Integer transferId, int status) {
        this.transferId = transferId;
        this.status = status;
    }
}
