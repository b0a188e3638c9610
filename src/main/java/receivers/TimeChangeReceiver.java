/*
 * Calls Utils.isAppInForeground on any broadcast it receives and discards the result, logging any
 * exception the call throws.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utils.Utils;

public class TimeChangeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      Utils.isAppInForeground(context);
    } catch (Exception e) {
      Utils.CreateLogFile("TimeChangeReceiver.onReceive: " + e.getMessage());
    }
  }
}
