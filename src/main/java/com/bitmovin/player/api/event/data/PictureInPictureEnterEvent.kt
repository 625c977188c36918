/*
 * Event without fields beyond the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class PictureInPictureEnterEvent : BitmovinPlayerEvent()
