package modelClasses;

import android.app.PendingIntent;

/**
 * An action button of a system notification: its title, icon and the intent it fires.
 */
public class Action_Notification {
    private String title;
    private int icon;
    private PendingIntent pendingIntent;

    public Action_Notification(String title, int icon, PendingIntent pendingIntent) {
        this.title = title;
        this.icon = icon;
        this.pendingIntent = pendingIntent;
    }

    public int getIcon() {
        return icon;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getTitle() {
        return title;
    }
}
