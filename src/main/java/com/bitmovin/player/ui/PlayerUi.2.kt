package com.bitmovin.player.ui

import android.webkit.URLUtil

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdClickedListener
import com.bitmovin.player.api.event.listener.OnAdErrorListener
import com.bitmovin.player.api.event.listener.OnAdFinishedListener
import com.bitmovin.player.api.event.listener.OnAdScheduledListener
import com.bitmovin.player.api.event.listener.OnAdSkippedListener
import com.bitmovin.player.api.event.listener.OnAdStartedListener
import com.bitmovin.player.api.event.listener.OnAudioAddedListener
import com.bitmovin.player.api.event.listener.OnAudioChangedListener
import com.bitmovin.player.api.event.listener.OnAudioDownloadQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioPlaybackQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioRemovedListener
import com.bitmovin.player.api.event.listener.OnCastAvailableListener
import com.bitmovin.player.api.event.listener.OnCastPausedListener
import com.bitmovin.player.api.event.listener.OnCastPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnCastPlayingListener
import com.bitmovin.player.api.event.listener.OnCastStartListener
import com.bitmovin.player.api.event.listener.OnCastTimeUpdatedListener
import com.bitmovin.player.api.event.listener.OnCueEnterListener
import com.bitmovin.player.api.event.listener.OnCueExitListener
import com.bitmovin.player.api.event.listener.OnDvrWindowExceededListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnFullscreenEnterListener
import com.bitmovin.player.api.event.listener.OnFullscreenExitListener
import com.bitmovin.player.api.event.listener.OnMutedListener
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPictureInPictureAvailabilityChangedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnPlayingListener
import com.bitmovin.player.api.event.listener.OnReadyListener
import com.bitmovin.player.api.event.listener.OnSeekListener
import com.bitmovin.player.api.event.listener.OnSeekedListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.api.event.listener.OnStallEndedListener
import com.bitmovin.player.api.event.listener.OnStallStartedListener
import com.bitmovin.player.api.event.listener.OnSubtitleAddedListener
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener
import com.bitmovin.player.api.event.listener.OnSubtitleRemovedListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.api.event.listener.OnTimeShiftListener
import com.bitmovin.player.api.event.listener.OnTimeShiftedListener
import com.bitmovin.player.api.event.listener.OnUnmutedListener
import com.bitmovin.player.api.event.listener.OnVRStereoChangedListener
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangeListener
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangedListener
import com.bitmovin.player.api.event.listener.OnVideoDownloadQualityChangedListener
import com.bitmovin.player.api.event.listener.OnVideoPlaybackQualityChangedListener
import com.bitmovin.player.api.event.listener.OnVideoQualityChangedListener
import com.bitmovin.player.ui.event.listener.OnFullscreenDisabledListener
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener

import kotlin.reflect.KClass
import org.slf4j.Logger

/**
 * Created on first access, so loading this file does not build the logger.
 */
internal val logger: Logger by lazy { LoggerInitializer.createLoggerForTopLevelMethods() }

/**
 * Fullscreen and picture-in-picture listeners, kept apart from playerEventListenerClasses. No
 * class appears in both lists, so each listener type is handled through one list only.
 */
internal val fullscreenListenerClasses: List<KClass<out EventListener<out BitmovinPlayerEvent>>> = listOf(
    OnFullscreenEnabledListener::class,
    OnFullscreenDisabledListener::class,
    OnPictureInPictureAvailabilityChangedListener::class,
    OnFullscreenEnterListener::class,
    OnFullscreenExitListener::class
)

/**
 * Event listeners provided by the player which aren't already exposed via the fullscreen listeners.
 */
internal val playerEventListenerClasses: List<KClass<out EventListener<out BitmovinPlayerEvent>>> = listOf(
    OnPlayListener::class,
    OnPausedListener::class,
    OnStallStartedListener::class,
    OnStallEndedListener::class,
    OnPlaybackFinishedListener::class,
    OnSeekListener::class,
    OnSeekedListener::class,
    OnTimeChangedListener::class,
    OnCastStartListener::class,
    OnCastTimeUpdatedListener::class,
    OnCastAvailableListener::class,
    OnCastPausedListener::class,
    OnCastPlayingListener::class,
    OnCastPlaybackFinishedListener::class,
    OnErrorListener::class,
    OnCueEnterListener::class,
    OnCueExitListener::class,
    OnSourceLoadListener::class,
    OnSourceLoadedListener::class,
    OnSourceUnloadedListener::class,
    OnTimeShiftedListener::class,
    OnTimeShiftListener::class,
    OnDvrWindowExceededListener::class,
    OnMutedListener::class,
    OnUnmutedListener::class,
    OnSubtitleAddedListener::class,
    OnSubtitleChangedListener::class,
    OnSubtitleRemovedListener::class,
    OnAdStartedListener::class,
    OnAudioAddedListener::class,
    OnAdSkippedListener::class,
    OnAdErrorListener::class,
    OnAdFinishedListener::class,
    OnAdClickedListener::class,
    OnAdScheduledListener::class,
    OnVideoDownloadQualityChangedListener::class,
    OnVideoPlaybackQualityChangedListener::class,
    OnVideoQualityChangedListener::class,
    OnAudioQualityChangedListener::class,
    OnAudioDownloadQualityChangedListener::class,
    OnAudioPlaybackQualityChangedListener::class,
    OnAudioChangedListener::class,
    OnAudioRemovedListener::class,
    OnVRStereoChangedListener::class,
    OnVRViewingDirectionChangedListener::class,
    OnVRViewingDirectionChangeListener::class,
    OnReadyListener::class,
    OnPlayingListener::class
)

/**
 * Maps an event to its handler name: "on" plus the simple class name with every "Event" removed.
 * For example, PlayingEvent gives "onPlaying", the same string getEventListenerMethodName yields
 * for OnPlayingListener. simpleName is null for anonymous classes, so such an event throws here.
 */
internal fun <T : BitmovinPlayerEvent> T.getEventName(): String {
    return "on" + this::class.simpleName!!.replace("Event", "")
}

/**
 * Lowercases the first letter and removes every "Listener", so OnPlayingListener gives
 * "onPlaying". This lines up with getEventName for the matching event class. Anonymous listener
 * classes have no simpleName and throw.
 */
internal fun <T : KClass<out EventListener<*>>> T.getEventListenerMethodName(): String {
    return simpleName!!.replaceFirstChar { it.lowercaseChar() }.replace("Listener", "")
}

/**
 * Validity is whatever Android's URLUtil.isValidUrl decides; an empty string yields false.
 */
fun String.isValidUrl(): Boolean {
    return URLUtil.isValidUrl(this)
}
