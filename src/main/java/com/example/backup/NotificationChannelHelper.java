/*
 * Builds notification channels from an id, a name and an importance; its caller checks for API 26
 * or later first.
 */
package com.example.backup;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    // Intentionally does nothing.
    public static void prepare() {

    }
}
