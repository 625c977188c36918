/*
 * Static factory methods, exposed to Java through @JvmStatic, that build the video, audio, text
 * and thumbnail option entries and the content options grouping them. Each method passes its
 * arguments unchanged and in the same order to the matching constructor. Nullability is decided
 * here: ids, labels, stream keys and states may be null, while numeric format fields are
 * primitives. The thumbnail entry is the exception, because its stream key is fixed rather than
 * supplied.
 */
package com.bitmovin.player.offline.options

import com.google.android.exoplayer2.offline.StreamKey

internal object OfflineOptionsFactory {

    @JvmStatic
    fun createOfflineContentOptions(
        videoOfflineOptionEntries: List<VideoOfflineOptionEntry>?,
        audioOfflineOptionEntries: List<AudioOfflineOptionEntry>?,
        textOfflineOptionEntries: List<TextOfflineOptionEntry>?,
        thumbnailOfflineOptionEntry: ThumbnailOfflineOptionEntry?
    ): OfflineContentOptions {
        // Any of the four groups may be null; this method applies no defaults or empty lists.
        return OfflineContentOptions(
            videoOfflineOptionEntries,
            audioOfflineOptionEntries,
            textOfflineOptionEntries,
            thumbnailOfflineOptionEntry
        )
    }

    /**
     * width, height and frameRate are primitives, so callers must pass a value even when the
     * format does not define one.
     */
    @JvmStatic
    fun createVideoEntry(
        id: String?,
        mediaType: Int,
        label: String?,
        language: String?,
        mimeType: String?,
        width: Int,
        height: Int,
        frameRate: Float,
        streamKey: StreamKey?,
        state: OfflineOptionEntryState?
    ): VideoOfflineOptionEntry {
        return VideoOfflineOptionEntry(
            id,
            mediaType,
            label,
            language,
            mimeType,
            width,
            height,
            frameRate,
            streamKey,
            state
        )
    }

    /**
     * channelCount and sampleRate are likewise non-null primitives.
     */
    @JvmStatic
    fun createAudioEntry(
        id: String?,
        mediaType: Int,
        label: String?,
        language: String?,
        mimeType: String?,
        channelCount: Int,
        sampleRate: Int,
        streamKey: StreamKey?,
        state: OfflineOptionEntryState?
    ): AudioOfflineOptionEntry {
        return AudioOfflineOptionEntry(
            id,
            mediaType,
            label,
            language,
            mimeType,
            channelCount,
            sampleRate,
            streamKey,
            state
        )
    }

    @JvmStatic
    fun createTextEntry(
        id: String?,
        mediaType: Int,
        label: String?,
        language: String?,
        mimeType: String?,
        streamKey: StreamKey?,
        state: OfflineOptionEntryState?
    ): TextOfflineOptionEntry {
        return TextOfflineOptionEntry(
            id,
            mediaType,
            label,
            language,
            mimeType,
            streamKey,
            state
        )
    }

    @JvmStatic
    fun createThumbnailEntry(
        id: String?,
        state: OfflineOptionEntryState?
    ): ThumbnailOfflineOptionEntry {
        // Every thumbnail entry gets the same fixed StreamKey(0, 0, 0) instead of a
        // caller-supplied key.
        return ThumbnailOfflineOptionEntry(
            id,
            StreamKey(0, 0, 0),
            state
        )
    }

    @JvmStatic
    fun OfflineOptionEntry.toStreamKey(): StreamKey = this.streamKey
}
