/*
 * Event carrying the updated player configuration, which is never null.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.Configuration

data class ConfigurationUpdatedEvent(val configuration: Configuration) : BitmovinPlayerEvent()
