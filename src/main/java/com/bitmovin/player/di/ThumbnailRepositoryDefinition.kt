/*
 * Koin definition that builds the thumbnail repository. The AssetManager serves asset uris, and
 * the Dispatcher's scope supplies the coroutine context for every fetch.
 */
package com.bitmovin.player.di

import android.content.res.AssetManager
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.core.thumbnail.ThumbnailRepositoryImpl
import com.bitmovin.player.util.Dispatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns a [ThumbnailRepository], passing an [AssetManager] and a [Dispatcher] to [ThumbnailRepositoryImpl].
 */
internal object ThumbnailRepositoryDefinition : Function2<Scope, DefinitionParameters, ThumbnailRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ThumbnailRepository {
        // The AssetManager and the Dispatcher must both be registered. A missing one throws here,
        // before the repository is created.
        val assetManager = scope.get<AssetManager>()
        val dispatcher = scope.get<Dispatcher>()
        // The arguments are positional, asset manager then dispatcher, matching
        // ThumbnailRepositoryImpl's constructor. The repository needs no start step.
        return ThumbnailRepositoryImpl(
            assetManager,
            dispatcher
        )
    }
}
