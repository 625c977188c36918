/*
 * Schedules ad items against content time. Items are kept in a list sorted by schedule time. On
 * play, time updates, first frame and playback end, each not-loaded item inside its load window
 * goes to the loader, and each item whose time has passed is removed and goes to the ad player. A
 * shared state listener removes items that reach ERROR. Every add emits an AdScheduledEvent with a
 * running count. release detaches the event handlers and empties the list.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.api.event.data.AdScheduledEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.RenderFirstFrameEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.latency.LiveLatencyController
import java.util.Collections

internal class DefaultAdScheduler(
    private val eventEmitter: EventEmitter,
    private val timeService: LiveLatencyController,
    private val playbackService: PlaybackService,
    private val adLoader: AdLoader,
    private val adPlayer: AdPlayer
) : AdScheduler {

    /**
     * Kept sorted by the comparator after every add and every duration change, so due items are
     * handled in comparator order.
     */
    private val scheduledItems: MutableList<ScheduledAdItem> = Collections.synchronizedList(mutableListOf())
    /**
     * Seeded with the duration at construction, which may still be 0.0. onDurationChanged updates
     * it and re-sorts the list once a different non-zero duration is seen.
     */
    private val comparator = AdItemComparator(duration = timeService.duration)
    private var scheduledCount = 0
    /**
     * One shared instance, so removeStateListener detaches exactly the object that addAdItem
     * registered.
     */
    private val itemStateListener = AdItemStateListener(::removeFailedAdItem)

    init {
        with(eventEmitter) {
            addTypedListener(TimeChangedEvent::class, ::onTimeChanged)
            addTypedListener(PlaybackFinishedEvent::class, ::onPlaybackFinished)
            addTypedListener(PlayEvent::class, ::onPlay)
            addTypedListener(RenderFirstFrameEvent::class, ::onRenderFirstFrame)
        }
    }

    override fun scheduleAdItem(scheduledAdItem: ScheduledAdItem) {
        addAdItem(scheduledAdItem)
    }

    override fun release() {
        with(eventEmitter) {
            removeGlobalListener(::onTimeChanged)
            removeGlobalListener(::onPlaybackFinished)
            removeGlobalListener(::onPlay)
            removeGlobalListener(::onRenderFirstFrame)
        }
        clearAdItems()
    }

    /**
     * Only the ERROR state drops an item. Other states leave it scheduled.
     */
    private fun removeFailedAdItem(scheduledAdItem: ScheduledAdItem, state: AdItemState) {
        if (state == AdItemState.ERROR) {
            removeAdItem(scheduledAdItem)
        }
    }

    /**
     * Sorting after each add keeps the list ordered. For example, with duration 100, adding a
     * "post" item and then a "pre" item gives schedule times 100 and 0, so after the sort the pre
     * item comes first.
     */
    private fun addAdItem(scheduledAdItem: ScheduledAdItem) {
        scheduledAdItem.addStateListener(itemStateListener)
        scheduledItems.add(scheduledAdItem)
        scheduledItems.sortWith(comparator)
        // The counter is pre-incremented, so the first event carries 1. It counts every item ever
        // added and never drops when items are removed.
        eventEmitter.emit(AdScheduledEvent(++scheduledCount))
    }

    /**
     * Reached only through the ERROR state. The listener is detached first, so the removed item no
     * longer reports here.
     */
    private fun removeAdItem(scheduledAdItem: ScheduledAdItem) {
        scheduledAdItem.removeStateListener(itemStateListener)
        scheduledItems.remove(scheduledAdItem)
    }

    private fun resortItems(duration: Double) {
        comparator.setDuration(duration)
        scheduledItems.sortWith(comparator)
    }

    /**
     * Empties the schedule without detaching the items' state listeners and without emitting an
     * event.
     */
    fun clearAdItems() {
        scheduledItems.clear()
    }

    private fun onDurationChanged(duration: Double) {
        // Re-sorting only happens when the duration differs from the comparator's value, which
        // avoids a sort on every time update.
        if (duration != comparator.getDuration()) {
            resortItems(duration)
        }
    }

    private fun onPlay(event: PlayEvent) {
        val time = event.time
        val duration = timeService.duration
        // Due checks take the duration as input, so they are skipped until the duration is known.
        if (duration == 0.0) {
            return
        }
        onDurationChanged(duration)
        // Loading runs before playing, so an item can have its load requested in the same pass
        // that plays it.
        loadDueAdItems(time, duration)
        playDueAdItems(time, duration)
    }

    /**
     * Runs the same pass as onPlay, on every time update.
     */
    private fun onTimeChanged(event: TimeChangedEvent) {
        val time = event.time
        val duration = timeService.duration
        if (duration == 0.0) {
            return
        }
        onDurationChanged(duration)
        loadDueAdItems(time, duration)
        playDueAdItems(time, duration)
    }

    /**
     * The time is taken from timeService, not from the event.
     */
    private fun onRenderFirstFrame(event: RenderFirstFrameEvent) {
        val currentTime = timeService.currentTime
        val duration = timeService.duration
        if (duration == 0.0) {
            return
        }
        onDurationChanged(duration)
        loadDueAdItems(currentTime, duration)
        // Loading is requested even while paused, but items only play during playback.
        if (playbackService.isPlaying) {
            playDueAdItems(currentTime, duration)
        }
    }

    /**
     * Unlike the other handlers, this one has no zero-duration check and does not update the
     * comparator.
     */
    private fun onPlaybackFinished(event: PlaybackFinishedEvent) {
        val duration = timeService.duration
        // Passing the duration as the current time makes items placed at the end of the content
        // become due.
        loadDueAdItems(duration, duration)
        playDueAdItems(duration, duration)
    }

    /**
     * Walks the whole list instead of stopping at the first item that is not due, so all due items
     * play in comparator order in one pass. For example, at time 30 of 100, items at 0 and at 20
     * both play.
     */
    private fun playDueAdItems(currentTime: Double, duration: Double) {
        val itr = scheduledItems.iterator()
        while (itr.hasNext()) {
            val scheduledAdItem = itr.next()
            if (scheduledAdItem.isDueForPlay(currentTime, duration)) {
                // The listener is detached before the item leaves the list, so a later ERROR from
                // playback cannot try to remove it again. Removing through the iterator keeps the
                // ongoing loop valid.
                scheduledAdItem.removeStateListener(itemStateListener)
                itr.remove()
                adPlayer.play(scheduledAdItem)
            }
        }
    }

    /**
     * An item is due for load five seconds before its schedule time. With duration 100, an item at
     * 30 is requested once the time reaches 25, and a "post" item once the time reaches 95.
     */
    private fun loadDueAdItems(currentTime: Double, duration: Double) {
        for (scheduledAdItem in scheduledItems) {
            // Items past NOT_LOADED are skipped, so a load is not requested again for them.
            if (scheduledAdItem.state == AdItemState.NOT_LOADED) {
                if (scheduledAdItem.isDueForLoad(currentTime, duration)) {
                    adLoader.load(scheduledAdItem)
                }
            }
        }
    }
}
