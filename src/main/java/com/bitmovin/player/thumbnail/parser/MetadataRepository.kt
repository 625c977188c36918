package com.bitmovin.player.thumbnail.parser

import com.bitmovin.player.services.thumbnail.webvtt.WebVttThumbnailTrackParser

/** The graph's name for the parser of WebVTT thumbnail tracks. */
internal typealias MetadataRepository = WebVttThumbnailTrackParser
