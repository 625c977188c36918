/*
 * Builds a KoinModuleManager around the given Koin application.
 */
package com.bitmovin.player.di

import org.koin.core.KoinApplication

internal fun create(koinApp: KoinApplication): KoinModuleManager {
    return KoinModuleManager(koinApp)
}
