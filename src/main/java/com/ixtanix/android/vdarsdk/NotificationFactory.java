package com.ixtanix.android.vdarsdk;

import android.app.Notification;

public interface NotificationFactory {
    /**
     * Create a custom notification based on the information given.
     * @param title Title of the captured context
     * @param message Message of the captured context
     * @param contextId ID of the captured context
     * @return The generated {@code Notification}
     */
    public Notification createNotification(String title, String message, String contextId);
}
