// Stand-in for the USB library's device message (com.norlera.library.infrastructure.models.IStMessage):
// one line received from the device, either a report (ReportMessage) or a command answer
// (CommandMessage); toString() gives the line. Serializable, as it travels in a Handler message Bundle.
package com.norlera.library.infrastructure.models;

import java.io.Serializable;

public interface IStMessage extends Serializable {
    String toString();
}
