/*
 * Holds the state that every offline manager in the process shares: one single-thread executor
 * made on first use, the current configuration and an optional download service subclass. Values
 * set on one thread reach other threads through volatile fields.
 */
package com.bitmovin.player.offline

import com.bitmovin.player.offline.service.BitmovinDownloadService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Process-wide offline settings: the configuration, the download service class and the worker
 * thread that all managers share.
 */
internal object OfflineSettings {
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    @Volatile
    private var configuration = OfflineConfiguration()
    @Volatile
    private var customServiceClass: Class<out BitmovinDownloadService>? = null

    @JvmStatic
    fun getSharedResources(): ExecutorService = executor

    @JvmStatic
    fun getOfflineConfiguration(): OfflineConfiguration = configuration

    @JvmStatic
    fun setOfflineConfiguration(configuration: OfflineConfiguration) {
        // Download managers made earlier keep their parallel-download limit until the download
        // service receives its reload-configuration action.
        this.configuration = configuration
    }

    @JvmStatic
    fun getDownloadServiceClass(): Class<out BitmovinDownloadService> =
        customServiceClass ?: BitmovinDownloadService::class.java

    @JvmStatic
    fun getCustomDownloadServiceClass(): Class<*>? = customServiceClass

    @JvmStatic
    fun setDownloadServiceClass(downloadServiceClass: Class<out BitmovinDownloadService>) {
        customServiceClass = downloadServiceClass
    }
}
