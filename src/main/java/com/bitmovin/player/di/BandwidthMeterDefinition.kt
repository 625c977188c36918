/*
 * Koin definition that builds a new BandwidthMeter on each call. Whether one instance is shared
 * depends on how this definition is registered.
 */
package com.bitmovin.player.di

import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a BandwidthMeter built with defaults; neither scope nor parameters are read.
 */
internal object BandwidthMeterDefinition : Function2<Scope, DefinitionParameters, BandwidthMeter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BandwidthMeter {
        return BandwidthMeter()
    }
}
