/*
 * The Koin qualifier type for player kinds; its value string tells apart definitions of the same
 * type.
 */
package com.bitmovin.player.di

import org.koin.core.qualifier.Qualifier

/**
 * Sealed, so the qualifier values are a fixed set; Remote uses its own name as its value.
 */
sealed class PlayerTypeQualifier(override val value: String): Qualifier {
    object Remote: PlayerTypeQualifier("Remote")
}
