package com.bitmovin.player.di

import org.koin.core.qualifier.Qualifier

/**
 * Sealed, so the qualifier values are a fixed set; Remote uses its own name as its value.
 */
sealed class StringQualifier2(override val value: String): Qualifier {
    object Remote: StringQualifier2("Remote")
}
