/*
 * Reacts to the boot-completed broadcast, but only while the app is not in the foreground. It
 * starts the login screen with an origin extra. It then replaces any engine-sync-check schedule
 * with a single new one due sixty seconds later. Failures are written to the log file instead of
 * propagating.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.LoginActivity;

import bussinessLogic.ScheduleBL;

import java.util.List;

import modelClasses.Schedule;

import utils.Core;
import utils.Utils;

public class BootReceiver extends BroadcastReceiver {

  /**
   * On boot, opens the login screen and schedules an engine sync check one minute later
   *
   * @param context main context
   * @param intent main intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    try {

      if (!Utils.isAppInForeground(context)) {
        if (intent != null && "android.intent.action.BOOT_COMPLETED".equals(
            intent.getAction())) {
          Intent i = new Intent(context, LoginActivity.class);
          i.putExtra("origin", "bootReceiver");
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(i);

          // Deleting every schedule of this type first means this receiver leaves one boot sync
          // check queued, so repeated boots do not stack them.
          List<Schedule> lstSchedules = ScheduleBL.GetSchedulesByType(
              Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
          for (Schedule schedule : lstSchedules) {
            ScheduleBL.DeleteSchedule(schedule.getId());
          }

          // Times here are epoch seconds: a boot at 1000 s gives a due time of 1060 s.
          long currentTime = System.currentTimeMillis() / 1000;
          ScheduleBL.AddSchedule(
              new Schedule(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal(), 0,
                  currentTime + 60, 0, "", ""));
        }
      }
    } catch (Exception e) {
      Utils.CreateLogFile("BootReceiver.onReceive: " + e.getMessage());
    }
  }
}
