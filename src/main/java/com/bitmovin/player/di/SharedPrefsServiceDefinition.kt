/*
 * Builds the impression service as an ImpressionCollector backed by a private SharedPreferences
 * file, and calls start() on it before handing it out. Every caller of this definition therefore
 * receives a collector that has already been started.
 */
package com.bitmovin.player.di

import android.content.Context
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.core.impression.ImpressionCollector
import com.bitmovin.player.core.impression.ImpressionService
import com.bitmovin.player.analytics.impression.ImpressionTracker
import com.bitmovin.player.util.Scheduler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Given an [EventEmitter], a [ConfigService], a [Context], an [ImpressionTracker] and a [Scheduler]
 * it will return an [ImpressionService] using the [ImpressionCollector] implementation.
 *
 * It will also start the returned service.
 */
internal object SharedPrefsServiceDefinition : Function2<Scope, DefinitionParameters, ImpressionService> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ImpressionService {
        val eventEmitter = scope.get<EventEmitter>()
        val configService = scope.get<ConfigService>()
        val context = scope.get<Context>()

        // The file name is fixed and the mode is MODE_PRIVATE, so only this app can read the data,
        // and the same file is reused each time this definition runs.
        val sharedPreferences = context.getSharedPreferences(
            "026433e40b436a8d1b14695e0579aa1b",
            Context.MODE_PRIVATE
        )

        val impressionTracker = scope.get<ImpressionTracker>()
        val scheduler = scope.get<Scheduler>()

        val impressionCollector = ImpressionCollector(
            eventEmitter,
            configService,
            sharedPreferences,
            impressionTracker,
            scheduler
        )

        // start() is called before the collector is returned, so callers get a started collector
        // and don't call start() themselves.
        impressionCollector.start()
        return impressionCollector
    }
}
