/*
 * Maps the type names that arrive in receiver messages to local classes. Events are keyed by names
 * derived from their class names. Method results are keyed by method name and map to an event
 * class plus the return type. CustomChannelMessagingService looks up the event class's constructor
 * that takes exactly that return type, so each paired event needs a public one-argument
 * constructor with that array type.
 */
package com.bitmovin.player.cast.data.pairs

import com.bitmovin.player.api.event.data.AudioAddedEvent
import com.bitmovin.player.api.event.data.AudioRemovedEvent
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableAudioQualitiesEvent
import com.bitmovin.player.services.cast.event.data.GetAvailableVideoQualitiesEvent
import com.bitmovin.player.services.cast.event.data.RemoteAudioQualityChangedEvent
import com.bitmovin.player.services.cast.event.data.RemoteVideoQualityChangedEvent

/**
 * The receiver's names of the events it forwards and of the methods whose results it returns.
 * Events are named as the player's web UI names them: "on" and the event class without "Event".
 */
object CastTypeRegistry {
    /**
     * AudioAddedEvent becomes "onAudioAdded" and RemoteVideoQualityChangedEvent becomes
     * "onRemoteVideoQualityChanged". replace removes every "Event" in the name, not only the
     * suffix. If two classes gave the same key, associateBy would keep the later one.
     */
    val eventTypes: Map<String, Class<out BitmovinPlayerEvent>> = listOf(
        AudioAddedEvent::class.java,
        AudioRemovedEvent::class.java,
        SourceLoadedEvent::class.java,
        RemoteAudioQualityChangedEvent::class.java,
        RemoteVideoQualityChangedEvent::class.java,
    ).associateBy { "on" + it.simpleName.replace("Event", "") }

    /**
     * Each method's result becomes the pair's event, built from the returned value.
     */
    val methodTypes: Map<String, ClassPair> = mapOf(
        "getAvailableAudio" to ClassPair(GetAvailableAudioEvent::class.java, Array<AudioTrack>::class.java),
        "getAvailableAudioQualities" to
            ClassPair(GetAvailableAudioQualitiesEvent::class.java, Array<AudioQuality>::class.java),
        "getAvailableVideoQualities" to
            ClassPair(GetAvailableVideoQualitiesEvent::class.java, Array<VideoQuality>::class.java),
    )
}
