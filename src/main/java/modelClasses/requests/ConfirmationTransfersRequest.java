package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Confirms to the server the status of the server transfers the tablet has processed.
 */
public class ConfirmationTransfersRequest implements Serializable {

    @SerializedName("ct1")
    private List<TransferStatusRequest> transferIds = new ArrayList<>();

    public void setTransferIds(List<TransferStatusRequest> transferIds) {
        this.transferIds = transferIds;
    }
}
