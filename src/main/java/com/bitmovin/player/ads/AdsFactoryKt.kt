package com.bitmovin.player.ads

import android.content.Context
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer

internal fun createAdLoader(
    context: Context,
    eventEmitter: EventEmitter,
    configService: ConfigService,
    timeService: LiveLatencyController,
    container: AdDisplayContainer?,
): AdLoader {
    // This always builds an IMA loader. The container may be null.
    return ImaAdLoader(context, eventEmitter, configService, timeService, container)
}

internal fun createDefaultSchedule(): AdLoadHandler {
    // Each call returns a new handler; nothing is shared between calls.
    return AdLoadHandler()
}
