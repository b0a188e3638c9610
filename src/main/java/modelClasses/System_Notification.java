/*
 * Holds one notification record: ids for the notification and its driver, subject, body, channel
 * id, a timeout in seconds, a timestamp, a delete-action string and a list of attached
 * Action_Notification entries. The constructor sets every scalar field from its arguments and
 * starts the action list empty. Callers add actions through the list returned by the getter or
 * replace the list with the setter. The accessors only read or write fields and check nothing.
 */
package modelClasses;

import java.util.ArrayList;
import java.util.List;

public class System_Notification {
    private int notificationId;
    private String actionDeleteNotification;
    private String subject;
    private String body;
    private String channelId;
    /**
     * The only constructor assigns this field from its argument, so the 60 given here never
     * survives construction.
     */
    private long timeOutAfterSeconds = 60L;
    private long timestamp;
    private int hosDriverId;
    private List<Action_Notification> actionNotificationList;

    public System_Notification(int notificationId, String actionDeleteNotification,
                               long timeOutAfterSeconds, String subject, String body, String channelId,
                               long timestamp, int hosDriverId) {
        this.notificationId = notificationId;
        this.actionDeleteNotification = actionDeleteNotification;
        this.timeOutAfterSeconds = timeOutAfterSeconds;
        this.subject = subject;
        this.body = body;
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.hosDriverId = hosDriverId;

        // Starting with an empty mutable list means the getter returns a usable list until
        // setActionNotificationList stores something else.
        this.actionNotificationList = new ArrayList<Action_Notification>();
    }

    public String getActionDeleteNotification() {
        return actionDeleteNotification;
    }

    /**
     * Returns the stored list itself, not a copy, so actions added to it become part of this
     * notification.
     */
    public List<Action_Notification> getActionNotificationList() {
        return actionNotificationList;
    }

    public String getBody() {
        return body;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getSubject() {
        return subject;
    }

    public long getTimeOutAfterSeconds() {
        return timeOutAfterSeconds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setActionDeleteNotification(String actionDeleteNotification) {
        this.actionDeleteNotification = actionDeleteNotification;
    }

    /**
     * Replaces the list reference as given; a null argument is stored and later returned by the
     * getter.
     */
    public void setActionNotificationList(List<Action_Notification> actionNotificationList) {
        this.actionNotificationList = actionNotificationList;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimeOutAfterSeconds(long timeOutAfterSeconds) {
        this.timeOutAfterSeconds = timeOutAfterSeconds;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
