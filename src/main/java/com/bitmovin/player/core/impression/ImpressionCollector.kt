/*
 * Runs one validation-then-impression round per loaded source: the request is built on the event's
 * thread, both network calls run on a new background thread, and results are posted back to the
 * main looper, where every preference write and emit happens. Each posted action checks isRunning
 * again, so results arriving after stop are dropped.
 */
package com.bitmovin.player.core.impression

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.analytics.impression.ImpressionData
import com.bitmovin.player.analytics.impression.ImpressionTracker
import com.bitmovin.player.analytics.impression.ValidationRequest
import com.bitmovin.player.api.event.data.ImpressionEvent
import com.bitmovin.player.api.event.data.LicenseValidatedEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.util.Scheduler
import java.net.URL
import kotlin.concurrent.thread

private const val PLAYER_VERSION = "1"
private const val PLATFORM = "android"
/**
 * Preference key of the last accepted validation time, in epoch milliseconds.
 */
private const val LAST_VALIDATION = "lastValidation"

/**
 * For each loaded source, asks the licensing server to validate the licence key, then sends the
 * impression. Only an accepted validation emits LicenseValidatedEvent and stores its time, which
 * the next request carries; only an accepted impression emits ImpressionEvent. A refused or failed
 * request emits and stores nothing, and after a refused validation no impression is sent.
 */
internal class ImpressionCollector(
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val sharedPreferences: SharedPreferences,
    private val impressionTracker: ImpressionTracker,
    private val scheduler: Scheduler,
) : PlayerComponent(), ImpressionService {
    /**
     * Main-looper handler, so results from the worker thread reach the emitter and preferences on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun start() {
        super.start()
        eventEmitter.addTypedListener(SourceLoadedEvent::class, this::onSourceLoaded)
    }

    override fun stop() {
        eventEmitter.removeGlobalListener(this::onSourceLoaded)
        super.stop()
    }

    private fun onSourceLoaded(event: SourceLoadedEvent) {
        if (!isRunning()) return
        val data = ImpressionData(PLAYER_VERSION, configService.packageName, configService.licenseKey ?: "", PLATFORM)
        // A stored value below zero, including the -1 default when nothing is stored yet, is sent
        // as null.
        val lastValidation = sharedPreferences.getLong(LAST_VALIDATION, -1).takeIf { it >= 0 }
        val request = ValidationRequest(data.version, data.domain, data.key, lastValidation, data.platform, true)
        // Seconds to whole milliseconds: 2.5 becomes 2500, and toInt drops any fraction of a
        // millisecond.
        val timeoutMs = (configService.requestTimeout * 1000).toInt()
        // A new thread per loaded source keeps the blocking send and track calls off the caller's
        // thread.
        thread {
            if (impressionTracker.send(URL(configService.licenseUrl), request, timeoutMs)) {
                // Posted before track runs, so on the FIFO main queue LicenseValidatedEvent always
                // precedes ImpressionEvent.
                post { onValidated() }
                if (impressionTracker.track(data)) post { eventEmitter.emit(ImpressionEvent(data)) }
            }
        }
    }

    private fun onValidated() {
        sharedPreferences.edit().putLong(LAST_VALIDATION, System.currentTimeMillis()).apply()
        eventEmitter.emit(LicenseValidatedEvent())
    }

    private fun post(action: () -> Unit) {
        mainHandler.post { if (isRunning()) action() }
    }
}
