/*
 * Turns a simulated trouble-code broadcast into a DTC record for the connection manager. onReceive
 * reads dash-separated code, fmi and count strings, plus the MIL, bus type and time extras. It
 * passes them to processData, which splits them into parallel items, clears the stored DTC and
 * pushes the new one. processData then checks the code images and brings the main screen forward
 * when the app is in the background.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import apollo.hos.PrincipalActivity;

import bussinessLogic.DTCCodeBL;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import utils.Utils;

public class DTCReceiver extends BroadcastReceiver {

  private void processData(Context context, String code, String fmi, String count,
      boolean milIndicator, int busType, long time) {

    try {

      if (code != null && code.length() > 0) {
        // The three strings are parallel lists joined by "-": code "A-B", fmi "3-5" and count
        // "1-2" give the items (A,3,1) and (B,5,2).
        String[] codes = code.split("-");
        String[] fmis = fmi.split("-");
        String[] counts = count.split("-");

        List<DTCItem> lstDtcItems = new ArrayList<>();
        if (codes.length > 0 && fmis.length > 0 && counts.length > 0) {

          // The loop runs over the number of codes and indexes the other arrays with it. A shorter
          // fmi or count list, or a non-numeric entry, throws, and the whole message then ends up
          // in the log with no DTC pushed.
          for (int i = 0; i < codes.length; i++) {
            DTCItem item = new DTCItem(codes[i], Integer.parseInt(fmis[i]),
                Integer.parseInt(counts[i]),
                time);
            lstDtcItems.add(item);
          }
        }

        DTC dtc = new DTC(busType, milIndicator, lstDtcItems);

        ConnectionManager.getInstance().setDtc(null);
        ConnectionManager.getInstance().updateDTCCodes(dtc);

        DTCCodeBL.checkDTCImages();

        // When the app is already in the foreground, the codes are updated without opening a
        // screen or showing the toast.
        if (!Utils.isAppInForeground(context)) {
          Intent intent = new Intent(context, PrincipalActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(intent);

          Toast.makeText(context, "DTC Received", Toast.LENGTH_LONG).show();
        }
      }
    } catch (Exception ex) {
      Utils.CreateLogFile("DTCReceiver.processData: " + ex.getMessage());
    }
  }

  /**
   * Receives simulated DTC data and updates the DTC codes
   *
   * @param context main context
   * @param intent main intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    try {

      // Exceptions here, including one from a null intent, are swallowed silently, while
      // processData logs its own.
      if ("at.dtcsimulator".equals(intent.getAction())) {

        Bundle dtc_data = intent.getExtras();
        if (dtc_data != null) {
          String code = dtc_data.getString("code", "");
          String fmi = dtc_data.getString("fmi", "");
          String count = dtc_data.getString("count", "");
          // Missing extras default to empty code strings, MIL on, bus type 2 and time 0. An empty
          // code makes processData do nothing.
          boolean milIndicator = dtc_data.getBoolean("milIndicator", true);
          int busType = dtc_data.getInt("busType", 2);
          long time = dtc_data.getLong("time", 0);

          processData(context, code, fmi, count, milIndicator, busType, time);
        }
      }
    } catch (Exception ex) {

    }
  }
}
