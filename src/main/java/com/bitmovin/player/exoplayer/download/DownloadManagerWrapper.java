package com.bitmovin.player.exoplayer.download;

import com.google.android.exoplayer2.offline.Download;

import java.util.List;

/**
 * What a progress tracker reads of a download manager.
 */
public interface DownloadManagerWrapper {
    /** The downloads that are not finished yet. */
    List<Download> getCurrentDownloads();

    /** The completed downloads, each counted with its progress weight. */
    int getDownloadCount();
}
