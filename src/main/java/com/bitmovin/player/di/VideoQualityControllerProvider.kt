/*
 * Koin definition for the video quality controller. It builds a LocalVideoQualityController from
 * five positional scope lookups, sets its viewport to the device resolution, then starts it and
 * returns it as a VideoQualityController.
 */
package com.bitmovin.player.di

import com.bitmovin.player.quality.video.LocalVideoQualityController
import com.bitmovin.player.quality.video.VideoQualityController
import com.bitmovin.player.util.DeviceInformationProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the video quality services. */
internal val VideoQualityControllerProvider: (Scope, DefinitionParameters) -> VideoQualityController = { scope, _ ->
    LocalVideoQualityController(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
    ).apply {
        // Seeds the viewport with the device display size before start(), so the controller
        // already has a width and height when it starts.
        scope.get<DeviceInformationProvider>().resolution.also {
            // The resolution is read once, when this definition runs, and passed width first, then
            // height.
            setViewportSize(
                it.width,
                it.height,
            )
        }
        start() }
}
