/*
 * Holds the app's shared session state: vehicle profile, ELD, active driver and co-driver, HOS
 * client, DTC report, widget status and several UI and automation flags. The first getInstance
 * call fills this state from the business-logic loaders. Other code reads and changes the state
 * through the getters and setters. The widget part is built once during that first call:
 * initWidgetData and ActivingButton turn the active driver's last duty-status event into button
 * enable and selection flags on WidgetStatus. If loading throws, the half-built object is returned
 * to that caller and the cached instance is cleared, so the next call loads again.
 */
package utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;

import apollo.hos.widget.AppWidget;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.dtc.DTCReport;

/**
 * Lazily created holder; fields are filled inside getInstance rather than in a constructor, so a
 * directly constructed object would leave most of them null.
 */
public class MySingleton {

    private static MySingleton instance = null;
    private Boolean flagStartActivity = false;
    private boolean isNightModeEnabled = false;
    /**
     * Fixed build number reported through getAppVersion; it has no setter.
     */
    private final int appVersion = 212;
    private final int appSubVersion = 0;
    private VehicleProfile vehicleProfile;
    private ELD ELD;
    private MovementProcess movementProcess;
    private Driver activeDriver;
    private Driver coDriver;
    private HosClient hosAppClient;
    private String messageFromServer;
    private Activity currentForegroundActivity;
    private Integer codeLogin;
    private boolean isLoginSupport;
    private WidgetStatus widgetStatus;
    private Event lastDutyDriver;
    private Event lastDutyCoDriver;
    private DTCReport lastDTCReport;
    /**
     * Both automation flags default to true here and are set to true again during initialization.
     */
    private boolean flagCreateDrivingAutomatic = true;
    private boolean flagCreateOnDutyAutomatic = true;
    /**
     * Replaced during initialization by the stored "ScreenConfig" value, with "ON" used when that
     * value is empty.
     */
    private String screenConfig = "";

    /**
     * Builds the instance on first use, then returns the cached one. The order matters: drivers
     * must be loaded before initWidgetData, which reads activeDriver and coDriver. widgetStatus
     * must exist before initWidgetData writes to it. The HOS client lookup depends on whether an
     * active driver was found.
     */
    public static MySingleton getInstance() {

        try {
            if (instance == null) {

                instance = new MySingleton();
                instance.vehicleProfile = VehicleProfileBL.GetVehicleProfile();
                instance.ELD = EldBL.GetELD();
                instance.movementProcess = new MovementProcess(new MovementSnapshot(),
                        new MovementSnapshot(),
                        new MovementSnapshot(),
                        new MovementSnapshot(),
                        null,
                        null,
                        false);
                instance.activeDriver = DriverBL.GetActiveDriver();
                instance.coDriver = DriverBL.GetCoDriver();
                instance.lastDTCReport = DTCCodeBL.getLastDTCCodesReport();
                instance.widgetStatus = new WidgetStatus();
                // Runs before the login fields below are set, and initWidgetData only touches
                // widgetStatus and the drivers.
                instance.initWidgetData();
                instance.messageFromServer = "";
                instance.codeLogin = 0;
                instance.isLoginSupport = false;
                instance.flagCreateDrivingAutomatic = true;
                instance.flagCreateOnDutyAutomatic = true;

                if (instance.activeDriver != null) {
                    // Runs for its effects alone; the returned value is not kept here. The
                    // co-driver lookup below runs only when an active driver exists.
                    EventBL.GetLastActiveDutyStatus(instance.activeDriver, true);

                    if (instance.coDriver != null) {
                        EventBL.GetLastActiveDutyStatus(instance.coDriver, false);
                    }

                    // If no stored client matches the driver's client id, a new HosClient carrying
                    // that id is used so hosAppClient is never null.
                    instance.hosAppClient = HosClientBL.GetHosClientById(instance.activeDriver.getHosClientId());
                    if (instance.hosAppClient == null) {
                        instance.hosAppClient = new HosClient();
                        instance.hosAppClient.setHosClientId(instance.activeDriver.getHosClientId());
                    }

                }else{

                    // With no active driver the top stored client is used instead. If none exists,
                    // a new client is built with id 0, because activeDriver is null in this
                    // branch.
                    instance.hosAppClient = HosClientBL.GetHosClientTop();
                    if (instance.hosAppClient == null) {
                        instance.hosAppClient = new HosClient();
                        instance.hosAppClient.setHosClientId(instance.activeDriver != null ? instance.activeDriver.getHosClientId() : 0);
                    }

                }

                // The widget is redrawn only when a driver exists and widgetStatus carries a
                // nonzero widget id.
                if(instance.activeDriver != null && instance.getWidgetStatus().getmAppWidgetId() != 0) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());

                    AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, instance.widgetStatus);
                    AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, instance.widgetStatus);

                }

                instance.screenConfig = Utils.GetValue("ScreenConfig");
                // An empty stored value becomes "ON"; a null value is kept as null.
                if(instance.screenConfig != null && instance.screenConfig.length() == 0){
                    instance.screenConfig = "ON";
                }
            }

        } catch (Exception e) {
            // keep the partial object for this call only, so the next call initializes again
            MySingleton partial = instance;
            instance = null;
            return partial;
        }

        return instance;
    }

    public DTCReport getLastDTCReport() {
        return lastDTCReport;
    }

    public void setLastDTCReport(DTCReport lastDTCReport) {
        this.lastDTCReport = lastDTCReport;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getAppSubVersion() {
        return appSubVersion;
    }

    /**
     * Reloads the ELD from EldBL whenever the cached field is null, so a null passed to setEld or
     * left by initialization is retried on each call.
     */
    public ELD getEld() {

        //Instanciando o singleton ELD, caso esteja nulo
        if (ELD == null)
            ELD = EldBL.GetELD();

        return ELD;
    }

    public void setEld(ELD ELD) {
        this.ELD = ELD;
    }

    public Driver getActiveDriver() {
        return activeDriver;
    }

    public void setActiveDriver(Driver activeDriver) {
        this.activeDriver = activeDriver;
    }

    public Driver getCoDriver() {
        return coDriver;
    }

    public void setCoDriver(Driver coDriver) {
        this.coDriver = coDriver;
    }

    public VehicleProfile getVehicleProfile() {
        return vehicleProfile;
    }

    public void setVehicleProfile(VehicleProfile vehicleProfile) {
        this.vehicleProfile = vehicleProfile;
    }

    public MovementProcess getMovementProcess() {
        return movementProcess;
    }

    public HosClient getHosAppClient() {
        return hosAppClient;
    }

    public void setHosAppClient(HosClient hosAppClient) {
        this.hosAppClient = hosAppClient;
    }

    public String getMessageFromServer() {
        return messageFromServer;
    }

    public void setMessageFromServer(String messageFromServer) {
        this.messageFromServer = messageFromServer;
    }

    public Activity getCurrentForegroundActivity() {
        return currentForegroundActivity;
    }

    public void setCurrentForegroundActivity(Activity currentForegroundActivity) {
        this.currentForegroundActivity = currentForegroundActivity;
    }

    public Integer getCodeLogin() {
        return codeLogin;
    }

    public void setCodeLogin(Integer codeLogin) {
        this.codeLogin = codeLogin;
    }

    public boolean isLoginSupport() {
        return isLoginSupport;
    }

    public void setLoginSupport(boolean loginSupport) {
        isLoginSupport = loginSupport;
    }

    public WidgetStatus getWidgetStatus() {
        return widgetStatus;
    }

    public void setWidgetStatus(WidgetStatus widgetStatus) {
        this.widgetStatus = widgetStatus;
    }

    public Event getLastDutyDriver() {
        return lastDutyDriver;
    }

    public void setLastDutyDriver(Event lastDutyDriver) {
        this.lastDutyDriver = lastDutyDriver;
    }

    public Event getLastDutyCoDriver() {
        return lastDutyCoDriver;
    }

    public void setLastDutyCoDriver(Event lastDutyCoDriver) {
        this.lastDutyCoDriver = lastDutyCoDriver;
    }

    public Boolean getFlagStartActivity() {
        return flagStartActivity;
    }

    public void setFlagStartActivity(Boolean flagStartActivity) {
        this.flagStartActivity = flagStartActivity;
    }

    public boolean isFlagCreateDrivingAutomatic() {
        return flagCreateDrivingAutomatic;
    }

    public void setFlagCreateDrivingAutomatic(boolean flagCreateDrivingAutomatic) {
        this.flagCreateDrivingAutomatic = flagCreateDrivingAutomatic;
    }

    public boolean isFlagCreateOnDutyAutomatic() {
        return flagCreateOnDutyAutomatic;
    }

    public void setFlagCreateOnDutyAutomatic(boolean flagCreateOnDutyAutomatic) {
        this.flagCreateOnDutyAutomatic = flagCreateOnDutyAutomatic;
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    public void setNightModeEnabled(boolean nightModeEnabled) {
        isNightModeEnabled = nightModeEnabled;
    }

    public String getScreenConfig() {
        return screenConfig;
    }

    public void setScreenConfig(String screenConfig) {
        this.screenConfig = screenConfig;
    }

    /**
     * Sets the widget user name and duty flags for the active driver. With no last duty-status
     * event, only OFF is marked. With no active driver, nothing changes.
     */
    public void initWidgetData(){

        if(activeDriver != null) {

            widgetStatus.setUserName(activeDriver.getHosUserName());

            Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            if(event == null) {
                widgetStatus.setOFF(true);
            } else {
                ActivingButton(event);
            }

        }
    }

    /**
     * Derives the widget's button state from the drivers and the given event. Exceptions are
     * logged and swallowed, so flags set before a failure stay as they are.
     */
    private void ActivingButton(Event lastEvent){

        try {

            // The Driving button is disabled while the co-driver's current status is "D"; with no
            // co-driver it stays enabled.
            if (coDriver != null && DriverBL.GetNewDutyStatus(coDriver.getHosDriverId()).equals("D")){
                //Validar D
                widgetStatus.setEnableD(false);
            } else {
                widgetStatus.setEnableD(true);
            }

            // The PS button needs both an active driver and a co-driver.
            if (activeDriver == null || coDriver == null){
                widgetStatus.setEnablePS(false);
            } else {
                widgetStatus.setEnablePS(true);
            }

            //Habilitar PU
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

            // Without an accumulator record or event, the PU enable flag is left at whatever
            // WidgetStatus already holds.
            if (driverAcum != null && lastEvent != null) {

                boolean activatePersonalUse = EventManagerUtil.ActivatePersonalUse(activeDriver, coDriver, driverAcum, lastEvent);
                widgetStatus.setEnablePU(activatePersonalUse);

            }

            //Marcar o status atual
            String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            // OFF is the default and is cleared only when the status matches a case. For example,
            // "ON-WT" sets ON and clears OFF, while an unlisted status such as "OFF" leaves only
            // OFF marked.
            widgetStatus.setOFF(true);
            switch (newDutyStatus) {
                case "SB":
                    widgetStatus.setSB(true);
                    widgetStatus.setOFF(false);
                    break;
                case "ON":
                case "ON-WT":
                    widgetStatus.setON(true);
                    widgetStatus.setOFF(false);
                    break;
                case "D":
                    widgetStatus.setD(true);
                    widgetStatus.setOFF(false);
                    break;
                case "PS":
                    widgetStatus.setPS(true);
                    widgetStatus.setOFF(false);
                    break;
                case "PU":
                    widgetStatus.setPU(true);
                    widgetStatus.setOFF(false);
                    break;
                case "YM":
                    widgetStatus.setYM(true);
                    widgetStatus.setOFF(false);
                    break;

            }

        }catch (Exception e) {
            // Logged both to Crashlytics and to the local log file with the method name as prefix.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            Utils.CreateLogFile("MySingleton.ActivingButton: " + e.getMessage());
        }

    }

    /**
     * Looks only at the two drivers held in memory. The active driver wins if both share the id.
     * An id of 0 always gives null, even if a held driver has id 0.
     */
    public Driver getDriverByHosDriverId(int hosDriverId) {

        if (hosDriverId == 0)
            return null;

        if (activeDriver != null && activeDriver.getHosDriverId() == hosDriverId)
            return activeDriver;

        if (coDriver != null && coDriver.getHosDriverId() == hosDriverId)
            return coDriver;

        return null;
    }

    public String getMobileId() {
        // A null ELD, or a null or empty mobile id, triggers Utils.GetMobileId before the id is
        // read back through getEld. getEld reloads the ELD from EldBL if the field is still null.
        if (ELD == null || ELD.getMobileId() == null || ELD.getMobileId().equals("")) {
            Utils.GetMobileId();

            return getEld().getMobileId();
        }

        // Reached only when ELD and its mobile id are both present, so the cached id is returned
        // as is.
        return ELD != null ? ELD.getMobileId() : "";
    }
}
