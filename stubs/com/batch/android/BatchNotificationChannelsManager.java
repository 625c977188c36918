// Stand-in for the push SDK (an outside messaging service, not served here): it keeps what the app
// sets and has no push server behind it, so no message is ever pending.
package com.batch.android;

public class BatchNotificationChannelsManager {
    NotificationChannelIdInterceptor channelIdInterceptor;

    public void setChannelIdInterceptor(NotificationChannelIdInterceptor interceptor) {
        // Kept but never called in this stub; the SDK calls it for each displayed push.
        channelIdInterceptor = interceptor;
    }

    public interface NotificationChannelIdInterceptor {
        String getChannelId(BatchPushPayload payload, String defaultChannelId);
    }
}
