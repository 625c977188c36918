/*
 * The contract for a rotation source. Callers enable it before reading viewingDirection and
 * disable it to stop updates. enable reports whether reading actually started.
 */
package com.bitmovin.player.vr.orientation

/**
 * The device's rotation, read while enabled; each reading is a VRViewingDirectionChangeEvent.
 */
interface OrientationSensor {
    /**
     * False when the device has no rotation sensor; then nothing is read.
     */
    fun enable(): Boolean

    fun disable()

    /**
     * Yaw, pitch and roll in degrees from the last reading; null before the first one.
     */
    val viewingDirection: FloatArray?
}
