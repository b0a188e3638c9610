/*
 * On a package-removed broadcast, sends every stored transfer whose motive is logout through the
 * web service JSON call, one after another, and logs any failure.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.TransferBL;

import dataAccess.WebServiceControl;

import java.util.List;

import modelClasses.Transfer;

import utils.Core;
import utils.Utils;

public class DeletePackageReceiver extends BroadcastReceiver {

  /**
   * Execute json transfers with motive logout when a package is removed
   *
   * @param context main context
   * @param intent main intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

        List<Transfer> lstLogoutTransfer = TransferBL.GetTransfersByMotive(
            Core.TransferMotive.LOGOUT.ordinal());
        // An exception from one transfer ends the loop, so the later transfers are not sent by
        // this call.
        if (lstLogoutTransfer != null && lstLogoutTransfer.size() > 0) {
          for (Transfer transfer : lstLogoutTransfer) {
            WebServiceControl.ExecuteJSON(transfer);
          }
        }
      }
    } catch (Exception ex) {
      Utils.CreateLogFile("DeletePackageReceiver.onReceive: " + ex.getMessage());
    }

  }
}
