/*
 * Handles login, logout and driver-list requests sent by a linked app, and answers with broadcasts
 * addressed to the package that app names. onReceive saves the sender's packageName and sends a
 * refusal when none is given. It then dispatches on the action, comparing the requested user with
 * the active driver and co-driver held in MySingleton. Depending on that comparison it opens the
 * login, co-driver or main screen, toggles drivers, or replies with a code and message on
 * ACTION_ELD_RESPONSE. Every reply reads the saved packageName at send time, so it goes to
 * whatever package was stored last.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.CoDriverActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import bussinessLogic.DriverBL;

import java.util.ArrayList;

import modelClasses.Driver;

import utils.MySingleton;
import utils.Utils;

public class HosLinkReceiver extends BroadcastReceiver {

  /**
   * Replies with the user names of the logged drivers in the "drivers" list. The co-driver is
   * added only when an active driver exists, so the list holds zero, one or two names.
   */
  private void driversInELD(Context context) {

    try {
      Intent response = new Intent();
      response.setAction("ACTION_DRIVERS_IN_ELD_RESPONSE");
      response.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      Bundle bundle = new Bundle();
      final Driver activeDriver = MySingleton.getInstance().getActiveDriver();
      final Driver coDriver = MySingleton.getInstance().getCoDriver();
      ArrayList<String> users = new ArrayList<>();
      if (activeDriver != null) {
        users.add(activeDriver.getHosUserName());

        if (coDriver != null) {
          users.add(coDriver.getHosUserName());
        }
      }

      bundle.putStringArrayList("drivers", users);
      response.putExtras(bundle);
      // setPackage limits delivery to the saved package. FLAG_INCLUDE_STOPPED_PACKAGES lets the
      // broadcast reach that app even while it is in the stopped state.
      response.setPackage(Utils.GetValue("packageName"));

      context.sendBroadcast(response);
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.driversInELD: " + ex.getMessage());
    }
  }

  /**
   * Sends the code 2 "already logged" reply. Unlike the other two reply methods, it sets
   * FLAG_ACTIVITY_CLEAR_TOP in place of FLAG_INCLUDE_STOPPED_PACKAGES.
   */
  public static void notifyResponseAlreadyLoggedDriver(Context context, int code,
      String message) {

    try {
      Intent response = new Intent();
      response.setAction("ACTION_ELD_RESPONSE");
      response.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      Bundle bundle = new Bundle();
      bundle.putInt("code", code);
      bundle.putString("message", message);
      response.putExtras(bundle);
      response.setPackage(Utils.GetValue("packageName"));

      context.sendBroadcast(response);
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + ex.getMessage());
    }
  }

  /**
   * onReceive uses this for code 3 when a different driver is active, no co-driver is logged and
   * the request does not ask for a co-driver login.
   */
  public static void notifyResponseDifferentDriverLogged(Context context, int code,
      String message) {

    try {
      Intent response = new Intent();
      response.setAction("ACTION_ELD_RESPONSE");
      response.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      Bundle bundle = new Bundle();
      bundle.putInt("code", code);
      bundle.putString("message", message);
      response.putExtras(bundle);
      response.setPackage(Utils.GetValue("packageName"));
      context.sendBroadcast(response);
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + ex.getMessage());
    }
  }

  /**
   * Used for code 3 when the request matches neither logged driver, for example when both seats
   * are taken by other users. Also used for code 0 when the feature is unavailable or a logout
   * names an unknown driver.
   */
  public static void notifyResponseInLoginProcess(Context context, int code, String message) {

    try {
      Intent response = new Intent();
      response.setAction("ACTION_ELD_RESPONSE");
      response.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      Bundle bundle = new Bundle();
      bundle.putInt("code", code);
      bundle.putString("message", message);
      response.putExtras(bundle);
      response.setPackage(Utils.GetValue("packageName"));
      context.sendBroadcast(response);
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + ex.getMessage());
    }
  }

  /**
   * Forwards the whole request bundle, with the given action, to the co-driver screen. NEW_TASK is
   * needed to start an activity from a receiver context, and CLEAR_TASK drops the existing task.
   */
  private void processDataForCoDriverLogin(Context context, Bundle dataLogin, String action) {

    try {
      Intent intent = new Intent(context, CoDriverActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtras(dataLogin);
      intent.setAction(action);
      context.startActivity(intent);
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + ex.getMessage());
    }
  }

  /**
   * Same as the co-driver path, but it opens the login screen and keeps the incoming action.
   */
  private void processDataForLogin(Context context, Bundle dataLogin, String action) {

    try {
      Intent intent = new Intent(context, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtras(dataLogin);
      intent.setAction(action);
      context.startActivity(intent);
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.processDataForLogin: " + ex.getMessage());
    }
  }

  /**
   * Opens the main screen with the logout action for the driver in the given data
   *
   * @param context main context
   * @param dataLogout data used for logout
   */
  public void processDataForLogout(Context context, Bundle dataLogout) {

    try {
      Intent intent = new Intent(context, PrincipalActivity.class);
      intent.setAction("ACTION_LOGOUT_DRIVER");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtras(dataLogout);
      context.startActivity(intent);
    } catch (Exception ex) {
      Utils.CreateLogFile("LogoutReceiver.processDataForLogout: " + ex.getMessage());
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    try {

      String packageName = "";
      // The packageName extra is saved before any other check, so every later reply to this
      // request goes to its sender.
      if (intent.getExtras() != null) {
        Bundle data = intent.getExtras();
        if (data != null && data.containsKey("packageName")) {
          packageName = data.getString("packageName", "");
          if (packageName != null && packageName.length() > 0) {
            Utils.SaveKey("packageName", packageName);
          }
        }
      }

      // With no packageName in the request, the else branch answers with code 0. That reply goes
      // to whatever package was saved earlier, if any.
      if (packageName != null && packageName.length() > 0) {

        // Builds whose flavor does not allow receiver intents return here without sending any
        // reply.
        if (!Utils.isFlavorAllowToUseReceiverIntent()) {
          return;
        }

        final Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        final Driver coDriver = MySingleton.getInstance().getCoDriver();

        if (intent.getAction().isEmpty()) {
          return;
        }

        switch (intent.getAction()) {
          case "ACTION_LOGIN_DRIVER":
            if (intent.getExtras() != null) {
              Bundle dataLogin = intent.getExtras();

              String user = dataLogin.getString("user", "");

              // Login cases: when no driver is logged, the login screen opens. When a different
              // active driver is logged without a co-driver, a co-driver login is possible. When
              // the user is the active driver, the app replies with code 2 and opens the main
              // screen. When the user is the co-driver, drivers are toggled, then the same code 2
              // reply and main screen follow. Anything else gets code 3.
              if (activeDriver == null && coDriver == null) {
                processDataForLogin(context, dataLogin, intent.getAction());
              } else if ((activeDriver != null && !activeDriver.getHosUserName().equals(user))
                  && coDriver == null) {

                // Example: user "b" arriving while "a" is active, with coDriver=1, opens the
                // co-driver screen with ACTION_LOGIN_CO_DRIVER. A missing coDriver extra, or a
                // value of 0, gets the code 3 reply.
                if (dataLogin.containsKey("coDriver")
                    && dataLogin.getInt("coDriver", 0) == 1) {
                  processDataForCoDriverLogin(context, dataLogin,
                      "ACTION_LOGIN_CO_DRIVER");
                } else {
                  notifyResponseDifferentDriverLogged(context, 3,
                      "Different DRIVER already logged on");
                }
              } else if ((activeDriver != null && activeDriver.getHosUserName().equals(user))) {
                notifyResponseAlreadyLoggedDriver(context, 2, "Driver already logged on");
                // The main screen is started without the request extras, only to bring the app
                // forward for the already logged driver.
                Intent i = new Intent(context, PrincipalActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);

              } else if ((coDriver != null && coDriver.getHosUserName().equals(user))) {
                // If this user is a co-driver then we need to toggle to him
                DriverBL.ToggleDriver();

                notifyResponseAlreadyLoggedDriver(context, 2, "Co-Driver already logged on");
                Intent i = new Intent(context, PrincipalActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
              } else {
                notifyResponseInLoginProcess(context, 3, "The ELD has two drivers in the system");
              }
            }
            break;
          case "ACTION_LOGOUT_DRIVER":
            if (intent.getExtras() != null) {
              Bundle dataLogout = intent.getExtras();

              // getString with no default gives null when "user" is absent, so isEmpty throws into
              // the logging catch. An empty user ends handling with no reply.
              String user = dataLogout.getString("user");

              if (user.isEmpty()) {
                return;
              }

              // The active driver is matched first. The co-driver case toggles drivers and then
              // takes the same logout path.
              if (activeDriver != null && activeDriver.getHosUserName().equals(user)) {
                processDataForLogout(context, dataLogout);
              } else if (coDriver != null && coDriver.getHosUserName().equals(user)) {
                DriverBL.ToggleDriver();
                processDataForLogout(context, dataLogout);
              } else {
                // A logout for a user who is neither logged driver only gets a code 0 reply. No
                // screen is opened.
                notifyResponseInLoginProcess(context, 0,
                    "The ELD does not have this driver in the system");
              }
            }

            break;

          case "ACTION_DRIVERS_IN_ELD_REQUEST":
            driversInELD(context);
            break;
          default:
            break;
        }
      } else {
        notifyResponseInLoginProcess(context, 0,
            "Current functionality is disable in this ELD. Please contact your ELD provider");
      }
    } catch (Exception ex) {
      Utils.CreateLogFile("LoginReceiver.onReceive: " + ex.getMessage());
    }
  }
}
