package tasks;

import android.os.AsyncTask;

import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;

import modelClasses.Driver;
import modelClasses.requests.AdjusterTaskParams;

import utils.Utils;

/**
 * Re-runs the driver's ruleset over his events from the given timestamp on (the dynamic manager of
 * the ruleset recomputes the accumulators and violations and stores them), then tells its delegate.
 */
public class AdjusterTaskController extends AsyncTask<AdjusterTaskParams, Void, Void> {

    private static final String TAG = AdjusterTaskController.class.getSimpleName();
    private IDelegateAdjusterTaskControl listener;

    @Override
    protected Void doInBackground(AdjusterTaskParams... params) {
        for (AdjusterTaskParams param : params) {
            if (isCancelled()) {
                break;
            }
            try {
                Driver driver = param != null ? param.getDriver() : null;
                if (driver != null) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, param.getTimestamp());
                }
            } catch (Exception e) {
                Utils.CreateLogFile(TAG + ".doInBackground: " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onAdjustedTask();
        }
    }

    public void setListener(IDelegateAdjusterTaskControl listener) {
        this.listener = listener;
    }
}
