package tasks;

import android.os.AsyncTask;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;

import interfaces.IDelegateLogoutTaskController;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Transfer;

import org.json.JSONObject;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Logs the active driver out (DriverBL.Logout) and queues the LOGOUT transfer for the server, then
 * tells its delegate whether no driver is left, the co-driver took over (with or without carrier
 * edits to review) or the logout failed.
 * The parameter is the screen that asks: 1 the HOS dashboard, 2 the DVIR dashboard (which has no
 * carrier edits).
 */
public class LogoutTaskController extends AsyncTask<Integer, Void, Integer> {

    private static final int ORIGIN_HOS = 1;
    private static final int ORIGIN_DVIR = 2;

    private static final int RESULT_FAILURE = 0;
    private static final int RESULT_LOGOUT = 1;
    private static final int RESULT_ANOTHER_DRIVER = 2;
    private static final int RESULT_CARRIER_EDIT = 3;

    private static final String TAG = LogoutTaskController.class.getSimpleName();
    private IDelegateLogoutTaskController listener;

    @Override
    protected Integer doInBackground(Integer... params) {
        int origin = params != null && params.length > 0 && params[0] != null ? params[0] : ORIGIN_HOS;
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver == null) {
                return RESULT_FAILURE;
            }
            int hosDriverId = driver.getHosDriverId();

            // DriverBL.Logout drops the driver's pending transfers, so the LOGOUT transfer is
            // queued after it.
            DriverBL.Logout(hosDriverId);
            Driver loggedOut = DriverBL.GetDriver(hosDriverId);
            if (loggedOut != null && loggedOut.getLogged() == 1) {
                return RESULT_FAILURE;
            }

            JSONObject data = new JSONObject();
            data.put("HOSDriverId", hosDriverId);
            data.put("MobileId", MySingleton.getInstance().getMobileId());

            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.LOGOUT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);

            Driver remaining = MySingleton.getInstance().getActiveDriver();
            if (remaining == null) {
                return RESULT_LOGOUT;
            }
            if (origin == ORIGIN_HOS) {
                List<Event> carrierEdits = EventBL.GetCarrierEditEvents(remaining.getHosDriverId());
                if (carrierEdits != null && carrierEdits.size() > 0) {
                    return RESULT_CARRIER_EDIT;
                }
            }
            return RESULT_ANOTHER_DRIVER;
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".doInBackground: " + e.getMessage());
        }
        return RESULT_FAILURE;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener == null) {
            return;
        }
        switch (result != null ? result : RESULT_FAILURE) {
            case RESULT_LOGOUT:
                listener.onLogout();
                break;
            case RESULT_ANOTHER_DRIVER:
                listener.onAnotherDriverLogged();
                break;
            case RESULT_CARRIER_EDIT:
                listener.onCarrierEdit();
                break;
            default:
                listener.onLogoutFailure();
                break;
        }
    }

    public void setListener(IDelegateLogoutTaskController listener) {
        this.listener = listener;
    }
}
