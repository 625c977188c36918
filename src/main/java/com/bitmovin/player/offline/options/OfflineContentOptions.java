/*
 * Groups the entries a content offers for download. A download handler builds these options, and
 * they are passed back with chosen actions to be processed. The lists are stored and returned as
 * given, not copied, so a caller that changes a list also changes these options.
 */
package com.bitmovin.player.offline.options;

import java.util.List;

/**
 * The video, audio and text tracks and the thumbnail track of an offline content. Any of them may
 * be null.
 */
public class OfflineContentOptions {
    private final List<VideoOfflineOptionEntry> videoOptions;
    private final List<AudioOfflineOptionEntry> audioOptions;
    private final List<TextOfflineOptionEntry> textOptions;
    /**
     * Kept apart from the three lists, so flattening the lists leaves it out.
     */
    private final ThumbnailOfflineOptionEntry thumbnailOption;

    public OfflineContentOptions(List<VideoOfflineOptionEntry> videoOptions, List<AudioOfflineOptionEntry> audioOptions,
                                 List<TextOfflineOptionEntry> textOptions, ThumbnailOfflineOptionEntry thumbnailOption) {
        this.videoOptions = videoOptions;
        this.audioOptions = audioOptions;
        this.textOptions = textOptions;
        this.thumbnailOption = thumbnailOption;
    }

    public List<VideoOfflineOptionEntry> getVideoOptions() {
        return videoOptions;
    }

    public List<AudioOfflineOptionEntry> getAudioOptions() {
        return audioOptions;
    }

    public List<TextOfflineOptionEntry> getTextOptions() {
        return textOptions;
    }

    public ThumbnailOfflineOptionEntry getThumbnailOption() {
        return thumbnailOption;
    }
}
