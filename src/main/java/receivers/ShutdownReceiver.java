/*
 * On device shutdown, replaces any power-diagnostic schedule with one due sixty seconds later. Its
 * JSON payload snapshots the last odometer reading, the time and the current vehicle's asset id,
 * number and VIN. Errors are logged rather than thrown.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bussinessLogic.ScheduleBL;

import com.google.gson.Gson;

import java.util.List;

import modelClasses.DataSchedule;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class ShutdownReceiver extends BroadcastReceiver {

  /**
   * On shutdown, schedules a power diagnostic with the last vehicle data
   *
   * @param context main context
   * @param intent main intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {

        long currentTime = System.currentTimeMillis() / 1000;

        // Removing the existing schedules of this type first leaves one power diagnostic queued
        // per shutdown handled here.
        List<Schedule> lstSchedules = ScheduleBL.GetSchedulesByType(
            Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
        for (Schedule schedule : lstSchedules) {
          ScheduleBL.DeleteSchedule(schedule.getId());
        }

        Gson gson = new Gson();

        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

        DataSchedule dataSchedule = new DataSchedule();

        String mileage = String.valueOf(Utils.GetLastOdometerByTime());
        dataSchedule.setLastVehicleMiles(mileage);
        dataSchedule.setTimeStamp(currentTime);
        // Without a vehicle profile, the asset id becomes -1 and the number and VIN become empty
        // strings.
        int tractor_id = (vp != null) ? vp.getHosAssetId().intValue() : -1;
        dataSchedule.setHosAssetId(tractor_id);
        String tractorNumber = (vp != null) ? vp.getTractorNumber() : "";
        dataSchedule.setTractorNumber(tractorNumber);
        String tractor_vin = (vp != null) ? vp.getTractorVin() : "";
        dataSchedule.setTractorVin(tractor_vin);

        // The shutdown time goes in both as the fourth argument and as the payload timestamp, and
        // the due time is 60 seconds later. A shutdown at 5000 s is due at 5060 s, stamped 5000.
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0,
            currentTime + 60, currentTime, "", gson.toJson(dataSchedule)));
      }
    } catch (Exception e) {
      Utils.CreateLogFile("ShutdownReceiver.onReceive: " + e.getMessage());
    }
  }
}
