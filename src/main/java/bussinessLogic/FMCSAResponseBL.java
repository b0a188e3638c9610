/*
 * Serializes an FMCSA response with Gson into a Transfer tagged ADD_FMCSA_RESPONSE for the given
 * driver and queues it through TransferBL. Any exception is only logged, so the caller is not told
 * whether queuing worked.
 */
package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Transfer;
import modelClasses.fmcsa.FMCSAResponse;

import utils.Core;
import utils.Utils;

public class FMCSAResponseBL {

    // Sends to the server the answer the FMCSA gave to an ELD output file submission
    public static void AddFMCSAResponseToTransfer(FMCSAResponse fmcsaResponse, int hosDriverId) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(fmcsaResponse));
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.ADD_FMCSA_RESPONSE.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("FMCSAResponseBL.AddFMCSAResponseToTransfer: " + e.getMessage());
        }
    }
}
