/*
 * Event with no fields; listeners see only the timestamp.
 */
package com.bitmovin.player.api.event.data

class DvrWindowExceededEvent : BitmovinPlayerEvent()
