/*
 * Gives the offline license task's code one shared logger, created lazily on first call and named
 * after OfflineDownloadTask.
 */
package com.bitmovin.player.offline.service.drm

import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val offlineDownloadTaskLogger: Logger by lazy { LoggerFactory.getLogger(OfflineDownloadTask::class.java) }

/** The logger of the offline license task. */
internal fun logger(): Logger = offlineDownloadTaskLogger
