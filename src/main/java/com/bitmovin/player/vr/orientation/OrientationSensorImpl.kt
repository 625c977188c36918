/*
 * Listens to the rotation-vector sensor and publishes each reading in degrees as viewingDirection,
 * then announces it on the event bus. enable registers only when a sensor exists and the source
 * item's VR content type is set and not NONE. The enabled flag keeps registration single and tells
 * disable whether anything needs removing.
 */
package com.bitmovin.player.vr.orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.bitmovin.player.api.event.data.VRViewingDirectionChangeEvent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.config.vr.VRContentType
import com.bitmovin.player.events.bus.EventEmitter

/**
 * Reads the rotation vector sensor, only while the configured source is VR content.
 */
internal class OrientationSensorImpl(
    private val context: Context,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
) : OrientationSensor, SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var enabled = false

    override var viewingDirection: FloatArray? = null
        private set

    override fun enable(): Boolean {
        val vrContentType = configService.playerConfiguration.sourceItem?.vrConfiguration?.vrContentType
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (sensor == null || vrContentType == null || vrContentType == VRContentType.NONE) return false
        if (!enabled) {
            // Registers once; a repeated enable returns the stored result, and a failed
            // registration leaves enabled false so a later call retries.
            enabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
        }
        return enabled
    }

    override fun disable() {
        if (enabled) sensorManager?.unregisterListener(this)
        enabled = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        val angles = FloatArray(3)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, angles)
        // getOrientation yields radians in yaw, pitch, roll order; for example π/2 becomes 90
        // degrees. Each reading replaces the array with a new one.
        viewingDirection = angles.map { Math.toDegrees(it.toDouble()).toFloat() }.toFloatArray()
        // The event carries no angles, so listeners read viewingDirection afterwards.
        eventEmitter.emit(VRViewingDirectionChangeEvent())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
