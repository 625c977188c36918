/*
 * Event without data beyond the base class timestamp.
 */
package com.bitmovin.player.api.event.data

class RenderFirstFrameEvent : BitmovinPlayerEvent()
