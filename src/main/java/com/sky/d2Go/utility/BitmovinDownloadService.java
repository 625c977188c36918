/*
 * Extends the Bitmovin offline download service so that it stops itself once every download is
 * suspended. It also makes the foreground notification open MainActivity, passing the app language
 * as an extra.
 */
package com.sky.d2Go.utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.service.BitmovinDownloadState;
import com.quanora.browser.utility.Util;
import com.sky.d2Go.MainActivity;

public class BitmovinDownloadService extends com.bitmovin.player.offline.service.BitmovinDownloadService {
    private static final String CHANNEL_ID = "bitmovin_offline";
    public NotificationCompat.Builder notificationBuilder;
    protected int id = 1;

    @Override
    protected Notification getForegroundNotification(BitmovinDownloadState[] downloadStates) {
        // Stops the service when every download is suspended. A notification is still built and
        // returned afterwards.
        if (downloadStates.length > 0 && allSuspended(downloadStates)) {
            stop();
        }

        final Notification foregroundNotification = super.getForegroundNotification(downloadStates);

        Intent notificationIntent = new Intent(this, MainActivity.class).putExtra("Language", Util.getApplicationLanguage(this));
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // Language extra each time the notification is rebuilt.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification built by the superclass is kept, and only its click target is replaced.
        foregroundNotification.contentIntent = pendingIntent;
        return foregroundNotification;
    }

    @Override
    protected void onTaskStateChanged(BitmovinDownloadState downloadState) {
        // Only delegates to the superclass.
        super.onTaskStateChanged(downloadState);
    }

    /**
     * Returns false on the first state that is not SUSPENDED.
     */
    private boolean allSuspended(BitmovinDownloadState[] downloadStates) {
        // With an empty array the loop never runs and true is returned; the caller's length check
        // keeps that case from stopping the service.
        for (BitmovinDownloadState downloadState : downloadStates) {
            if (!downloadState.getState().equals(OfflineOptionEntryState.SUSPENDED)) {
                return false;
            }
        }
        return true;
    }
}
