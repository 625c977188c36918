/*
 * Width and height in pixels, compared by value because it is a data class.
 */
package com.bitmovin.player.util

data class Resolution(val width: Int, val height: Int)
