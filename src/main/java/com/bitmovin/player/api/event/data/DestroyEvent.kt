/*
 * Event without data; only the inherited timestamp is available.
 */
package com.bitmovin.player.api.event.data

class DestroyEvent : BitmovinPlayerEvent()
