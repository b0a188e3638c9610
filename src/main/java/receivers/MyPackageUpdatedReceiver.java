/*
 * After the app itself is replaced by an update, reruns the adjuster task for the active driver
 * and, when one exists, the co-driver. Each run gets the driver plus a cycle timestamp computed
 * from that driver's accumulated record and rule set. Each step is noted in the ECM log.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.MySingleton;
import utils.Utils;

public class MyPackageUpdatedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {

    if (intent.getAction() != null && intent.getAction()
        .equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

      // There is no try/catch here, so an exception from these calls propagates out of onReceive.
      final Driver activeDriver = MySingleton.getInstance().getActiveDriver();

      Utils.CreateECMLogFile("Execute Update package");

      // Run the adjuster for the logged drivers after the app update
      if (activeDriver != null) {
        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        adjusterTaskController.execute(new AdjusterTaskParams(activeDriver,
            EventManagerUtil.GetDaysCycleTimestamp(
                DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()),
                activeDriver.getRuleSet())));
        Utils.CreateECMLogFile("Execute Dynamic for Driver");

        // The co-driver is only looked up inside the active-driver branch, so a co-driver logged
        // alone gets no run.
        final Driver co_driver = MySingleton.getInstance().getCoDriver();

        if (co_driver != null) {
          adjusterTaskController = new AdjusterTaskController();
          adjusterTaskController.execute(new AdjusterTaskParams(co_driver,
              EventManagerUtil.GetDaysCycleTimestamp(
                  DriverAcumBL.GetDriverAcum(co_driver.getHosDriverId()),
                  co_driver.getRuleSet())));
          Utils.CreateECMLogFile("Execute Dynamic for Co-Driver");
        }
      }
    }
  }
}
