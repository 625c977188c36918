/*
 * Event without data; listeners get only the timestamp from the base class.
 */
package com.bitmovin.player.api.event.data

class AdManifestLoadEvent : BitmovinPlayerEvent()
