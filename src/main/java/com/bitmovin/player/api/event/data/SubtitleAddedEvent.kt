package com.bitmovin.player.api.event.data

class SubtitleAddedEvent : BitmovinPlayerEvent()
