package com.bitmovin.player

/**
 * The operation is not allowed in the current state.
 */
class IllegalOperationException @JvmOverloads constructor(message: String? = null) : Exception(message)
