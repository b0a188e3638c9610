/*
 * Connects the app to its back-end web services through static, mostly blocking calls. Most
 * methods build a ksoap2 SOAP 1.1 request, send it to the HOS endpoint from GetURL or the DVIR
 * endpoint from GetDVIRUrl, and turn the reply into a model object, an int, a boolean or a string.
 * Most first check Utils.IsOnline and return a default value (null, 0, false or a response
 * carrying only a message) when offline or when anything throws. GetAddressByLocation instead
 * queues on a shared Volley queue and answers through a listener. ExecuteJSON and
 * updateFailTransferService share TransferService's static counters to count consecutive failed
 * transfers.
 */
package dataAccess;

import android.location.Address;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import interfaces.IDelegateGetGeoCodeTaskControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.dvir.DefectiveItemsFillServer;
import modelClasses.dvir.UploadDVIRReportRequest;
import modelClasses.fmcsa.FMCSAResponse;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.ExportELDRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginSupportResponse;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import services.TransferService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Operaciones con WebSerive
 */

public class WebServiceControl {

    /**
     * Shared Volley queue used by GetAddressByLocation and UploadDVIRReportWithDefectsRestVolley.
     * It stays null until getRequestQueue first runs, so code here reaches it only through that
     * method.
     */
    private static RequestQueue requestQueue;

    /**
     * Builds the queue lazily from the application context, so the queue outlives any single
     * activity. The synchronized modifier stops two threads arriving together from each creating a
     * queue and one of them being lost.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApplication.GetAppContext());
        }
        return requestQueue;
    }

    /**
     * Builds the HOS endpoint from the flavor's host and port over plain HTTP with the
     * HOSWebService.asmx path. For example, port 8080 gives http, the flavor host, :8080 and that
     * path. The URL is rebuilt on every call rather than cached.
     */
    private static String GetURL() {
        int port = Utils.getPortByFlavor();
        final String URL = "http://" + Utils.getIPByFlavor() + ":" + port + "/HOSWebService.asmx";
        return URL;
    }

    /**
     * Same shape as GetURL, but with the DVIR host, the DVIR port and the DVIRWebService.asmx
     * path. The report listing, upload and download methods below send here. Logins, events,
     * logout, email and version checks use GetURL.
     */
    private static String GetDVIRUrl() {
        int port = Utils.getPortByFlavorDVIR();
        final String URL = "http://" + Utils.getIPByFlavorDVIR() + ":" + port + "/DVIRWebService.asmx";
        return URL;
    }

    /**
     * Autenticado del driver en el server
     */
    public static LoginResponse LogInCanada(AppLoginRequest request) {
        // Sends all twelve fields of the AppLoginRequest to the LogIn operation and returns the
        // server's JSON decoded as a LoginResponse. Offline, or on any exception, it instead
        // returns a local response with code 0 and a fixed message, so code 0 covers both cases.
        LoginResponse loginResponse = new LoginResponse();
        Gson gson = new Gson();
        try {
            if (Utils.IsOnline()) {

                // The namespace and operation name must match the service. Joined together, they
                // form the SOAPAction string passed to call below.
                SoapObject request1 = new SoapObject("http://tempuri.org/", "LogIn");
                request1.addProperty("HOSUserName", request.getHOSUserName());
                request1.addProperty("Password", request.getPassword());
                request1.addProperty("MobileId", request.getMobileId());
                request1.addProperty("AndroidSDKVersion", request.getAndroidSDKVersion());
                request1.addProperty("HOSClientId", request.getHOSClientId());
                request1.addProperty("DeviceToken", request.getDeviceToken());
                request1.addProperty("FirebaseSenderId", request.getFirebaseSenderId());
                request1.addProperty("HOSClientIdAsset", request.getHOSClientIdAsset());
                request1.addProperty("LastModifiedAssetTimestamp", request.getLastModifiedAssetTimestamp());
                request1.addProperty("PackageName", request.getPackageName());
                request1.addProperty("AppVersion", request.getAppVersion());
                request1.addProperty("Language", request.getLanguage());

                // These four settings prepare a SOAP 1.1 envelope for a .NET ASMX service. dotNet
                // switches ksoap2 to .NET-compatible encoding, implicitTypes leaves out xsi:type
                // attributes, and turning adornments off drops the id and root attributes. The
                // other ksoap2 calls in this class repeat the same settings.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request1);

                // A timeout of 120000 ms gives the call two minutes. Setting debug keeps the raw
                // request and response text on the transport, and the version tag sets the text
                // written ahead of the envelope.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                // Blocks the calling thread until the reply arrives or the timeout fires, so this
                // must run off Android's main thread.
                androidHttpTransport.call("http://tempuri.org/LogIn", envelope);

                // The decoded object replaces the default built above. On success, both code and
                // message therefore come from the server's JSON, not from local strings.
                loginResponse = gson.fromJson(envelope.getResponse().toString(), LoginResponse.class);

            } else {
                // Code 0 here matches the catch branch below, so an offline device and a failed
                // call share the same code and differ only by message.
                loginResponse.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
                loginResponse.setCode(0);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + ex.getMessage());
            loginResponse.setMessage("Please, try it again");
            loginResponse.setCode(0);
        }
        return loginResponse;
    }

    /**
     * Same flow and the same twelve fields as LogInCanada, but it calls the LogInForDVIR
     * operation. The request still goes to the HOS endpoint from GetURL, not to the DVIR one.
     */
    public static LoginResponse LogInDVIR(AppLoginRequest request) {
        LoginResponse loginResponse = new LoginResponse();
        Gson gson = new Gson();
        try {
            if (Utils.IsOnline()) {
                SoapObject request1 = new SoapObject("http://tempuri.org/", "LogInForDVIR");
                request1.addProperty("HOSUserName", request.getHOSUserName());
                request1.addProperty("Password", request.getPassword());
                request1.addProperty("MobileId", request.getMobileId());
                request1.addProperty("AndroidSDKVersion", request.getAndroidSDKVersion());
                request1.addProperty("HOSClientId", request.getHOSClientId());
                request1.addProperty("DeviceToken", request.getDeviceToken());
                request1.addProperty("FirebaseSenderId", request.getFirebaseSenderId());
                request1.addProperty("HOSClientIdAsset", request.getHOSClientIdAsset());
                request1.addProperty("LastModifiedAssetTimestamp", request.getLastModifiedAssetTimestamp());
                request1.addProperty("PackageName", request.getPackageName());
                request1.addProperty("AppVersion", request.getAppVersion());
                request1.addProperty("Language", request.getLanguage());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request1);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/LogInForDVIR", envelope);

                // As in LogInCanada, the server's JSON replaces the default response, so the
                // caller gets whatever code and message the service sent.
                loginResponse = gson.fromJson(envelope.getResponse().toString(), LoginResponse.class);

            } else {
                loginResponse.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
                loginResponse.setCode(0);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + ex.getMessage());
            loginResponse.setMessage("Please, try it again");
            loginResponse.setCode(0);
        }
        return loginResponse;
    }

    /**
     * Autenticado del driver en el server
     */
    @Deprecated
    public static LoginResponse LogInDVIROld(final String HOSUserName, final String Password,
                                             final String MobileId, final int HOSClientId,
                                             String DeviceToken, Asset asset) {

        // Older DVIR login with loose parameters. It fills the SDK level from the running device
        // and the asset fields from the optional Asset. It then discards the server's message and
        // picks a local string from the response code.
        LoginResponse loginResponse = new LoginResponse();
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "LogInForDVIR");
                request.addProperty("HOSUserName", HOSUserName);
                request.addProperty("Password", Password);
                request.addProperty("MobileId", MobileId);
                // The API level comes from Build.VERSION.SDK_INT, so the server gets the device's
                // actual level rather than a caller-supplied one.
                request.addProperty("AndroidSDKVersion", Build.VERSION.SDK_INT);
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("DeviceToken", DeviceToken);
                request.addProperty("FirebaseSenderId", "YOUR_FIREBASE_SENDER_ID");
                // A null asset sends 0 for the client id and 0L for the timestamp, so both numeric
                // fields always have a value.
                request.addProperty("HOSClientIdAsset", asset != null ? asset.getHosClientId() : 0);
                request.addProperty("LastModifiedAssetTimestamp", asset != null ? asset.getTimestamp() : 0L);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/LogInForDVIR", envelope);

                // A null decode result is swapped for an empty LoginResponse, giving the code
                // switch and setMessage below an object to work on.
                loginResponse = new Gson().fromJson(envelope.getResponse().toString(), LoginResponse.class);
                if (loginResponse == null) {
                    loginResponse = new LoginResponse();
                }
                String message = "";
                if (loginResponse != null) {
                    // Codes 1 to 7 each select a localized string. Code 0, negative values and
                    // anything above 7 fall to the wrong-authentication text. For example, a reply
                    // with code 3 ends with the other-device message, whatever text the server
                    // sent.
                    switch (loginResponse.getCode()) {
                        case 1:
                            message = MyApplication.GetAppContext().getString(R.string.text_OK);
                            break;
                        case 2:
                            message = MyApplication.GetAppContext().getString(R.string.text_driver_different_carrier);
                            break;

                        case 3:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_device);
                            break;

                        case 4:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_license);
                            break;

                        case 5:
                            message = MyApplication.GetAppContext().getString(R.string.text_last_status);
                            break;

                        case 6:
                            message = MyApplication.GetAppContext().getString(R.string.text_deactivate_account);
                            break;
                        case 7:
                            message = MyApplication.GetAppContext().getString(R.string.text_list_asset_empty);
                            break;

                        default:
                            message = MyApplication.GetAppContext().getString(R.string.text_wrong_authentication);
                            break;
                    }
                }
                // Overwrites any message from the server. Only the code survives from the server's
                // reply.
                loginResponse.setMessage(message);
            } else {
                // Offline leaves the code at whatever a new LoginResponse holds. Neither this
                // branch nor the catch below sets code 0.
                loginResponse.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + ex.getMessage());
            loginResponse.setMessage("Please, try it again");
        }
        return loginResponse;
    }

    /**
     * Autenticado del driver en el server
     */
    @Deprecated
    public static LoginResponse LogInOld(final String HOSUserName, final String Password,
                                         final String MobileId, final int HOSClientId,
                                         String DeviceToken, Asset asset) {

        // Same parameters and code-to-message mapping as LogInDVIROld, but it calls the LogIn
        // operation. Its catch also sets code 0.
        LoginResponse loginResponse = new LoginResponse();
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "LogIn");
                request.addProperty("HOSUserName", HOSUserName);
                request.addProperty("Password", Password);
                request.addProperty("MobileId", MobileId);
                request.addProperty("AndroidSDKVersion", Build.VERSION.SDK_INT);
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("DeviceToken", DeviceToken);
                request.addProperty("FirebaseSenderId", "YOUR_FIREBASE_SENDER_ID");
                request.addProperty("HOSClientIdAsset", asset != null ? asset.getHosClientId() : 0);
                request.addProperty("LastModifiedAssetTimestamp", asset != null ? asset.getTimestamp() : 0L);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/LogIn", envelope);
                loginResponse = new Gson().fromJson(envelope.getResponse().toString(), LoginResponse.class);
                String message = "";
                if (loginResponse != null) {
                    // Same mapping as in LogInDVIROld: codes 1 to 7 get specific strings and every
                    // other code gets the wrong-authentication text.
                    switch (loginResponse.getCode()) {
                        case 1:
                            message = MyApplication.GetAppContext().getString(R.string.text_OK);
                            break;
                        case 2:
                            message = MyApplication.GetAppContext().getString(R.string.text_driver_different_carrier);
                            break;

                        case 3:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_device);
                            break;

                        case 4:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_license);
                            break;

                        case 5:
                            message = MyApplication.GetAppContext().getString(R.string.text_last_status);
                            break;

                        case 6:
                            message = MyApplication.GetAppContext().getString(R.string.text_deactivate_account);
                            break;
                        case 7:
                            message = MyApplication.GetAppContext().getString(R.string.text_list_asset_empty);
                            break;

                        default:
                            message = MyApplication.GetAppContext().getString(R.string.text_wrong_authentication);
                            break;
                    }
                }
                loginResponse.setMessage(message);
            } else {
                loginResponse.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + ex.getMessage());
            loginResponse.setMessage("Please, try it again");
            loginResponse.setCode(0);
        }
        return loginResponse;
    }

    /**
     * Autenticado del support en el server
     */
    public static LoginSupportResponse LogInForSupport(AppLoginRequest request) {
        // Support-staff login. The request's user name and password go out as SupportUserName and
        // SupportPassword, together with only the two asset-sync fields; the device, token and
        // version fields are not sent. On success the server JSON becomes the result. Offline or
        // on failure, only the message is set and the code is left as the new object holds it.
        LoginSupportResponse loginSupportResponse = new LoginSupportResponse();
        Gson gson = new Gson();
        try {
            if (Utils.IsOnline()) {

                SoapObject request1 = new SoapObject("http://tempuri.org/", "LogInForSupport");
                request1.addProperty("SupportUserName", request.getHOSUserName());
                request1.addProperty("SupportPassword", request.getPassword());
                request1.addProperty("HOSClientIdAsset", request.getHOSClientIdAsset());
                request1.addProperty("LastModifiedAssetTimestamp", request.getLastModifiedAssetTimestamp());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request1);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/LogInForSupport", envelope);

                loginSupportResponse = gson.fromJson(envelope.getResponse().toString(), LoginSupportResponse.class);

            } else {
                loginSupportResponse.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.LogInForSupport: " + ex.getMessage());
            loginSupportResponse.setMessage("Please, try it again");
        }
        return loginSupportResponse;
    }

    /**
     * Cerrar sesión del driver en el server
     */
    public static void Logout(int HOSDriverId, String MobileId) {
        // Tells the HOS service that a driver has left this device. The reply is ignored and
        // nothing is returned, so the caller cannot tell whether the server recorded it. Offline
        // nothing is sent, and failures are only logged.
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "Logout");
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("MobileId", MobileId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/Logout", envelope);
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.Logout: " + ex.getMessage());
        }
    }

    /**
     * Enviar los datos al server
     */
    public static ExecuteJsonResponse ExecuteJSON(Transfer transfer) {

        // Uploads one Transfer's JSON payload through ExecuteJson and decodes the reply into an
        // ExecuteJsonResponse. It returns null when offline or on failure. Success resets
        // TransferService's retry state; each failure is counted by updateFailTransferService.
        ExecuteJsonResponse executeJsonResponse = null;
        // The driver is resolved before the call so that both catch blocks can pass it on. It is
        // fetched even when the call later succeeds.
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(transfer.getHosDriverId());
        try {
            // Offline, no counter changes and null is returned, the same value a failure returns.
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "ExecuteJson");
                request.addProperty("DataJson", transfer.getData());
                request.addProperty("HOSDriverId", transfer.getHosDriverId());
                request.addProperty("MobileId", transfer.getMobileId());
                request.addProperty("Version", transfer.getVersion());
                request.addProperty("Motive", transfer.getMotive());
                request.addProperty("Timestamp", transfer.getTimestamp());
                // The package name comes from the running app context, not from the Transfer.
                request.addProperty("PackageName", MyApplication.GetAppContext().getPackageName());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/ExecuteJson", envelope);
                String responseJson = envelope.getResponse().toString();
                executeJsonResponse = new Gson().fromJson(responseJson, ExecuteJsonResponse.class);
                // A completed round trip sets the failure counter to -1 and the interval to 0. The
                // next failure therefore starts a fresh count in updateFailTransferService. This
                // runs as soon as the reply decodes, whatever the decoded content says.
                TransferService.countTransferFail = -1;
                TransferService.transferServiceTime = 0;
            }

        } catch (SocketTimeoutException stex) {
            // A timeout and any other failure are treated the same way, as one failed transfer.
            // The two log entries differ only by label, and both include the full payload.
            updateFailTransferService(driver, transfer);
            Utils.CreateLogFile("WebServiceControl.ExecuteJSON2 : Error " + stex.getMessage() + " Data: " + transfer.getData());
        } catch (Exception ex) {
            updateFailTransferService(driver, transfer);
            Utils.CreateLogFile("WebServiceControl.ExecuteJSON2 : Error2 " + ex.getMessage() + " Data: " + transfer.getData());
        }
        return executeJsonResponse;
    }

    /**
     * Listado de los eventos on server
     */
    public static LoginDataResponse GetEventsByHOSDriver(final int HOSDriverId, int HOSRuleSetId) {
        // Fetches a driver's events for one rule set as a LoginDataResponse. It returns null when
        // offline, on failure, or when the server answers with code 0.
        LoginDataResponse loginDataResponse = null;
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "GetEventsByHOSDriver");
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("HOSRuleSetId", HOSRuleSetId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/GetEventsByHOSDriver", envelope);

                String responseJson = envelope.getResponse().toString();

                loginDataResponse = new Gson().fromJson(responseJson, LoginDataResponse.class);
                // Turning code 0 into null means callers get a single null value for that reply,
                // for offline and for errors alike.
                if (loginDataResponse != null && loginDataResponse.getCode() == 0) {
                    loginDataResponse = null;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.GetEventsByHOSDriver2: " + ex.getMessage());
        }
        return loginDataResponse;
    }

    /**
     * Listado de los eventos on server
     */
    public static EventsResponse GetEventsByELD(final String MobileId) {
        // Fetches the events stored for a MobileId from GetEventsByELD. Unlike
        // GetEventsByHOSDriver, it checks no response code and returns whatever the reply decodes
        // to. It returns null when offline or on failure.
        EventsResponse eventsResponse = null;
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "GetEventsByELD");
                request.addProperty("MobileId", MobileId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/GetEventsByELD", envelope);

                String responseJson = envelope.getResponse().toString();

                eventsResponse = new Gson().fromJson(responseJson, EventsResponse.class);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.GetEventsByELD: " + ex.getMessage());
        }
        return eventsResponse;
    }

    /**
     * Reverse geocodes asynchronously. It queues a GET for the given URL on the shared Volley
     * queue and returns at once; the outcome reaches the listener later through its success or
     * failure callback. When offline nothing is queued and the listener is not called, so a caller
     * waiting on it must cover that case itself.
     */
    public static void GetAddressByLocation(final String URL, final IDelegateGetGeoCodeTaskControl listener) {

        // One Address per call, using the device's default locale. It is filled only on success,
        // and it is created before the request so the response listener can capture it.
        Address parsedAddress = new Address(Locale.getDefault());
        try {
            if (Utils.IsOnline()) {

                RequestQueue request = getRequestQueue();
                StringRequest jsObjRequest = new StringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseStr) {

                        try {
                            if (responseStr != null) {
                                JSONObject response = new JSONObject(responseStr);
                                // The reply must carry status "OK" and a non-empty results array.
                                // A missing status key throws, and the catch turns that into a
                                // failure callback.
                                if (response.get("status").equals("OK")) {

                                    JSONArray jsonArray = new JSONArray(response.get("results").toString());

                                    if (jsonArray.length() >= 1) {

                                        // Only the first result is read, and each of the four
                                        // fields falls back to an empty string when absent. For
                                        // example, a result holding only formatted_address gives
                                        // that address line with an empty country code, admin area
                                        // and locality, and still counts as a success.
                                        JSONObject resultData = new JSONObject(jsonArray.get(0).toString());

                                        String municipality = resultData.has("municipality") ? resultData.getString("municipality") : "";
                                        String state_province = resultData.has("state_province") ? resultData.getString("state_province") : "";
                                        String country_code = resultData.has("country_code") ? resultData.getString("country_code") : "";
                                        String formatted_address = resultData.has("formatted_address") ? resultData.getString("formatted_address") : "";

                                        parsedAddress.setCountryCode(country_code);
                                        parsedAddress.setAddressLine(0, formatted_address);
                                        parsedAddress.setAdminArea(state_province);
                                        parsedAddress.setLocality(municipality);

                                        // Returning here skips the generic failure below. That
                                        // failure covers a null body, a non-OK status and an empty
                                        // results array.
                                        listener.onTaskGetGeoCodeSuccess(parsedAddress);
                                        return;
                                    }
                                }
                            }
                            listener.onTaskGetGeoCodeFailure(new Exception("No geocode result"));
                        } catch (Exception ex) {
                            Utils.CreateLogFile("WebServiceControl.GetAddressByLocation.onResponse: " + ex.getMessage());
                            listener.onTaskGetGeoCodeFailure(ex);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors, such as a timeout or an HTTP error status, are logged and
                        // passed to the listener as the failure cause.
                        Utils.CreateLogFile("WebServiceControl.GetAddressByLocation: " + error.getMessage());
                        listener.onTaskGetGeoCodeFailure(error);
                    }
                });

                // Volley runs the request on its own threads and delivers onResponse or
                // onErrorResponse later, on the main thread.
                request.add(jsObjRequest);
            }

        } catch (Exception ex) {
            // Reached only by failures while building or queuing the request. Errors during the
            // request itself arrive through the error listener instead.
            Utils.CreateLogFile("WebServiceControl.GetEquipments: " + ex.getMessage());
            listener.onTaskGetGeoCodeFailure(ex);
        }
    }

    /**
     * Obtiene el listado de los reportes
     */
    public static List<ReportService> GetReports(int HOSDriverId) {

        // Lists a driver's DVIR reports from the DVIR service. The reply is JSON with a "result"
        // count and a "data" array. The list is returned only when the count matches the number of
        // parsed entries; otherwise the method returns null.
        List<ReportService> listData = null;
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "GetDVIRReportsForDriver");
                request.addProperty("HOSDriverId", HOSDriverId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/GetDVIRReportsForDriver", envelope);

                String response = envelope.getResponse().toString();

                JSONObject responseService = new JSONObject(response);

                // result is both a status and a count. With result 3 and three entries, the list
                // is returned. With result 3 and two entries, or with result -1, the method
                // returns null.
                int result = responseService.getInt("result");
                if (result >= 0) {
                    JSONArray resultData = responseService.getJSONArray("data");

                    List<ReportService> currentList = new ArrayList<>();

                    for (int index = 0; index < resultData.length(); index++) {
                        ReportService reportService = new ReportService();
                        reportService.ConvertJSONObjectToEntity((JSONObject) resultData.get(index));
                        // Every report parsed here is stamped with status 2, overriding anything
                        // ConvertJSONObjectToEntity set.
                        reportService.setStatus(2);
                        currentList.add(reportService);
                    }

                    // With result 0 and an empty data array the sizes match, so an empty list is
                    // returned rather than null.
                    if (result == currentList.size()) {
                        listData = currentList;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.GetDVIRReports: " + ex.getMessage());
        }
        return listData;
    }

    /**
     * Enviar los datos al server todos los datos del archivo
     */
    public static int UploadDVIRReportWithDefectsOld(byte[] DataFile, final ReportService reportService) {

        // Uploads a DVIR report with its file bytes and defect list to
        // UploadDVIRReportWithDefects. It returns the integer the service sends back, and 0 when
        // offline or on any failure.
        int result = 0;
        try {
            if (Utils.IsOnline()) {
                Gson gson = new Gson();
                SoapObject request = new SoapObject("http://tempuri.org/", "UploadDVIRReportWithDefects");
                request.addProperty("AppVersion", reportService.getAppVersion());
                // The raw bytes go in as a property. The MarshalBase64 registered below writes
                // them as base64 text inside the envelope.
                request.addProperty("File", DataFile);
                request.addProperty("PDFFileName", reportService.getFileName());
                request.addProperty("HOSDriverId", reportService.getHosDriverId());
                request.addProperty("Timestamp", reportService.getTimestamp());
                request.addProperty("TractorNumber", reportService.getTractorNumber());
                request.addProperty("TrailerNumber", reportService.getTrailerNumber());
                request.addProperty("Condition", reportService.getCondition());
                request.addProperty("Remarks", reportService.getRemark());
                request.addProperty("PDFFileNameFull", reportService.getFileNameFull());
                request.addProperty("HOSAssetId", reportService.getHosAssetId());
                request.addProperty("HOSClientId", reportService.getHosClientId());
                request.addProperty("HOSClientTimeZoneId", reportService.getHosClientTimeZoneId());
                request.addProperty("DriverName", reportService.getDriverName());
                request.addProperty("DriverLastName", reportService.getDriverLastName());
                // The defect list goes as a single Gson JSON string, not as nested SOAP elements.
                request.addProperty("ErrorList", gson.toJson(reportService.getListAssetDVIRDefect()));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/UploadDVIRReportWithDefects", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The service replies with a bare number. Any reply that is not an integer throws
                // and leaves the default 0.
                result = Integer.valueOf(response.toString());
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Posts the report as JSON over OkHttp to a REST endpoint instead of SOAP. There is no online
     * check, and execute() blocks the calling thread until a reply arrives or OkHttp's default
     * timeouts expire. The reply body must be a plain integer, or the method returns 0.
     */
    public static int UploadDVIRReportWithDefectsRestHttpClient(byte[] DataFile, final ReportService reportService) {

        int result = 0;
        try {

            OkHttpClient client = new OkHttpClient().newBuilder().build();
            UploadDVIRReportRequest uploadDVIRReportRequest = new UploadDVIRReportRequest();
            // UploadDVIRReportRequest takes the report fields and the file bytes, and Gson then
            // turns that object into the whole request body.
            uploadDVIRReportRequest.convertReportServiceToReportRequest(reportService, DataFile);

            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(uploadDVIRReportRequest));

            String url = "http://10.1.10.33:9000/Vehicle/UploadDVIRReport";
            final Request request = new Request.Builder()
                    .url(url)
                    .header("accept-charset", "utf-8")
                    .header("Content-Type", "application/json")
                    .post(body).build();
            okhttp3.Response responseREST = client.newCall(request).execute();
            if (responseREST != null) {
                // body().string() reads the whole reply into memory and closes the body.
                // Integer.valueOf then requires the text to be a plain integer.
                result = Integer.valueOf(responseREST.body().string());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Enviar los datos al server todos los datos del archivo
     */
    public static int UploadDVIRReportWithDefectsRestVolley(byte[] DataFile, final ReportService reportService) {
        // Volley version of the REST upload. It queues a JsonObjectRequest and then waits on a
        // RequestFuture for up to 120000 ms, making Volley's asynchronous call blocking. Volley
        // delivers results on the main thread, so calling this from the main thread would leave
        // the future waiting until the timeout.
        int result = 0;
        try {
            if (Utils.IsOnline()) {
                RequestQueue queue = getRequestQueue();
                UploadDVIRReportRequest uploadDVIRReportRequest = new UploadDVIRReportRequest();
                uploadDVIRReportRequest.convertReportServiceToReportRequest(reportService, DataFile);
                String url = "http://10.1.10.33:9000/Vehicle/UploadDVIRReport";
                // The future acts as both success and error listener, so an error response makes
                // get() throw rather than return.
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, uploadDVIRReportRequest,
                        future, future);
                queue.add(jsObjRequest);
                // 120000 ms is two minutes. A timeout throws TimeoutException, which the catch
                // logs before the method returns 0.
                JSONObject response = future.get(120000L, TimeUnit.MILLISECONDS);
                if (response != null) {
                    result = Integer.valueOf(response.toString());
                }
            }
        } catch (Exception mex) {
            Utils.CreateLogFile("WebServiceControl.UploadDVIRReportWithDefectsRest: " + mex.getMessage());
        }
        return result;
    }

    /**
     * Sends the whole report, as copied by convertReportServiceToReportRequest together with
     * DataFile, as one Gson JSON string named "Report" to UploadDVIRReportWithDefects2 on the DVIR
     * service. It returns the service's integer, or 0 when offline or on failure.
     */
    public static int UploadDVIRReportWithDefectsSoup(byte[] DataFile, final ReportService reportService) {
        int result = 0;
        try {
            if (Utils.IsOnline()) {
                Gson gson = new Gson();
                UploadDVIRReportRequest uploadDVIRReportRequest = new UploadDVIRReportRequest();
                uploadDVIRReportRequest.convertReportServiceToReportRequest(reportService, DataFile);
                SoapObject request = new SoapObject("http://tempuri.org/", "UploadDVIRReportWithDefects2");
                request.addProperty("Report", gson.toJson(uploadDVIRReportRequest));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.call("http://tempuri.org/UploadDVIRReportWithDefects2", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = Integer.valueOf(response.toString());
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Enviar los datos al server
     */
    public static int UploadFileOld(byte[] DataFile, final ReportService reportService) {

        // Sends a report as ten properties, the file included, to the UploadDVIRReport operation.
        // Unlike UploadFile, it omits the asset, client, time-zone and driver-name fields. It
        // returns the service's integer, or 0 when offline or on failure.
        int result = 0;
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "UploadDVIRReport");
                request.addProperty("AppVersion", reportService.getAppVersion());
                request.addProperty("File", DataFile);
                request.addProperty("PDFFileName", reportService.getFileName());
                request.addProperty("HOSDriverId", reportService.getHosDriverId());
                request.addProperty("Timestamp", reportService.getTimestamp());
                request.addProperty("TractorNumber", reportService.getTractorNumber());
                request.addProperty("TrailerNumber", reportService.getTrailerNumber());
                request.addProperty("Condition", reportService.getCondition());
                request.addProperty("Remarks", reportService.getRemark());
                request.addProperty("PDFFileNameFull", reportService.getFileNameFull());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/UploadDVIRReport", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = Integer.valueOf(response.toString());
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Uploads a report to UploadDVIRReport2 on the DVIR service as fifteen properties: the base64
     * file plus its metadata, including asset, client, time zone and driver names. It returns the
     * service's integer, or 0 when offline or on failure, and logs the error.
     */
    public static int UploadFile(byte[] DataFile, final ReportService reportService) {

        int result = 0;
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "UploadDVIRReport2");
                request.addProperty("AppVersion", reportService.getAppVersion());
                request.addProperty("File", DataFile);
                request.addProperty("PDFFileName", reportService.getFileName());
                request.addProperty("HOSDriverId", reportService.getHosDriverId());
                request.addProperty("Timestamp", reportService.getTimestamp());
                request.addProperty("TractorNumber", reportService.getTractorNumber());
                request.addProperty("TrailerNumber", reportService.getTrailerNumber());
                request.addProperty("Condition", reportService.getCondition());
                request.addProperty("Remarks", reportService.getRemark());
                request.addProperty("PDFFileNameFull", reportService.getFileNameFull());
                request.addProperty("HOSAssetId", reportService.getHosAssetId());
                request.addProperty("HOSClientId", reportService.getHosClientId());
                request.addProperty("HOSClientTimeZoneId", reportService.getHosClientTimeZoneId());
                request.addProperty("DriverName", reportService.getDriverName());
                request.addProperty("DriverLastName", reportService.getDriverLastName());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/UploadDVIRReport2", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // A reply that is not a number throws, and the logged default of 0 is returned. A
                // result of 0 therefore comes either from the server or from a failure.
                result = Integer.valueOf(response.toString());
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.UploadFile: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Enviar los datos al server
     */
    public static boolean UploadFullFile(byte[] DataFile, final ReportService reportService) {

        // Uploads the full PDF bytes under the report's full file name to UploadFullDVIRReport.
        // Boolean.parseBoolean is true only for the text "true" in any letter case, so a reply
        // such as "1" gives false, as do offline and failures.
        boolean result = false;
        try {
            if (Utils.IsOnline()) {

                SoapObject request = new SoapObject("http://tempuri.org/", "UploadFullDVIRReport");
                request.addProperty("File", DataFile);
                // The name sent is getFileNameFull, the same value the metadata uploads send as
                // PDFFileNameFull.
                request.addProperty("PDFFileName", reportService.getFileNameFull());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/UploadFullDVIRReport", envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                result = Boolean.parseBoolean(response.toString());

            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.UploadFullFile: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Archivo completo sobre un reporte realizado
     */
    public static Boolean DownloadPDFFile(final String filename) {
        // Downloads a report file by name from the DVIR service and writes it under that same name
        // into Core.STORAGE_PATH_HOS. It returns true only after the bytes are written. Offline, a
        // failed call, an undecodable reply or an I/O error all give false.
        try {
            if (Utils.IsOnline()) {

                SoapObject request = new SoapObject("http://tempuri.org/", "DownloadDVIRReportFile");
                request.addProperty("PDFFileName", filename);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetDVIRUrl(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/DownloadDVIRReportFile", envelope);

                String result = ((SoapPrimitive) envelope.getResponse()).toString();
                // The reply carries the file as base64 text, and decoding turns it back into the
                // bytes written below.
                byte[] bitsArchivo = Base64.decode(result, Base64.DEFAULT);

                // mkdirs also creates any missing parent folders. If it reports failure, the
                // thrown exception goes to the catch and the method returns false.
                File folder = new File(Core.STORAGE_PATH_HOS);
                // create it if not exists
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        throw new Exception("Unable to create directory");
                    }
                }

                // filename is used as given, and FileOutputStream opens without append, so an
                // existing file of that name is truncated and replaced. The finally block closes
                // the stream even when the write throws.
                File pdfFile = new File(folder, filename);
                FileOutputStream os = new FileOutputStream(pdfFile);
                try {
                    os.write(bitsArchivo);
                } finally {
                    os.close();
                }
                return true;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.DownloadPDFFile: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Revisar si hay update
     */
    @Deprecated
    public static int isNewVersionAvailable() {
        // Asks the HOS service whether a newer build exists, sending the version code, the package
        // name and this device's MobileId. It returns the versionControlCode field, or 0 when that
        // field is absent, when offline, or on failure.
        int result = 0;
        try {
            if (Utils.IsOnline()) {
                SoapObject request = new SoapObject("http://tempuri.org/", "IsNewVersionAvailable");
                request.addProperty("AppVersion", Utils.GetVersionCode());
                request.addProperty("PackageName", MyApplication.GetAppContext().getPackageName());
                // The MobileId is read from MySingleton at call time, not passed in by the caller.
                request.addProperty("MobileId", MySingleton.getInstance().getMobileId());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call("http://tempuri.org/IsNewVersionAvailable", envelope);

                String response = envelope.getResponse().toString();

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("versionControlCode")) {
                    result = jsonObject.getInt("versionControlCode");
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.isNewVersionAvailable: " + e.getMessage());
        }

        return result;
    }

    //region SEND SCREENS

    /**
     * Enviar un email
     */
    public static int SendEmail(int HOSClientId, int HOSDriverId, String Subject, String Body, String Destinations, byte[] FileAsByte, String Filename) {
        // Asks the HOS service to email a base64 file, with subject and body, to the given
        // destinations. It returns the "result" integer from the JSON reply, and 0 when offline or
        // on failure, so 0 may also be a server value.
        int result = 0;
        try {
            if (Utils.IsOnline()) {

                SoapObject request = new SoapObject("http://tempuri.org/", "SendEmail");
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("Subject", Subject);
                request.addProperty("Body", Body);
                request.addProperty("Destinations", Destinations);
                request.addProperty("File", FileAsByte);
                request.addProperty("FileName", Filename);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/SendEmail", envelope);
                Object response = envelope.getResponse();
                String strResponse = response.toString();
                JSONObject responseService = new JSONObject(strResponse);
                // The reply must be a JSON object holding an integer "result". A missing key
                // throws, and the logged default of 0 is returned.
                result = responseService.getInt("result");

            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.SendEmail: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Emails an ELD export file as base64 through SendEldExportEmailToCanada. It returns the
     * "result" integer from the JSON reply, or 0 when offline or on any failure, with no log
     * entry.
     */
    public static int SendEldExportEmailToCanadaOld(int HOSClientId, int HOSDriverId, String FileComment, String PackageName, String Destinations, byte[] FileAsByte, String Filename) {
        int result = 0;
        try {
            if (Utils.IsOnline()) {

                SoapObject request = new SoapObject("http://tempuri.org/", "SendEldExportEmailToCanada");
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("PackageName ", PackageName);
                request.addProperty("FileComment  ", FileComment);
                request.addProperty("Destinations", Destinations);
                request.addProperty("File", FileAsByte);
                request.addProperty("FileName", Filename);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/SendEldExportEmailToCanada", envelope);
                Object response = envelope.getResponse();
                String strResponse = response.toString();
                JSONObject responseService = new JSONObject(strResponse);
                result = responseService.getInt("result");

            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Same as SendEldExportEmailToCanadaOld, but it calls SendEldExportEmailToCanada2 and adds the
     * driver's HOS user name. A null driver throws inside the try, so the method logs and returns
     * 0.
     */
    public static int SendEldExportEmailToCanada(int HOSClientId, int HOSDriverId, String FileComment, String PackageName, String Destinations, byte[] FileAsByte, String Filename, Driver driver) {
        int result = 0;
        try {
            if (Utils.IsOnline()) {

                SoapObject request = new SoapObject("http://tempuri.org/", "SendEldExportEmailToCanada2");
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("PackageName ", PackageName);
                request.addProperty("FileComment  ", FileComment);
                request.addProperty("Destinations", Destinations);
                request.addProperty("File", FileAsByte);
                request.addProperty("FileName", Filename);
                request.addProperty("HOSUserName", driver.getHosUserName());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/SendEldExportEmailToCanada2", envelope);
                Object response = envelope.getResponse();
                String strResponse = response.toString();
                JSONObject responseService = new JSONObject(strResponse);
                result = responseService.getInt("result");

            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.SendEldExportEmailToCanada: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Multi-file export. Every field and the whole file list go into one ExportELDRequest, which
     * Gson serializes as the single "Request" string. It returns "result" from the JSON reply, or
     * 0 when offline or on any failure.
     */
    public static int SendEldExportEmailToCanadaWithFiles(int HOSClientId, int HOSDriverId, String FileComment, String PackageName, String Destinations, List<FilesRequest> Files, Driver driver) {
        int result = 0;
        try {
            if (Utils.IsOnline()) {

                SoapObject request = new SoapObject("http://tempuri.org/", "SendEldExportEmailToCanadaWithFiles");

                ExportELDRequest exportELDRequest = new ExportELDRequest();
                exportELDRequest.setHOSClientId(HOSClientId);
                exportELDRequest.setHOSDriverId(HOSDriverId);
                exportELDRequest.setPackageName(PackageName);
                exportELDRequest.setFileComment(FileComment);
                exportELDRequest.setDestinations(Destinations);
                exportELDRequest.setFiles(Files);
                // A null driver throws here, inside the try, so the method returns 0.
                exportELDRequest.setHOSUserName(driver.getHosUserName());

                // The files travel inside this JSON string, not as separate byte[] SOAP
                // properties.
                request.addProperty("Request", new Gson().toJson(exportELDRequest));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call("http://tempuri.org/SendEldExportEmailToCanadaWithFiles", envelope);
                Object response = envelope.getResponse();
                String strResponse = response.toString();
                JSONObject responseService = new JSONObject(strResponse);
                result = responseService.getInt("result");

            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Enviar los datos al server
     */
    public static String InsertDefectsOfDVIR(DefectiveItemsFillServer defectiveItemsFillServer) {
        // Sends defect items as one Gson JSON string to InsertDefectItems, at an endpoint fixed in
        // this method rather than taken from GetURL or GetDVIRUrl. It returns the reply text, or
        // the literal "Error" when offline or on failure.
        try {
            if (Utils.IsOnline()) {
                Gson gson = new Gson();
                final String NAMESPACE = "http://tempuri.org/";
                final String URL = "http://10.1.10.206:8096/Service1.asmx";
                final String METHOD_NAME = "InsertDefectItems";
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("ErrorList", gson.toJson(defectiveItemsFillServer));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshall = new MarshalBase64();
                marshall.register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                SoapPrimitive result_request = (SoapPrimitive) envelope.getResponse();
                String response = result_request.toString();
                // The reply text is returned as it came, with no parsing.
                return response;
            }
        } catch (Exception ex) {
        }
        return "Error";
    }
    //endregion

    //region ANOTHER TEST
    public static void TestResetServiceSyncronic(String HOSUserName, String Password, String MobileId, int hosClientId, String deviceToken) {

        // Posts login fields as a form body to a fixed REST endpoint and blocks on execute(). The
        // reply is read only to consume it. Nothing is returned and exceptions are only printed.
        try {
            final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            final String URL = "http://10.1.10.33:9497/api/hos/LogIn";
            final OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("HOSUserName", HOSUserName)
                    .add("Password", Password)
                    .add("MobileId", MobileId)
                    .add("AndroidSDKVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .add("HOSClientId", String.valueOf(hosClientId))
                    .add("DeviceToken", deviceToken)
                    .add("FirebaseSenderId", "YOUR_FIREBASE_SENDER_ID")
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .header("accept-charset", "utf-8")
                    .header("Content-Type", "application/json")
                    .post(formBody)
                    .build();
            okhttp3.Response response = client.newCall(request).execute();
            // Reading the body with string() also closes it, which hands the connection back to
            // OkHttp.
            response.body().string();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    //endregion

    //region FMCSA
    public static FMCSAResponse sendELDDataFile(String fileName, String fileContent, String comment) {
        // Submits an ELD output file to the FMCSA ELD submission service. It builds a SOAP 1.2
        // envelope by hand, posts it over HttpURLConnection using the SSL context from Utils, and
        // parses the XML reply into an FMCSAResponse stamped in seconds. On any failure, the error
        // is logged and the fresh, unparsed FMCSAResponse is returned.
        FMCSAResponse fmcsaResponse = new FMCSAResponse();
        try {
            SSLContext sslContext = Utils.getATSSLContext();
            String serviceUrl = Utils.getFMCSAServiceUrl();

            //  Create connection
            URL myurl = new URL(serviceUrl);

            HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
            // The custom socket factory applies only to HTTPS connections; a plain HTTP service
            // URL would skip it.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // Opening the connection may take up to 60000 ms, one minute.
            connection.setConnectTimeout(60000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "Keep-gzip,deflate");
            connection.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
            // The same action string is repeated in the WS-Addressing Action element of the
            // envelope header built below.
            connection.setRequestProperty("action","http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit");
            connection.setRequestProperty("Host", "eldws.fmcsa.dot.gov");
            connection.setRequestProperty("Connection", "Keep-Alive");

            //  Form the xml content
            String data = "";
            // The envelope uses the SOAP 1.2 namespace, matching the application/soap+xml content
            // type set above. fmc is the prefix for the service's schema.
            data = "<soap:Envelope xmlns:soap=" + "\"http://www.w3.org/2003/05/soap-envelope\" xmlns:fmc=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\">";
                data += "<soap:Header xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">";
                data += "<wsa:Action>http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit</wsa:Action>";
                data += "</soap:Header>";

            data += "<soap:Body>";
                data += "<fmc:Submit>";
                data += "<fmc:data>";

            // The ELD identity comes from EldDataManager for the active driver. It fills the
            // ELDIdentifier and ELDRegistrationId elements.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(MySingleton.getInstance().getActiveDriver());

                data += "<fmc:ELDIdentifier>" + eldInformation.getModelIdentifier() + "</fmc:ELDIdentifier>";
                data += "<fmc:ELDRegistrationId>" + eldInformation.getRegistrationId() + "</fmc:ELDRegistrationId>";

                // Wrapping the file content in CDATA sends its text as is, without entity
                // encoding.
                data += "<fmc:OutputFileBody><![CDATA[";
                data += fileContent;
                data += "]]>";

                data += "</fmc:OutputFileBody>";

                // free text is escaped so it cannot break the XML body
                data += "<fmc:OutputFileComment>";
                data += comment != null ? TextUtils.htmlEncode(comment) : comment;
                data += "</fmc:OutputFileComment>";

                data += "<fmc:OutputFilename>";
                data += fileName != null ? TextUtils.htmlEncode(fileName) : fileName;
                data += "</fmc:OutputFilename>";

                // Test is always false and Version always V1, so every call flags its submission
                // as not a test.
                data += "<fmc:Test>false</fmc:Test>";

                data += "<fmc:Version>V1</fmc:Version>";

                data += "</fmc:data>";
                data += "</fmc:Submit>";
            data += "</soap:Body>";

            data += "</soap:Envelope>";

            try {
                // Asking for the output stream already opens the connection, so the body is sent
                // before connect() is reached.
                OutputStream dataout = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataout));
                writer.write(data);

                writer.flush();
                writer.close();
                dataout.close();
                connection.connect();
                // For an HTTP error status, getInputStream throws. That failure lands in the outer
                // catch, which returns the unparsed response.
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                String text = "";
                String inputStr;

                // Lines are joined without separators, so parseXML receives the reply with its
                // line breaks removed.
                while ((inputStr = br.readLine()) != null)
                    text += inputStr;
                br.close();
                fmcsaResponse.parseXML(text);
                // Seconds since the epoch, recorded once the reply has been parsed.
                fmcsaResponse.setTimestamp(System.currentTimeMillis() / 1000);
            } finally {
                // disconnect runs whether the exchange succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.sendELDDataFile: " + ex.getMessage());
        }

        return fmcsaResponse;
    }
    //endregion

    public static void updateFailTransferService(Driver driver, Transfer transfer) {
        // Counts consecutive failed transfers in TransferService's shared static fields. At the
        // twelfth failure in a row it raises the data-transfer diagnostic through EventBL.
        // ExecuteJSON calls it from both catch blocks, and a successful ExecuteJSON resets the
        // count to -1.
        try {
            // Every failure sets the interval to 5, and a success in ExecuteJSON puts it back to
            // 0.
            TransferService.transferServiceTime = 5;
            //region HOW MANY TIMES TRANSFER SERVICE HAS FAILED
            if (TransferService.countTransferFail == -1) {
                // -1 means no failure is pending. The first failure sets 12 and at once drops to
                // 11, and each later failure subtracts one, so the twelfth failure in a row
                // reaches 0. A count of 12 or more is left untouched.
                TransferService.countTransferFail = 12;
                TransferService.countTransferFail--;
            } else if (TransferService.countTransferFail < 12) {
                TransferService.countTransferFail--;
            }

            // && binds tighter than ||, so the test is: driver present with exemption other than
            // 1, or HOS driver id 0, and in either case a count of 0. When it fires, the count
            // goes back to -1. When it does not, the next failure drops 0 to -1 and the one after
            // restarts at 11.
            if ((driver != null && driver.getExemption() != 1 || transfer.getHosDriverId() == 0) && TransferService.countTransferFail == 0) {
                EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, true);
                TransferService.countTransferFail = -1;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("WebServiceControl.updateFailTransferService : Error2 " + ex.getMessage());
        }
    }
}
