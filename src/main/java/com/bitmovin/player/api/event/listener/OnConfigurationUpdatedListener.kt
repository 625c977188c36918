/*
 * Callback for ConfigurationUpdatedEvent, which always carries a configuration that is not null.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent

fun interface OnConfigurationUpdatedListener : EventListener<ConfigurationUpdatedEvent> {
    fun onConfigurationUpdated(event: ConfigurationUpdatedEvent)
}
