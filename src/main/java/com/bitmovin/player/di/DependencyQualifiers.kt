/*
 * Groups player-type qualifiers under a nested object, where Cast names the Remote instance.
 */
package com.bitmovin.player.di

/**
 * Qualifiers of the cast module's definitions; the cast player type is the remote qualifier.
 */
object DependencyQualifiers {
    object PlayerType {
        val Cast: PlayerTypeQualifier = PlayerTypeQualifier.Remote
    }
}
