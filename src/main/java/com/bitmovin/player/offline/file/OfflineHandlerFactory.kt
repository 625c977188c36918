/*
 * Gives Java callers OfflineHandlerFactory.forFile, which wraps a File in a FileOfflineHandler.
 */
@file:JvmName("OfflineHandlerFactory")

package com.bitmovin.player.offline.file

import java.io.File

internal fun forFile(file: File): FileOfflineHandler = FileOfflineHandler(file)
