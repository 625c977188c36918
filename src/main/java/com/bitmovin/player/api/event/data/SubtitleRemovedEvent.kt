package com.bitmovin.player.api.event.data

class SubtitleRemovedEvent : BitmovinPlayerEvent()
