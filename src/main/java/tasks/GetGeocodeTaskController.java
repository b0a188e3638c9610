package tasks;

import android.os.AsyncTask;

import dataAccess.WebServiceControl;

import interfaces.IDelegateGetGeoCodeTaskControl;

import utils.Utils;

/**
 * Asks the reverse geocoding service at the given (signed) URL for the address of a position
 * (WebServiceControl.GetAddressByLocation); the answer goes to the listener.
 */
public class GetGeocodeTaskController extends AsyncTask<String, Void, Void> {

    private static final String TAG = GetGeocodeTaskController.class.getSimpleName();
    private IDelegateGetGeoCodeTaskControl listener;

    @Override
    protected Void doInBackground(String... params) {
        try {
            String url = params != null && params.length > 0 ? params[0] : null;
            if (url != null && listener != null) {
                WebServiceControl.GetAddressByLocation(url, listener);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".doInBackground: " + e.getMessage());
            if (listener != null) {
                listener.onTaskGetGeoCodeFailure(e);
            }
        }
        return null;
    }

    public void setListener(IDelegateGetGeoCodeTaskControl listener) {
        this.listener = listener;
    }
}
