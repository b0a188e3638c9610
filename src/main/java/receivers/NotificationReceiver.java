/*
 * Handles the action buttons and dismissals of the app's notifications. onReceive matches the
 * intent action against a fixed set of strings, and each branch clears the matching notification.
 * Some branches also set the locked driver on AlarmService, end personal use or yard move,
 * validate driving, reset the movement process or open a screen. Whatever the action, including an
 * unknown one, the sound is stopped at the end.
 */
package receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.DriverProfileActivity;
import apollo.hos.LoginActivity;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;

import modelClasses.Driver;

import services.AlarmService;

import utils.MySingleton;
import utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {

  /**
   * Action strings carried by the notification intents. Each selects one branch of onReceive.
   */
  private static final String LOCK_DRIVER_ACTION = "ACTION_LOCK_DRIVER";
  private static final String LOCK_CODRIVER_ACTION = "ACTION_LOCK_CODRIVER";
  private static final String OPEN_APP_ACTION = "ACTION_OPEN_APP";
  private static final String DELETE_NOTIFICATION_ACTION = "ACTION_DELETE_NOTIFICATION";
  private static final String PU_NOTIFICATION_DELETE_DRIVER = "ACTION_PU_NOTIFICATION_DELETE_DRIVER";
  private static final String PU_NOTIFICATION_DELETE_CODRIVER = "ACTION_PU_NOTIFICATION_DELETE_CODRIVER";
  private static final String PU_NOTIFICATION_DRIVER = "ACTION_PU_NOTIFICATION_DRIVER";
  private static final String PU_NOTIFICATION_CODRIVER = "ACTION_PU_NOTIFICATION_CODRIVER";
  private static final String PU_NOTIFICATION_DISABLE = "ACTION_PU_NOTIFICATION_DISABLE";
  private static final String JURISDICTION_NOTIFICATION_ACTION = "ACTION_JURISDICTION_NOTIFICATION";
  private static final String JURISDICTION_NOTIFICATION_ACTION_CANCEL = "ACTION_JURISDICTION_NOTIFICATION_CANCEL";
  private static final String DRIVING_ACTION = "ACTION_DRIVING_NOTIFICATION";
  private static final String DRIVING_DELETE_ACTION = "ACTION_DRIVING_NOTIFICATION_DELETE";
  private static final String ENGINE_SYNC_ACTION = "ACTION_ENGINE_SYNC_NOTIFICATION";
  private static final String ENGINE_SYNC_DELETE_ACTION = "ACTION_ENGINE_SYNC_NOTIFICATION_DELETE";

  /**
   * Notification ids passed to cancel or removeNotifications. They have to equal the ids used when
   * the notifications were posted, or nothing is removed.
   */
  private static final int LOCK_DRIVER_NOTIFICATIONID = 2;
  private static final int DIAGNOSTIC_DRIVER_NOTIFICATIONID = 4;
  /**
   * DIAGNOSTIC_DRIVER_NOTIFICATIONID and PU_NOTIFYMANAGERID_DRIVER have the same value, 4.
   */
  private static final int PU_NOTIFYMANAGERID_DRIVER = 4;
  private static final int PU_NOTIFYMANAGERID_CODRIVER = 5;
  private static final int PU_NOTIFYMANAGERID = 6;
  private static final int JURISDICTION_NOTIFYMANAGERID = 7;
  private static final int DRIVING_NOTIFYMANAGERID = 8;
  private static final int ENGINE_SYNC_NOTIFYMANAGERID = 9;

  @Override
  public void onReceive(Context context, Intent intent) {

    // Both drivers are read once up front and may be null. The branches that pass them on do not
    // check them here.
    final Driver activeDriver = MySingleton.getInstance().getActiveDriver();
    final Driver coDriver = MySingleton.getInstance().getCoDriver();

    if (LOCK_DRIVER_ACTION.equals(intent.getAction())) {

      // Locking stores the current active driver in the static AlarmService.lockedDriver, then
      // cancels the lock notification through the system manager.
      AlarmService.lockedDriver = MySingleton.getInstance().getActiveDriver();

      NotificationManager manager = ((NotificationManager) context.getSystemService(
          Context.NOTIFICATION_SERVICE));
      if (manager != null) {
        manager.cancel(LOCK_DRIVER_NOTIFICATIONID);
      }
    } else if (LOCK_CODRIVER_ACTION.equals(intent.getAction())) {

      // Same as the driver lock, but stores the co-driver. Both lock actions cancel the same id,
      // 2.
      AlarmService.lockedDriver = MySingleton.getInstance().getCoDriver();

      NotificationManager manager = ((NotificationManager) context.getSystemService(
          Context.NOTIFICATION_SERVICE));
      if (manager != null) {
        manager.cancel(LOCK_DRIVER_NOTIFICATIONID);
      }
    } else if (OPEN_APP_ACTION.equals(intent.getAction())) {
      // The login screen is only opened when the app is in the background.
      if (!Utils.isAppInForeground(context)) {
        Intent i = new Intent(context, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
      }
    } else if (DELETE_NOTIFICATION_ACTION.equals(intent.getAction())) {

      NotificationManager manager = ((NotificationManager) context.getSystemService(
          Context.NOTIFICATION_SERVICE));
      if (manager != null) {
        manager.cancel(DIAGNOSTIC_DRIVER_NOTIFICATIONID);
      }
    }
    // *********************************************************************************************
    // PERSONAL USE YARD MOVE
    // *********************************************************************************************
    else if (PU_NOTIFICATION_DELETE_DRIVER.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(PU_NOTIFYMANAGERID_DRIVER);
      // Argument order marks who leaves personal use or yard move: the driver branch passes
      // (active, co) and the co-driver branch passes (co, active).
      EventBL.ExitOfPersonalUseYardMove(activeDriver, coDriver);
    } else if (PU_NOTIFICATION_DELETE_CODRIVER.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(PU_NOTIFYMANAGERID_CODRIVER);
      EventBL.ExitOfPersonalUseYardMove(coDriver, activeDriver);
    } else if (PU_NOTIFICATION_DRIVER.equals(intent.getAction())) {
      // Tapping a PU notification only removes it. The delete actions above also end the personal
      // use or yard move.
      LocalNotificationManager.getInstance()
          .removeNotifications(PU_NOTIFYMANAGERID_DRIVER);

    } else if (PU_NOTIFICATION_CODRIVER.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(PU_NOTIFYMANAGERID_CODRIVER);

    } else if (PU_NOTIFICATION_DISABLE.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(PU_NOTIFYMANAGERID);

    }
    // *********************************************************************************************
    // JURISDICTION
    // *********************************************************************************************
    else if (JURISDICTION_NOTIFICATION_ACTION.equals(intent.getAction()) &&
        DriverBL.canCheckNotification()) {
      LocalNotificationManager.getInstance()
          .removeNotifications(JURISDICTION_NOTIFYMANAGERID);

      // The profile screen opens with the jurisdiction action only when a driver is logged.
      if (activeDriver != null) {
        Intent i = new Intent(context, DriverProfileActivity.class);
        i.setAction(JURISDICTION_NOTIFICATION_ACTION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
      }
    } else if (JURISDICTION_NOTIFICATION_ACTION_CANCEL.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(JURISDICTION_NOTIFYMANAGERID);
    }
    // *********************************************************************************************
    // DRIVING NOTIFICATION ACTIONS
    // *********************************************************************************************
    else if (DRIVING_ACTION.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(DRIVING_NOTIFYMANAGERID);
      // Tapping the driving notification resets the movement snapshot process and clears the
      // locked driver. Dismissing it instead validates driving for both drivers.
      MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
      AlarmService.lockedDriver = null;
    } else if (DRIVING_DELETE_ACTION.equals(intent.getAction())) {
      EventBL.ValidateDriving(activeDriver, coDriver);

      LocalNotificationManager.getInstance()
          .removeNotifications(DRIVING_NOTIFYMANAGERID);
    }
    // *********************************************************************************************
    // ENGINE_SYNC NOTIFICATION ACTIONS
    // *********************************************************************************************
    else if (ENGINE_SYNC_ACTION.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(ENGINE_SYNC_NOTIFYMANAGERID);

      // Tapping opens the diagnostic dashboard only when a driver is logged. Dismissal only
      // removes the notification.
      if (activeDriver != null) {
        Intent i = new Intent(context, DiagnosticDashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
      }
    } else if (ENGINE_SYNC_DELETE_ACTION.equals(intent.getAction())) {
      LocalNotificationManager.getInstance()
          .removeNotifications(ENGINE_SYNC_NOTIFYMANAGERID);
    }

    // Runs after every branch, so any action received here silences the alert sound.
    Utils.StopSound();
  }
}
