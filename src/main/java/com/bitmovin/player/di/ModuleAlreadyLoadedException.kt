/*
 * Thrown when loading a module that KoinModuleManager already holds.
 */
package com.bitmovin.player.di

import org.koin.core.module.Module

class ModuleAlreadyLoadedException(module: Module) : RuntimeException("Module $module is already loaded")
