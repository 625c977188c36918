// Stand-in for the push SDK (an outside messaging service, not served here): it keeps what the app
// sets and has no push server behind it, so no message is ever pending.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class Batch {
    static Config config;

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    /**
     * Empty in this stub; the SDK starts its session for the activity on this call.
     */
    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Push {
        static int smallIconResourceId;
        private static final BatchNotificationChannelsManager channelsManager = new BatchNotificationChannelsManager();

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static BatchNotificationChannelsManager getChannelsManager() {
            return channelsManager;
        }
    }

    public static final class Messaging {
        static boolean doNotDisturb;

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturb = enabled;
        }

        public static BatchMessage popPendingMessage() {
            return null;
        }

        /**
         * Shows nothing in this stub; the SDK displays the given in-app message.
         */
        public static void show(Context context, BatchMessage message) {
        }
    }

    public static final class User {
        static String identifier;

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }
    }
}
