/*
 * start subscribes to source load and unload events through the emitter, and those handlers are
 * where the sensor is switched. stop removes the subscriptions and disables the sensor before the
 * running flag clears, so viewingDirection and the load handler, which both check isRunning, stop
 * acting at once.
 */
package com.bitmovin.player.core.analytics

import android.content.Context
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.vr.orientation.OrientationSensor

/**
 * Turns the orientation sensor on for each loaded source (it reads only VR content) and off when the
 * source is unloaded or the collector stops.
 */
internal class AnalyticsCollectorImpl(
    private val context: Context,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val orientationSensor: OrientationSensor,
) : PlayerComponent(), AnalyticsCollector {
    /**
     * Returns null after stop even if the sensor still holds a last reading.
     */
    override val viewingDirection: FloatArray?
        get() = if (isRunning()) orientationSensor.viewingDirection else null

    override fun start() {
        super.start()
        eventEmitter.addTypedListener(SourceLoadedEvent::class, this::onSourceLoaded)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, this::onSourceUnloaded)
    }

    override fun stop() {
        eventEmitter.removeGlobalListener(this::onSourceLoaded)
        eventEmitter.removeGlobalListener(this::onSourceUnloaded)
        orientationSensor.disable()
        super.stop()
    }

    private fun onSourceLoaded(event: SourceLoadedEvent) {
        // The check drops a load event delivered after stop, which would otherwise re-enable the
        // sensor.
        if (isRunning()) orientationSensor.enable()
    }

    private fun onSourceUnloaded(event: SourceUnloadedEvent) {
        orientationSensor.disable()
    }
}
