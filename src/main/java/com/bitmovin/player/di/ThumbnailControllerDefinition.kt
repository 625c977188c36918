/*
 * Koin definition for the thumbnail controller. Each call creates a ThumbnailTimelineStoreImpl and
 * returns it as a ThumbnailController, which ThumbnailProviderDefinition takes from the scope for
 * the thumbnail manager.
 */
package com.bitmovin.player.di

import com.bitmovin.player.thumbnail.ThumbnailController
import com.bitmovin.player.thumbnail.ThumbnailTimelineStoreImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns a [ThumbnailController] implemented by [ThumbnailTimelineStoreImpl], created without dependencies.
 */
internal object ThumbnailControllerDefinition : Function2<Scope, DefinitionParameters, ThumbnailController> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ThumbnailController {
        // Nothing is taken from the scope, so this definition cannot fail on a missing
        // registration.
        return ThumbnailTimelineStoreImpl()
    }
}
