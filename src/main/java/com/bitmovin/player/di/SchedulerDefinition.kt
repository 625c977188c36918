/*
 * Provides the Scheduler as a new TaskScheduler, which needs nothing from the scope and ignores
 * the definition parameters.
 */
package com.bitmovin.player.di

import com.bitmovin.player.util.Scheduler
import com.bitmovin.player.util.TaskScheduler
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SchedulerDefinition : Function2<Scope, DefinitionParameters, Scheduler> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Scheduler {
        return TaskScheduler()
    }
}
