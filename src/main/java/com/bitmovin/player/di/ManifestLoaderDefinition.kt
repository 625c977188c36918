package com.bitmovin.player.di

import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.hls.image.AdTracker
import com.bitmovin.player.util.Dispatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns an [AdTracker] given a [Dispatcher], a [ThumbnailRepository] and a [DeficiencyService].
 */
internal object ManifestLoaderDefinition : Function2<Scope, DefinitionParameters, AdTracker> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AdTracker {
        val thumbnailRepository = scope.get<ThumbnailRepository>()
        val deficiencyService = scope.get<DeficiencyService>()
        val dispatcher = scope.get<Dispatcher>()
        // The Dispatcher is passed first, unlike the lookup order above. Keep these positional
        // arguments in the same order as the AdTracker constructor.
        return AdTracker(dispatcher, thumbnailRepository, deficiencyService)
    }
}
