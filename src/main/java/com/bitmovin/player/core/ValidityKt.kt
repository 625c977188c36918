/*
 * Returns the registry itself while isValid holds, and null otherwise.
 */
package com.bitmovin.player.core

internal fun <T : EventRegistry> T.nullIfInvalid(): T? {
    return if (isValid) this else null
}
