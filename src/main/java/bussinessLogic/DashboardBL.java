/*
 * Queues a dashboard for upload by serializing it with Gson into a Transfer tagged with its driver
 * id and the ADD_DASHBOARD ordinal, then passing it to TransferBL. A failure is logged, not
 * thrown.
 */
package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Dashboard;
import modelClasses.Transfer;

import utils.Core;
import utils.Utils;

public class DashboardBL {

    public static void AddDashboardToTransfer(Dashboard dashboard) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(dashboard));
            transfer.setHosDriverId(dashboard.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.ADD_DASHBOARD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("DashboardBL.AddDashboardToTransfer: " + e.getMessage());
        }
    }
}
