// Stand-in for the USB library's firmware update progress (com.norlera.library.infrastructure.models.UpdateProgressMessage):
// the step being done and the percentage reached, as StConnection passes them to the listener.
package com.norlera.library.infrastructure.models;

public class UpdateProgressMessage {
    private final String mDescription;
    private final int mPercentage;

    public UpdateProgressMessage(String description, int percentage) {
        mDescription = description;
        mPercentage = percentage;
    }

    @Override
    public String toString() {
        return mDescription + " (" + mPercentage + "%)";
    }
}
