/*
 * Holds the status shown by the app's home-screen widget: seven duty-status flags, four enable
 * flags, Bluetooth and ECM indicators, driver texts, and hour amounts with their current values.
 * The widget id is kept in the SharedPreferences file "Launcher_Widget" under "id_widget". It is
 * read into mAppWidgetId when an instance is built and written back by setmAppWidgetId. Five
 * setters (Bluetooth, ECM, next violation, time status, user name) store their value and then,
 * when the cached id is non-zero, ask AppWidget to redraw that part from this object. The other
 * setters and both reset methods only change fields. Building an instance needs MyApplication's
 * context to be ready, because the id read and the default violation text both use it.
 */
package modelClasses;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;

import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import java.io.Serializable;

import utils.MyApplication;

public class WidgetStatus implements Serializable{

    /**
     * Runs before the constructor body and goes through getmAppWidgetId, so a new instance picks
     * up the stored id. The id is 0 when none has been saved, and 0 keeps the refreshing setters
     * from calling the widget. A deserialized instance skips this initializer and keeps the id
     * that came from the stream.
     */
    private int mAppWidgetId = getmAppWidgetId();
    /**
     * Nothing here keeps these seven flags mutually exclusive; resetStatus clears all of them at
     * once.
     */
    private boolean ON;
    private boolean D;
    private boolean OFF;
    private boolean YM;
    private boolean PU;
    private boolean PS;
    private boolean SB;
    /**
     * The enable flags start true, and resetAll sets them back to true, while resetStatus leaves
     * them alone.
     */
    private boolean enableD;
    private boolean enablePS;
    private boolean enablePU;
    private boolean enableYM;
    private boolean activeBluetooth;
    private boolean activeECM;
    private String nextViolation;
    private String timeStatus;
    private String userName;
    private boolean activeWidget;
    private boolean principalActivityShow;
    /**
     * These int amounts pair with the double current amounts below; neither reset method touches
     * them, so they keep their values until set again.
     */
    private int drivingShiftHoursAmount;
    private int onDutyShiftHoursAmount;
    private int cycleHoursAmount;
    private double currentAmountDriving;
    private double currentAmountShift;
    private double currentAmountCycle;


    public WidgetStatus(){
        ON = false;
        D = false;
        OFF = false;
        YM = false;
        PU = false;
        PS = false;
        SB = false;
        enableD = true;
        enablePS = true;
        enablePU = true;
        enableYM = true;
        activeBluetooth = false;
        activeECM = false;
        // The default next-violation text is the app name from resources, the same value resetAll
        // restores.
        nextViolation = MyApplication.GetAppContext().getString(R.string.app_name);
        // The time text starts as "00:00", which resetAll also restores.
        timeStatus = "00:00";
        userName = "";
        activeWidget = false;
        principalActivityShow = false;
        drivingShiftHoursAmount = 0;
        onDutyShiftHoursAmount = 0;
        cycleHoursAmount = 0;
        currentAmountDriving = 0;
        currentAmountShift = 0;
        currentAmountCycle = 0;
    }

    public double getCurrentAmountCycle() {
        return currentAmountCycle;
    }

    public double getCurrentAmountDriving() {
        return currentAmountDriving;
    }

    public double getCurrentAmountShift() {
        return currentAmountShift;
    }

    public int getCycleHoursAmount() {
        return cycleHoursAmount;
    }

    public int getDrivingShiftHoursAmount() {
        return drivingShiftHoursAmount;
    }

    public String getNextViolation(){
        return nextViolation;
    }

    public int getOnDutyShiftHoursAmount() {
        return onDutyShiftHoursAmount;
    }

    public String getTimeStatus(){
        return timeStatus;
    }

    public String getUserName(){
        return userName;
    }

    /**
     * Reads the id from SharedPreferences, getting 0 if it is absent, and also overwrites the
     * cached field. Calling it therefore re-syncs this instance with an id saved elsewhere, for
     * example by another WidgetStatus.
     */
    public int getmAppWidgetId() {
        SharedPreferences myPrefs = MyApplication.GetAppContext().getSharedPreferences("Launcher_Widget", 0);
        mAppWidgetId = myPrefs.getInt("id_widget", 0);
        return mAppWidgetId;
    }

    public boolean isActiveBluetooth() {
        return activeBluetooth;
    }

    public boolean isActiveECM() {
        return activeECM;
    }

    public boolean isActiveWidget() {
        return activeWidget;
    }

    public boolean isD() {
        return D;
    }

    public boolean isEnableD() {
        return enableD;
    }

    public boolean isEnablePS() {
        return enablePS;
    }

    public boolean isEnablePU() {
        return enablePU;
    }

    public boolean isEnableYM() {
        return enableYM;
    }

    public boolean isOFF() {
        return OFF;
    }

    public boolean isON() {
        return ON;
    }

    public boolean isPS() {
        return PS;
    }

    public boolean isPU() {
        return PU;
    }

    public boolean isPrincipalActivityShow() {
        return principalActivityShow;
    }

    public boolean isSB() {
        return SB;
    }

    public boolean isYM() {
        return YM;
    }

    /**
     * Clears the seven status flags, re-enables D, PS, PU and YM, and restores the default texts.
     * It leaves Bluetooth, ECM, activeWidget, principalActivityShow and all hour amounts as they
     * are. It writes fields directly, so unlike setNextViolation, setTimeStatus and setUserName it
     * does not ask the widget to redraw.
     */
    public void resetAll(){
        ON = false;
        D = false;
        OFF = false;
        YM = false;
        PU = false;
        PS = false;
        SB = false;
        enableD = true;
        enablePS = true;
        enablePU = true;
        enableYM = true;
        nextViolation = MyApplication.GetAppContext().getString(R.string.app_name);
        timeStatus = "00:00";
        userName = "";
    }

    /**
     * Clears only the seven duty-status flags; enable flags, texts and indicators stay, and
     * nothing is pushed to the widget.
     */
    public void resetStatus(){
        ON = false;
        D = false;
        OFF = false;
        YM = false;
        PU = false;
        PS = false;
        SB = false;
    }

    /**
     * The field is assigned before the widget call because AppWidget receives this object, which
     * must already carry the new value. The check uses the cached id, so an id saved by another
     * instance after construction is not seen until getmAppWidgetId or setmAppWidgetId runs on
     * this one.
     */
    public void setActiveBluetooth(boolean activeBluetooth) {
        this.activeBluetooth = activeBluetooth;
        if (mAppWidgetId != 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateBluetoothImage(MyApplication.GetAppContext(), appWidgetManager, this);
        }
    }

    /**
     * Same store-then-refresh order as setActiveBluetooth, refreshing the ECM image instead.
     */
    public void setActiveECM(boolean activeECM) {
        this.activeECM = activeECM;
        if (mAppWidgetId != 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateECMImage(MyApplication.GetAppContext(), appWidgetManager, this);
        }
    }

    public void setActiveWidget(boolean activeWidget) {
        this.activeWidget = activeWidget;
    }

    public void setCurrentAmountCycle(double currentAmountCycle) {
        this.currentAmountCycle = currentAmountCycle;
    }

    public void setCurrentAmountDriving(double currentAmountDriving) {
        this.currentAmountDriving = currentAmountDriving;
    }

    public void setCurrentAmountShift(double currentAmountShift) {
        this.currentAmountShift = currentAmountShift;
    }

    public void setCycleHoursAmount(int cycleHoursAmount) {
        this.cycleHoursAmount = cycleHoursAmount;
    }

    public void setD(boolean d) {
        D = d;
    }

    public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) {
        this.drivingShiftHoursAmount = drivingShiftHoursAmount;
    }

    public void setEnableD(boolean enableD) {
        this.enableD = enableD;
    }

    public void setEnablePS(boolean enablePS) {
        this.enablePS = enablePS;
    }

    public void setEnablePU(boolean enablePU) {
        this.enablePU = enablePU;
    }

    public void setEnableYM(boolean enableYM) {
        this.enableYM = enableYM;
    }

    /**
     * Stores the text, then refreshes the widget's violation text when an id is cached; a null is
     * stored and passed on as is.
     */
    public void setNextViolation(String nextViolation){
        this.nextViolation = nextViolation;
        if(mAppWidgetId != 0){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateTextViolation(MyApplication.GetAppContext(), appWidgetManager,this);
        }
    }

    public void setOFF(boolean OFF) {
        this.OFF = OFF;
    }

    public void setON(boolean ON) {
        this.ON = ON;
    }

    public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) {
        this.onDutyShiftHoursAmount = onDutyShiftHoursAmount;
    }

    public void setPS(boolean PS) {
        this.PS = PS;
    }

    public void setPU(boolean PU) {
        this.PU = PU;
    }

    public void setPrincipalActivityShow(boolean principalActivityShow) {
        this.principalActivityShow = principalActivityShow;
    }

    public void setSB(boolean SB) {
        this.SB = SB;
    }

    /**
     * Same store-then-refresh order, for the time text.
     */
    public void setTimeStatus(String timeStatus){
        this.timeStatus = timeStatus;

        if(mAppWidgetId != 0){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateTextTimeStatus(MyApplication.GetAppContext(), appWidgetManager, this);
        }
    }

    /**
     * Same store-then-refresh order, for the user name.
     */
    public void setUserName(String userName){
        this.userName = userName;
        if(mAppWidgetId != 0){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, this);
        }
    }

    public void setYM(boolean YM) {
        this.YM = YM;
    }

    // Save the widget id
    public void setmAppWidgetId(int mAppWidgetId) {
        // The field is set first so this instance's checks see the new id at once, while apply()
        // writes the preference asynchronously. Saving 0 turns the refreshes off for any instance
        // that later reads the id.
        this.mAppWidgetId = mAppWidgetId;
        SharedPreferences.Editor myWidget = MyApplication.GetAppContext().getSharedPreferences("Launcher_Widget", 0).edit();
        myWidget.putInt("id_widget", mAppWidgetId);
        myWidget.apply();
    }
}
