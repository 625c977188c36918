/*
 * Picks the dependency module to build, from an enabled flag or from a Google Cast receiver
 * version.
 */
package com.bitmovin.player.di

import com.bitmovin.player.cast.GoogleCastReceiverVersion
import org.koin.core.module.Module

internal class CastModuleFactory {
    fun createModule(enabled: Boolean): Module {
        return DependencyModules.createModule(enabled)
    }

    fun createModuleForVersion(googleCastReceiverVersion: GoogleCastReceiverVersion): Module {
        return when (googleCastReceiverVersion) {
            // Only V3 yields the cast module; any other version gets the player module.
            GoogleCastReceiverVersion.V3 -> DependencyModules.createCastModule()
            else -> DependencyModules.createPlayerModule()
        }
    }
}
