package interfaces;

import android.location.Address;

/**
 * Receives the result of a reverse geocoding request (dataAccess.WebServiceControl.GetAddressByLocation).
 */
public interface IDelegateGetGeoCodeTaskControl {

    void onTaskGetGeoCodeSuccess(Address address);

    void onTaskGetGeoCodeFailure(Throwable e);
}
