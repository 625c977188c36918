package com.bitmovin.player.cast.remote

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val logger: Logger = LoggerFactory.getLogger(CastPlayer2::class.java)
