package distance;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;

import modelClasses.Driver;
import modelClasses.DriverAcum;

import utils.MySingleton;
import utils.Utils;

/**
 * Counts the distance driven in personal use (PU) by Canadian ruleset drivers: while a driver is in
 * PU the distances of DistanceDataManager are added to his daily PU accumulator (DriverAcum
 * puDailyAcum, in miles, over a 24-hour window starting at pu24HTimestamp). checkPUDistance ends
 * personal use (notification and automatic duty status) once the daily PU limit is reached.
 */
public class PUDistanceDataManager implements DistanceDataManager.IDistanceData {

    private static final String TAG = PUDistanceDataManager.class.getSimpleName();
    private static final long PU_WINDOW_SECONDS = 24 * 3600L;
    // Daily personal use limit, tested as the Canadian rulesets test it (EventManagerCanada.ActivatePersonalUse).
    private static final double PU_DAILY_LIMIT = 46.6028;

    private static PUDistanceDataManager puDistanceDataManager;

    public static synchronized PUDistanceDataManager getInstance() {
        if (puDistanceDataManager == null) {
            puDistanceDataManager = new PUDistanceDataManager();
        }
        return puDistanceDataManager;
    }

    public void addDataListener() {
        DistanceDataManager.getInstance().addDataListener(this);
    }

    public void removeDataListener() {
        DistanceDataManager.getInstance().removeDataListener(this);
    }

    @Override
    public void onDistance(DistanceDoubleValue distance) {
        long nowTimestamp = System.currentTimeMillis() / 1000;
        addPUDistance(MySingleton.getInstance().getActiveDriver(), distance.getValue(), nowTimestamp);
        addPUDistance(MySingleton.getInstance().getCoDriver(), distance.getValue(), nowTimestamp);
    }

    /**
     * Ends personal use for a driver or co-driver who reached the daily PU limit; keeps counting
     * while a driver is in PU and stops when none is.
     */
    public void checkPUDistance(Driver driver, Driver coDriver, long nowTimestamp) {
        try {
            boolean driverInPU = checkDriver(driver, nowTimestamp);
            boolean coDriverInPU = checkDriver(coDriver, nowTimestamp);

            if (driverInPU || coDriverInPU) {
                addDataListener();
            } else {
                removeDataListener();
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".checkPUDistance: " + e.getMessage());
        }
    }

    /**
     * Whether the driver is still in personal use after the check.
     */
    private boolean checkDriver(Driver driver, long nowTimestamp) {
        if (!isInCanadaPU(driver)) {
            return false;
        }
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (driverAcum == null) {
            return true;
        }
        if (resetWindowIfOver(driverAcum, nowTimestamp)) {
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }
        if (driverAcum.getPuDailyAcum() >= PU_DAILY_LIMIT) {
            DriverBL.showPUNotification(driver);
            return isInCanadaPU(driver);
        }
        return true;
    }

    private synchronized void addPUDistance(Driver driver, double miles, long nowTimestamp) {
        try {
            if (!isInCanadaPU(driver)) {
                return;
            }
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum == null) {
                return;
            }
            resetWindowIfOver(driverAcum, nowTimestamp);
            driverAcum.setPuDailyAcum(driverAcum.getPuDailyAcum() + miles);
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".addPUDistance: " + e.getMessage());
        }
    }

    /**
     * Starts a new 24-hour PU window when none is open or the open one is over.
     */
    private static boolean resetWindowIfOver(DriverAcum driverAcum, long nowTimestamp) {
        if (driverAcum.getPu24HTimestamp() <= 0 || nowTimestamp - driverAcum.getPu24HTimestamp() >= PU_WINDOW_SECONDS) {
            driverAcum.setPuDailyAcum(0);
            driverAcum.setPu24HTimestamp(nowTimestamp);
            return true;
        }
        return false;
    }

    private static boolean isInCanadaPU(Driver driver) {
        return driver != null && Utils.isCanada(driver.getRuleSet())
                && "PU".equals(DriverBL.GetNewDutyStatus(driver.getHosDriverId()));
    }
}
