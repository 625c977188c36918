/*
 * Walks exception cause chains: one helper tests whether any link is a network reachability error,
 * and the other returns the last link.
 */
package com.bitmovin.player.core.util

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ExceptionUtil {
    /**
     * Whether the error, or one of its causes, is a host that cannot be resolved or reached.
     */
    @JvmStatic
    fun isCausedByMissingNetwork(error: IOException): Boolean =
        generateSequence<Throwable>(error) { it.cause }.any {
            // A connect or timeout failure counts too, however deeply it is wrapped.
            it is UnknownHostException || it is NoRouteToHostException || it is ConnectException || it is SocketTimeoutException
        }

    /**
     * The innermost cause of the error, or the error itself when it has none.
     */
    @JvmStatic
    fun unwrap(error: Throwable): Throwable = generateSequence(error) { it.cause }.last()
}
