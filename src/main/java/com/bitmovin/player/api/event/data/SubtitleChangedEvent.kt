package com.bitmovin.player.api.event.data

class SubtitleChangedEvent : BitmovinPlayerEvent()
