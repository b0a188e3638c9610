/*
 * Runs a driver login or an ELD setup on a background thread and reports the outcome to a listener
 * on the UI thread. A login (action 2) authenticates with the server and downloads the driver's
 * events, co-drivers, assets, shipments and reports. Only when every download arrives does it
 * rebuild the local tables and write an automatic duty-status event, if needed, and a login event.
 * It then resets the recurring schedules and stores the driver in MySingleton as active driver or
 * co-driver. An ELD setup (action 3) replaces all local events with the ones stored on the server
 * for this mobile id, marks the ELD configured, and schedules diagnostic and malfunction
 * follow-ups. Both paths fill one LoginTaskResponse, which doInBackground returns and
 * onPostExecute hands to the listener set through setListener.
 */
package tasks;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CoDriverBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.WebServiceControl;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import interfaces.IDelegateLoginTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginTaskResponse;

import services.AlarmService;
import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * One instance serves one run, since an AsyncTask executes only once; the result travels between
 * the threads in the loginTaskResponse and response fields.
 */
public class LoginTaskController extends AsyncTask<LoginRequest, Void, LoginTaskResponse> {

    /**
     * Action codes compared with params[0].getAction(); any other value returns a response
     * carrying only the action and successful set to false.
     */
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    /**
     * Created per instance and starts unsuccessful; successful becomes true only at the end of a
     * complete login or after the stored ELD events are written.
     */
    private LoginTaskResponse loginTaskResponse = new LoginTaskResponse();
    private IDelegateLoginTaskControl listener;
    /**
     * Set only by the login path, so the ELD setup path always reports code 0.
     */
    private LoginResponse response = null;
    @Override
    protected LoginTaskResponse doInBackground(LoginRequest... params) {
        String message = "";
        // Never reassigned, so the login request always sends 0 as HOSClientId, and 0 is stored as
        // the login code when the server sends no message.
        int code = 0;
        int action = params[0].getAction();
        loginTaskResponse.setAction(action);
        loginTaskResponse.setSuccessful(false);
        // Movement tracking is reset and speed checks are paused for the whole login; both are
        // restored after the login branch ends, whatever the outcome.
        if(action == LOGIN_REQUEST){
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = false;
        }

        if(action == LOGIN_REQUEST){
            String HOSUsername = params[0].getHosUsername();
            String password = params[0].getPassword();
            Driver driver = new Driver();
            // Device token saved in the "TOKEN" preferences; the stated default is used when none
            // has been stored.
            SharedPreferences prefs = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
            String token = prefs.getString("token", "");
            // Last asset kept locally; its client id and timestamp go to the server (0 when there
            // is none), and it later decides between replacing and merging assets.
            Asset bluetoothAsset = AssetBL.GetLastAssets();
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.setHOSUserName(HOSUsername);
            appLoginRequest.setPassword(password);
            appLoginRequest.setMobileId(MySingleton.getInstance().getMobileId());
            appLoginRequest.setHOSClientId(code);
            appLoginRequest.setDeviceToken(token);
            appLoginRequest.setAndroidSDKVersion(Build.VERSION.SDK_INT);
            appLoginRequest.setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID");
            appLoginRequest.setHOSClientIdAsset(bluetoothAsset != null ? bluetoothAsset.getHosClientId() : 0);
            appLoginRequest.setLastModifiedAssetTimestamp(bluetoothAsset != null ? bluetoothAsset.getTimestamp() : 0);
            appLoginRequest.setLanguage(LocaleManager.getLanguage());
            appLoginRequest.setAppVersion(Utils.GetVersionCode());
            appLoginRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
            // The DVIR configuration uses its own login call, and later skips the event and
            // co-driver download.
            if(!Utils.isDVIRConfig()){
                response = WebServiceControl.LogInCanada(appLoginRequest);
            }else{
                response = WebServiceControl.LogInDVIR(appLoginRequest);
            }
            // The server's message is kept even on failure, so the caller can show why the login
            // was refused.
            message = response != null && response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : "";
            // Accepted only when a driver payload is present and the code is one of the two
            // success codes; otherwise the method skips to the cleanup and returns an empty
            // Driver.
            if(response != null && response.getHosDriverResponse() != null && (response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode()) || response.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()))){

                driver.ConvertResponseToValues(response.getHosDriverResponse());
                driver.setHosPassword(password);
                // With another driver logged in, the new one logs in as his co-driver and the ELD's data stays
                Driver loggedDriver = MySingleton.getInstance().getActiveDriver();
                // A different driver already active makes this a co-driver login; a repeat login
                // by the active driver's own id counts as a primary login.
                boolean coDriverLogin = loggedDriver != null && loggedDriver.getHosDriverId() != driver.getHosDriverId();

                // Local data for this driver id is always cleared; the general login cleanup runs
                // only for a primary login, so the active driver's data survives a co-driver
                // login.
                DriverBL.CleanDataForDriver(driver.getHosDriverId(), -1);
                if (!coDriverLogin) DriverBL.CleanDataForLogin();
                // A Canada rule set on a flavor that does not allow it ends here with the
                // locked-account message, which later triggers the server Logout.
                if(Utils.isCanada(driver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()){//APP FLAVOR does not support canada
                    message = MyApplication.GetAppContext().getString(R.string.text_account_locked_canada);
                }else{
                    HosClient hosClient = response.getHosDriverResponse().getHosClient();
                    if(hosClient != null){
                        // For Canada rule sets, the enable flags on the driver and the client are
                        // switched on and queued for transfer only when they were off, so repeat
                        // logins queue nothing.
                        if(Utils.isCanada(driver.getRuleSet())){
                            if(driver.getCanadaEnabled() == 0){
                                driver.setCanadaEnabled(1);
                                DriverBL.AddDriverToTransfer(driver);
                            }
                            if(hosClient.getCanadaEnabled() == 0){
                                hosClient.setCanadaEnabled(1);
                                HosClientBL.AddHosClientToTransfer(hosClient, driver);
                            }
                        }
                        // The client is stored in the singleton before the DTC schedule check
                        // further down reads its DTC flag.
                        MySingleton.getInstance().setHosAppClient(hosClient);
                        HosClientBL.ManageHosClient(hosClient);
                    }

                    // When a connected Bluetooth device's type is not allowed for Canada, it is
                    // disconnected and every cached ECM value is reset, so no reading from it
                    // carries into the new session.
                    BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
                    if(bluetoothDevice != null){
                        Core.BTDeviceType btDeviceTypeRead = ConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName());
                        if(Utils.isAllowToUseCanada() && Utils.isCanada(driver.getRuleSet()) && !Utils.isDeviceAllowToUseCanada(btDeviceTypeRead)){
                            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                            BluetoothConnectionManager.getInstance().disconnectDevice(!EldBL.forceECMLinkConnection());
                            Utils.SaveKey("ECM_CONNECTION_REPORTED", "0");
                            BluetoothService.ResetECMVariables();
                            ECMDataManager.getInstance().resetLastOdometer();
                        }
                    }

                    LoginDataResponse dataResponse = null;
                    List<Event> newEvents = null;
                    List<CoDriverReport> coDrivers = null;

                    if(!Utils.isDVIRConfig()) {
                        // Events and co-drivers come in one call for this driver and rule set.
                        dataResponse = WebServiceControl.GetEventsByHOSDriver(driver.getHosDriverId(), driver.getRuleSet());

                        if(dataResponse != null){
                            ActionResponse<Event> eventsResponse = dataResponse.getEvents();
                            if(eventsResponse != null && eventsResponse.getData() != null) {
                                newEvents = eventsResponse.getData();

                                // The list is trusted only when its size equals the count reported
                                // in the code field; e.g. code 3 with 3 events is kept, but code 3
                                // with 2 events is dropped, and this yields the events download
                                // error.
                                if (newEvents == null || newEvents.size() != eventsResponse.getCode()) {
                                    newEvents = null;
                                }
                            }

                            ActionResponse<CoDriverReport> coDriverReportResponse = dataResponse.getCoDrivers();
                            if(coDriverReportResponse != null && coDriverReportResponse.getData() != null) {
                                coDrivers = coDriverReportResponse.getData();

                                // Same completeness check as for events, applied to the co-driver
                                // list.
                                if (coDrivers == null || coDrivers.size() != coDriverReportResponse.getCode()) {
                                    coDrivers = null;
                                }
                            }
                        }
                    }else{
                        // DVIR skips the download; empty lists let the checks below pass, and the
                        // co-driver list can still take the logging-in driver.
                        newEvents = new ArrayList<Event>();
                        coDrivers = new ArrayList<CoDriverReport>();
                    }

                    // The nested checks run in order (events, co-drivers, assets, shipments,
                    // reports), and each failure sets its own download error message; nothing is
                    // written locally until all five are present.
                    if(newEvents != null){
                        if(coDrivers != null) {
                            DriverAcum driverAcum = response.getDriverAcum();
                            List<Shipment> shipments = response.getShipments();
                            List<Asset> assets = response.getAssets();
                            List<ReportService> reports = null;
                            if(assets != null){
                                if(shipments != null){
                                    // Reports are requested only after assets and shipments have
                                    // arrived.
                                    reports = WebServiceControl.GetReports(driver.getHosDriverId());
                                    if(reports != null){
                                        // Events are adjusted before the backward scan below reads
                                        // their rule set and jurisdiction.
                                        EventBL.adjustEventsForLogin(newEvents, driver);
                                        DriverConfig config = null;
                                        // Cleared on every login, so a pending cycle change from
                                        // an earlier session is not applied again.
                                        Utils.SaveKey("DriverConfigKey", "");
                                        if(Utils.isAllowToUseCanada()) {
                                            Event lastEvent = null;
                                            if (newEvents.size() > 0) {
                                                // Scans from the end for this driver's newest event;
                                                // e.g. with three events whose last one belongs to
                                                // another driver, index 1 is taken.
                                                for (int i = newEvents.size() - 1; i >= 0; i--) {
                                                    if (newEvents.get(i).getHosDriverId() == driver.getHosDriverId()) {
                                                        lastEvent = newEvents.get(i);
                                                        break;
                                                    }
                                                }
                                                if (lastEvent != null) {
                                                    config = new DriverConfig();
                                                    config.setHosDriverId(driver.getHosDriverId());
                                                    config.setNewRuleSet(driver.getRuleSet());
                                                    config.setOldRuleSet(lastEvent.getHosRuleSetId());
                                                    config.setNewJurisdiction(driver.getJurisdictionCode());
                                                    config.setOldJurisdiction(lastEvent.getJurisdictionCode());
                                                    // A rule-set change is saved as JSON under
                                                    // DriverConfigKey for later handling; a jurisdiction
                                                    // change alone creates its event now; with both
                                                    // changed, only the rule-set change is recorded
                                                    // here.
                                                    if (config.changeCycle()) {
                                                        Utils.SaveKey("DriverConfigKey", new Gson().toJson(config));
                                                    } else if (config.changeJurisdiction()) {
                                                        EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                                                    }
                                                }
                                            }
                                        }

                                        // The server's accumulator is used only when it belongs to
                                        // this driver, and it updates the stored row or inserts a
                                        // new one.
                                        if(driverAcum != null && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
                                            if (DriverAcumBL.GetDriverAcum(driver.getHosDriverId()) != null)
                                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                                            else
                                                DriverAcumBL.AddDriverAcum(driverAcum);
                                        } else {
                                            // Otherwise a new accumulator is stored with zero
                                            // totals, and its time fields are set to now in epoch
                                            // seconds or to the cycle start computed for the
                                            // driver.
                                            long currentTime = System.currentTimeMillis() / 1000;
                                            DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, currentTime, EventManagerUtil.GetStartingCycleTimestamp(driver, currentTime), 0,
                                                    0, 0, 0, 0, currentTime, 0, currentTime, 0,
                                                    currentTime, 0, currentTime, 0, 0, 0, 0, 0, 0, 0,
                                                    EventManagerUtil.GetStartingCycleTimestamp(driver, currentTime), EventManagerUtil.GetStartingCycleTimestamp(driver, currentTime), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                                            DriverAcumBL.AddDriverAcum(newDriverAcum);
                                        }

                                        for(Shipment shipment : shipments) {
                                            ShipmentBL.AddShipment(shipment);
                                        }

                                        for(ReportService report : reports) {
                                            ReportBL.addDVIRReport(report);
                                        }

                                        // With no stored asset, or one from another client, every
                                        // local asset is replaced; with the same client, the
                                        // server's list is merged through ManageAsset.
                                        if(bluetoothAsset == null || !bluetoothAsset.getHosClientId().equals(driver.getHosClientId())) {
                                            AssetBL.DeleteAll();
                                            for (Asset asset : assets) {
                                                AssetBL.AddAsset(asset);
                                            }
                                        }else{
                                            AssetBL.ManageAsset(assets);
                                        }

                                        // The co-driver table is rebuilt from the server list plus
                                        // the driver who is logging in, so that driver is also
                                        // listed.
                                        CoDriverBL.DeleteAll();
                                        CoDriverReport coDriver = new CoDriverReport();
                                        coDriver.setHosDriverId(driver.getHosDriverId());
                                        coDriver.setHosUserName(driver.getHosUserName());
                                        coDriver.setFirstName(driver.getFirstName());
                                        coDriver.setLastName(driver.getLastName());
                                        coDrivers.add(coDriver);

                                        CoDriverBL.ManageCoDriver(coDrivers);

                                        // The singleton's ELD is reused when present, and only its
                                        // operating mode changes to the driver's.
                                        ELD eld = MySingleton.getInstance().getEld();
                                        if (eld == null) {
                                            eld = new ELD();
                                        }
                                        eld.setOperatingMode(driver.getEldOperatingMode());
                                        EldBL.AddEld(eld);

                                        // Epoch seconds; the automatic event and the login event
                                        // both use this value.
                                        long newTimestamp = System.currentTimeMillis() / 1000;
                                        GPSLocation gpsLocation = Utils.GetGPSLocation();

                                        double odometerValue = Utils.GetLastReadOdometer();
                                        double vehicleEngineHours = Utils.GetElapsedEngineHours();

                                        // Movement is reset again right before the new events are
                                        // written.
                                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

                                        AlarmService.lockedDriver = null;

                                        // Looks for the newest active duty-status event without a
                                        // driver for the current tractor; with no vehicle profile,
                                        // null is passed to GetNewDutyStatus.
                                        Event latestEvent = null;
                                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                        if (vehicleProfile != null) {
                                            latestEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                                        }
                                        String curDutyStatus = EventBL.GetNewDutyStatus(latestEvent);
                                        // When that state is "D", an automatic event from "D" to
                                        // "ON" is stored for driver 0 before the login event.
                                        if (curDutyStatus.equals("D")) {
                                            Event dutyStatusEvent = new Event();
                                            dutyStatusEvent.setMobileId(MySingleton.getInstance().getMobileId());
                                            dutyStatusEvent.setHosClientId(0);
                                            dutyStatusEvent.setTimestamp(newTimestamp);
                                            dutyStatusEvent.setHosDriverId(0);
                                            dutyStatusEvent.setHosCoDriverId(0);
                                            EventBL.SetVehicleProfileInfo(dutyStatusEvent, latestEvent);
                                            EventBL.SetLocationInfoAutomatic(dutyStatusEvent, MySingleton.getInstance().getMobileId(), gpsLocation);
                                            dutyStatusEvent.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                                            dutyStatusEvent.setVehicleMiles(odometerValue);
                                            dutyStatusEvent.setElapsedEngineHours(vehicleEngineHours);
                                            // The odometer offsets are carried over from the
                                            // previous unidentified event, so the displayed
                                            // mileage stays continuous.
                                            dutyStatusEvent.setOffsetVehicleMiles(latestEvent.getOffsetVehicleMiles());
                                            dutyStatusEvent.setVisualVehicleMiles(latestEvent.getVisualVehicleMiles());
                                            dutyStatusEvent.setType(Core.HeaderType.EVENT.ordinal());
                                            dutyStatusEvent.setOldDriverStatus("D");
                                            dutyStatusEvent.setNewDriverStatus("ON");
                                            dutyStatusEvent.setVerifiedTime(0);
                                            dutyStatusEvent.setClientData0(0);
                                            dutyStatusEvent.setClientData1(0);
                                            dutyStatusEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                            dutyStatusEvent.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                            dutyStatusEvent.setEventType(Core.EventType.DUTY_STATUS.ordinal());
                                            dutyStatusEvent.setEventCode(4);
                                            // While a rule-set change is pending, the event keeps
                                            // the old rule set and jurisdiction; otherwise the
                                            // driver's current ones apply.
                                            if (config != null && config.changeCycle()) {
                                                dutyStatusEvent.setHosRuleSetId(config.getOldRuleSet());
                                                dutyStatusEvent.setJurisdictionCode(config.getOldJurisdiction());
                                            } else {
                                                dutyStatusEvent.setHosRuleSetId(driver.getRuleSet());
                                                dutyStatusEvent.setJurisdictionCode(driver.getJurisdictionCode());
                                            }
                                            // Duration in hours from the previous event; e.g. 5400
                                            // seconds gives 5400 / 3600.0 = 1.5.
                                            dutyStatusEvent.setDurationTime((double) (newTimestamp - latestEvent.getTimestamp()) / 3600.0);
                                            dutyStatusEvent.setDriverLocationDesc("");
                                            // Driven miles are set only when both odometers are
                                            // positive and the reading grew; e.g. 1000 to 1012
                                            // gives 12; otherwise the field is left as it is.
                                            if (dutyStatusEvent.getVehicleMiles() > 0 && latestEvent.getVehicleMiles() > 0 && latestEvent.getVehicleMiles() < dutyStatusEvent.getVehicleMiles())
                                                dutyStatusEvent.setDrivenMiles(dutyStatusEvent.getVehicleMiles() - latestEvent.getVehicleMiles());

                                            // The check value is computed from the event as filled
                                            // so far, with no driver passed in.
                                            String dataCheckValue = Utils.CalculateDataCheckValue(dutyStatusEvent, null);
                                            dutyStatusEvent.setDataCheckValue(dataCheckValue);
                                            dutyStatusEvent.setExemption(0);

                                            EventBL.CheckDiagnosticForEvent(dutyStatusEvent, null, null);

                                            dutyStatusEvent.setDiagnosticIndicator(EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), dutyStatusEvent.getHosDriverId()) ? 1 : 0);
                                            dutyStatusEvent.setMalFunctionIndicator(EventBL.IsMalFunction(MySingleton.getInstance().getMobileId()) ? 1 : 0);
                                            // The sequence id is taken just before the insert,
                                            // after all other fields are set.
                                            dutyStatusEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));

                                            int eventId = EventBL.AddEvent(dutyStatusEvent);
                                            // Queued for upload only when the insert returned a
                                            // positive id.
                                            if (eventId > 0) {
                                                EventBL.AddEventToTransfer(dutyStatusEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                            }

                                            // The time is taken again so the login event gets a
                                            // timestamp read after the automatic event was stored.
                                            newTimestamp = System.currentTimeMillis() / 1000;
                                        }

                                        // A co-driver is stored as inactive; both roles are marked
                                        // as logged in and as having started the login.
                                        driver.setActive(coDriverLogin ? 0 : 1);
                                        driver.setStartedLogin(1);
                                        driver.setLogged(1);
                                        // Inserts or updates by driver id, so a repeat login does
                                        // not duplicate the row.
                                        Driver driverFound = DriverBL.GetDriver(driver.getHosDriverId());
                                        if (driverFound == null) {
                                            DriverBL.AddDriver(driver);
                                        } else {
                                            DriverBL.UpdateDriver(driver);
                                        }
                                        // A co-driver login leaves the active driver in place; a
                                        // primary login clears any co-driver.
                                        if (coDriverLogin) {
                                            MySingleton.getInstance().setCoDriver(driver);
                                        } else {
                                            MySingleton.getInstance().setActiveDriver(driver);
                                            MySingleton.getInstance().setCoDriver(null);
                                        }

                                        // The server message and code are kept in the singleton
                                        // for the UI; without a message, the message is empty and
                                        // the code is 0.
                                        if (response.getMessage() != null && response.getMessage().length() > 0) {
                                            MySingleton.getInstance().setMessageFromServer(response.getMessage());
                                            MySingleton.getInstance().setCodeLogin(response.getCode());
                                        } else {
                                            MySingleton.getInstance().setMessageFromServer("");
                                            MySingleton.getInstance().setCodeLogin(code);
                                        }

                                        // Login event for the driver under its own ids; the rule
                                        // set follows the same pending-change rule as the
                                        // automatic event.
                                        Event event = new Event();
                                        event.setMobileId(MySingleton.getInstance().getMobileId());
                                        event.setHosClientId(driver.getHosClientId());
                                        event.setTimestamp(newTimestamp);
                                        event.setHosDriverId(driver.getHosDriverId());
                                        event.setHosCoDriverId(0);
                                        EventBL.SetVehicleProfileInfo(event, true);
                                        if (config != null && config.changeCycle()) {
                                            event.setHosRuleSetId(config.getOldRuleSet());
                                            event.setJurisdictionCode(config.getOldJurisdiction());
                                        } else {
                                            event.setHosRuleSetId(driver.getRuleSet());
                                            event.setJurisdictionCode(driver.getJurisdictionCode());
                                        }
                                        EventBL.SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), gpsLocation);
                                        event.setDistanceLastCoordinates(0);
                                        event.setVehicleMiles(odometerValue);
                                        event.setElapsedEngineHours(vehicleEngineHours);
                                        event.setType(Core.HeaderType.EVENT.ordinal());
                                        event.setOldDriverStatus("");
                                        event.setNewDriverStatus("LOG_IN");
                                        event.setVerifiedTime(0);
                                        event.setClientData0(0);
                                        event.setClientData1(0);
                                        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                        // Recorded with origin EDITED_ENTERED_BY_DRIVER, type
                                        // LOG_IN_OUT and event code 1.
                                        event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                        event.setEventType(Core.EventType.LOG_IN_OUT.ordinal());
                                        event.setEventCode(1);
                                        event.setDriverLocationDesc("");
                                        event.setDrivenMiles(0);

                                        // This check value includes the driver, unlike the
                                        // automatic event's.
                                        String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                                        event.setDataCheckValue(dataCheckValue);
                                        event.setExemption(driver.getExemption());

                                        // The diagnostic check runs with the driver before the
                                        // sequence id is assigned and the event is inserted.
                                        EventBL.CheckDiagnosticForEvent(event, driver, null);

                                        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));

                                        int eventId = EventBL.AddEvent(event);
                                        if (eventId > 0) {
                                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                        }

                                        // On API level 23 (M) and above, any firmware upgrade
                                        // state is cleared and a new upgrade schedule is queued
                                        // for now.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                                            Schedule schedule = new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0, newTimestamp, 0, "", "");
                                            ScheduleBL.AddSchedule(schedule);
                                        }

                                        // DTC schedules and reports are always removed; a new DTC
                                        // schedule is added only when the client's DTC flag equals
                                        // 1.
                                        ScheduleBL.DeleteDTCReportSchedule();
                                        DTCCodeBL.deleteDTCReport();
                                        if(MySingleton.getInstance().getHosAppClient() != null && MySingleton.getInstance().getHosAppClient().getDtcCodes() == 1){
                                            Schedule schedule = new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), 0, newTimestamp, 0, "", "");
                                            ScheduleBL.AddSchedule(schedule);
                                        }

                                        newTimestamp = System.currentTimeMillis() / 1000;
                                        // Every UPDATE_APP_VERSION schedule is deleted first, so
                                        // only one exists after login.
                                        List<Schedule> lsSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                                        for(Schedule schedule : lsSchedules){
                                            ScheduleBL.DeleteSchedule(schedule.getId());
                                        }

                                        // Due one day later: 24*60*60 = 86400 seconds after the
                                        // refreshed timestamp.
                                        Schedule schedule = new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, newTimestamp + 24*60*60, 0, "", "");
                                        ScheduleBL.AddSchedule(schedule);

                                        if(Utils.isVT7Config()) {
                                            GPSService.setEcmConnectionReported("0");
                                        }

                                        // the server message is kept in MySingleton, not in the task response
                                        message = "";
                                        // The only place the login path reports success.
                                        loginTaskResponse.setSuccessful(true);
                                    }else{
                                        // Reports missing: nothing was written locally, and the
                                        // login is closed on the server below.
                                        message = MyApplication.GetAppContext().getString(R.string.downloading_reports_error);
                                    }
                                }else{
                                    // Shipments missing.
                                    message = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
                                }
                            }else{
                                // Assets missing.
                                message = MyApplication.GetAppContext().getString(R.string.downloading_assets_error);
                            }
                        } else {
                            // Co-driver list missing or incomplete.
                            message = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
                        }
                    } else {
                        // Event list missing or incomplete.
                        message = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
                    }
                }

                // Any failure after the server accepted the credentials ends that login with
                // Logout for the driver id and mobile id.
                if(!loginTaskResponse.getSuccessful()){
                    WebServiceControl.Logout(driver.getHosDriverId(), MySingleton.getInstance().getMobileId());
                }
            }

            // Runs on every login outcome, restoring the movement state and the speed checks
            // paused at the start.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = true;

            // The driver is returned even on failure; it stays an empty Driver when the server
            // refused the login.
            loginTaskResponse.setDriver(driver);
            loginTaskResponse.setMessage(message);
            // Code 0 when the server gave no response.
            loginTaskResponse.setCode(response == null ? 0 : response.getCode());
        }else if(action == CONFIG_ELD_REQUEST){
            // Starts as the error message and is cleared only after the stored events are written.
            message = MyApplication.GetAppContext().getString(R.string.downloading_eld_events_error);
            EventsResponse storedEventsResponse = WebServiceControl.GetEventsByELD(MySingleton.getInstance().getMobileId());
            if(storedEventsResponse != null){
                List<Event> storedEvents = storedEventsResponse.getEvents();
                if(storedEvents != null){
                    // Local events and headers are wiped only when a list arrived; a null response
                    // or list leaves local data untouched.
                    EventBL.DeleteAllEvents();
                    HeaderBL.DeleteAllHeaders();

                    for(Event storedEvent : storedEvents){
                        EventBL.AddEvent(storedEvent);
                    }

                    loginTaskResponse.setSuccessful(true);
                    message = "";

                    // The ELD is marked configured and continues from the server's last sequence
                    // id.
                    ELD eld = MySingleton.getInstance().getEld();
                    if(eld == null) {
                        eld = new ELD();
                    }
                    eld.setConfigured(1);
                    eld.setLastSequenceId(storedEventsResponse.getLastSequenceId());

                    EldBL.AddEld(eld);

                    long newTimestamp = System.currentTimeMillis() / 1000;

                    // With no stored events, no follow-up schedules are created and the existing
                    // ELD schedules stay.
                    if(storedEvents.size() > 0){
                        // Existing ELD schedules are cleared first, so each check below adds at
                        // most one schedule.
                        ScheduleBL.DeleteSchedulesForELD();
                        Event lastPowerDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                        // A diagnostic follow-up is scheduled when the last event for that code
                        // has event code 3.
                        if(lastPowerDiagnosticEvent != null && lastPowerDiagnosticEvent.getEventCode() == 3){
                            Schedule schedule = new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }

                        Event lastEngineSynchronizationDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'");
                        if(lastEngineSynchronizationDiagnosticEvent != null && lastEngineSynchronizationDiagnosticEvent.getEventCode() == 3){
                            Schedule schedule = new Schedule(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }

                        Event lastUnidentifiedDrivingDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'");
                        if(lastUnidentifiedDrivingDiagnosticEvent != null && lastUnidentifiedDrivingDiagnosticEvent.getEventCode() == 3){
                            Schedule schedule = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }

                        Event lastPowerMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POWER.getCode() + "'");
                        // A power malfunction follow-up is scheduled when the last power
                        // malfunction event has code 1, or the last power diagnostic has code 3;
                        // e.g. a diagnostic with code 3 schedules both the diagnostic and the
                        // malfunction follow-ups.
                        if((lastPowerMalfunctionEvent != null && lastPowerMalfunctionEvent.getEventCode() == 1) || (lastPowerDiagnosticEvent != null && lastPowerDiagnosticEvent.getEventCode() == 3)){
                            Schedule schedule = new Schedule(Core.ScheduleType.POWER_MALFUNCTION.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }

                        Event lastEngineSynchronizationMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.ENGINE_SYNC.getCode() + "'");
                        if((lastEngineSynchronizationMalfunctionEvent != null && lastEngineSynchronizationMalfunctionEvent.getEventCode() == 1) || (lastEngineSynchronizationDiagnosticEvent != null && lastEngineSynchronizationDiagnosticEvent.getEventCode() == 3)){
                            Schedule schedule = new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }

                        Event lastDataRecordingMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                        // Data recording depends only on its own malfunction event having code 1.
                        if(lastDataRecordingMalfunctionEvent != null && lastDataRecordingMalfunctionEvent.getEventCode() == 1){
                            Schedule schedule = new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }

                        Event lastMissingDataElementDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                        Event lastPositioningMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                        // Positioning is scheduled from its own malfunction event (code 1) or from
                        // the missing-data diagnostic (code 3).
                        if((lastPositioningMalfunctionEvent != null && lastPositioningMalfunctionEvent.getEventCode() == 1) || (lastMissingDataElementDiagnosticEvent != null && lastMissingDataElementDiagnosticEvent.getEventCode() == 3)){
                            Schedule schedule = new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, newTimestamp, 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                    }
                }
            }

            loginTaskResponse.setMessage(message);
            // response is never set on this path, so the code is 0.
            loginTaskResponse.setCode(response == null ? 0 : response.getCode());
        }


        return loginTaskResponse;
    }

    /**
     * Runs on the UI thread; without a listener the result is dropped.
     */
    @Override
    protected void onPostExecute(LoginTaskResponse serverResponse) {
        if(listener != null){
            listener.onLogin(serverResponse);
        }
    }

    /**
     * Must be set before the task finishes, or onPostExecute has no one to notify.
     */
    public void setListener(IDelegateLoginTaskControl listener) {
        this.listener = listener;
    }
}
