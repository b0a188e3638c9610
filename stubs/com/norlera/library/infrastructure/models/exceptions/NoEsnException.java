// Stand-in for the USB library's NoEsnException (com.norlera.library.infrastructure.models.exceptions):
// raised to the listener when an update check is asked for before the device's ESN is known.
package com.norlera.library.infrastructure.models.exceptions;

public class NoEsnException extends Exception {
    public NoEsnException() {
        super("Device ESN not known");
    }
}
