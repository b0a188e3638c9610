/*
 * Extends RemoteException, so handlers catching RemoteException also catch it; it carries no
 * message.
 */
package com.garmin.android.fleet.api;

import android.os.RemoteException;

public class NotConnectedException extends RemoteException {

    private static final long serialVersionUID = -246142281060801394L;

}
