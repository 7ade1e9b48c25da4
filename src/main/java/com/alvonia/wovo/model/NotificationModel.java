/*
 * Holds the fields of one notification and the string constants that name its types. Each string
 * field starts as the literal name of its key, such as "type", "id", "message" or "created",
 * rather than null. A getter on an unset field therefore returns that word, and the read flag
 * starts as true.
 */
package com.alvonia.wovo.model;

public class NotificationModel {


    public static final String NOTIFICATION_AREYOUSAFE = "AreYouSafe";
    public static final  String NOTIFICATION_PAYSLIP = "Payslip";
    /**
     * InDashBoardSurvey and Survey are separate values, so a comparison against one does not match
     * the other.
     */
    public static final  String NOTIFICATION_SURVEY = "InDashBoardSurvey";
    public static final  String NOTIFICATION_SURVEY2 = "Survey";
    public static final  String NOTIFICATION_BROADCAST = "BroadCast";
    public static final  String NOTIFICATION_CONNECT = "Connect";
    public static final  String NOTIFICATION_EVENTREMINDER = "EventReminder";
    public static final  String NOTIFICATION_NEWSLETTER = "NewsLetters";

    public String getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(String eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    /**
     * These defaults are the key names themselves, so checking an unset field for null or
     * emptiness never detects it; compare against the key text instead.
     */
    private String eventDateTime = "eventDateTime";
    private String notificationType = "type";
    private String notificationID = "id";

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getNotificationCreated() {
        return notificationCreated;
    }

    public void setNotificationCreated(String notificationCreated) {
        this.notificationCreated = notificationCreated;
    }

    public boolean getNotificationIsRead() {
        return notificationIsRead;
    }

    public void setNotificationIsRead(boolean notificationIsRead) {
        this.notificationIsRead = notificationIsRead;
    }

    private String notificationMessage = "message";
    private String notificationCreated = "created";
    /**
     * Defaults to true, so a notification counts as read until something sets it otherwise.
     */
    private boolean notificationIsRead = true;
}
