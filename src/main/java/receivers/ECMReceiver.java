/*
 * Saves the package name sent with an ECM-values enable broadcast under the "packageName" key.
 * HosLinkReceiver addresses its reply broadcasts to the package stored under that key.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import utils.Utils;

public class ECMReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    try {

      if ("ACTION_ENABLE_ECM_VALUES".equals(intent.getAction())) {
        if (intent.getExtras() != null) {
          Bundle dataLogin = intent.getExtras();

          if (dataLogin != null && dataLogin.containsKey("packageName")) {
            final String packageName = dataLogin.getString("packageName", "");
            // An empty or missing name leaves the saved key unchanged. All exceptions are ignored.
            if (packageName != null && packageName.length() > 0) {
              Utils.SaveKey("packageName", packageName);
            }
          }
        }
      }
    } catch (Exception ex) {
    }
  }
}
