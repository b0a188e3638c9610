// Stand-in for the USB library's message builder (com.norlera.library.infrastructure.models.StMessageBuilder):
// turns one line received from the device into its message class - a line starting with "$" is a
// command answer (CommandMessage), a line whose first field ends in "ELD" (Configs.Constants.AELD_HEADER
// and the like) is a report (ReportMessage), anything else is kept as a CommandMessage.
package com.norlera.library.infrastructure.models;

public class StMessageBuilder {
    private String mStMessage = "";

    private StMessageBuilder() {
    }

    public static StMessageBuilder newMessage() {
        return new StMessageBuilder();
    }

    public StMessageBuilder setStMessage(String message) {
        mStMessage = (message != null) ? message.trim() : "";
        return this;
    }

    public IStMessage build() {
        if (mStMessage.startsWith("$")) {
            return new CommandMessage(mStMessage);
        }

        int separator = mStMessage.indexOf(';');
        String header = (separator >= 0) ? mStMessage.substring(0, separator) : mStMessage;
        if (header.trim().endsWith("ELD")) {
            return new ReportMessage(mStMessage);
        }

        return new CommandMessage(mStMessage);
    }
}
