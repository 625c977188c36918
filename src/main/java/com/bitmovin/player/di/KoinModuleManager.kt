/*
 * Wraps a Koin application and records the modules it has loaded, so a module loads at most once
 * through it and all of them can be unloaded on close. Load, unload and close synchronize on the
 * instance; lookups call Koin directly.
 */
package com.bitmovin.player.di

import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

class KoinModuleManager internal constructor(private val koinApp: KoinApplication) {

    var modules = emptyList<Module>()
        private set

    @Synchronized
    fun loadModule(module: Module) {
        // A module already in the list is rejected rather than loaded into Koin a second time.
        if (modules.contains(module)) {
            throw ModuleAlreadyLoadedException(module)
        }

        modules += module

        koinApp.koin.loadModules(
            modules = listOf(module)
        )
    }

    @Synchronized
    fun unloadModule(module: Module) {
        // Removing an unknown module leaves the list unchanged, but Koin still receives the unload
        // call.
        modules -= module

        koinApp.koin.unloadModules(
            modules = listOf(module)
        )
    }

    fun <T : Any> getOrNull(
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T? {
        return koinApp.koin.getOrNull(
            clazz = clazz,
            qualifier = qualifier,
            parameters = parameters
        )
    }

    fun <T : Any> get(
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T {
        return koinApp.koin.get(
            clazz = clazz,
            qualifier = qualifier,
            parameters = parameters
        )
    }

    @Synchronized
    fun close() {
        // Unloads the recorded modules before closing the application, then empties the list.
        koinApp.koin.unloadModules(modules = modules)
        koinApp.close()
        modules = listOf()
    }
}
