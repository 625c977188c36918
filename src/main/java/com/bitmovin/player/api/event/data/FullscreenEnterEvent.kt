/*
 * Event without a payload beyond the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class FullscreenEnterEvent : BitmovinPlayerEvent()
