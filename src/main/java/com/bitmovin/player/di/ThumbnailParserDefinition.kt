/*
 * Koin definition for the WebVTT thumbnail parser. It gives a new ThumbnailParserImpl its own
 * decoder and exposes it as a ThumbnailParser, the type WebVttThumbnailTrackParserDefinition looks
 * up.
 */
package com.bitmovin.player.di

import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import com.bitmovin.player.thumbnail.parser.ThumbnailParser
import com.bitmovin.player.core.thumbnail.parser.ThumbnailParserImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning an implementation of an [ThumbnailParserImpl] given a [WebvttDecoder].
 */
internal object ThumbnailParserDefinition : Function2<Scope, DefinitionParameters, ThumbnailParser> {
    /**
     * Both scope and parameters are ignored, so this definition cannot fail on a missing
     * registration.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ThumbnailParser {
        // Each call builds a new WebvttDecoder instead of taking one from the scope, so two
        // parsers never hold the same decoder.
        val ourDecoder = WebvttDecoder()
        return ThumbnailParserImpl(ourDecoder)
    }
}
