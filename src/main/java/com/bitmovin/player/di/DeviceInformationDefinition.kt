package com.bitmovin.player.di

import com.bitmovin.player.util.DeviceInformation
import com.bitmovin.player.util.DeviceInformationProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the device information. */
internal val DeviceInformationDefinition: (Scope, DefinitionParameters) -> DeviceInformationProvider = { scope, _ ->
    DeviceInformation(scope.get())
}
