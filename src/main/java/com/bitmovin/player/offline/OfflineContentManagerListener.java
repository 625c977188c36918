/*
 * Defines what an offline content manager reports for each source item: download completion and
 * progress, the available options, errors, license changes, and suspension or resumption.
 */
package com.bitmovin.player.offline;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;

/**
 * Callbacks of an OfflineContentManager, on the main thread.
 */
public interface OfflineContentManagerListener {
    void onCompleted(SourceItem sourceItem, OfflineContentOptions offlineContentOptions);

    void onError(SourceItem sourceItem, ErrorEvent errorEvent);

    void onProgress(SourceItem sourceItem, float progress);

    void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions offlineContentOptions);

    void onDrmLicenseUpdated(SourceItem sourceItem);

    /**
     * Has an empty default, so implementers need not handle license removal.
     */
    default void onDrmLicenseRemoved(SourceItem sourceItem) {
    }

    void onSuspended(SourceItem sourceItem);

    void onResumed(SourceItem sourceItem);
}
