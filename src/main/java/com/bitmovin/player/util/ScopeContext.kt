package com.bitmovin.player.util

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Where a scope's coroutines run; by default on the main thread, where views may be changed.
 */
class ScopeContext(val context: CoroutineContext = Dispatchers.Main)
