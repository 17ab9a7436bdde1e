// Stand-in for the OneSignal push SDK (not served here): the four calls Main.onCreate makes.
// They do nothing: no network, no notifications.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, VERBOSE
    }

    public static void setLogLevel(LOG_LEVEL level, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
    }

    public static void promptForPushNotifications() {
    }
}
