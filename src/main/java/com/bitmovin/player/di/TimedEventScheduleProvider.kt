package com.bitmovin.player.di

import com.bitmovin.player.util.TimedEventSchedule
import com.google.android.exoplayer2.source.hls.playlist.ScteTag
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the schedule for timed events. */
internal val TimedEventScheduleProvider: (Scope, DefinitionParameters) -> TimedEventSchedule<ScteTag> = { _, _ ->
    TimedEventSchedule()
}
