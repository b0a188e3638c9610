package distance;

import java.util.concurrent.CopyOnWriteArrayList;

import utils.Utils;

/**
 * Collects the distances travelled by the vehicle, from the ECM odometer (ecm.data.ECMDataManager)
 * and from GPS fixes (services.GPSService), and hands them to its listeners. While the ECM
 * odometer reports distances, the GPS distances are left out so that no distance is counted twice.
 */
public class DistanceDataManager {

    /**
     * Listener of the distances travelled.
     */
    public interface IDistanceData {
        void onDistance(DistanceDoubleValue distance);
    }

    private static final String TAG = DistanceDataManager.class.getSimpleName();
    // GPS distances count again when the ECM has not reported a distance for this long.
    private static final long ECM_DISTANCE_TIMEOUT_MILLIS = 180000L;

    private static DistanceDataManager distanceDataManager;

    private final CopyOnWriteArrayList<IDistanceData> dataListeners = new CopyOnWriteArrayList<>();
    private volatile long lastECMDistanceTime = 0;

    public static synchronized DistanceDataManager getInstance() {
        if (distanceDataManager == null) {
            distanceDataManager = new DistanceDataManager();
        }
        return distanceDataManager;
    }

    public void onDistanceResultByECM(DistanceDoubleValue distance) {
        if (distance == null) {
            return;
        }
        lastECMDistanceTime = System.currentTimeMillis();
        dispatch(distance);
    }

    public void onDistanceResultByLocation(DistanceDoubleValue distance) {
        if (distance == null) {
            return;
        }
        if (System.currentTimeMillis() - lastECMDistanceTime < ECM_DISTANCE_TIMEOUT_MILLIS) {
            return;
        }
        dispatch(distance);
    }

    public void addDataListener(IDistanceData dataListener) {
        dataListeners.addIfAbsent(dataListener);
    }

    public void removeDataListener(IDistanceData dataListener) {
        dataListeners.remove(dataListener);
    }

    private void dispatch(DistanceDoubleValue distance) {
        if (distance.getValue() <= 0) {
            return;
        }
        for (IDistanceData dataListener : dataListeners) {
            try {
                dataListener.onDistance(distance);
            } catch (Exception e) {
                Utils.CreateLogFile(TAG + ".dispatch: " + e.getMessage());
            }
        }
    }
}
