/*
 * Receives the page's calls through PlayerUIJavaScriptInterface, each one in that interface's
 * scope.
 */
package com.bitmovin.player.ui

/**
 * What the web UI reports through its bridge.
 */
internal interface PlayerUIListener {
    /**
     * Pixels from the top that the UI's head takes, and from the bottom that its bottom bar takes.
     */
    fun setUiSizes(head: Double, bottom: Double)

    fun uiReady()
}
