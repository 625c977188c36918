/*
 * Helpers for the config service. One forwards a configuration to an optional event emitter as an
 * update event. The other reads the license key from the app's manifest metadata.
 */
package com.bitmovin.player.config.service

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.config.Configuration
import com.bitmovin.player.events.bus.EventEmitter
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger by lazy { LoggerFactory.getLogger(PlayerConfigService::class.java) }

/**
 * A null emitter makes this a no-op, because the emit call is skipped.
 */
internal fun notifyConfigurationUpdated(configuration: Configuration, eventEmitter: EventEmitter?) {
    dispatchConfigurationUpdated(configuration, eventEmitter)
}

private fun dispatchConfigurationUpdated(configuration: Configuration, eventEmitter: EventEmitter?) {
    eventEmitter?.emit(ConfigurationUpdatedEvent(configuration))
}

fun getLicenseKey(context: Context): String? {
    return readLicenseKey(context)
}

/**
 * Returns null if the package name can't be resolved, which is logged at debug level. Also returns
 * null when there is no metadata bundle or no key entry.
 */
private fun readLicenseKey(context: Context): String? {
    var licenseKey: String? = null
    var appInfo: ApplicationInfo?

    try {
        appInfo = context.packageManager
            .getApplicationInfo(context.applicationContext.packageName, PackageManager.GET_META_DATA)

        appInfo.metaData?.let {
            licenseKey = it.getString("BITMOVIN_PLAYER_LICENSE_KEY")
        }
    } catch (e: PackageManager.NameNotFoundException) {
        logger.debug("Package name could not be resolved", e)
    }

    return licenseKey
}
