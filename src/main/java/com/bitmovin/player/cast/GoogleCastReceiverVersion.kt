/*
 * Names the receiver generation a sender talks to; each generation takes the source in a different
 * message format.
 */
package com.bitmovin.player.cast

/**
 * The generation of the receiver application: V2 takes the whole source as JSON in the content id,
 * V3 (CAF) a manifest URL with custom data.
 */
enum class GoogleCastReceiverVersion {
    V2,
    V3,
}
