/*
 * Keeps events sorted by time in one list. updatePosition fires the events in the half-open range
 * (last position, new position], so an event exactly at the new position fires once and not again
 * on the next update.
 */
package com.bitmovin.player.util

/**
 * Events at points of a timeline (microseconds). As the position moves forward through
 * [updatePosition], each event passed is handed to [listener]. A seek moves the position without
 * firing the events in between; while paused or stopped nothing fires.
 */
class TimedEventSchedule<T> {
    fun interface ScheduleListener<T> {
        fun onScheduled(timeUs: Long, data: T)
    }

    var listener: ScheduleListener<T>? = null

    private val events = ArrayList<Pair<Long, T>>()
    /**
     * Null until the first update or seek, so the first updatePosition only records the position.
     */
    private var positionUs: Long? = null
    private var paused = false

    fun scheduleTag(timeUs: Long, data: T) {
        events.add(timeUs to data)
        // The list is re-sorted on every add, so events fire in time order whatever order they
        // were scheduled in.
        events.sortBy { it.first }
    }

    fun clear() {
        events.clear()
    }

    fun updatePosition(timeUs: Long) {
        val last = positionUs
        if (!paused && last != null && timeUs > last) {
            // Moving from 1000 to 3000 fires the events at 2000 and 3000 but not the one at 1000.
            // A backward move fires nothing.
            events.filter { it.first > last && it.first <= timeUs }.forEach { listener?.onScheduled(it.first, it.second) }
        }
        // While paused the position is not stored either. After resume, the next update fires the
        // events passed during the pause, counted from the old position.
        if (!paused) positionUs = timeUs
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /**
     * Moves the position without firing anything and also clears paused, which ends a stop.
     */
    fun seekTo(timeUs: Long) {
        positionUs = timeUs
        paused = false
    }

    /**
     * Playback has finished: nothing fires until a seek.
     */
    fun stop() {
        paused = true
    }
}
