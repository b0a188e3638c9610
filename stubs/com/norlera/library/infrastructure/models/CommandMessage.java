// Stand-in for the USB library's command answer (com.norlera.library.infrastructure.models.CommandMessage):
// a device line starting with "$" (answer to a "$COMMAND" sent by the app, e.g. the version with
// its "_NNN" firmware number) or any other line that is not a report.
package com.norlera.library.infrastructure.models;

public class CommandMessage implements IStMessage {
    private static final long serialVersionUID = 1L;

    private final String mMessage;

    public CommandMessage(String message) {
        mMessage = (message != null) ? message : "";
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
